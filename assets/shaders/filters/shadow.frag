// Drop shadow and glow, drawn behind the figure: the (blurred) figure's shape, moved by the
// offset, in one color.
#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_texture;
uniform vec2 u_offset;        // in texture coordinates
uniform vec4 u_shadowColor;   // premultiplied
uniform float u_strength;     // multiplies the shape's alpha
uniform float u_alpha;        // the transparency
varying vec2 v_texCoords;

void main() {
	float alpha = texture2D(u_texture, v_texCoords - u_offset).a;
	gl_FragColor = u_shadowColor * min(alpha * u_strength, 1.0) * u_alpha;
}
