/*
 * Holds a plain snapshot of one stick node's geometry, style and behaviour flags in public fields,
 * which the constructor fills from the node through the node's own getProperties call.
 */
package org.pelmelix.fentavik.data.useractions;

import com.badlogic.gdx.graphics.Color;

import org.pelmelix.fentavik.stickfigure.StickNode;

/**
 * A snapshot of one StickNode's properties, taken with StickNode.getProperties and given back
 * with StickNode.setProperties (undo, branch properties, pasted properties).
 */
public class StickNodeProperties {
	public float x, y, localX, localY, defaultLength, length, trapezoidTopThicknessRatio, defaultLocalAngle, localAngle, defaultAngle, angle, scale;
	public int defaultThickness, thickness, segmentCurveRadius, limbType;
	public short segmentCurvePrecision, rightTriangleDirection, numPolygonVertices, gradientMode;
	public boolean segmentCurveCirculization, halfArc, triangleUpsideDown, useSegmentColor, useCircleOutline, circleIsHollow, useGradient,
			reverseGradient, useSegmentScale, isStretchy, isSmartStretch, doNotApplySmartStretch, isStatic, usePolyfillColor;
	/**
	 * These colors are final, so the code that fills the snapshot must set each color's components
	 * in place; it cannot assign new Color objects.
	 */
	public final Color color = new Color(), circleOutlineColor = new Color(), gradientColor = new Color(), polyfillColor = new Color();

	public StickNodeProperties(StickNode node) {
		node.getProperties(this);
	}
}
