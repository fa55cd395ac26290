/*
 * Tests the text box distance field shader on a real GL context. The shader is loaded by name as
 * an unscaled asset and must compile; its log is the failure message. It is then drawn over a
 * 16-texel alpha ramp stretched to 160 pixels with blending off. It must give zero alpha where the
 * distance is low and full alpha where it is high.
 */
package org.pelmelix.fentavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import org.junit.Test;
import org.pelmelix.framework.Assets;
import org.pelmelix.framework.GLWindow;

public class TextfieldBoxShaderTest {
	@Test
	public void distanceFieldShaderLoadsAndCutsAtTheGlyphEdge() {
		GLWindow.run(() -> {
			Assets assets = new Assets();
			assets.load(App.textfieldBoxDistanceFieldShader, ShaderProgram.class, false);
			// update loads a little at a time and is true once everything queued is loaded, so
			// this loop spins until the shader is ready.
			while (!assets.update()) {
			}
			ShaderProgram shader = assets.get(App.textfieldBoxDistanceFieldShader, ShaderProgram.class, false);
			assertTrue(shader.getLog(), shader.isCompiled());

			// A distance ramp, 0 at the left to 1 at the right, drawn ten times wider.
			Pixmap ramp = new Pixmap(16, 1, Pixmap.Format.RGBA8888);
			for (int x = 0; x < 16; x++) {
				// Texel x gets alpha x/15, so the ramp runs 0, 1/15, up to 1, and the alpha stands
				// for the distance.
				ramp.drawPixel(x, 0, Color.rgba8888(1f, 1f, 1f, x / 15f));
			}
			FrameBuffer frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, 160, 10, false);
			SpriteBatch batch = new SpriteBatch(1, shader);
			batch.getProjectionMatrix().setToOrtho2D(0f, 0f, 160f, 10f);
			// With blending off, the shader's alpha is written as it is instead of being mixed
			// with the cleared transparent black.
			batch.disableBlending();
			frameBuffer.begin();
			Gdx.gl.glClearColor(0f, 0f, 0f, 0f);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
			batch.begin();
			batch.draw(new Texture(ramp), 0f, 0f, 160f, 10f);
			batch.end();
			// The pixels are read while the frame buffer is still bound, so they come from it and
			// not from the screen.
			Pixmap drawn = Pixmap.createFromFrameBuffer(0, 0, 160, 10);
			frameBuffer.end();
			// Column 45 falls in texel 4 (45.5 / 10), whose alpha is 4/15, about 0.27. Column 105
			// falls in texel 10, whose alpha is 10/15, about 0.67.
			assertEquals(0, drawn.getPixel(45, 5) & 0xff); // distance 0.27: outside
			assertEquals(255, drawn.getPixel(105, 5) & 0xff, 1); // distance 0.67: inside (batch colors keep 7 bits of alpha)
		});
	}
}
