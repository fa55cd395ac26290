package org.pelmelix.fentavik.animationscreen.modules.tooltables;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * A table of the tools, highlighted with the skin's tools background color.
 */
public class BackgroundColorTable extends Table
{
	/** The tools highlight color of the skin; null when the skin has none. Set by Module.createStyles. */
	public static Color tableColor;
}
