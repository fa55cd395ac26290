// The outline, drawn behind the figure: the figure's shape grown by the outline thickness, in
// the outline color.
#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_texture;
uniform vec2 u_thickness;     // in texture coordinates
uniform vec4 u_outlineColor;  // premultiplied
uniform float u_alpha;        // the transparency
varying vec2 v_texCoords;

void main() {
	float alpha = texture2D(u_texture, v_texCoords).a;
	for (int i = 0; i < 16; i++) {
		vec2 direction = vec2(cos(float(i) * 0.3927), sin(float(i) * 0.3927)) * u_thickness;
		alpha = max(alpha, texture2D(u_texture, v_texCoords + direction).a);
		alpha = max(alpha, texture2D(u_texture, v_texCoords + direction * 0.5).a);
	}
	gl_FragColor = u_outlineColor * alpha * u_alpha;
}
