/*
 * Runs stages on one canvas holding two figures. It builds polyfills on the create screen, zooms
 * by button and wheel, pans the zoomed view, moves figures in panning mode, edits the frame camera
 * in camera mode and drags the guides. Some stages are predicates that return true only once an
 * eased zoom reaches its target, so later checks see a settled view. The zoom helper derives the
 * scale from the canvas mapping, and the session helper writes the session data to read the guide
 * positions back. The last stage saves a framebuffer screenshot as a PNG.
 */
package org.pelmelix.fentavik.animationscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ScreenUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.dialogs.DialogWrapper;
import org.pelmelix.fentavik.animationscreen.modules.CreateToolsModule;
import org.pelmelix.fentavik.animationscreen.FrameCamera;
import org.pelmelix.fentavik.data.FrameData;
import org.pelmelix.fentavik.data.SessionSaveData;
import org.pelmelix.fentavik.data.useractions.PanningAction;
import org.pelmelix.fentavik.data.useractions.PolyfillFinishAction;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

/** The canvas: polyfills, pan, panning mode, zoom, the frame camera, guides. */
public class CanvasViewTest {
	/**
	 * One screen unit covers 1/zoom canvas units: if x 0 maps to 100 and x 1 maps to 100.5, the
	 * zoom is 1 / 0.5 = 2.
	 */
	private static float zoom(CanvasWindow c) {
		return 1f / (c.canvas.getZoomedCanvasX(1f) - c.canvas.getZoomedCanvasX(0f));
	}

