/*
 * Checks StickfigureChangeAction and FigureRotateAction: merged slider runs, a scale drag recorded
 * with its prior value, a lock, a main-node drag, pasted properties and a rotation drag. The
 * screen is built once in a GL window; each test gets a fresh session and a figure with one arm of
 * length 10 at angle 0, so undo stacks do not carry over between tests.
 */
package org.pelmelix.fentavik.data.useractions;

import static org.junit.Assert.*;

import com.badlogic.gdx.graphics.Color;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.data.ProjectData;
import org.pelmelix.fentavik.data.SessionData;
import org.pelmelix.fentavik.data.StickfigurePropertiesBundle;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.Stickfigure;
import org.pelmelix.framework.DesktopPlatform;
import org.pelmelix.framework.GLWindow;

/** Stickfigure changes and rotations, recorded as the canvas records them. */
public class StickfigureChangeActionTest {
	/**
	 * Tolerance for angle and position comparisons.
	 */
	private static final float E = 0.05f;
	private static AnimationScreen _screen;
	private SessionData _session;
	private Stickfigure _figure;
	private StickNode _arm;

	@BeforeClass
	public static void makeScreen() {
		GLWindow.run(() -> {
			App.platform = new DesktopPlatform();
			_screen = new AnimationScreen(new App(App.platform), new ProjectData(), false);
		});
	}

	@Before
	public void makeFigure() {
		_session = new SessionData(_screen);
		_figure = new Stickfigure(1);
		_arm = _figure.getMainNode().addChildNode(10f, 0f, 4, 1);
	}

	// As the canvas's setFigureTransparencyTo: a run of edits of one property is one action.
	private void setTransparency(float transparency) {
		// Pushes a new action unless the top one is a StickfigureChangeAction of property 2 for
		// this same figure; repeated calls keep one action.
		UserAction top = _session.peekAtUndo();
		if (!(top instanceof StickfigureChangeAction) || ((StickfigureChangeAction) top).getLastChangedProperty() != 2
				|| ((StickfigureChangeAction) top).getStickfigure() != _figure) {
			StickfigureChangeAction action = _session.getUserAction(StickfigureChangeAction.class);
			action.initialize(_figure, 2);
			_session.addUserAction(action);
		}
		_figure.setTransparency(transparency);
	}

	@Test
	public void aRunOfSliderEditsAndAScaleDragAreEachOneStep() {
		setTransparency(0.5f);
		setTransparency(0.2f);
		// One undo gives back transparency 1 and leaves the undo stack empty, which shows the two
		// edits made a single action.
		_session.undo(true);
		assertEquals(1f, _figure.getFilters().transparency, 0f);
		assertNull(_session.peekAtUndo());
		_session.redo();
		assertEquals(0.2f, _figure.getFilters().transparency, 0f);

		// A drag scales the figure unrecorded, then records the scale from before it.
		_figure.setScale(2f);
		StickfigureChangeAction action = _session.getUserAction(StickfigureChangeAction.class);
		action.initialize(_figure, 1f, 1);
		_session.addUserAction(action);
		_figure.setScale(3f);
		_session.undo(true);
		assertEquals(1f, _figure.getScale(), 0f);
		assertEquals(0.2f, _figure.getFilters().transparency, 0f);
		_session.redo();
		assertEquals(3f, _figure.getScale(), 0f);
	}

	@Test
	public void lockedNodeMoveAndPastedPropertiesAreUndone() {
		StickfigureChangeAction lock = _session.getUserAction(StickfigureChangeAction.class);
		// Property 0 covers the lock: undo clears the locked node, and redo gives back the same
		// arm object.
		lock.initialize(_figure, 0);
		_session.addUserAction(lock);
		_figure.lockStickNode(_arm.getDrawOrderIndex());
		_session.undo(true);
		assertNull(_figure.getLockedStickNode());
		_session.redo();
		assertSame(_arm, _figure.getLockedStickNode());
		// Unlocked without recording, so the drag below is not held by a locked node.
		_figure.unlockStickNode();

		StickfigureChangeAction drag = _session.getUserAction(StickfigureChangeAction.class);
		drag.initialize(_figure);
		_session.addUserAction(drag);
		// Dragging the main node moves the figure to (50, 60); undo puts X back to 0 and redo Y
		// back to 60.
		_figure.getMainNode().dragTo(50f, 60f, false);
		_session.undo(true);
		assertEquals(0f, _figure.getX(), 0f);
		_session.redo();
		assertEquals(60f, _figure.getY(), 0f);

		Stickfigure copied = new Stickfigure(2);
		copied.setColor(Color.RED);
		copied.getMainNode().addChildNode(10f, 90f, 4, 1);
		StickfigurePropertiesBundle bundle = new StickfigurePropertiesBundle(copied);
		StickfigureChangeAction paste = _session.getUserAction(StickfigureChangeAction.class);
		paste.initialize(_figure);
		_session.addUserAction(paste);
		// With the flags as given, the paste takes the copied figure's color and its arm angle of
		// 90; one undo restores black and 0.
		_figure.pastePropertiesBundle(bundle, true, true, true, false, false, false);
		assertEquals(90f, _arm.getAngle(), E);
		_session.undo(true);
		assertEquals(Color.BLACK, _figure.getColor());
		assertEquals(0f, _arm.getAngle(), E);
		_session.redo();
		assertEquals(Color.RED, _figure.getColor());
		assertEquals(90f, _arm.getAngle(), E);
	}

	@Test
	public void aRotationDragIsUndoneToTheRotationBeforeIt() {
		// As the canvas's rotateFigureTo: only final movements are recorded, the first one with
		// the rotation from before the drag, the next ones of the same figure merged into it.
		_figure.userSetFigureRotation(20f);
		for (float rotation : new float[] { 30f, 45f }) {
			if (!(_session.peekAtUndo() instanceof FigureRotateAction) || ((FigureRotateAction) _session.peekAtUndo()).getFigure() != _figure) {
				FigureRotateAction action = _session.getUserAction(FigureRotateAction.class);
				action.initialize(_figure, 0f);
				_session.addUserAction(action);
			}
			_figure.userSetFigureRotation(rotation);
		}
		_session.undo(true);
		assertEquals(0f, _figure.getRotation(), E);
		assertEquals(0f, _arm.getAngle(), E);
		assertNull(_session.peekAtUndo());
		_session.redo();
		assertEquals(45f, _figure.getRotation(), E);
		assertEquals(45f, _arm.getAngle(), E);
	}
}
