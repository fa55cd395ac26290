/*
 * Checks FrameCameraChangeAction on four kinds of change: a drag, a zoom and a rotation recorded
 * after their gestures, and the widescreen and wobble toggles. The camera holds a locked figure,
 * so the drag also checks that the figure follows the offset through undo and redo. Each section
 * starts from the camera state the previous one left, so the sections depend on their order.
 */
package org.pelmelix.fentavik.data.useractions;

import static org.junit.Assert.*;

import org.junit.Test;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.animationscreen.FrameCamera;
import org.pelmelix.fentavik.data.FrameData;
import org.pelmelix.fentavik.data.ProjectData;
import org.pelmelix.fentavik.data.SessionData;
import org.pelmelix.fentavik.stickfigure.Stickfigure;
import org.pelmelix.framework.DesktopPlatform;
import org.pelmelix.framework.GLWindow;

public class FrameCameraActionsTest {

	@Test
	public void frameCameraChangesAreUndoneAndRedone() {
		GLWindow.run(() -> {
			ProjectData project = new ProjectData();
			project.newProject();
			App.platform = new DesktopPlatform();
			SessionData session = new SessionData(new AnimationScreen(new App(App.platform), project, false));
			FrameData frame = (FrameData) project.frames.get(0);
			FrameCamera camera = frame.getFrameCamera();
			Stickfigure locked = new Stickfigure(0);
			frame.addFigure(locked, -1, project);
			camera.addLockedStickfigure(locked);

			// A drag, which carries the locked figure along.
			FrameCameraChangeAction drag = session.getUserAction(FrameCameraChangeAction.class);
			// The one-argument form is initialized before the change and reads the camera as it
			// is.
			drag.initialize(camera);
			session.addUserAction(drag);
			camera.incrementOffset(30f, 10f);
			session.undo(true);
			// Undo brings the offset and the locked figure back to 0. Redo restores the offset
			// (30, 10) and the figure's x of 30.
			assertEquals(0f, camera.getCameraOffsetX(), 0f);
			assertEquals(0f, locked.getX(), 0.01f);
			session.redo();
			assertEquals(10f, camera.getCameraOffsetY(), 0f);
			assertEquals(30f, locked.getX(), 0.01f);

			// A zoom recorded after its gesture had moved the camera by (5, 0) and turned it by 10
			// degrees; a rotation recorded at the end of its drag with the rotation from before it.
			camera.incrementOffset(5f, 0f);
			camera.setCameraRotation(10f);
			FrameCameraChangeAction zoom = session.getUserAction(FrameCameraChangeAction.class);
			// At this point the camera is at offset 35 with rotation 10. The undo checks expect
			// offset 30 and rotation 0, so the 5, 0 and 10 given here are taken back from what the
			// camera holds. The scale returns to 1 because nothing had changed it before.
			zoom.initialize(camera, 5f, 0f, 10f, 1);
			session.addUserAction(zoom);
			camera.setCameraScale(2f);
			camera.setCameraRotation(20f);
			FrameCameraChangeAction rotation = session.getUserAction(FrameCameraChangeAction.class);
			// Initialized after the rotation was set to 20, with 10 as the rotation before the
			// drag. The later set to 30 is still covered: undo gives 10 and redo gives 30.
			rotation.initialize(camera, 10f, 2);
			session.addUserAction(rotation);
			camera.setCameraRotation(30f);
			session.undo(true);
			assertEquals(10f, camera.getCameraRotationDeg(), 0f);
			session.undo(true);
			assertEquals(30f, camera.getCameraOffsetX(), 0f);
			assertEquals(0f, camera.getCameraRotationDeg(), 0f);
			assertEquals(1f, camera.getCameraScale(), 0f);
			session.redo();
			session.redo();
			// After both redos the camera shows all of the changes: offset 35, scale 2 and
			// rotation 30.
			assertEquals(35f, camera.getCameraOffsetX(), 0f);
			assertEquals(2f, camera.getCameraScale(), 0f);
			assertEquals(30f, camera.getCameraRotationDeg(), 0f);

			// Widescreen and wobble toggles.
			FrameCameraChangeAction widescreen = session.getUserAction(FrameCameraChangeAction.class);
			// Each toggle gets its own action, initialized before its change. The two undos clear
			// wobble first and then widescreen.
			widescreen.initialize(camera);
			session.addUserAction(widescreen);
			camera.setIsWidescreen(true);
			FrameCameraChangeAction wobble = session.getUserAction(FrameCameraChangeAction.class);
			wobble.initialize(camera);
			session.addUserAction(wobble);
			camera.setWobbleXY(true);
			session.undo(true);
			assertFalse(camera.isWobbling());
			session.undo(true);
			assertFalse(camera.isWidescreen());
			session.redo();
			session.redo();
			assertTrue(camera.isWidescreen() && camera.isWobbling());
		});
	}
}
