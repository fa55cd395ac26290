/*
 * Checks that MyGestureListener keeps the first finger's down point for a pinch. Two fingers go
 * down, the second drags, the detector calls pinch, and the override copies initialX and initialY
 * once super.pinch has run.
 */
package org.pelmelix.framework;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;

import org.junit.Test;

public class MyGestureListenerTest {
	@Test
	public void pinchKnowsWhereTheFirstFingerWentDown() {
		// The detector times long presses with libGDX's Timer, which needs an application.
		HeadlessApplication app = new HeadlessApplication(new ApplicationAdapter() {});
		Vector2 pinchStart = new Vector2();
		// As the canvas makes it.
		GestureDetector detector = new GestureDetector(0, 0.4f, 1.1f, 0.15f, new MyGestureListener() {
			@Override
			public boolean pinch(Vector2 initialFirstPointer, Vector2 initialSecondPointer, Vector2 firstPointer, Vector2 secondPointer) {
				super.pinch(initialFirstPointer, initialSecondPointer, firstPointer, secondPointer);
				pinchStart.set(initialX, initialY);
				return true;
			}
		});
		// Pointer 0 is the first finger, so (100, 200) is the expected start.
		detector.touchDown(100, 200, 0, 0);
		detector.touchDown(300, 220, 1, 0);
		// Moving the second pointer while both are down is what makes the detector report a pinch.
		detector.touchDragged(340, 220, 1);
		assertEquals(new Vector2(100, 200), pinchStart);
		app.exit();
	}
}
