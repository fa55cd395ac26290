// The figure's color filters, on premultiplied color: hue shift, saturation, tint and inversion;
// u_alpha multiplies in the transparency.
#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_texture;
uniform float u_hueShift;    // radians
uniform float u_saturation;  // 1: unchanged, 0: gray
uniform vec4 u_tint;         // the tint color, with the tint amount in alpha
uniform float u_invert;      // 1: inverted
uniform float u_alpha;       // the transparency
varying vec2 v_texCoords;

void main() {
	vec4 pixel = texture2D(u_texture, v_texCoords);
	vec3 color = pixel.rgb / max(pixel.a, 0.0001);
	// The hue turns about the gray axis.
	vec3 grayAxis = vec3(0.57735);
	float cosHue = cos(u_hueShift);
	color = color * cosHue + cross(grayAxis, color) * sin(u_hueShift) + grayAxis * dot(grayAxis, color) * (1.0 - cosHue);
	color = mix(vec3(dot(color, vec3(0.299, 0.587, 0.114))), color, u_saturation);
	color = mix(color, u_tint.rgb, u_tint.a);
	color = mix(color, 1.0 - color, u_invert);
	gl_FragColor = vec4(clamp(color, 0.0, 1.0) * pixel.a, pixel.a) * u_alpha;
}
