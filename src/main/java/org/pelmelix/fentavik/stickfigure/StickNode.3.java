package org.pelmelix.fentavik.stickfigure;

import com.badlogic.gdx.graphics.Color;

import org.pelmelix.framework.CustomMathUtils;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.SNShapeRenderer;

public abstract class StickNode implements INode, IPolyNode {

    public static float CULLING_CENTER_X = 0;
    public static float CULLING_CENTER_Y = 0;
    /**
     * These values are shared by every node and compared against squared distances. While the
     * distance stays 0, any limb with neither endpoint exactly on the center is culled.
     */
    public static float CULLING_DISTANCE_SQUARED = 0;

    private float _localX, _localY;
    private float _angle, _cosAngle, _sinAngle;
    private boolean _useCircleOutline, _circleIsHollow;
    private boolean _useSegmentScale;
    private int _segmentCurveRadius;
    private boolean _segmentCurveCirculization;
    private boolean _halfArc;
    private short _rightTriangleDirection;
    private boolean _triangleUpsideDown;

    private Stickfigure _stickfigureRef;
    private StickNode _parentNodeRef;

    private Color _colorRef1, _colorRef2;

    public void drawLimbCulled(SNShapeRenderer shapeRenderer, float parentOffsetX, float parentOffsetY, float zoom, boolean skeleton) {
        // The polyfill is drawn before the hidden-limb check and before culling, so it still
        // appears when the limb is type -1 or off screen.
        if (isPolyfillAnchor()) {
            drawPolyfill(shapeRenderer, parentOffsetX, parentOffsetY, zoom);
        }

        // Codes used here: -1 none, 0 rounded segment, 1 segment, 2 circle, 3 triangle, 5 ellipse,
        // 6 trapezoid. Any other value draws a polygon.
        int limbType = getValLimbType();
        float thickness = getValThickness();
        float length = getValLength();

        if (limbType == -1) {
            return;
        }

        // The parent position below is scaled by zoom alone. Only this node's local offset also
        // gets the figure scale and, when enabled, the segment scale.
        float modifiedZoom = _useSegmentScale ? _stickfigureRef.getScale() * getValSegmentScale() * zoom : _stickfigureRef.getScale() * zoom;

        float centerX1 = parentOffsetX + _parentNodeRef.getX() * zoom;
        float centerY1 = parentOffsetY + _parentNodeRef.getY() * zoom;

        // For example, with parent x 10, zoom 2, figure scale 1.5 and local x 4, the limb runs
        // from offset+20 to offset+32.
        float centerX2 = centerX1 + _localX * modifiedZoom;
        float centerY2 = centerY1 + _localY * modifiedZoom;

        // Coarse culling
        {
            // Coarse culling keeps the limb if either endpoint lies within the culling radius. A
            // long limb that crosses the view with both ends outside is skipped, and so is a shape
            // that bulges past its endpoints.
            float farthestDistSquared =
                (centerX2 - CULLING_CENTER_X) * (centerX2 - CULLING_CENTER_X) +
                (centerY2 - CULLING_CENTER_Y) * (centerY2 - CULLING_CENTER_Y);
            if (farthestDistSquared > CULLING_DISTANCE_SQUARED) {
                farthestDistSquared =
                    (centerX1 - CULLING_CENTER_X) * (centerX1 - CULLING_CENTER_X) +
                    (centerY1 - CULLING_CENTER_Y) * (centerY1 - CULLING_CENTER_Y);
                if (farthestDistSquared > CULLING_DISTANCE_SQUARED) {
                    return;
                }
            }
        }

        if (limbType == 1) {
            // Segment

            if (thickness <= 0) { // Can't render an invisible segment
                return;
            }


            float renderThickness = thickness * App.assetScaling * modifiedZoom;
            float renderLength = length * modifiedZoom * App.assetScaling;
            float renderCurveRadius = _segmentCurveRadius * App.assetScaling * modifiedZoom;

            // More than one curve segment selects the curved path. Otherwise a straight segment
            // from parent to node is drawn.
            int numSegments = this.getCurvedSegmentNumSegments(renderLength, renderCurveRadius);
            if (numSegments > 1) {
                if (skeleton) {
                    float skeletonMargin = App.assetScaling * 2;
                    // The red skeleton copy is drawn first and widened by 2*margin, so the real
                    // limb drawn over it leaves a red border one margin wide.
                    shapeRenderer.mySegmentCurved(false, _segmentCurveCirculization, centerX1, centerY1, renderLength, renderThickness + skeletonMargin * 2, renderCurveRadius, _angle, _cosAngle, _sinAngle, numSegments, getValGradientMode() == 1, Color.RED, Color.RED);
                }

                shapeRenderer.mySegmentCurved(false, _segmentCurveCirculization, centerX1, centerY1, renderLength, renderThickness, renderCurveRadius, _angle, _cosAngle, _sinAngle, numSegments, getValGradientMode() == 1, _colorRef1, _colorRef2);
            }
            else {
                if (skeleton) {
                    float skeletonMargin = App.assetScaling * 2;
                    // The straight skeleton also extends past each end by the margin along the
                    // limb direction.
                    shapeRenderer.mySegment(centerX2 + skeletonMargin * _cosAngle, centerY2 + skeletonMargin * _sinAngle, centerX1 - skeletonMargin * _cosAngle, centerY1 - skeletonMargin * _sinAngle, renderThickness + skeletonMargin * 2, _cosAngle, _sinAngle, getValGradientMode() == 1, Color.RED, Color.RED);
                }

                shapeRenderer.mySegment(centerX2, centerY2, centerX1, centerY1, renderThickness, _cosAngle, _sinAngle, getValGradientMode() == 1, _colorRef1, _colorRef2);
            }
        }
        else if (limbType == 0) {
            // Rounded Segment
            if (thickness <= 0) { // Can't render an invisible segment
                return;
            }

            float renderThickness = thickness * App.assetScaling * modifiedZoom;
            int numSegments = Math.max(1, (int) ((float) Math.cbrt(0.5f * renderThickness) * 3));

            float renderLength = length * modifiedZoom * App.assetScaling;
            float renderCurveRadius = _segmentCurveRadius * App.assetScaling * modifiedZoom;

            int numCurveSegments = this.getCurvedSegmentNumSegments(renderLength, renderCurveRadius);
            if (numCurveSegments > 1) {
                if (skeleton) {
                    float skeletonMargin = App.assetScaling * 2;
                    shapeRenderer.mySegmentCurved(true, _segmentCurveCirculization, centerX1, centerY1, renderLength, renderThickness + skeletonMargin * 2, renderCurveRadius, _angle, _cosAngle, _sinAngle, numCurveSegments, getValGradientMode() == 1, Color.RED, Color.RED);
                }

                shapeRenderer.mySegmentCurved(true, _segmentCurveCirculization, centerX1, centerY1, renderLength, renderThickness, renderCurveRadius, _angle, _cosAngle, _sinAngle, numCurveSegments, getValGradientMode() == 1, _colorRef1, _colorRef2);

            }
            else {
                if (skeleton) {
                    float skeletonMargin = App.assetScaling * 2;
                    shapeRenderer.myRoundedSegment(centerX2, centerY2, centerX1, centerY1, renderThickness + skeletonMargin * 2, _cosAngle, _sinAngle, getValGradientMode() == 1, Color.RED, Color.RED);
                }

                shapeRenderer.myRoundedSegment(centerX2, centerY2, centerX1, centerY1, renderThickness, _cosAngle, _sinAngle, getValGradientMode() == 1, _colorRef1, _colorRef2);
            }
        }
        else if (limbType == 2) {
            // Circle
            float renderThickness = thickness * modifiedZoom * App.assetScaling;
            // The diameter is thickness plus length. The center sits length/2 back from this node
            // toward the parent, because (thickness - diameter)/2 reduces to -length/2.
            float renderLength = (thickness + length) * modifiedZoom * App.assetScaling;

            if (!_halfArc) {
                // The vertex count grows with the cube root of the radius. A radius of 8 gives 12
                // segments, and the minimum is 1.
                int numSegments = Math.max(1, (int) ((float) Math.cbrt(renderLength/2) * 6));

                if (skeleton) {
                    float skeletonMargin = App.assetScaling * 2;
                    shapeRenderer.circle(centerX2 + _cosAngle * renderThickness/2 - _cosAngle * renderLength/2, centerY2 + _sinAngle * renderThickness/2 - _sinAngle * renderLength/2, renderLength/2 + skeletonMargin, numSegments, Color.RED, Color.RED);
                }

                // A hollow outlined circle becomes a ring as wide as the thickness. Without an
                // outline, a filled gradient disc is drawn.
                if (_circleIsHollow && _useCircleOutline) {
                    shapeRenderer.circleOutline(centerX2 + _cosAngle * renderThickness/2 - _cosAngle * renderLength/2, centerY2 + _sinAngle * renderThickness/2 - _sinAngle * renderLength/2, renderThickness, renderLength/2, numSegments, getValColorCircleOutline());
                }
                else if (!_useCircleOutline) {
                    shapeRenderer.circle(centerX2 + _cosAngle * renderThickness/2 - _cosAngle * renderLength/2, centerY2 + _sinAngle * renderThickness/2 - _sinAngle * renderLength/2, renderLength/2, numSegments, _colorRef1, _colorRef2);
                }
                else { // Circle has a colored outline
                    // A solid outlined circle is first filled entirely with the outline color, and
                    // the inner fill below then covers its middle.
                    Color colorOutline = getValColorCircleOutline();
                    shapeRenderer.circle(centerX2 + _cosAngle * renderThickness/2 - _cosAngle * renderLength/2, centerY2 + _sinAngle * renderThickness/2 - _sinAngle * renderLength/2, renderLength/2, numSegments, colorOutline, colorOutline);
                }

                // The inner fill reuses the outer circle's center and leaves a ring as wide as the
                // thickness. For length 20 and thickness 4, the outer radius is 12, leftover is 8,
                // and both centers sit 10 back from the node. When thickness >= length, the
                // outline disc covers everything.
                if (!_circleIsHollow && _useCircleOutline && thickness < length) { // Fill the inside of the outlined circle
                    float leftover = (length - thickness) * modifiedZoom * App.assetScaling / 2;
                    shapeRenderer.circle(centerX2 - _cosAngle*renderThickness/2 - _cosAngle*leftover, centerY2 - _sinAngle*renderThickness/2 - _sinAngle*leftover, leftover, numSegments, _colorRef1, _colorRef2);
                }
            }
            else {
                int numSegments = Math.max(1, (int) ((float) Math.cbrt(renderLength/2) * 6));

                if (skeleton) {
                    float skeletonMargin = App.assetScaling * 2;
                    // For these shapes the skeleton is eight copies shifted by one margin in every
                    // direction, skipping the center, instead of one enlarged shape.
                    for (int i = -1; i <= 1; ++i) {
                        for (int j = -1; j <= 1; ++j) {
                            if (i != 0 || j != 0) {
                                float offsetX = i * skeletonMargin;
                                float offsetY = j * skeletonMargin;
                                shapeRenderer.halfCircle(offsetX + centerX1 - _cosAngle*renderThickness/2, offsetY + centerY1 - _sinAngle*renderThickness/2, renderLength, numSegments, _angle - 90, Color.RED, Color.RED);
                            }
                        }
                    }
                }

                shapeRenderer.halfCircle(centerX1 - _cosAngle*renderThickness/2, centerY1 - _sinAngle*renderThickness/2, renderLength, numSegments, _angle - 90, _colorRef1, _colorRef2);
            }
        }
        else if (limbType == 5) {
            // Ellipse

            if (thickness <= 0) { // Can't render an invisible ellipse
                return;
            }

            float renderThickness = thickness * modifiedZoom * App.assetScaling;
            float renderLength = length * modifiedZoom * App.assetScaling;
            float renderAngle = _angle - 90;

            // The vertex count follows the larger semi-axis. A semi-axis of 8 gives cbrt(8)*12 =
            // 24 segments, and the half shape uses 12.
            int numSegments = Math.max(1, (int) ((float) Math.cbrt(Math.max(renderThickness/2, renderLength/2)) * 12));
            int halfNumSegments = Math.max(1, numSegments/2);

            if (skeleton) {
                float skeletonMargin = App.assetScaling * 2;
                for (int i = -1; i <= 1; ++i) {
                    for (int j = -1; j <= 1; ++j) {
                        if (i != 0 || j != 0) {
                            float offsetX = i * skeletonMargin;
                            float offsetY = j * skeletonMargin;

                            if (!_halfArc) {
                                // Since sinDeg(angle - 90) equals -cos(angle), the box's
                                // horizontal center works out to centerX1 + cos(angle) * length /
                                // 2.
                                shapeRenderer.ellipse(offsetX + centerX1 - renderThickness / 2 - CustomMathUtils.sinDeg(renderAngle) * renderLength / 2, offsetY + centerY1 - renderLength / 2 + CustomMathUtils.cosDeg(renderAngle) * renderLength / 2, renderThickness, renderLength, renderAngle, numSegments, Color.RED, Color.RED);
                            }
                            else {
                                shapeRenderer.halfEllipse(offsetX + centerX1 - renderThickness/2, offsetY + centerY1 - renderLength, renderThickness, renderLength*2, renderAngle, halfNumSegments, Color.RED, Color.RED);
                            }
                        }
                    }
                }
            }

            if (!_halfArc) {
                shapeRenderer.ellipse(centerX1 - renderThickness / 2 - CustomMathUtils.sinDeg(renderAngle) * renderLength / 2, centerY1 - renderLength / 2 + CustomMathUtils.cosDeg(renderAngle) * renderLength / 2, renderThickness, renderLength, renderAngle, numSegments, _colorRef1, _colorRef2);
            }
            else {
                // The box is twice the length tall and spans centerY1 - length to centerY1 +
                // length, so it is centered on the parent node.
                shapeRenderer.halfEllipse(centerX1 - renderThickness/2, centerY1 - renderLength, renderThickness, renderLength*2, renderAngle, halfNumSegments, _colorRef1, _colorRef2);
            }
        }
        else if (limbType == 6) {
            // Trapezoid

            if (thickness <= 0) { // Can't render a trapezoid
                return;
            }

            float renderThickness = thickness * modifiedZoom * App.assetScaling;

            if (skeleton) {
                float skeletonMargin = App.assetScaling * 2;
                for (int i = -1; i <= 1; ++i) {
                    for (int j = -1; j <= 1; ++j) {
                        if (i != 0 || j != 0) {
                            float offsetX = i * skeletonMargin;
                            float offsetY = j * skeletonMargin;

                            // The second width is the thickness scaled by the top ratio.
                            shapeRenderer.trapezoid(offsetX + centerX1, offsetY + centerY1, offsetX + centerX2, offsetY + centerY2, renderThickness, renderThickness * getValTrapezoidTopThicknessRatio(), _angle, getValGradientMode() == 1, Color.RED, Color.RED);
                        }
                    }
                }
            }

            shapeRenderer.trapezoid(centerX1, centerY1, centerX2, centerY2, renderThickness, renderThickness * getValTrapezoidTopThicknessRatio(), _angle, getValGradientMode() == 1, _colorRef1, _colorRef2);
        }
        else if (limbType == 3) {
            // Triangle

            if (thickness <= 0) { // Can't render a triangle
                return;
            }

            // This is halved because each base corner is offset by this much on opposite sides, so
            // the full base equals the thickness.
            float renderThickness = thickness * App.assetScaling * modifiedZoom / 2;

            // Swapping the ends puts the base at this node and the apex at the parent. All drawing
            // below uses the swapped points.
            if (_triangleUpsideDown) {
                float tempX = centerX1, tempY = centerY1;
                centerX1 = centerX2;
                centerY1 = centerY2;
                centerX2 = tempX;
                centerY2 = tempY;
            }

            if (skeleton) {
                float skeletonMargin = App.assetScaling * 2;
                // The skeleton triangles take the renderer's current color, while the final fill
                // passes its colors explicitly.
                shapeRenderer.setColor(1, 0, 0, 1);
                for (int i = -1; i <= 1; ++i) {
                    for (int j = -1; j <= 1; ++j) {
                        if (i != 0 || j != 0) {
                            float offsetX = i * skeletonMargin;
                            float offsetY = j * skeletonMargin;

                            // Direction 0 puts the apex on the axis. With +1 or -1, the apex
                            // shifts by the half-width toward the side of one base corner, which
                            // makes a right angle at that corner.
                            if (_rightTriangleDirection == 0) {
                                shapeRenderer.triangle(offsetX + centerX1 + CustomMathUtils.cosDeg(_angle - 90) * renderThickness, offsetY + centerY1 + CustomMathUtils.sinDeg(_angle - 90) * renderThickness, offsetX + centerX1 + CustomMathUtils.cosDeg(_angle + 90) * renderThickness, offsetY + centerY1 + CustomMathUtils.sinDeg(_angle + 90) * renderThickness, offsetX + centerX2, offsetY + centerY2);
                            }
                            else {
                                shapeRenderer.triangle(offsetX + centerX1 + CustomMathUtils.cosDeg(_angle - 90) * renderThickness, offsetY + centerY1 + CustomMathUtils.sinDeg(_angle - 90) * renderThickness, offsetX + centerX1 + CustomMathUtils.cosDeg(_angle + 90) * renderThickness, offsetY + centerY1 + CustomMathUtils.sinDeg(_angle + 90) * renderThickness, offsetX + centerX2 + CustomMathUtils.cosDeg(_angle - _rightTriangleDirection * 90) * renderThickness, offsetY + centerY2 + CustomMathUtils.sinDeg(_angle - _rightTriangleDirection * 90) * renderThickness);
                            }
                        }
                    }
                }
            }

            if (_rightTriangleDirection == 0) {
                shapeRenderer.triangle(centerX1 + CustomMathUtils.cosDeg(_angle - 90) * renderThickness, centerY1 + CustomMathUtils.sinDeg(_angle - 90) * renderThickness, centerX1 + CustomMathUtils.cosDeg(_angle + 90) * renderThickness, centerY1 + CustomMathUtils.sinDeg(_angle + 90) * renderThickness, centerX2, centerY2, _colorRef1, _colorRef2);
            }
            else {
                shapeRenderer.triangle(centerX1 + CustomMathUtils.cosDeg(_angle - 90) * renderThickness, centerY1 + CustomMathUtils.sinDeg(_angle - 90) * renderThickness, centerX1 + CustomMathUtils.cosDeg(_angle + 90) * renderThickness, centerY1 + CustomMathUtils.sinDeg(_angle + 90) * renderThickness, centerX2 + CustomMathUtils.cosDeg(_angle - _rightTriangleDirection * 90) * renderThickness, centerY2 + CustomMathUtils.sinDeg(_angle - _rightTriangleDirection * 90) * renderThickness, _colorRef1, _colorRef2);
            }
        }
        else {
            // Default: Polygon

            float renderThickness = thickness * App.assetScaling * modifiedZoom;
            // The center resolves to length/2 along the limb with radius (length+thickness)/2. For
            // length 20 and thickness 4, it is centered 10 along with radius 12, reaching 2 past
            // each endpoint.
            float renderLength = (length + thickness) * modifiedZoom * App.assetScaling;

            if (skeleton) {
                float skeletonMargin = App.assetScaling * 2;
                shapeRenderer.polygon(centerX1 - _cosAngle * renderThickness / 2 + _cosAngle * renderLength / 2, centerY1 - _sinAngle * renderThickness / 2 + _sinAngle * renderLength / 2, renderLength / 2 + skeletonMargin, getValNumPolygonVertices(), _angle, Color.RED, Color.RED);
            }

            shapeRenderer.polygon(centerX1 - _cosAngle * renderThickness / 2 + _cosAngle * renderLength / 2, centerY1 - _sinAngle * renderThickness / 2 + _sinAngle * renderLength / 2, renderLength / 2, getValNumPolygonVertices(), _angle, _colorRef1, _colorRef2);
        }

    }

}
