/*
 * Checks Stickfigure and StickNode geometry and data: dragging, flipping, draw-order moves,
 * splitting a segment, node data round trips, static copies, a locked node and joined figures.
 * Positions are computed lazily, so tests flag the main node dirty and call validateDirtyNodes
 * before reading global places, as validated and assertAt do. Angle 0 points along +X and 90 along
 * +Y, and a child's angle is local to its parent.
 */
package org.pelmelix.fentavik.stickfigure;

import static org.junit.Assert.*;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import org.junit.Test;

public class StickfigureTest {
	/**
	 * Tolerance wide enough for rounded expectations such as 8.66.
	 */
	private static final float E = 0.05f;

	// The canvas flags new nodes as moved and validates the figure before it reads positions.
	private static Stickfigure validated(Stickfigure figure) {
		figure.getMainNode().flagPositionAsDirty();
		figure.validateDirtyNodes();
		return figure;
	}

	/**
	 * Validates before each read, since a drag or flip can leave nodes dirty.
	 */
	private static void assertAt(Stickfigure figure, INode node, float globalX, float globalY) {
		figure.validateDirtyNodes();
		assertEquals(globalX, node.getGlobalX(), E);
		assertEquals(globalY, node.getGlobalY(), E);
	}

	@Test
	public void dragMovesChildrenWithTheirParentAndTheMainNodeMovesTheFigure() {
		Stickfigure figure = new Stickfigure(1);
		figure.setPosition(100f, 50f);
		StickNode arm = figure.getMainNode().addChildNode(10f, 0f, 4, 1);
		StickNode hand = arm.addChildNode(10f, 90f, 4, 0);
		validated(figure);
		// Arm of length 10 at 0 from (100, 50) ends at (110, 50); the hand, 10 at 90, ends at
		// (110, 60).
		assertAt(figure, hand, 110f, 60f);

		// The arm now points up to (100, 60); the hand's 90 is relative to the arm, so it now
		// points along -X, to (90, 60).
		arm.dragTo(100f, 70f, false); // turns the arm up, its length kept
		assertAt(figure, arm, 100f, 60f);
		assertAt(figure, hand, 90f, 60f);

		hand.setStretchy(true);
		// A stretchy hand dragged to (70, 60) from the arm end (100, 60) takes the length 30.
		hand.dragTo(70f, 60f, false);
		assertEquals(30f, hand.getLength(), E);
		// The smallest segment scale still divides the dragged length.
		hand.useSegmentScale(true);
		hand.setScale(0f);
		hand.dragTo(70f, 60.1f, false);
		// The drag is about 30.0002 long and the length about 3000, so a scale of 0 is read as
		// 0.01 rather than dividing by zero.
		assertEquals(3000f, hand.getLength(), 1f);
		hand.setScale(1f);

		// Dragging the main node moves the figure to (0, 0), and the arm, still pointing up, ends
		// at (0, 10).
		figure.getMainNode().dragTo(0f, 0f, false);
		assertEquals(0f, figure.getX(), 0f);
		assertAt(figure, arm, 0f, 10f);
	}

	@Test
	public void flipMirrorsTheNodes() {
		Stickfigure figure = new Stickfigure(1);
		StickNode arm = figure.getMainNode().addChildNode(10f, 30f, 4, 1);
		StickNode hand = arm.addChildNode(10f, 60f, 4, 1);
		// Arm 10 at 30 and hand at local 60 (global 90). flipX gives arm 180 - 30 = 150, arm end
		// (-8.66, 5), hand (-8.66, 15); flipY then gives 360 - 150 = 210 and hand (-8.66, -15).
		validated(figure).flipX();
		assertEquals(150f, arm.getAngle(), E);
		assertAt(figure, hand, -8.66f, 15f);
		figure.flipY();
		assertEquals(210f, arm.getAngle(), E);
		assertAt(figure, hand, -8.66f, -15f);
	}

	@Test
	public void reorderMovesSegmentsAndBranches() {
		Stickfigure figure = new Stickfigure(1);
		StickNode main = figure.getMainNode();
		StickNode arm = main.addChildNode(10f, 0f, 4, 1);
		StickNode hand = arm.addChildNode(10f, 0f, 4, 1);
		StickNode leg = main.addChildNode(10f, 90f, 4, 1);
		// The later-added leg sits before the arm in the draw order.
		assertOrder(figure, main, leg, arm, hand);

		// Forward and front mean later in the order: leg moves one place past the arm; the hand is
		// already last, so sendSegmentToFront returns false.
		assertTrue(figure.pushSegmentForward(leg));
		assertOrder(figure, main, arm, leg, hand);
		assertFalse(figure.sendSegmentToFront(hand));
		figure.sendBranchToFront(arm);
		assertOrder(figure, main, leg, arm, hand);
		// pushBranchBack moves the arm and its hand one place earlier, ahead of the leg, leaving
		// the hand at index 2.
		figure.pushBranchBack(arm);
		assertOrder(figure, main, arm, hand, leg);
		assertEquals(2, hand.getDrawOrderIndex());

		// A copy's static node keeps its own place when the copy is re-ordered.
		hand.setStatic(true);
		Stickfigure copy = new Stickfigure(figure);
		StickNode copyArm = copy.getNodeAtDrawOrderIndex(1);
		StickNode copyHand = copy.getNodeAtDrawOrderIndex(2);
		assertTrue(copyHand instanceof StickNodeStatic);
		copy.sendBranchToFront(copyArm);
		// The copy starts as main, arm, static hand, leg and ends as main, leg, arm, hand, with
		// the static hand still right after its arm.
		assertOrder(copy, copy.getMainNode(), copy.getNodeAtDrawOrderIndex(1), copyArm, copyHand);
	}

