/*
 * Checks StickNodeChangeAction: each test builds a figure with an arm and a hand, records a change
 * as the canvas does, and compares UndoTesting.state text before, after undo and after redo. The
 * session is made once per class, so actions from earlier tests stay on its stacks and each test
 * undoes only what it pushed itself.
 */
package org.pelmelix.fentavik.data.useractions;

import static org.junit.Assert.*;
import static org.pelmelix.fentavik.data.useractions.UndoTesting.state;

import com.badlogic.gdx.graphics.Color;

import org.junit.BeforeClass;
import org.junit.Test;
import org.pelmelix.fentavik.data.SessionData;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

/** Stick node change: undo gives back the node before the change, redo after it. */
public class StickNodeChangeActionTest {
	private static SessionData _session;
	private Stickfigure _figure;
	private StickNode _arm, _hand;

	@BeforeClass
	public static void makeSession() {
		_session = UndoTesting.session();
	}

	/**
	 * Figure at (100, 50), an arm of length 10 at angle 30 and a hand of length 10 at 90 below it.
	 * Flagging the main node dirty lets validateDirtyNodes in state() compute the new nodes'
	 * positions.
	 */
	private void makeFigure() {
		_figure = new Stickfigure(1);
		_figure.setPosition(100f, 50f);
		_arm = _figure.getMainNode().addChildNode(10f, 30f, 4, 1);
		_hand = _arm.addChildNode(10f, 90f, 4, 0);
		_figure.getMainNode().flagPositionAsDirty();
	}

	// As the canvas's setSegmentThickness, scaleSegmentTo and the like: a new action unless the last
	// one changed the same property of the same node.
	private void change(StickNode node, int property, Runnable change) {
		// Reuses the top action only if it is a StickNodeChangeAction whose last property and
		// node, compared by reference, match; otherwise a new one is pushed before the change
		// runs, so it records the value from before.
		UserAction last = _session.peekAtUndo();
		if (!(last instanceof StickNodeChangeAction && ((StickNodeChangeAction) last).getLastChangedProperty() == property
				&& ((StickNodeChangeAction) last).getStickNode() == node)) {
			StickNodeChangeAction action = _session.getUserAction(StickNodeChangeAction.class);
			action.initialize(node, property);
			_session.addUserAction(action);
		}
		change.run();
	}

	/**
	 * The after state must already be current; undo must give exactly before and redo exactly
	 * after, with positions compared rounded to hundredths.
	 */
	private void assertUndoRedo(String before, String after) {
		assertEquals(after, state(_figure));
		_session.undo(true);
		assertEquals(before, state(_figure));
		_session.redo();
		assertEquals(after, state(_figure));
	}

	@Test
	public void propertyChangesUndoAndRedo() {
		makeFigure();
		String before = state(_figure);
		StickNodeChangeAction action = _session.getUserAction(StickNodeChangeAction.class);
		// Initialized with the node alone, one action covers the color, limb type and drag
		// together, so one undo reverts all three.
		action.initialize(_arm);
		_session.addUserAction(action);
		_arm.setColor(Color.RED);
		_arm.setLimbType(3);
		_arm.dragTo(100f, 80f, false);
		assertUndoRedo(before, state(_figure));

		// Repeated thickness edits make one step that undoes all of them.
		before = state(_figure);
		// The two thickness edits (property 2) merge; the scale edit (property 1) pushes a second
		// action. Two undos reach before, and the first redo gives 12, the last value of the
		// merged run, not 8.
		change(_arm, 2, () -> _arm.setThickness(8));
		change(_arm, 2, () -> _arm.setThickness(12));
		change(_arm, 1, () -> _arm.setScale(2f));
		String scaled = state(_figure);
		_session.undo(true);
		_session.undo(true);
		assertEquals(before, state(_figure));
		_session.redo();
		assertEquals(12, _arm.getThickness());
		_session.redo();
		assertEquals(scaled, state(_figure));
	}

	@Test
	public void aChangeUnderWayIsUndoneToTheValueGiven() {
		// The canvas rotates and curves live, then records the step with the value from before.
		makeFigure();
		String before = state(_figure);
		float angleBefore = _hand.getAngle();
		_hand.userSetSegmentRotation(50f);
		StickNodeChangeAction action = _session.getUserAction(StickNodeChangeAction.class);
		// The action is made after the live rotation to 50 but given angleBefore and property 3,
		// so undo returns to angleBefore rather than 50, and redo to 80.
		action.initialize(_hand, angleBefore, 3);
		_session.addUserAction(action);
		_hand.userSetSegmentRotation(80f);
		assertUndoRedo(before, state(_figure));

		// Curve 5 is set before before is taken; 20 is applied live unrecorded, then the action is
		// given 5f with property 7, so undo lands on 5.
		_arm.setSegmentCurve(5);
		before = state(_figure);
		_arm.setSegmentCurve(20);
		action = _session.getUserAction(StickNodeChangeAction.class);
		action.initialize(_arm, 5f, 7);
		_session.addUserAction(action);
		_arm.setSegmentCurve(30);
		assertUndoRedo(before, state(_figure));
	}

	@Test
	public void aFigureMovedToKeepItsLockedNodeMovesBack() {
		makeFigure();
		// With the hand locked, rotating the arm moves the whole figure off x = 100 to hold the
		// hand; undo must restore the figure's place too, which state() includes.
		_figure.lockStickNode(_hand.getDrawOrderIndex());
		String before = state(_figure);
		change(_arm, 3, () -> _arm.userSetSegmentRotation(45f));
		assertNotEquals(100f, _figure.getX(), 0.01f);
		assertUndoRedo(before, state(_figure));
	}
}
