/*
 * Holds a sprite's transform, corner distortion, filter, drop-shadow and tween settings as public
 * mutable fields with defaults, then passes itself to a PropertyLoader at construction so the
 * loader can fill them in. Disposal only drops the references to the four Color objects.
 */
package org.pelmelix.fentavik.data.useractions;

import fentavik.data.PropertyLoader;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Disposable;

/**
 * SpriteProperties holds the properties of a sprite.
 * <br><br> The constructor fills them in by calling {@link SpriteProperties#getProperties(PropertyLoader)}
 *  with the given loader object.
 */
public class SpriteProperties implements Disposable {

    public float sSCalcDefaultWidth;
    public float sSCalcDefaultHeight;
    public float sSCalcDefaultAngleFromNode;
    public float sSCalcNegativeDiff;
    public float sSRememberedAngle;
    public float sSRememberedScale;
    public float sSRememberedNodeAngle;
    public float sSRememberedNodeLength;
    public float sSRememberedStickfigureScale;
    public float mJoinOffsetAngle;

    /**
     * Most of these start at 0, but transparency, saturation, glowIntensity and outlineAlpha start
     * at 1 and dsBlur at 0.5.
     */
    public float x = 0, y = 0, originX = 0, originY = 0, scaleX = 0, scaleY = 0, angle = 0, distortTlX = 0, distortTlY = 0, distortTrX = 0, distortTrY = 0, distortBlX =
            0, distortBlY = 0, distortBrX = 0, distortBrY = 0, transparency = 1, blur = 0,
                saturation = 1, tintAmount = 0, hueShift = 0, glow = 0,
                glowIntensity = 1, outlineAlpha = 1, outlineThickness = 0, dsAlpha = 0,
                dsBlur = 0.5f, scaleXYRatio = 0;
    /**
     * lockState and smartStretchState start at -1 rather than 0, and pixelation starts at 1.
     */
    public int pixelation = 1, stateIndex = 0, lockState = -1, motionBlurAngle = 0,
            dsDistance = 10, dsAngle = 135, smartStretchState = -1;
    public boolean isMotionBlur = false, motionBlurIsOmniDirectional = false,
            colorIsInverted = false, stateIsControlled = false, isPersistentWhenTweening = false,
            visibleInOnionSkin = true, isFlippedX = false, isFlippedY = false, isUsingJoinParentFilters = false,
            sScaleIsOriginBased = false, sTransformIsScaleBased = true, sScaleLinked = true;
    public byte mTweenMode = 1;
    public Color tintColor = new Color();
    public Color glowColor = new Color();
    public Color outlineColor = new Color();
    /**
     * Unlike the other three colors, the drop-shadow color gets explicit opaque black instead of
     * the no-argument Color default.
     */
    public Color dsColor = new Color(0, 0, 0, 1);

    public SpriteProperties(PropertyLoader pl) {
        // Field initializers have already run here, so any property the loader leaves unset keeps
        // its default.
        this.getProperties(pl);
    }

    @Override
    public void dispose() {

        // After this, reading any of the four Color fields throws a NullPointerException, so
        // dispose only when the instance is no longer used.
        tintColor = null;
        glowColor = null;
        outlineColor = null;
        dsColor = null;

    }

    /**
     * Calling this again reloads from another loader, and fields that loader skips keep their
     * current values.
     */
    public void getProperties(PropertyLoader pl) {

        pl.loadProperties(this);

    }

}
