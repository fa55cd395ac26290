package org.pelmelix.fentavik.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntMap;

import org.pelmelix.fentavik.App;

/**
 * Loads the fonts of a project's text boxes on first use, by font ID (an index into
 * App.textfieldBoxFonts), and keeps them until it is disposed.
 */
public class FontLoader implements Disposable {
	private final IntMap<BitmapFont> _fonts = new IntMap<>();

	/** The font with this ID; an unknown ID gives the first font. */
	public BitmapFont getFont(int fontID) {
		if (fontID < 0 || fontID >= App.textfieldBoxFonts.length) {
			fontID = 0;
		}
		BitmapFont font = _fonts.get(fontID);
		if (font == null) {
			font = new BitmapFont(Gdx.files.internal(App.textfieldBoxFonts[fontID]));
			// The distance-field shader needs smooth sampling when the text is scaled.
			font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			font.setUseIntegerPositions(false);
			_fonts.put(fontID, font);
		}
		return font;
	}

	@Override
	public void dispose() {
		for (BitmapFont font : _fonts.values()) {
			font.dispose();
		}
		_fonts.clear();
	}
}
