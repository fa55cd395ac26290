/*
 * Draws text through a shader that the font itself holds, instead of whatever shader the batch
 * carries. The constructors only pass their arguments to BitmapFont, so the shader comes solely
 * from setShader. Each draw, drawMultiLine and drawWrapped override puts that shader on the batch,
 * lets BitmapFont lay out and draw the glyphs, then sets the batch shader to null and returns
 * BitmapFont's bounds unchanged.
 */
package org.pelmelix.framework;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/*	A BitmapFont that sets its own shader on the batch while drawing 
 * 	and resets the batch to the default shader afterwards. */

public class DistanceFieldFont extends BitmapFont {
	/**
	 * Stays null until setShader is called, and a null here makes the batch use its default shader
	 * for the text.
	 */
	private ShaderProgram _fontShader;

	public DistanceFieldFont() {
		super();
	}

	public DistanceFieldFont(boolean flip) {
		super(flip);
	}

	public DistanceFieldFont(FileHandle fontFile) {
		super(fontFile);
	}

	public DistanceFieldFont(FileHandle fontFile, TextureRegion region) {
		super(fontFile, region);
	}

	public DistanceFieldFont(FileHandle fontFile, boolean flip) {
		super(fontFile, flip);
	}

	public DistanceFieldFont(FileHandle fontFile, TextureRegion region, boolean flip) {
		super(fontFile, region, flip);
	}

	public DistanceFieldFont(FileHandle fontFile, FileHandle imageFile, boolean flip) {
		super(fontFile, imageFile, flip);
	}

	public DistanceFieldFont(BitmapFont.BitmapFontData data, TextureRegion region, boolean integer) {
		super(data, region, integer);
	}

	public DistanceFieldFont(BitmapFont.BitmapFontData data, TextureRegion[] pageRegions, boolean integer) {
		super(data, pageRegions, integer);
	}

	public DistanceFieldFont(FileHandle fontFile, FileHandle imageFile, boolean flip, boolean integer) {
		super(fontFile, imageFile, flip, integer);
	}

	@Override
	public BitmapFont.TextBounds draw(Batch batch, CharSequence str, float x, float y) {
		// A SpriteBatch flushes its queued sprites when the shader changes mid-batch, so sprites
		// drawn before this call keep the earlier shader.
		batch.setShader(_fontShader);
		BitmapFont.TextBounds returnValue = super.draw(batch, str, x, y);
		// Null gives the batch its default shader, not any custom shader it had before this call,
		// so a caller with its own batch shader must set it again after drawing text.
		batch.setShader(null);
		return returnValue;
	}

	@Override
	public BitmapFont.TextBounds draw(Batch batch, CharSequence str, float x, float y, int start, int end) {
		batch.setShader(_fontShader);
		BitmapFont.TextBounds returnValue = super.draw(batch, str, x, y, start, end);
		batch.setShader(null);
		return returnValue;
	}

	@Override
	public BitmapFont.TextBounds drawMultiLine(Batch batch, CharSequence str, float x, float y) {
		batch.setShader(_fontShader);
		BitmapFont.TextBounds returnValue = super.drawMultiLine(batch, str, x, y);
		batch.setShader(null);
		return returnValue;
	}

	@Override
	public BitmapFont.TextBounds drawMultiLine(Batch batch, CharSequence str, float x, float y, float alignmentWidth, BitmapFont.HAlignment alignment) {
		batch.setShader(_fontShader);
		BitmapFont.TextBounds returnValue = super.drawMultiLine(batch, str, x, y, alignmentWidth, alignment);
		batch.setShader(null);
		return returnValue;
	}

	@Override
	public BitmapFont.TextBounds drawWrapped(Batch batch, CharSequence str, float x, float y, float wrapWidth) {
		batch.setShader(_fontShader);
		BitmapFont.TextBounds returnValue = super.drawWrapped(batch, str, x, y, wrapWidth);
		batch.setShader(null);
		return returnValue;
	}

	@Override
	public BitmapFont.TextBounds drawWrapped(Batch batch, CharSequence str, float x, float y, float wrapWidth, BitmapFont.HAlignment alignment) {
		batch.setShader(_fontShader);
		BitmapFont.TextBounds returnValue = super.drawWrapped(batch, str, x, y, wrapWidth, alignment);
		batch.setShader(null);
		return returnValue;
	}

	/**
	 * Sets the font's own shader, not the batch's, and it takes effect from the next draw call.
	 */
	public void setShader(ShaderProgram shader) {
		_fontShader = shader;
	}
}