	/**
	 * Only the first five floats of the written data are read; the test treats index 0 as the
	 * guideline X and index 1 as the guideline Y, which the readSessionSaveData check bears out.
	 */
	private static float[] session(CanvasWindow c) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		c.canvas.writeSessionData(out);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
		return new float[] { in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat() };
	}

	@Test
	public void polyfillsPanZoomCameraAndGuides() {
		Stickfigure[] figures = new Stickfigure[2];
		CanvasWindow.run(CanvasWindow.newProject(), c -> {
			figures[0] = c.addStickfigure(300f, 200f);
			figures[1] = c.addStickfigure(800f, 200f);
			// Polyfills: anchor on the neck, two hands as poly nodes, the anchor again finishes.
			c.showScreen(1);
			CreateToolsModule tools = c.window.find(CreateToolsModule.class, m -> true);
			tools.setDrawTool(8);
			StickNode neck = CanvasWindow.body(figures[0]);
			// The first tap with tool 8 makes the neck a polyfill anchor.
			c.tap(neck.getGlobalX(), neck.getGlobalY());
			assertTrue(neck.isPolyfillAnchor());
			// Children 1 and 2 of the neck are tapped as poly nodes, so the anchor ends up with
			// two.
			for (int i = 1; i <= 2; i++) {
				StickNode hand = neck.getChildrenNodes().get(i);
				c.tap(hand.getGlobalX(), hand.getGlobalY());
			}
			// Tapping the anchor again closes the polyfill, resets the tool's state to 0 and
			// pushes a PolyfillFinishAction.
			c.tap(neck.getGlobalX(), neck.getGlobalY());
			assertEquals(2, neck.getPolynodeChildrenCount());
			assertEquals(0, tools.getPolyfillState());
			assertTrue(c.session().peekAtUndo() instanceof PolyfillFinishAction);
			// An anchor touched again with no poly nodes is taken away, with an error.
			tools.setDrawTool(8);
			StickNode otherNeck = CanvasWindow.body(figures[1]);
			c.tap(otherNeck.getGlobalX(), otherNeck.getGlobalY());
			// The second tap on the same anchor, with no poly nodes in between, removes the anchor
			// and opens an error dialog.
			c.tap(otherNeck.getGlobalX(), otherNeck.getGlobalY());
			assertFalse(otherNeck.isPolyfillAnchor());
			assertTrue(c.screen.hasDialogs());
			// hideImmediately closes the error dialog before the view stages begin.
			c.window.find(DialogWrapper.class, d -> true).hideImmediately();
			c.showScreen(0);
			return true;
		}, c -> {
			// Zoom: the + button and the wheel zoom in (eased over frames), reset goes back.
			c.canvas.onZoomButtonClick(1);
			return true;
		}, c -> zoom(c) > 1.01f && zoom(c) == zoom(c), c -> {
			float zoomed = zoom(c);
			Vector2 middle = c.toScreen(600f, 420f);
			// The mouse is placed over the canvas middle before the scroll of -1, which the next
			// stage checks has zoomed in past 1.1.
			App.inputMultiplexer.mouseMoved((int) middle.x, (int) middle.y);
			App.inputMultiplexer.scrolled(0f, -1f);
			return true;
		}, c -> {
			assertTrue(zoom(c) > 1.1f);
			// A drag on empty canvas pans the zoomed view.
			float x = c.canvas.getZoomPositionX();
			// Dragging 40 left on empty canvas raises the zoom position by about 40, within 2.
			c.drag(600f, 420f, 560f, 420f);
			assertEquals(x + 40f, c.canvas.getZoomPositionX(), 2f);
			c.canvas.resetZoom();
			return true;
		}, c -> Math.abs(zoom(c) - 1f) < 0.001f, c -> {
			// Panning mode moves every figure, one undo for the gesture; arrows nudge.
			c.screen.setSessionMode(1);
			// A drag of 50 in x and 20 in y moves both figures by 50 in x (300 to 350, 800 to 850)
			// and records a single PanningAction.
			c.drag(600f, 500f, 650f, 520f);
			assertEquals(350f, figures[0].getX(), 1f);
			assertEquals(850f, figures[1].getX(), 1f);
			assertTrue(c.session().peekAtUndo() instanceof PanningAction);
			c.session().undo(true);
			assertEquals(300f, figures[0].getX(), 0.5f);
			assertEquals(800f, figures[1].getX(), 0.5f);
			// After the undo, an arrow move of (1, 0) in panning mode shifts the figures by 2 ×
			// App.assetScaling.
			c.canvas.userArrowMove(1f, 0f);
			assertEquals(300f + 2f * App.assetScaling, figures[0].getX(), 0.01f);
			return true;
		}, c -> {
			// Camera mode drags the camera, the setters change it, each undoable.
			c.screen.setSessionMode(2);
			FrameCamera camera = ((FrameData) c.frame()).getFrameCamera();
			float x = camera.getCameraOffsetX(), y = camera.getCameraOffsetY();
			c.canvas.zoomCameraTo(0.5f, camera, x, y, 0f, true);
			assertEquals(0.5f, camera.getCameraScale(), 0.001f);
			float cx = camera.getCameraOffsetX() + c.canvas.getWidth() * 0.25f, cy = camera.getCameraOffsetY() + c.canvas.getHeight() * 0.25f;
			c.drag(cx, cy, cx - 60f, cy);
			// The expected offset, x + width × 0.25 − 60, shows that the 0.5 camera zoom moved the
			// offset by a quarter of the canvas width and the drag moved it by −60; for a canvas
			// 1000 wide that is x + 190.
			assertEquals(x + c.canvas.getWidth() * 0.25f - 60f, camera.getCameraOffsetX(), 2f);
			// Two undos remove the drag and then the zoom, restoring scale 1 and offset x.
			c.session().undo(true);
			c.session().undo(true);
			assertEquals(1f, camera.getCameraScale(), 0.001f);
			assertEquals(x, camera.getCameraOffsetX(), 0.5f);
			c.canvas.rotateCameraTo(30f, camera, 0f, true);
			assertEquals(30f, camera.getCameraRotationDeg(), 0.01f);
			c.session().undo(true);
			assertEquals(0f, camera.getCameraRotationDeg(), 0.01f);
			c.canvas.setCameraWidescreen(camera, true);
			assertTrue(camera.isWidescreen());
			c.canvas.setCameraWobbleXY(camera, true);
			assertTrue(camera.isWobbling());
			// The wobble properties are copied while wobbling is on, so after the undo turns it
			// off, the paste turns it back on.
			c.canvas.copyCameraWobbleProperties(camera);
			c.session().undo(true);
			assertFalse(camera.isWobbling());
			c.canvas.pasteCameraWobbleProperties(camera);
			assertTrue(camera.isWobbling());
			c.canvas.userArrowMove(0f, 1f);
			assertEquals(y + 2f * App.assetScaling, camera.getCameraOffsetY(), 0.01f);
			// Centring brings the offset y back to its starting value after the arrow move of 2 ×
			// App.assetScaling.
			c.canvas.centerCamera(camera);
			assertEquals(y, camera.getCameraOffsetY(), 0.01f);
			c.screen.setSessionMode(0);
			return true;
		}, c -> {
			// The horizontal guide's handle on the left edge drags the guide.
			c.session().setIsShowingGuides(true);
			try {
				float guideY = session(c)[1];
				// left is the canvas x of the view's left edge, and dragging 2 units inside it
				// grabs the horizontal guide's handle.
				float left = c.canvas.getZoomedCanvasX(0f);
				c.drag(left + 2f, guideY, left + 2f, guideY + 50f);
				assertEquals(guideY + 50f, session(c)[1], 1f);
				// In panning mode a guide drag adds no pan to undo.
				c.screen.setSessionMode(1);
				// The pan drag first puts a PanningAction on top of the undo stack, so the guide
				// drag that follows can be checked not to add one.
				c.drag(600f, 500f, 650f, 520f);
				Object pan = c.session().peekAtUndo();
				float at = session(c)[1];
				c.drag(left + 2f, at, left + 2f, at + 30f);
				assertEquals(at + 30f, session(c)[1], 3f);
				assertSame(pan, c.session().peekAtUndo());
				c.screen.setSessionMode(0);
				// Reading save data with guidelineX 100 moves the vertical guide, as the first
				// session float then shows.
				SessionSaveData saved = new SessionSaveData();
				saved.version = 251;
				saved.guidelineX = 100f;
				saved.guidelineY = 120f;
				c.canvas.readSessionSaveData(saved);
				assertEquals(100f, session(c)[0], 0.01f);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			c.canvas.setNeedsToBeDrawn();
			return true;
		}, c -> {
			// Reads a 1280×720 region from the framebuffer's origin, saves it as a PNG, then
			// disposes the pixmap.
			Pixmap shot = ScreenUtils.getFrameBufferPixmap(0, 0, 1280, 720);
			PixmapIO.writePNG(new FileHandle("/tmp/canvas-guides.png"), shot);
			shot.dispose();
			return true;
		});
	}
}
