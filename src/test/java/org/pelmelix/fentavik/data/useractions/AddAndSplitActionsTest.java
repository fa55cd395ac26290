/*
 * Runs the steps the canvas takes to add, paste and split stick nodes, records each as a user
 * action in one session shared by the whole class, and checks undo and redo against text snapshots
 * from UndoTesting.state. Each test builds a fresh figure: a main node with an arm, a hand on the
 * arm, and a leg. The add action is initialized after the nodes are added, but the split action is
 * initialized before the split. assertUndoRedo expects the action under test to be the last one
 * added.
 */
package org.pelmelix.fentavik.data.useractions;

import static org.junit.Assert.*;
import static org.pelmelix.fentavik.data.useractions.UndoTesting.state;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.pelmelix.fentavik.data.SessionData;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.StickNodeDynamic;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

/** Add and split: undo gives back the figure before the nodes were added, redo after. */
public class AddAndSplitActionsTest {
	/**
	 * Shared by both tests, so each test only undoes and redoes the action it has just added.
	 */
	private static SessionData _session;
	private Stickfigure _figure;
	private StickNode _arm, _hand, _leg;

	@BeforeClass
	public static void makeSession() {
		_session = UndoTesting.session();
	}

	/**
	 * Flagging the main node as dirty lets positions be worked out for the whole tree before state
	 * reads them.
	 */
	private void makeFigure() {
		_figure = new Stickfigure(1);
		_arm = _figure.getMainNode().addChildNode(10f, 0f, 4, 1);
		_hand = _arm.addChildNode(10f, 90f, 4, 0);
		_leg = _figure.getMainNode().addChildNode(10f, 180f, 4, 1);
		_figure.getMainNode().flagPositionAsDirty();
	}

	/**
	 * Undo must give back the snapshot taken before the change, and redo the one taken after it.
	 */
	private void assertUndoRedo(String before, String after) {
		assertEquals(after, state(_figure));
		_session.undo(true);
		assertEquals(before, state(_figure));
		_session.redo();
		assertEquals(after, state(_figure));
	}

	@Test
	public void drawnAndPastedNodesAreTakenOutAndPutBack() {
		makeFigure();
		String before = state(_figure);
		// As the canvas draws a node: added, dragged, recorded when the finger lifts.
		StickNode drawn = _arm.addChildNode(0f, 0f, 4, 1);
		drawn.setStretchy(true);
		drawn.dragTo(120f, 20f, false);
		StickNodeAddAction action = _session.getUserAction(StickNodeAddAction.class);
		action.initialize(drawn);
		_session.addUserAction(action);
		assertUndoRedo(before, state(_figure));

		// As the canvas's pasteSegment: a copy of the arm's branch, its nodes kept in their order.
		before = state(_figure);
		StickNode pasted = new StickNodeDynamic(_figure, _leg, _arm, true, true);
		pasted.flagPositionAsDirty();
		ArrayList<StickNode> orderedNodes = StickNode.orderNodesByRelativeDrawOrder(pasted);
		_leg.addChildNode(pasted, false);
		StickNode previous = _leg;
		// Each copied node goes into the draw order right after the one placed before it, starting
		// after the leg.
		for (StickNode node : orderedNodes) {
			_figure.addNodeToDrawOrderAfter(node, previous);
			previous = node;
		}
		action = _session.getUserAction(StickNodeAddAction.class);
		action.initialize(pasted);
		_session.addUserAction(action);
		// Main node, arm, hand, leg and the drawn node make 5, and the pasted copy of the arm's
		// branch adds arm, hand and drawn node: 8.
		assertEquals(8, _figure.getNodeCount(false));
		assertUndoRedo(before, state(_figure));
	}

	@Test
	public void aSplitSegmentIsJoinedAgainWithItsPolyfill() {
		makeFigure();
		_hand.addChildNode(10f, 0f, 4, 1);
		_arm.addChildNode(5f, 45f, 4, 1);
		_hand.convertToPolyAnchor();
		// The hand becomes a polyfill anchor with the arm and the leg as its polynodes, so the
		// split has a polyfill to change.
		_hand.addPolynodeChild(_arm);
		_hand.addPolynodeChild(_leg);
		String before = state(_figure);
		// As the canvas's splitSegment of a straight segment into three.
		StickNodeSplitAction action = _session.getUserAction(StickNodeSplitAction.class);
		action.initialize(_hand);
		_session.addUserAction(action);
		StickNode parent = _hand.getParentNode(), currentParent = parent, firstNewNode = null;
		// Each of the three pieces is a third of the hand's length, for example 10 / 3 for a hand
		// 10 long.
		float length = _hand.getLength() / 3;
		for (int i = 0; i < 2; i++) {
			StickNode newNode = new StickNodeDynamic(_figure, currentParent, _hand, false, true);
			newNode.setLength(length, true);
			newNode.setLocalAngle(i == 0 ? _hand.getLocalAngle() : 0f);
			currentParent.addChildNode(newNode, false);
			_figure.addNodeToDrawOrderBefore(newNode, _hand);
			firstNewNode = i == 0 ? newNode : firstNewNode;
			currentParent = newNode;
		}
		_hand.setLength(length, true);
		_hand.setLocalAngle(0f);
		_hand.changeParentNode(currentParent);
		action.setNewBranch(firstNewNode);
		_figure.checkIfPolyfillAffectedBySplit(_hand, parent, firstNewNode);
		// The split adds its two new nodes to the hand's 2 polynode children, making 4.
		assertEquals(4, _hand.getPolynodeChildrenCount());
		assertUndoRedo(before, state(_figure));
	}
}
