/*
 * Checks how a frame's FrameCamera moves figures, using figures placed by frameWith on the first
 * frame of a new project. Locked figures follow the camera's offset, scaled by their bundle's
 * parallax, and follow its rotation and scale once their bundle is told to. A figure freed from
 * the camera stays where it was left. Wobble moves, turns and scales only the figures that are not
 * locked, and removing it puts them back.
 */
package org.pelmelix.fentavik.animationscreen;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.pelmelix.fentavik.data.FrameData;
import org.pelmelix.fentavik.data.ProjectData;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

public class FrameCameraTest {
	/**
	 * Tolerance for positions and angles worked out in float.
	 */
	private static final float E = 0.05f;

	// A frame of a new project (a 1920 x 1080 canvas) with figures at (1060, 540).
	private static FrameData frameWith(Stickfigure... figures) {
		ProjectData project = new ProjectData();
		project.newProject();
		FrameData frame = (FrameData) project.frames.get(0);
		for (Stickfigure figure : figures) {
			figure.setPosition(1060f, 540f);
			frame.addFigure(figure, -1, project);
		}
		return frame;
	}

	/**
	 * Compares a figure's position against (x, y) within E.
	 */
	private static void assertAt(IDrawableFigure figure, float x, float y) {
		assertEquals(x, figure.getX(), E);
		assertEquals(y, figure.getY(), E);
	}

	/**
	 * near keeps the default parallax and moves the full offset (50, 20) to (1110, 560); far, at
	 * parallax 0.5, moves half, to (1085, 550); free is not locked and stays at (1060, 540).
	 */
	@Test
	public void lockedFiguresKeepTheirPlaceInTheCamerasViewByTheirParallaxUntilFreed() {
		Stickfigure near = new Stickfigure(0), far = new Stickfigure(0), free = new Stickfigure(0);
		FrameCamera camera = frameWith(near, far, free).getFrameCamera();
		camera.addLockedStickfigure(near);
		camera.addLockedStickfigure(far);
		assertEquals(1, near.isLockedToCamera());
		camera.getLockedStickfigureBundles().get(1).setParallax(0.5f);
		camera.incrementOffset(50f, 20f);
		assertAt(near, 1110f, 560f);
		assertAt(far, 1085f, 550f);
		assertAt(free, 1060f, 540f);

		// Turned and scaled about its centre, (1010, 560) and then (1970, 1100).
		camera.getLockedStickfigureBundles().get(0).setFigureWillRotateAndScale(true);
		camera.setCameraRotation(90f);
		// Turning (1110, 560) by 90 degrees about (1010, 560) gives (1010, 660).
		assertAt(near, 1010f, 660f);
		assertEquals(90f, near.getRotation(), E);
		camera.setCameraScale(2f);
		assertAt(near, 1970f, 1300f);
		assertEquals(2f, near.getScale(), E);

		camera.removeLockedStickfigure(near);
		assertEquals(0, near.isLockedToCamera());
		camera.incrementOffset(10f, 0f);
		// Once freed, near keeps its last place, so the later offset of (10, 0) no longer moves
		// it.
		assertAt(near, 1970f, 1300f);
	}

	@Test
	public void wobbleShakesOnlyFreeFiguresAndIsRemovedAgain() {
		Stickfigure shaken = new Stickfigure(0), locked = new Stickfigure(0);
		FrameData frame = frameWith(shaken, locked);
		FrameCamera camera = frame.getFrameCamera();
		camera.addLockedStickfigure(locked);
		assertFalse(camera.isWobbling());
		camera.setWobbleXY(true);
		camera.setWobbleRotation(true);
		camera.setWobbleScale(true);
		// A seed step of 0.7 makes the wobble non-zero, so the test can tell shaken from unshaken.
		camera.incrementStaticWobbleSeed(0.7f);
		ArrayList<IDrawableFigure> figures = new ArrayList<>(Arrays.asList(shaken, locked));

		// The figures list holds both figures, so the camera itself has to skip the locked one.
		camera.applyWobble(figures, null, false);
		assertNotEquals(1060f, shaken.getX(), E);
		assertNotEquals(0f, shaken.getRotation(), E);
		assertNotEquals(1f, shaken.getScale(), 0.001f);
		assertAt(locked, 1060f, 540f);
		camera.removeAppliedWobble(figures, null, false);
		assertAt(shaken, 1060f, 540f);
		// The angle is folded into -180..180 before comparing, so a rotation that comes back as
		// 360 counts as 0.
		assertEquals(0f, (shaken.getRotation() + 180f) % 360f - 180f, E);
		assertEquals(1f, shaken.getScale(), 0.001f);
	}
}
