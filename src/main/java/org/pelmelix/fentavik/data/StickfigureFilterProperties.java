/*
 * Holds a copy of a stickfigure's filter values in public mutable fields, which copyFrom fills
 * from the stickfigure's getters. The two Color fields are objects this instance owns and updates
 * in place, so calling copyFrom after dispose would throw on the nulled colors.
 */
package org.pelmelix.fentavik.data;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Disposable;

import org.pelmelix.fentavik.stickfigure.Stickfigure;

/**
 * Stores the various properties of a stickfigure that are influenced by image filters (like blur, glow and tint)
 *
 */
public class StickfigureFilterProperties implements Disposable
{
    /**
     * The defaults describe an unfiltered figure: fully opaque, full saturation, white colors, and
     * zero tint, blur and glow.
     */
    public float transparency = 1f;
    public boolean colorIsInverted = false;
    public float tintAmount = 0f;
    public float saturation = 1f;
    public float blur = 0f;
    public boolean isHBlur = true;
    public boolean isVBlur = true;
    public float glow = 0f;
    public Color tintColor = new Color(1f, 1f, 1f, 1f);
    public Color glowColor = new Color(1f, 1f, 1f, 1f);

    @Override
    public void dispose()
    {
        // Color is not Disposable, so dispose only drops the references.
        tintColor = null;
        glowColor = null;
    }

    /**
     * @param sourceStickfigure The stickfigure to copy filter properties from.
     */
    public void copyFrom(Stickfigure sourceStickfigure)
    {
        transparency = sourceStickfigure.getTransparency();
        colorIsInverted = sourceStickfigure.getIsInvertedColor();
        tintAmount = sourceStickfigure.getTintAmount();
        // This copies the color components into this instance's own Color instead of sharing the
        // source's object, so later edits to either color don't affect the other.
        tintColor.set(sourceStickfigure.getTintColor());
        saturation = sourceStickfigure.getSaturation();
        blur = sourceStickfigure.getBlur();
        isHBlur = sourceStickfigure.isHBlur();
        isVBlur = sourceStickfigure.isVBlur();
        glow = sourceStickfigure.getGlow();
        glowColor.set(sourceStickfigure.getGlowColor());
    }
}
