// Pixelation: each block takes the color at its middle.
#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_texture;
uniform vec2 u_blockSize;  // in texture coordinates
varying vec2 v_texCoords;

void main() {
	gl_FragColor = texture2D(u_texture, (floor(v_texCoords / u_blockSize) + 0.5) * u_blockSize);
}
