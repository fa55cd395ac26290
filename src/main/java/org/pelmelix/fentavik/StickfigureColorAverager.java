/*
 * Computes one display color for a stick figure. It walks the node tree with a stack and keeps the
 * color of each thick or circular node that is not near-grey, then averages the kept colors. A
 * node uses its own segment color when it has one, otherwise the figure's color. When no color is
 * kept, the result is a small random dark color instead.
 */
package org.pelmelix.fentavik;

import com.badlogic.gdx.graphics.Color;

import java.util.ArrayList;
import java.util.Stack;

import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

public class StickfigureColorAverager {
	
	/**
	 * The main node itself is never examined; only its descendants are pushed and popped. Kept
	 * colors are truncated to 0-255 ints, so (1,0,0) and (0,0,1) give sums 255, 0, 255 over a
	 * total of 2 and an average of (0.5, 0, 0.5).
	 */
	public Color getAverageColor(Stickfigure stickfigure) {
		Color result = new Color(0.0f, 0.0f, 0.0f, 1.0f);
		ArrayList<RGBValue> rgbValuesList = new ArrayList<RGBValue>();
		
		Stack<StickNode> stack = new Stack<StickNode>();
		stickfigure.getMainNode().addChildrenToStack(stack);
		
		while (!stack.empty()) {
			StickNode node = stack.pop();
			int limbType = node.getLimbType();
			
			//limb types 2 and 4 are circles
			boolean isCircle = ((limbType == 2) || (limbType == 4));
			
			if ((node.getThickness() > 2) || (isCircle)) {
				
				Color color = (node.isUsingSegmentColor() ? node.getColor() : stickfigure.getColor());
				if ((Math.abs(color.r - color.g) > 0.02f) || Math.abs(color.r - color.b) > 0.02f) {
					//if the color values are too close to each other, then they are grey. so ignore.
					rgbValuesList.add(new RGBValue((int) (color.r * 255.0f), (int) (color.g * 255.0f), (int) (color.b * 255.0f)));
				}
				
			}
			
			node.addChildrenToStack(stack);
		}
		
		if (rgbValuesList.size() > 0) {
			int rSum = 0;
			int gSum = 0;
			int bSum = 0;
			int total = 0;
			
			for (int rgbValueIndex = rgbValuesList.size() - 1; rgbValueIndex >= 0; rgbValueIndex--) {
				RGBValue rgbValue = rgbValuesList.get(rgbValueIndex);
				rSum += rgbValue.r;
				gSum += rgbValue.g;
				bSum += rgbValue.b;
				total++;
			}
			
			result.set(((float)rSum / total) / 255.0f, ((float)gSum / total) / 255.0f, ((float)bSum / total) / 255.0f, 1.0f);
		}

		// This is reached only when nothing was kept: any kept color has a channel more than 0.02
		// from another, so at least 5 of 255. Each fallback channel is 0.4 * random * 0.2, which
		// lies in [0, 0.08).
		if ((result.r == 0.0f) && (result.g == 0.0f) && (result.b == 0.0f)) {
			//use a default color
			result.set(0.4f * (float)Math.random() * 0.2f, 0.4f * (float)Math.random() * 0.2f, 0.4f * (float)Math.random() * 0.2f, 1.0f);
		}
		
		return result;
	}
	
	private class RGBValue {
		public int r = 0;
		public int g = 0;
		public int b = 0;
		
		public RGBValue(int r, int g, int b) {
			this.r = r;
			this.g = g;
			this.b = b;
		}
	}
	
}
