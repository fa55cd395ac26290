// Blur along one direction (17 samples): both ways with a Gaussian falloff for blur, glow and
// drop shadow; with equal weights, both ways or only one, for motion blur.
#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_texture;
uniform vec2 u_direction;  // the reach of the blur, in texture coordinates
uniform float u_oneSided;  // 1: samples only ahead along the direction, so the image trails behind
uniform float u_falloff;   // 0: equal weights
varying vec2 v_texCoords;

void main() {
	vec4 sum = vec4(0.0);
	float total = 0.0;
	for (int i = -8; i <= 8; i++) {
		float t = mix(float(i) / 8.0, (float(i) + 8.0) / 16.0, u_oneSided);
		float weight = exp(-u_falloff * t * t);
		sum += texture2D(u_texture, v_texCoords + u_direction * t) * weight;
		total += weight;
	}
	gl_FragColor = sum / total;
}
