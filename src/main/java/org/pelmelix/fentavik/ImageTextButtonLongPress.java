package org.pelmelix.fentavik;

import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * An image and text button whose style carries the long-press indicator, like
 * TextButtonLongPress's.
 */
public class ImageTextButtonLongPress extends ImageTextButton
{
	static public class ImageTextButtonLongPressStyle extends ImageTextButtonStyle
	{
		public Drawable indicator;

		public ImageTextButtonLongPressStyle(ImageTextButtonStyle style, Drawable indicator)
		{
			super(style);
			this.indicator = indicator;
		}
	}

	public ImageTextButtonLongPress(String text, ImageTextButtonLongPressStyle style)
	{
		super(text, style);
	}
}