	private static void assertOrder(Stickfigure figure, StickNode... nodes) {
		for (int i = 0; i < nodes.length; i++) {
			assertSame(nodes[i], figure.getNodeAtDrawOrderIndex(i));
			assertEquals(i, nodes[i].getDrawOrderIndex());
		}
	}

	@Test
	public void splitKeepsTheTipAndPutsTheNewNodeIntoTheDrawOrderAndPolyfill() {
		Stickfigure figure = new Stickfigure(1);
		StickNode main = figure.getMainNode();
		StickNode arm = main.addChildNode(10f, 0f, 4, 1);
		StickNode hand = arm.addChildNode(20f, 90f, 4, 1);
		main.convertToPolyAnchor();
		main.addPolynodeChild(arm);
		main.addPolynodeChild(hand);
		validated(figure).recalculatePolyfills();

		// The straight split of CanvasModule.splitSegment with one new node.
		StickNode newNode = new StickNodeDynamic(figure, arm, hand, false, true);
		newNode.setLength(10f, true);
		newNode.setLocalAngle(hand.getLocalAngle());
		arm.addChildNode(newNode, false);
		figure.addNodeToDrawOrderBefore(newNode, hand);
		hand.setLength(10f, true);
		hand.setLocalAngle(0f);
		hand.changeParentNode(newNode);
		figure.checkIfPolyfillAffectedBySplit(hand, arm, newNode);

		assertAt(figure, newNode, 10f, 10f);
		assertAt(figure, hand, 10f, 20f);
		assertOrder(figure, main, arm, newNode, hand);
		// The split puts the new node into the polyfill list between the arm and the hand.
		assertEquals(Arrays.asList(arm, newNode, hand), main.getPolynodeChildren());
		assertEquals(8, figure.getNodeCount(true));
		// The copy keeps the polyfill membership mapped to its own nodes at draw order 1 to 3.
		Stickfigure copy = new Stickfigure(figure);
		assertEquals(Arrays.asList(copy.getNodeAtDrawOrderIndex(1), copy.getNodeAtDrawOrderIndex(2), copy.getNodeAtDrawOrderIndex(3)),
				copy.getMainNode().getPolynodeChildren());
	}

	@Test
	public void dataAndPositionalDataRoundTrip() throws Exception {
		Stickfigure figure = new Stickfigure(1);
		StickNode main = figure.getMainNode();
		StickNode segment = main.addChildNode(12f, 30f, 6, 1);
		segment.useSegmentColor(true);
		segment.setColor(Color.RED);
		StickNode circle = segment.addChildNode(8f, 45f, 3, 2);
		circle.setUseCircleOutline(true);
		circle.setCircleOutlineColor(new Color(0.2f, 0.4f, 0.6f, 1f));
		StickNode trapezoid = main.addChildNode(20f, 200f, 10, 6);
		trapezoid.useGradient(true);
		trapezoid.setGradientColor(Color.BLUE);
		trapezoid.setTrapezoidTopThicknessRatio(0.25f);
		StickNode polygon = trapezoid.addChildNode(5f, 10f, 2, 7);
		polygon.setNumPolygonVertices((short) 7);
		polygon.setSegmentCurve(-15);
		polygon.setStatic(true);

		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// The full node data of the tree is written from the main node and read into a new figure;
		// the two descriptions must match.
		main.beginWritingData(data);
		Stickfigure read = new Stickfigure(2);
		read.getMainNode().beginReadingData(320, 22, new DataInputStream(new ByteArrayInputStream(data.toByteArray())));
		assertEquals(describe(main), describe(read.getMainNode()));

		// The copy is taken before the edits; positional data written after them and read into the
		// copy must make it match again, here including thickness, gradient color and curve.
		Stickfigure frame = new Stickfigure(figure);
		segment.setLength(3f, true);
		circle.setThickness(9);
		trapezoid.setLocalAngle(100f);
		trapezoid.setGradientColor(Color.GREEN);
		polygon.setSegmentCurve(40);
		assertNotEquals(describe(main), describe(frame.getMainNode()));
		data.reset();
		main.beginWritingPositionalData(data);
		frame.getMainNode().beginReadingPositionalData(320, 22, new DataInputStream(new ByteArrayInputStream(data.toByteArray())));
		assertEquals(describe(main), describe(frame.getMainNode()));
	}

