precision mediump float;
uniform sampler2D uTexture0;
uniform sampler2D uTexture1;
varying vec4 vColor;
varying vec2 vTexCoord;

// the vertex colour tints the button and sets its opacity
void main() {
    float alpha = texture2D(uTexture1, vTexCoord).r;
    gl_FragColor = vec4(texture2D(uTexture0, vTexCoord).rgb * alpha, alpha) * vColor;
}
