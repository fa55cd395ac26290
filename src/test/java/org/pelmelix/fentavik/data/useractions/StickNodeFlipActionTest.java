/*
 * Checks StickNodeFlipAction on a figure with an arm, a hand and a second limb: first the arm
 * alone is flipped in X, then the whole figure in Y through its main node. Each flip is recorded
 * before it is done, then undone and redone while the state text is compared.
 */
package org.pelmelix.fentavik.data.useractions;

import static org.junit.Assert.*;
import static org.pelmelix.fentavik.data.useractions.UndoTesting.state;

import org.junit.BeforeClass;
import org.junit.Test;
import org.pelmelix.fentavik.data.SessionData;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

/** Flip: undo gives back the figure before a segment or the figure was flipped, redo after. */
public class StickNodeFlipActionTest {
	private static SessionData _session;

	@BeforeClass
	public static void makeSession() {
		_session = UndoTesting.session();
	}

	@Test
	public void flippedSegmentsAndFiguresFlipBack() {
		Stickfigure figure = new Stickfigure(1);
		figure.setPosition(100f, 50f);
		StickNode arm = figure.getMainNode().addChildNode(10f, 30f, 4, 1);
		arm.addChildNode(10f, 60f, 4, 1);
		figure.getMainNode().addChildNode(10f, 200f, 4, 1);
		figure.getMainNode().flagPositionAsDirty();
		// As the canvas's flipSegmentX and flipFigureY.
		for (StickNode node : new StickNode[] {arm, figure.getMainNode()}) {
			// The flag given to initialize names the axis, so it must match the flip call made
			// below it: X for the arm, Y for the figure.
			boolean isFlipX = node == arm;
			String before = state(figure);
			StickNodeFlipAction action = _session.getUserAction(StickNodeFlipAction.class);
			action.initialize(node, isFlipX);
			_session.addUserAction(action);
			if (isFlipX) {
				node.flipX();
			} else {
				figure.flipY();
			}
			String after = state(figure);
			// Makes sure the flip changed something, otherwise the undo check would pass
			// trivially.
			assertNotEquals(before, after);
			_session.undo(true);
			assertEquals(before, state(figure));
			_session.redo();
			assertEquals(after, state(figure));
		}
	}
}
