package org.pelmelix.fentavik;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * An image button whose style carries the long-press indicator and, since the button has no text
 * color of its own, an indicator color to tint it with.
 */
public class ImageButtonLongPress extends ImageButton
{
	static public class ImageButtonLongPressStyle extends ImageButtonStyle
	{
		public Drawable indicator;
		public Color indicatorColor;

		public ImageButtonLongPressStyle(ButtonStyle style, Drawable indicator, Color indicatorColor)
		{
			super(style);
			this.indicator = indicator;
			this.indicatorColor = indicatorColor;
		}
	}

	public ImageButtonLongPress(ImageButtonLongPressStyle style)
	{
		super(style);
	}
}
