/*
 * A text button that measures how long it is held and fires onLongPress once the hold reaches
 * longPressSeconds. Counting runs only between a caller's beginPressCount and stopPressCount
 * calls; act adds each frame's delta in between. When the threshold is reached, act cancels the
 * pending click so releasing does not also click, and marks the nearest enclosing module for
 * redraw. While long press is enabled, draw adds an indicator drawable, tinted with the font
 * color, near the lower-right corner.
 */
package org.pelmelix.fentavik;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import org.pelmelix.fentavik.animationscreen.modules.Module;
import org.pelmelix.fentavik.animationscreen.modules.tooltables.ToolTable;

public class TextButtonLongPress extends TextButton
{
	/**
	 * Static, so one threshold is shared by every instance.
	 */
	public static float longPressSeconds = 0.25f;
	
	private float _pressSeconds = 0.0f;
	private boolean _flagIsPressed = false;
	private boolean _hasTriggeredLongPress = false;
	private boolean _longPressEnabled = true;
	
	static public class TextButtonLongPressStyle extends TextButtonStyle
	{
		public Drawable indicator;
		
		public TextButtonLongPressStyle()
		{
			
		}
		
		public TextButtonLongPressStyle(TextButtonStyle style, Drawable indicator)
		{
			super(style);
			this.indicator = indicator;
		}
	}
	
	public TextButtonLongPress(String text, TextButtonLongPressStyle style)
	{
		super(text, style);
	}
	
	protected void onLongPress() {}// Default behavior is to do nothing.

	public void act(float delta)
	{
		super.act(delta);
		if (_flagIsPressed)
		{
			// Once the count reaches the threshold this guard stops further work, so onLongPress
			// runs once per press until stopPressCount resets the count. With 0.25 and frames of
			// 0.1 it fires on the third frame, at about 0.3.
			if (_pressSeconds < longPressSeconds)
			{
				_pressSeconds += delta;
				if (_pressSeconds >= longPressSeconds)
				{
					// Cancel touch events after long-pressing.
					if (this.getClickListener() != null)
					{
						// The cancel is only needed while the listener still counts as pressed;
						// afterwards there is no pending click left to suppress.
						if (this.getClickListener().isPressed())
						{
							this.getClickListener().cancel();
							redrawParent();
						}
					}
					onLongPress();
					_hasTriggeredLongPress = true;
				}
			}
		}
	}
	
	/**
	 * Walks up the ancestors and stops at the first ToolTable or Module found; with neither above,
	 * nothing is marked.
	 */
	private void redrawParent()
	{
		Actor parent = getParent();
		while (parent != null)
		{
			if (parent instanceof ToolTable)
			{
				ToolTable parentTable = (ToolTable)parent;
				parentTable.getModule().setNeedsToBeDrawn();
				break;
			}
			else if (parent instanceof Module)
			{
				Module parentModule = (Module)parent;
				parentModule.setNeedsToBeDrawn();
				break;
			}
			parent = parent.getParent();
		}
	}
	
	public void draw(Batch batch, float parentAlpha)
	{
		super.draw(batch, parentAlpha);
		if (_longPressEnabled)
		{
			final boolean disabled = isDisabled();
			final boolean pressed = isPressed();
			final boolean checked = isChecked();
			Button.ButtonStyle style = getStyle();
			float offsetX, offsetY;
			// The same precedence as the button's own content offset: pressed, then checked, then
			// unpressed, with a disabled button always taking the unpressed offset.
			if (pressed && !disabled)
			{
				offsetX = style.pressedOffsetX;
				offsetY = style.pressedOffsetY;
			}
			else if (checked && !disabled)
			{
				offsetX = style.checkedOffsetX;
				offsetY = style.checkedOffsetY;
			}
			else
			{
				offsetX = style.unpressedOffsetX;
				offsetY = style.unpressedOffsetY;
			}
			Drawable indicator = ((TextButtonLongPressStyle)getStyle()).indicator;
			float width = indicator.getMinWidth();
			float height = indicator.getMinHeight();
			Color c = getStyle().fontColor;
			batch.setColor(c.r, c.g, c.b, c.a * getColor().a);
			// Placed 14 scaled units in from the right edge and up from the bottom, then shifted
			// by the state offset so it moves with the pressed text.
			indicator.draw(batch, offsetX + (getX() + getWidth() - width - (14.0f * App.assetScaling)), getY() + (14.0f * App.assetScaling) + offsetY, width, height);
		}
	}
	
	public void beginPressCount()
	{
		// Nothing is counted while long press is disabled, so it cannot fire.
		if (!_longPressEnabled)
		{
			return;
		}
		_flagIsPressed = true;
	}
	
	public void stopPressCount()
	{
		_flagIsPressed = false;
		_hasTriggeredLongPress = false;
		_pressSeconds = 0.0f;
	}
	
	public void setLongPressEnabled(boolean enabled)
	{
		_longPressEnabled = enabled;
		if (!_longPressEnabled)
		{
			stopPressCount();
		}
	}
	
	/**
	 * True from the frame the long press fired until stopPressCount, so release handling can tell
	 * a long press from a plain tap.
	 */
	public boolean hasTriggeredLongPress()
	{
		return(_hasTriggeredLongPress);
	}
}
