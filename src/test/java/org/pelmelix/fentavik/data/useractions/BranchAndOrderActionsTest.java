/*
 * Checks that a change to a stick figure's branch and a change to its draw order are both undone
 * and redone through the session's undo stack. Each test builds a fresh figure with makeFigure and
 * reads the figure's whole state as a string with UndoTesting.state before the change.
 * assertUndoRedo then compares the state after the change, after an undo and after a redo. Every
 * action is taken from the session with getUserAction, initialized and pushed with addUserAction.
 */
package org.pelmelix.fentavik.data.useractions;

import static org.junit.Assert.*;
import static org.pelmelix.fentavik.data.useractions.UndoTesting.state;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.pelmelix.fentavik.data.SessionData;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

/** Branch and order: undo gives back the branch's nodes or the draw order before the change, redo after it. */
public class BranchAndOrderActionsTest {
	/**
	 * Made once for the whole class, so the undo history of one test is still there in the next.
	 */
	private static SessionData _session;
	private Stickfigure _figure;
	private StickNode _arm, _hand, _leg;

	@BeforeClass
	public static void makeSession() {
		_session = UndoTesting.session();
	}

	private void makeFigure() {
		_figure = new Stickfigure(1);
		_arm = _figure.getMainNode().addChildNode(10f, 0f, 4, 1);
		_hand = _arm.addChildNode(10f, 90f, 4, 0);
		_leg = _figure.getMainNode().addChildNode(10f, 180f, 4, 1);
		_leg.addChildNode(10f, 0f, 4, 1);
		_figure.getMainNode().flagPositionAsDirty();
	}

	/**
	 * Callers pass the state read just after the change as the after value, so the first check
	 * only confirms the current state. The undo and redo checks then need the figure to match both
	 * strings exactly.
	 */
	private void assertUndoRedo(String before, String after) {
		assertEquals(after, state(_figure));
		_session.undo(true);
		assertEquals(before, state(_figure));
		_session.redo();
		assertEquals(after, state(_figure));
	}

	@Test
	public void branchModificationsUndoAsOneStep() {
		makeFigure();
		String before = state(_figure);
		// As the canvas's applyBranchModification: scale steps (10) merge into one property 1 step.
		BranchChangeAction action = _session.getUserAction(BranchChangeAction.class);
		// The action is initialized and pushed before either modification, so it holds the branch
		// as it was. One undo has to take back both steps.
		action.initialize(_arm, 1);
		_session.addUserAction(action);
		_arm.applyBranchModification(10, 50);
		_arm.applyBranchModification(10, 50);
		// The hand's scale is at 2 after the two steps, which shows both took effect before the
		// single undo is checked.
		assertEquals(2f, _hand.getScale(), 0.01f);
		assertUndoRedo(before, state(_figure));
	}

	@Test
	public void segmentAndBranchMovesInTheDrawOrderUndo() {
		makeFigure();
		String before = state(_figure);
		// Read before the move, because the action needs both the old index and the new one.
		int start = _hand.getDrawOrderIndex();
		assertTrue(_figure.sendSegmentToBack(_hand));
		StickNodeOrderChangeAction action = _session.getUserAction(StickNodeOrderChangeAction.class);
		action.initialize(_hand, start, _hand.getDrawOrderIndex());
		_session.addUserAction(action);
		assertUndoRedo(before, state(_figure));

		before = state(_figure);
		BranchOrderChangeAction branchAction = _session.getUserAction(BranchOrderChangeAction.class);
		// Initialized before sendBranchToFront, so it holds the draw orders from before the move.
		branchAction.initialize(_figure, null);
		_figure.sendBranchToFront(_arm);
		ArrayList<Integer> orders = new ArrayList<>();
		_figure.getAllNodeDrawOrderIndices(orders);
		// The draw orders now differ from the ones the action holds; if they were equal, the undo
		// check would pass without the action doing anything.
		assertNotEquals(orders, branchAction.getDrawOrdersBeforeList());
		_session.addUserAction(branchAction);
		assertUndoRedo(before, state(_figure));
	}
}
