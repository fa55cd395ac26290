// The vertex shader of every filter pass: SpriteBatch's, without the batch color.
uniform mat4 u_projTrans;
attribute vec4 a_position;
attribute vec2 a_texCoord0;
varying vec2 v_texCoords;

void main() {
	gl_Position = u_projTrans * a_position;
	v_texCoords = a_texCoord0;
}
