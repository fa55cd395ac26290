/*
 * Draws one thin stickfigure bar through a FilterBundle into framebuffers and reads their pixels
 * back to check each filter where it lands. A shared draw helper clears a target, draws the
 * figure's limbs through the bundle and returns the pixels. It is called once for the plain
 * figure, then for tint, blur and transparency, and again with the bundle turned off. Last, the
 * bundle is pointed at a 50x50 onion skin buffer and the same figure is drawn with a shift of -50
 * in x.
 */
package org.pelmelix.fentavik.animationscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;

import org.junit.Test;
import org.pelmelix.fentavik.SNShapeRenderer;
import org.pelmelix.fentavik.stickfigure.Stickfigure;
import org.pelmelix.framework.Assets;
import org.pelmelix.framework.GLWindow;

/**
 * A stickfigure drawn through the bundle as the canvas draws it: on a 200x100 screen whose canvas
 * is the 100x100 square at x 50, and into a half-size onion skin buffer of the canvas alone.
 */
public class FilterBundleTest {
	/**
	 * Colors as Pixmap.getPixel returns them in RGBA8888, with red in the top byte and alpha in
	 * the bottom one.
	 */
	private static final int BLUE = 0x0000ffff, RED = 0xff0000ff, WHITE = 0xffffffff;

	/**
	 * The pixels are read before target.end(), because Pixmap.createFromFrameBuffer reads
	 * whichever framebuffer is bound; offsetX shifts the figure, for example -50 moves screen x 50
	 * to the buffer's x 0.
	 */
	private static Pixmap draw(FrameBuffer target, Color clearColor, SNShapeRenderer shapes, SpriteBatch batch, Stickfigure figure, FilterBundle bundle,
			float offsetX) {
		target.begin();
		Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		shapes.begin(ShapeType.Filled);
		figure.drawLimbs(shapes, batch, bundle, offsetX, 0f, 0f, 0f, 1f, false, null, false, false);
		shapes.end();
		Pixmap pixels = Pixmap.createFromFrameBuffer(0, 0, target.getWidth(), target.getHeight());
		target.end();
		return pixels;
	}

	@Test
	public void figureShowsItsFiltersWhereItIsDrawn() {
		GLWindow.run(() -> {
			FrameBuffer screen = new FrameBuffer(Pixmap.Format.RGBA8888, 200, 100, false);
			SNShapeRenderer shapes = new SNShapeRenderer();
			SpriteBatch batch = new SpriteBatch();
			shapes.getProjectionMatrix().setToOrtho2D(0f, 0f, 200f, 100f);
			batch.getProjectionMatrix().setToOrtho2D(0f, 0f, 200f, 100f);
			// The bundle and the ortho projections share the 200x100 screen size, so one unit is
			// one pixel until the onion skin part.
			FilterBundle bundle = new FilterBundle(2, 100, 100, screen, batch, new Assets(), 50f, 0f, true, false);
			bundle.setScaleValues(50f, 0f, 100, 100);

			// A bar from (80, 45) to (120, 55).
			Stickfigure figure = new Stickfigure(1);
			figure.setColor(Color.BLUE);
			figure.setPosition(80f, 50f);
			figure.getMainNode().addChildNode(40f, 0f, 10, 1);
			figure.getMainNode().flagPositionAsDirty();
			// Pixel (100, 50) is the middle of the bar, and row 58 lies 3 above its top edge at
			// 55.
			Pixmap plain = draw(screen, Color.WHITE, shapes, batch, figure, bundle, 0f);
			assertEquals(BLUE, plain.getPixel(100, 50));
			assertEquals(WHITE, plain.getPixel(100, 58));

			figure.setTintColor(Color.RED);
			figure.setTintAmount(1f);
			Pixmap tinted = draw(screen, Color.WHITE, shapes, batch, figure, bundle, 0f);
			assertEquals(RED, tinted.getPixel(100, 50));
			// (81, 46) lies just inside the bar's corner at (80, 45), and (77, 50) lies left of
			// its start at x 80, so the tint covers the bar's pixels and nothing else.
			assertEquals(RED, tinted.getPixel(81, 46));
			assertEquals(WHITE, tinted.getPixel(100, 58));
			assertEquals(WHITE, tinted.getPixel(77, 50));

			figure.setTintAmount(0f);
			figure.setBlur(0.3f);
			// With blur, colour spreads past the edge to row 58, which stays white without it.
			assertNotEquals(WHITE, draw(screen, Color.WHITE, shapes, batch, figure, bundle, 0f).getPixel(100, 58));

			figure.setBlur(0f);
			figure.setTransparency(0.5f);
			// Shifting right by 24 gives the red byte, for example 0 for blue over 255 for white,
			// blended at half to about 0x7f, within 2.
			assertEquals(0x7f, draw(screen, Color.WHITE, shapes, batch, figure, bundle, 0f).getPixel(100, 50) >>> 24, 2);
			// Turned off, the bundle draws the figure as plain, at full blue, even with
			// transparency set.
			bundle.setEnabled(false);
			assertEquals(BLUE, draw(screen, Color.WHITE, shapes, batch, figure, bundle, 0f).getPixel(100, 50));
			bundle.setEnabled(true);

			// The onion skin buffer holds the canvas at half size, from its own origin; it keeps
			// premultiplied alpha.
			FrameBuffer onionSkin = new FrameBuffer(Pixmap.Format.RGBA8888, 50, 50, false);
			shapes.getProjectionMatrix().setToOrtho2D(0f, 0f, 100f, 100f);
			batch.getProjectionMatrix().setToOrtho2D(0f, 0f, 100f, 100f);
			bundle.setDefaultFBO(onionSkin, 0f, 0f, false, true);
			// The bar from screen (80..120, 45..55) lies at canvas x 30..70, which becomes buffer
			// x 15..35 and y 22.5..27.5 at half size.
			Pixmap faded = draw(onionSkin, Color.CLEAR, shapes, batch, figure, bundle, -50f);
			// Cleared to transparent, the half-transparent blue keeps alpha about 0x7f in the low
			// byte and blue about 0x7f in the next one, since its colour is multiplied by its
			// alpha.
			assertEquals(0x7f, faded.getPixel(17, 25) & 0xff, 2);
			assertEquals(0x7f, (faded.getPixel(17, 25) >>> 8) & 0xff, 2);
			// (17, 29) lies above the bar and (13, 25) left of its start at 15, so both stay fully
			// clear.
			assertEquals(0, faded.getPixel(17, 29));
			assertEquals(0, faded.getPixel(13, 25));
		});
	}
}
