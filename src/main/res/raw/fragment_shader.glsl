// Paints each fragment with the colour of its face or line.
precision mediump float;
varying vec4 vColor;

void main() {
    gl_FragColor = vColor;
}
