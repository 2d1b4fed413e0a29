precision mediump float;
uniform sampler2D uTexture0;
uniform sampler2D uTexture1;
uniform float nightFactor;
varying vec2 vTexCoord;

// at night (nightFactor 1) the bear is drawn at half brightness
void main() {
    float alpha = texture2D(uTexture1, vTexCoord).r;
    vec3 colour = texture2D(uTexture0, vTexCoord).rgb * (1.0 - 0.5 * nightFactor);
    gl_FragColor = vec4(colour * alpha, alpha);
}
