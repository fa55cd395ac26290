/*
 * Checks a movieclip reference: dragging its rotation node turns it, picking finds that node at
 * the zoomed distance unless locked or excluded, and tweening pairs each figure with its copy in
 * the next frame.
 */
package org.pelmelix.fentavik.movieclip;

import static org.junit.Assert.*;

import org.junit.Test;
import org.pelmelix.fentavik.data.FrameData;
import org.pelmelix.fentavik.data.MCFrameData;
import org.pelmelix.fentavik.data.ProjectData;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

public class MCReferenceTest {

	@Test
	public void theRotationNodeTurnsTheMovieclipAndIsFoundAtItsScreenDistance() {
		ProjectData project = new ProjectData();
		project.newProject();
		MCReference mc = new MCReference(new MCMovieclipSource(), (FrameData) project.frames.get(0), 2);
		mc.setPosition(100f, 100f);
		MCNode rotationNode = (MCNode) mc.getNodeAtDrawOrderIndex(1);
		// The main node is at (100, 100); dragging the rotation node straight up to (100, 300)
		// gives 90 degrees.
		rotationNode.dragTo(100f, 300f, false);
		assertEquals(90f, mc.getRotation(), 0.01f);
		// At zoom 2 the rotation node is half as far from the main node on the canvas.
		assertSame(rotationNode, mc.getSelectedNode(100f, 100f + rotationNode.getY() / 2f, 2f, false, null, false));
		// The same point with the last flag true returns no node; locking does too, while the main
		// node is still found at (101, 100).
		assertNull(mc.getSelectedNode(100f, 100f + rotationNode.getY() / 2f, 2f, false, null, true));
		mc.setLocked(true);
		assertNull(mc.getSelectedNode(100f, 100f + rotationNode.getY() / 2f, 2f, false, null, false));
		assertSame(mc.getMainNode(), mc.getSelectedNode(101f, 100f, 2f, false, null, false));
	}

	@Test
	public void tweeningPairsEachFigureWithItsFigureInTheNextFrame() {
		MCMovieclipSource source = new MCMovieclipSource();
		MCFrameData first = (MCFrameData) source.frames.get(0), second = new MCFrameData();
		source.frames.add(second);
		Stickfigure figure = new Stickfigure(0);
		first.addFigure(figure, -1, source);
		first.addFigure(new Stickfigure(0), -1, source);
		second.addFigure(new Stickfigure(7), -1, source);
		second.addFigure(new Stickfigure(figure), figure.getID(), source);
		// The second frame's copy carries figure's ID, so first frame index 0 pairs with index 1
		// there. The other first-frame figure has no match and gets -1, and the second frame,
		// having no next frame, gives -1.
		source.recalculateAllNextFrameStickfigureIndicesForTweening();
		assertEquals(Integer.valueOf(1), first.nextFrameFigureIndices.get(0));
		assertEquals(Integer.valueOf(-1), first.nextFrameFigureIndices.get(1));
		assertEquals(Integer.valueOf(-1), second.nextFrameFigureIndices.get(1));
	}
}
