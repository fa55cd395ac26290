package org.pelmelix.framework;

import com.badlogic.gdx.math.MathUtils;

/**
 * Fast trigonometry for drawing and node layout, read from libGDX's lookup tables.
 */
public class CustomMathUtils {

	public static float sin(float radians) {
		return MathUtils.sin(radians);
	}

	public static float cos(float radians) {
		return MathUtils.cos(radians);
	}

	public static float sinDeg(float degrees) {
		return MathUtils.sinDeg(degrees);
	}

	public static float cosDeg(float degrees) {
		return MathUtils.cosDeg(degrees);
	}
}
