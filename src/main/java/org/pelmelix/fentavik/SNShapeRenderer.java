package org.pelmelix.fentavik;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;

/**
 * The ShapeRenderer that draws limbs and the canvas overlays. Its limb shapes are filled in two
 * colors: with gradientAlong (gradient mode 1) a segment runs from color1 at its start to color2
 * at its end, otherwise from color1 on its left side to color2 on its right. Round shapes run
 * from color1 at the centre to color2 at the rim. Angles are in degrees from +X.
 */
public class SNShapeRenderer extends ShapeRenderer {
	private final Color _color1 = new Color(), _color2 = new Color(), _color3 = new Color();
	private final float[] _point = new float[2];

	/** The outline of a triangle in the current color. */
	public void triangleLine(float x1, float y1, float x2, float y2, float x3, float y3) {
		line(x1, y1, x2, y2);
		line(x2, y2, x3, y3);
		line(x3, y3, x1, y1);
	}

	/** A triangle whose first two corners take color1 and whose third takes color2. */
	public void triangle(float x1, float y1, float x2, float y2, float x3, float y3, Color color1, Color color2) {
		triangle(x1, y1, x2, y2, x3, y3, color1, color1, color2);
	}

	private void quad(float ax, float ay, float bx, float by, float cx, float cy, float dx, float dy, Color ca, Color cb, Color cc, Color cd) {
		triangle(ax, ay, bx, by, cx, cy, ca, cb, cc);
		triangle(ax, ay, cx, cy, dx, dy, ca, cc, cd);
	}

	/** A straight segment from (x1, y1) to (x2, y2); cos and sin give its direction. */
	public void mySegment(float x2, float y2, float x1, float y1, float thickness, float cos, float sin, boolean gradientAlong, Color color1, Color color2) {
		float px = -sin * thickness * 0.5f, py = cos * thickness * 0.5f;
		quad(x1 + px, y1 + py, x1 - px, y1 - py, x2 - px, y2 - py, x2 + px, y2 + py,
				color1, gradientAlong ? color1 : color2, color2, gradientAlong ? color2 : color1);
	}

	/** A straight segment with round ends. */
	public void myRoundedSegment(float x2, float y2, float x1, float y1, float thickness, float cos, float sin, boolean gradientAlong, Color color1, Color color2) {
		mySegment(x2, y2, x1, y1, thickness, cos, sin, gradientAlong, color1, color2);
		float angle = MathUtils.atan2(sin, cos) * MathUtils.radiansToDegrees;
		roundEnd(x1, y1, thickness, angle + 90f, angle, gradientAlong, color1, color2, color1);
		roundEnd(x2, y2, thickness, angle - 90f, angle, gradientAlong, color1, color2, color2);
	}

	// A half disc on a segment end, facing from fromDegrees over 180 degrees.
	private void roundEnd(float x, float y, float thickness, float fromDegrees, float angle, boolean gradientAlong, Color color1, Color color2, Color endColor) {
		int segments = Math.max(3, (int) (Math.cbrt(thickness * 0.5f) * 4));
		if (gradientAlong) {
			fan(x, y, thickness * 0.5f, thickness * 0.5f, 0f, fromDegrees, fromDegrees + 180f, segments, false, 0f, endColor, endColor);
		} else {
			fan(x, y, thickness * 0.5f, thickness * 0.5f, 0f, fromDegrees, fromDegrees + 180f, segments, true, angle, color1, color2);
		}
	}

	/**
	 * A segment from (x, y) of the given length and direction that bulges by curveRadius to its
	 * left (to its right when negative): a circular arc when circulize is set or the bulge is
	 * below half the length, else half an ellipse. It is drawn in the given number of pieces.
	 */
	public void mySegmentCurved(boolean rounded, boolean circulize, float x, float y, float length, float thickness, float curveRadius, float angle, float cos, float sin,
			int segments, boolean gradientAlong, Color color1, Color color2) {
		float half = thickness * 0.5f;
		float prevLeftX = 0, prevLeftY = 0, prevRightX = 0, prevRightY = 0;
		for (int i = 0; i <= segments; i++) {
			// The normal at each point comes from its neighbours on the centre line.
			curvePoint(Math.max(0, i - 1) / (float) segments, length, curveRadius, circulize);
			float ax = _point[0], ay = _point[1];
			curvePoint(Math.min(segments, i + 1) / (float) segments, length, curveRadius, circulize);
			float tangentAngle = MathUtils.atan2(_point[1] - ay, _point[0] - ax);
			curvePoint(i / (float) segments, length, curveRadius, circulize);
			float px = x + _point[0] * cos - _point[1] * sin, py = y + _point[0] * sin + _point[1] * cos;
			float nx = -MathUtils.sin(tangentAngle) * half, ny = MathUtils.cos(tangentAngle) * half;
			float leftX = px + nx * cos - ny * sin, leftY = py + nx * sin + ny * cos;
			float rightX = px - nx * cos + ny * sin, rightY = py - nx * sin - ny * cos;
			if (i > 0) {
				if (gradientAlong) {
					_color1.set(color1).lerp(color2, (i - 1) / (float) segments);
					_color2.set(color1).lerp(color2, i / (float) segments);
					quad(prevLeftX, prevLeftY, prevRightX, prevRightY, rightX, rightY, leftX, leftY, _color1, _color1, _color2, _color2);
				} else {
					quad(prevLeftX, prevLeftY, prevRightX, prevRightY, rightX, rightY, leftX, leftY, color1, color2, color2, color1);
				}
			}
			if (rounded && (i == 0 || i == segments)) {
				float endAngle = angle + tangentAngle * MathUtils.radiansToDegrees;
				roundEnd(px, py, thickness, i == 0 ? endAngle + 90f : endAngle - 90f, endAngle, gradientAlong, color1, color2, i == 0 ? color1 : color2);
			}
			prevLeftX = leftX;
			prevLeftY = leftY;
			prevRightX = rightX;
			prevRightY = rightY;
		}
	}

