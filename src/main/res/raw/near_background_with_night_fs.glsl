precision mediump float;
uniform sampler2D uTexture0;
uniform sampler2D uTexture1;
uniform float nightFactor;
varying vec2 vTexCoord;

// at night (nightFactor 1) the hills turn a dark blue
void main() {
    float alpha = texture2D(uTexture1, vTexCoord).r;
    vec3 colour = texture2D(uTexture0, vTexCoord).rgb;
    colour = mix(colour, colour * vec3(0.3, 0.35, 0.6), nightFactor);
    gl_FragColor = vec4(colour * alpha, alpha);
}
