package org.pelmelix.fentavik.animationscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.function.IntPredicate;

import org.junit.Test;
import org.pelmelix.fentavik.animationscreen.modules.CanvasModule;
import org.pelmelix.fentavik.data.FrameData;
import org.pelmelix.fentavik.data.ProjectData;
import org.pelmelix.fentavik.data.SessionSaveData;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

/** The canvas: drawing, reacting to the session, the view in the session file, lifecycle, the tilde key. */
public class CanvasRenderTest {
	/** Whether a pixel (RGBA8888) shown within r screen pixels of the canvas point passes the test. */
	private static boolean shows(CanvasWindow w, float x, float y, int r, IntPredicate test) {
		Vector2 point = w.toScreen(x, y);
		Pixmap pixels = Pixmap.createFromFrameBuffer((int) point.x - r, Gdx.graphics.getBackBufferHeight() - (int) point.y - r, 2 * r + 1, 2 * r + 1);
		boolean shows = false;
		for (int i = 0; i <= 2 * r; i++) {
			for (int j = 0; j <= 2 * r; j++) {
				shows |= test.test(pixels.getPixel(i, j));
			}
		}
		pixels.dispose();
		return shows;
	}

	private static SessionSaveData read(ByteArrayOutputStream bytes) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		SessionSaveData data = new SessionSaveData();
		data.version = 251;
		data.projectIsFullyOpened = true;
		data.guidelineX = in.readFloat();
		data.guidelineY = in.readFloat();
		data.zoom = in.readFloat();
		data.zoomPositionX = in.readFloat();
		data.zoomPositionY = in.readFloat();
		data.uvQuality = in.readInt();
		return data;
	}

	@Test
	public void theCanvasDrawsItsLayersAndKeepsItsView() {
		ProjectData project = CanvasWindow.newProject();
		project.frames.add(new FrameData(project));
		project.frames.add(new FrameData(project));
		int background = Color.rgba8888(0.2f, 0.6f, 0.2f, 1f);
		IntPredicate isBackground = p -> Math.abs((p >>> 16 & 0xff) - 153) < 6 && Math.abs((p >>> 24) - 51) < 6;
		CanvasWindow.run(project, w -> {
			// The previous frame has a figure on the left, the next one (whose onion skin is off by
			// default, then turned on) one on the right.
			w.addStickfigure(500f, 500f);
			w.window.click(w.window.find(TextButton.class, b -> b.getText().toString().equals("3")));
			w.addStickfigure(1400f, 500f);
			w.window.click(w.window.find(TextButton.class, b -> b.getText().toString().equals("2")));
			((FrameData) w.frame()).getBackgroundColor().set(background);
			w.canvas.setNeedsToBeDrawn();
			return true;
		}, w -> {
			// The background, the onion skin of the previous frame, nothing of the next until its
			// onion skin is on.
			assertTrue(shows(w, 960f, 900f, 0, isBackground));
			assertTrue(shows(w, 500f, 560f, 2, isBackground.negate()));
			assertFalse(shows(w, 1400f, 560f, 2, isBackground.negate()));
			w.session().setNumNextOnionSkinFrames(1);
			w.canvas.flagOnionSkinDirty();
			return true;
		}, w -> {
			assertTrue(shows(w, 1400f, 560f, 2, isBackground.negate()));
			w.session().setNumNextOnionSkinFrames(0);
			w.canvas.flagOnionSkinDirty();
			// Tracing shows on the create screen, as its background image; a traced figure at the
			// origin shows in the middle.
			w.showScreen(1);
			Stickfigure traced = new Stickfigure(0);
			traced.getMainNode().addChildNode(120f, 90f, 16, 0);
			traced.getMainNode().flagPositionAsDirty();
			traced.validateDirtyNodes();
			w.canvas.setTracingStickfigure(traced);
			w.canvas.updateBackgroundImage(w.canvas.getTracingFBO().getColorBufferTexture());
			return true;
		}, w -> {
			assertTrue(shows(w, 960f, 600f, 2, p -> p != -1));
			assertFalse(shows(w, 1400f, 560f, 2, p -> p != -1));
			w.canvas.setTracingStickfigure(null);
			w.canvas.setTracingFrameData((FrameData) project.frames.get(2));
			return true;
		}, w -> {
			assertTrue(shows(w, 1400f, 560f, 2, p -> p != -1));
			w.showScreen(0);
			assertFalse(w.canvas.isTracingFrame());
			w.screen.setSessionMode(2);
			return true;
		}, w -> {
			// The camera's outline: its middle line, red to magenta.
			assertTrue(shows(w, 480f, 540f, 3, p -> (p >>> 24) > 200 && (p >>> 16 & 0xff) < 80));
			w.canvas.setCameraWidescreen(((FrameData) w.frame()).getFrameCamera(), true);
			project.watermarkEnabled = true;
			project.watermarkText = "Fentavik";
			w.canvas.updateWatermark();
			w.screen.setSessionMode(3);
			return true;
		}, w -> {
			// Playing: black widescreen bars, the white watermark on the top one at the right.
			assertTrue(shows(w, 960f, 1060f, 0, p -> p == 0x000000ff));
			assertTrue(shows(w, 960f, 540f, 0, isBackground));
			assertTrue(shows(w, 1800f, 1040f, 30, p -> (p >>> 24) > 60));
			w.screen.setSessionMode(0);
			return true;
		}, w -> {
			// Reactions: a tap on a figure shows the quick resize tool, a tap beside hides it; playing
			// centres the view.
			w.addStickfigure(960f, 300f);
			w.tap(960f, 300f);
			assertTrue(w.tool("scale").ascendantsVisible());
			w.tap(100f, 1000f);
			assertFalse(w.tool("scale").ascendantsVisible());
			w.drag(960f, 900f, 800f, 700f);
			w.screen.setSessionMode(3);
			assertEquals(w.canvas.getWidth() * 0.5f, w.canvas.getZoomPositionX(), 0.01f);
			w.screen.setSessionMode(0);

			// The view written to the session file comes back when read.
			try {
				ByteArrayOutputStream saved = new ByteArrayOutputStream();
				w.canvas.writeSessionData(saved);
				SessionSaveData data = read(saved);
				data.guidelineX += 100f;
				data.guidelineY -= 50f;
				data.zoom = 2f;
				data.zoomPositionX = 700f;
				data.zoomPositionY = 300f;
				data.uvQuality = data.uvQuality == 1 ? 2 : 1;
				w.canvas.readSessionSaveData(data);
				ByteArrayOutputStream again = new ByteArrayOutputStream();
				w.canvas.writeSessionData(again);
				SessionSaveData restored = read(again);
				assertEquals(data.guidelineX, restored.guidelineX, 0f);
				assertEquals(data.guidelineY, restored.guidelineY, 0f);
				assertEquals(2f, restored.zoom, 0f);
				assertEquals(700f, restored.zoomPositionX, 0f);
				assertEquals(300f, restored.zoomPositionY, 0f);
				assertEquals(data.uvQuality, w.session().getFiltersQuality());
			} catch (IOException e) {
				throw new AssertionError(e);
			}

			// The tilde key, pressed in the next frame (its input is set before the frame is drawn).
			Input input = Gdx.input;
			((Lwjgl3Graphics) Gdx.graphics).getWindow().postRunnable(() -> Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[] { Input.class },
					(proxy, method, args) -> method.getName().equals("isKeyJustPressed") ? (Integer) args[0] == Input.Keys.GRAVE : method.invoke(input, args)));
			assertFalse(CanvasModule.DEBUG_USE_TILDE_RENDER_AA);
			return true;
		}, w -> {
			assertTrue(CanvasModule.DEBUG_USE_TILDE_RENDER_AA);
			CanvasModule.DEBUG_USE_TILDE_RENDER_AA = false;

			// Lifecycle: once its listeners are cleared the canvas takes no touch; disposed, it keeps
			// no frame buffer.
			w.canvas.clearListeners();
			w.tap(960f, 300f);
			assertNull(w.session().getCurrentlySelectedStickfigure());
			w.canvas.dispose();
			assertNull(w.canvas.getTracingFBO());
			return true;
		});
	}
}
