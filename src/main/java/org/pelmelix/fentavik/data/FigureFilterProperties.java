package org.pelmelix.fentavik.data;

import com.badlogic.gdx.graphics.Color;

/**
 * The image filter values of a figure: transparency, blur, saturation, tint, hue shift, glow,
 * outline, drop shadow (ds), pixelation, motion blur and color inversion. The defaults show no
 * filter.
 */
public class FigureFilterProperties {
	public float transparency, blur, saturation, tintAmount, hueShift, glow, glowIntensity, outlineAlpha, outlineThickness, dsAlpha, dsBlur;
	public int pixelation, motionBlurAngle, dsDistance, dsAngle;
	public boolean isMotionBlur, motionBlurIsOneDirection, colorIsInverted;
	public final Color tintColor = new Color(), glowColor = new Color(), outlineColor = new Color(), dsColor = new Color();

	public FigureFilterProperties() {
		reset();
	}

	/** Sets every value back to its default, which shows no filter. */
	public void reset() {
		transparency = 1f;
		blur = 0f;
		saturation = 1f;
		tintAmount = 0f;
		hueShift = 0f;
		glow = 0f;
		glowIntensity = 1f;
		outlineAlpha = 1f;
		outlineThickness = 0f;
		dsAlpha = 0f;
		dsBlur = 0.5f;
		pixelation = 1;
		motionBlurAngle = 0;
		dsDistance = 10;
		dsAngle = 135;
		isMotionBlur = false;
		motionBlurIsOneDirection = false;
		colorIsInverted = false;
		tintColor.set(0f, 0f, 0f, 0f);
		glowColor.set(0f, 0f, 0f, 0f);
		outlineColor.set(0f, 0f, 0f, 0f);
		dsColor.set(0f, 0f, 0f, 1f);
	}

	/** Copies every value of another set of filter values. */
	public void set(FigureFilterProperties other) {
		transparency = other.transparency;
		blur = other.blur;
		saturation = other.saturation;
		tintAmount = other.tintAmount;
		hueShift = other.hueShift;
		glow = other.glow;
		glowIntensity = other.glowIntensity;
		outlineAlpha = other.outlineAlpha;
		outlineThickness = other.outlineThickness;
		dsAlpha = other.dsAlpha;
		dsBlur = other.dsBlur;
		pixelation = other.pixelation;
		motionBlurAngle = other.motionBlurAngle;
		dsDistance = other.dsDistance;
		dsAngle = other.dsAngle;
		isMotionBlur = other.isMotionBlur;
		motionBlurIsOneDirection = other.motionBlurIsOneDirection;
		colorIsInverted = other.colorIsInverted;
		tintColor.set(other.tintColor);
		glowColor.set(other.glowColor);
		outlineColor.set(other.outlineColor);
		dsColor.set(other.dsColor);
	}
}
