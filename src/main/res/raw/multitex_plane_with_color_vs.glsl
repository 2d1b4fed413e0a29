uniform mat4 uMVPMatrix;
attribute vec4 aPosition;
attribute vec4 aColor;
attribute vec2 aTexCoord;
varying vec4 vColor;
varying vec2 vTexCoord;

void main() {
    gl_Position = uMVPMatrix * aPosition;
    vColor = aColor;
    vTexCoord = aTexCoord;
}
