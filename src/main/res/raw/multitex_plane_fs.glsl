precision mediump float;
uniform sampler2D uTexture0;
uniform sampler2D uTexture1;
varying vec2 vTexCoord;

// texture 0 holds the colours, texture 1 the alpha mask; the output is premultiplied
void main() {
    float alpha = texture2D(uTexture1, vTexCoord).r;
    gl_FragColor = vec4(texture2D(uTexture0, vTexCoord).rgb * alpha, alpha);
}
