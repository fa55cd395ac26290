/*
 * Tests the colour averaged over a stick figure's limbs. Coloured limbs that are thick enough, and
 * circles of any thickness, are averaged. The figure's own colour stands in for a limb without
 * one. Greyish and thin limbs are skipped, and a figure with none left gives an almost black,
 * opaque colour.
 */
package org.pelmelix.fentavik;

import static org.junit.Assert.*;

import com.badlogic.gdx.graphics.Color;

import org.junit.Test;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

public class StickfigureColorAveragerTest {

	/**
	 * Adds a segment 10 units out from the parent. A null colour leaves the segment on the
	 * figure's colour, while any other colour turns on the segment's own colour.
	 */
	private static StickNode limb(StickNode parent, int thickness, int limbType, Color color) {
		StickNode node = parent.addChildNode(10f, 0f, thickness, limbType);
		node.useSegmentColor(color != null);
		if (color != null) {
			node.setColor(color);
		}
		return node;
	}

	@Test
	public void averagesColoredThickLimbsAndCirclesSkippingGreyAndThinOnes() {
		Stickfigure figure = new Stickfigure(1);
		figure.setColor(Color.BLUE);
		StickNode arm = limb(figure.getMainNode(), 6, 1, Color.RED);
		limb(arm, 1, 2, Color.GREEN); // a thin circle still counts
		limb(arm, 6, 1, null); // the figure color
		limb(arm, 1, 1, Color.YELLOW); // too thin
		limb(figure.getMainNode(), 9, 0, new Color(0.5f, 0.51f, 0.5f, 1f)); // grey
		Color average = new StickfigureColorAverager().getAverageColor(figure);
		// Red, green and the figure's blue are averaged, giving a third in each channel, which is
		// 85 of 255.
		assertEquals(85f / 255f, average.r, 0.001f);
		assertEquals(85f / 255f, average.g, 0.001f);
		assertEquals(85f / 255f, average.b, 0.001f);
	}

	@Test
	public void fallsBackToADarkColorWithoutColoredLimbs() {
		Stickfigure figure = new Stickfigure(1);
		limb(figure.getMainNode(), 6, 1, Color.GRAY);
		Color average = new StickfigureColorAverager().getAverageColor(figure);
		assertTrue(average.r < 0.08f && average.g < 0.08f && average.b < 0.08f && average.a == 1f);
	}
}