	// The point at t (0 to 1) along a curved segment lying on +X from the origin, bulging to +Y.
	private void curvePoint(float t, float length, float curveRadius, boolean circulize) {
		float half = length * 0.5f, bulge = Math.abs(curveRadius), u, v;
		if (circulize || bulge < half) {
			float radius = (half * half + bulge * bulge) / (2f * bulge);
			// The arc runs around its centre (half, bulge - radius) from the start to the end point.
			float endAngle = (float) Math.atan2(radius - bulge, half);
			float a = MathUtils.PI - endAngle + (2f * endAngle - MathUtils.PI) * t;
			u = half + radius * MathUtils.cos(a);
			v = bulge - radius + radius * MathUtils.sin(a);
		} else {
			u = half - half * MathUtils.cos(MathUtils.PI * t);
			v = bulge * MathUtils.sin(MathUtils.PI * t);
		}
		_point[0] = u;
		_point[1] = curveRadius < 0 ? -v : v;
	}

	/** A filled circle. */
	public void circle(float x, float y, float radius, int segments, Color color1, Color color2) {
		fan(x, y, radius, radius, 0f, 0f, 360f, segments, false, 0f, color1, color2);
	}

	/** A ring of the given thickness inside the radius, in one color. */
	public void circleOutline(float x, float y, float thickness, float radius, int segments, Color color) {
		float inner = Math.max(0f, radius - thickness);
		segments = Math.max(3, segments);
		for (int i = 0; i < segments; i++) {
			float cos1 = MathUtils.cosDeg(360f * i / segments), sin1 = MathUtils.sinDeg(360f * i / segments);
			float cos2 = MathUtils.cosDeg(360f * (i + 1) / segments), sin2 = MathUtils.sinDeg(360f * (i + 1) / segments);
			quad(x + cos1 * inner, y + sin1 * inner, x + cos1 * radius, y + sin1 * radius, x + cos2 * radius, y + sin2 * radius, x + cos2 * inner, y + sin2 * inner,
					color, color, color, color);
		}
	}

	/** Half a disc around (x, y), from rotation to rotation + 180 degrees. */
	public void halfCircle(float x, float y, float diameter, int segments, float rotation, Color color1, Color color2) {
		fan(x, y, diameter * 0.5f, diameter * 0.5f, rotation, 0f, 180f, segments, false, 0f, color1, color2);
	}

	/** An ellipse in the box at (x, y) of the given size, turned around the box centre. */
	public void ellipse(float x, float y, float width, float height, float rotation, int segments, Color color1, Color color2) {
		fan(x + width * 0.5f, y + height * 0.5f, width * 0.5f, height * 0.5f, rotation, 0f, 360f, segments, false, 0f, color1, color2);
	}

	/** The upper half of an ellipse in the box at (x, y), turned around the box centre. */
	public void halfEllipse(float x, float y, float width, float height, float rotation, int segments, Color color1, Color color2) {
		fan(x + width * 0.5f, y + height * 0.5f, width * 0.5f, height * 0.5f, rotation, 0f, 180f, segments, false, 0f, color1, color2);
	}

	/** A quad from (x1, y1) of width1 to (x2, y2) of width2, both widths across the angle. */
	public void trapezoid(float x1, float y1, float x2, float y2, float width1, float width2, float angle, boolean gradientAlong, Color color1, Color color2) {
		float nx = -MathUtils.sinDeg(angle) * 0.5f, ny = MathUtils.cosDeg(angle) * 0.5f;
		quad(x1 + nx * width1, y1 + ny * width1, x1 - nx * width1, y1 - ny * width1, x2 - nx * width2, y2 - ny * width2, x2 + nx * width2, y2 + ny * width2,
				color1, gradientAlong ? color1 : color2, color2, gradientAlong ? color2 : color1);
	}

	/** A regular polygon around (x, y) with its first corner at the angle. */
	public void polygon(float x, float y, float radius, int vertices, float angle, Color color1, Color color2) {
		fan(x, y, radius, radius, angle, 0f, 360f, vertices, false, 0f, color1, color2);
	}

	// Fills the arc of an ellipse from fromDegrees to toDegrees, turned by rotation, as a fan
	// around its centre. The centre takes color1 and the rim color2, unless across is set: then
	// each point runs from color1 on the left of acrossAngle to color2 on its right.
	private void fan(float cx, float cy, float radiusX, float radiusY, float rotation, float fromDegrees, float toDegrees, int segments, boolean across, float acrossAngle,
			Color color1, Color color2) {
		segments = Math.max(1, segments);
		float cosR = MathUtils.cosDeg(rotation), sinR = MathUtils.sinDeg(rotation);
		Color centerColor = across ? _color1.set(color1).lerp(color2, 0.5f) : color1;
		float prevX = 0, prevY = 0;
		for (int i = 0; i <= segments; i++) {
			float a = fromDegrees + (toDegrees - fromDegrees) * i / segments;
			float lx = MathUtils.cosDeg(a) * radiusX, ly = MathUtils.sinDeg(a) * radiusY;
			float x = cx + lx * cosR - ly * sinR, y = cy + lx * sinR + ly * cosR;
			if (across) {
				_color3.set(color1).lerp(color2, 0.5f - 0.5f * MathUtils.sinDeg(a + rotation - acrossAngle));
			}
			if (i > 0) {
				triangle(cx, cy, prevX, prevY, x, y, centerColor, across ? _color2 : color2, across ? _color3 : color2);
			}
			_color2.set(_color3);
			prevX = x;
			prevY = y;
		}
	}
}
