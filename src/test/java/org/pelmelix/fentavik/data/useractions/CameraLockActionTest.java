/*
 * Checks that adding a figure to a frame camera's locked figures is undone and redone. Everything
 * runs inside GLWindow.run, which here builds a new project, a session on an AnimationScreen, and
 * one figure in the first frame. The lock action is initialized before the lock is made and pushed
 * after it, so it holds both sides of the change.
 */
package org.pelmelix.fentavik.data.useractions;

import static org.junit.Assert.assertEquals;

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

public class CameraLockActionTest {

	@Test
	public void aLockToTheCameraIsUndoneAndRedone() {
		GLWindow.run(() -> {
			ProjectData project = new ProjectData();
			project.newProject();
			App.platform = new DesktopPlatform();
			SessionData session = new SessionData(new AnimationScreen(new App(App.platform), project, false));
			FrameData frame = (FrameData) project.frames.get(0);
			FrameCamera camera = frame.getFrameCamera();
			Stickfigure figure = new Stickfigure(0);
			frame.addFigure(figure, -1, project);

			AddCameraStickfigureLockAction lock = session.getUserAction(AddCameraStickfigureLockAction.class);
			lock.initialize(camera, figure);
			camera.addLockedStickfigure(figure);
			session.addUserAction(lock);
			session.undo(true);
			// Undo clears both sides of the lock: the figure reports 0 and the camera holds no
			// bundles.
			assertEquals(0, figure.isLockedToCamera());
			assertEquals(0, camera.getLockedStickfigureBundles().size());

			// Locked again, the figure moves with the camera.
			session.redo();
			assertEquals(1, figure.isLockedToCamera());
			// A camera move of 10 on x leaves the figure at x 10, which shows the redone lock
			// works and is not just a flag.
			camera.incrementOffset(10f, 0f);
			assertEquals(10f, figure.getX(), 0.01f);
		});
	}
}