	// The values of every node of the tree, depth first.
	private static String describe(StickNode main) {
		// One slot per descendant plus one for the main node itself.
		StickNode[] nodes = new StickNode[main.getDescendantCount() + 1];
		main.addDescendantsToArray(nodes);
		StringBuilder text = new StringBuilder();
		for (StickNode n : nodes) {
			// Floats are printed to two decimals, so the compare is not tripped by float drift
			// after a round trip.
			text.append(String.format("%d %d %.2f %d %.2f %.2f %d %d %s %s %s %s %b %b %b %b %.2f%n", n.getLimbType(), n.getDrawOrderIndex(), n.getLength(),
					n.getThickness(), n.getLocalAngle(), n.getTrapezoidTopThicknessRatio(), n.getNumPolygonVertices(), n.getSegmentCurve(), n.getColor(),
					n.getGradientColor(), n.getCircleOutlineColor(), n.getPolyfillColor(), n.isUsingSegmentColor(), n.isUsingGradient(), n.isUsingCircleOutline(),
					n.isStatic(), n.getX()));
		}
		return text.toString();
	}

	@Test
	public void staticCopiesReadTheLibraryNodeButKeepTheirSmartStretchLength() {
		Stickfigure figure = new Stickfigure(1);
		StickNode stretcher = figure.getMainNode().addChildNode(10f, 0f, 4, 1);
		stretcher.setSmartStretch(true);
		StickNode fixed = stretcher.addChildNode(10f, 0f, 4, 1);
		fixed.setStatic(true);
		Stickfigure copy = new Stickfigure(validated(figure));
		StickNode copiedStretcher = copy.getMainNode().getChildrenNodes().get(0);
		StickNode copiedFixed = copiedStretcher.getChildrenNodes().get(0);
		// A static node under a smart-stretch node is copied as StickNodeStaticSS.
		assertTrue(copiedFixed instanceof StickNodeStaticSS);

		fixed.setThickness(7);
		copiedFixed.setThickness(2);
		// The copy reads its thickness from the source node: 2 is set, 7 is read. Its length
		// follows its own stretcher (5), while the source stays 10.
		assertEquals(7, copiedFixed.getThickness());
		copiedStretcher.setLength(5f, false);
		assertEquals(5f, copiedFixed.getLength(), E);
		assertEquals(10f, fixed.getLength(), E);
	}

	@Test
	public void aLockedNodeStaysWhereItWasLocked() {
		Stickfigure figure = new Stickfigure(1);
		StickNode arm = figure.getMainNode().addChildNode(10f, 0f, 4, 1);
		StickNode hand = arm.addChildNode(10f, 0f, 4, 1);
		validated(figure).lockStickNode(hand.getDrawOrderIndex());
		// Dragging the arm up would carry the hand from (20, 0) to (0, 20); instead the figure
		// moves by (20, -20) to hold it, and dragTo returns the opposite of that shift, (-20, 20).
		Vector2 remainder = arm.dragTo(0f, 10f, false);
		assertAt(figure, hand, 20f, 0f);
		assertEquals(-20f, remainder.x, E);
		assertEquals(20f, remainder.y, E);
		assertEquals(20f, figure.getX(), E);
	}

	@Test
	public void joinedFiguresFollowTheirAnchorAndCannotJoinInACircle() {
		Stickfigure body = new Stickfigure(1);
		StickNode arm = body.getMainNode().addChildNode(10f, 0f, 4, 1);
		Stickfigure hat = new Stickfigure(2);
		StickNode brim = hat.getMainNode().addChildNode(10f, 0f, 4, 1);
		assertTrue(hat.joinTo(validated(body).getNodeAtDrawOrderIndex(1)));
		// Joining the body to the hat's brim would make a circle and is refused; a second join of
		// the hat is refused as well.
		assertFalse(body.joinTo(brim));
		assertFalse(hat.joinTo(arm));
		// Body at (5, 5): the arm ends at (15, 5) and the hat follows to x 15. After flipX the arm
		// ends at x -5, and the hat moves there and its brim turns to 180.
		body.setPosition(5f, 5f);
		body.validateDirtyNodes();
		assertEquals(15f, hat.getX(), E);
		body.flipX();
		assertEquals(-5f, hat.getX(), E);
		assertEquals(180f, validated(hat).getNodeAtDrawOrderIndex(1).getAngle(), E);
		// Unjoining clears the arm's join-anchor flag.
		hat.unjoin();
		assertFalse(arm.isJoinAnchor());
	}
}
