/*
 * Builds two framebuffers with different formats and flags inside a real GL context, then checks
 * their size, depth buffer, texture filters and the alpha a transparent clear reads back.
 */
package org.pelmelix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;

import org.junit.Test;

public class SubclassedFrameBufferBuilderTest {
	// The alpha that a buffer cleared to transparent white reads back.
	private static int clearedAlpha(FrameBuffer frameBuffer) {
		// The clear and the read must happen between begin and end so they hit this buffer, not
		// the screen.
		frameBuffer.begin();
		Gdx.gl.glClearColor(1f, 1f, 1f, 0f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		Pixmap pixels = Pixmap.createFromFrameBuffer(0, 0, 1, 1);
		frameBuffer.end();
		// getPixel returns RGBA8888, so the low byte is alpha.
		return pixels.getPixel(0, 0) & 0xff;
	}

	@Test
	public void buildsTheBufferAsked() {
		// Framebuffers need a live GL context, which only GLWindow supplies here.
		GLWindow.run(() -> {
			FrameBuffer rgb = SubclassedFrameBufferBuilder.createBasicExtended(Pixmap.Format.RGB888, 30, 20, true, false, false, true);
			FrameBuffer rgba = SubclassedFrameBufferBuilder.createBasicExtended(Pixmap.Format.RGBA8888, 30, 20, false, false, true, false);
			assertEquals(30, rgb.getWidth());
			assertEquals(20, rgb.getHeight());
			// A nonzero handle means a depth buffer was created; the RGBA buffer, built with other
			// flags, must have none.
			assertNotEquals(0, rgb.getDepthBufferHandle());
			assertEquals(0, rgba.getDepthBufferHandle());
			// The two buffers swap Nearest and Linear between min and mag filters, which shows
			// each filter is set on its own.
			assertEquals(TextureFilter.Nearest, rgb.getColorBufferTexture().getMinFilter());
			assertEquals(TextureFilter.Linear, rgb.getColorBufferTexture().getMagFilter());
			assertEquals(TextureFilter.Linear, rgba.getColorBufferTexture().getMinFilter());
			assertEquals(TextureFilter.Nearest, rgba.getColorBufferTexture().getMagFilter());
			// RGB888 has no alpha channel to clear.
			assertEquals(255, clearedAlpha(rgb));
			assertEquals(0, clearedAlpha(rgba));
		});
	}
}
