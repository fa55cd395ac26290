package org.pelmelix.fentavik.stickfigure;

import com.badlogic.gdx.graphics.Color;
import java.util.ArrayList;
import java.util.Stack;

import org.pelmelix.framework.CustomMathUtils;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.SNShapeRenderer;

/**
 * Base class that represents a Node in the Stickfigure and holds rendering data for an individual limb of the Stickfigure. Stickfigures are defined by
 * Node hierarchies and each Node runs calculations on its children. Subclasses supply the property values used to draw the limb.
 */
public abstract class StickNode implements INode, IPolyNode {
    private float _localX, _localY; // Position relative to parent
    private float _localAngle; // Rotation relative to parent
    private float _angle; // Absolute rotation of Node, including rotations from parent Node
    private float _defaultAngle; // Absolute rotation default, used for smart stretch
    private float _defaultLocalAngle; // Rotation default, relative to parent
    private float _cosAngle, _sinAngle; // Precalculated for drawing operations

    // Rendering parameters
    private boolean _useCircleOutline; // Use the circle outline color (circle limbs only)
    private boolean _circleIsHollow; // Draws the circle as an outline only
    private boolean _useSegmentScale; // Use an alternative scaling value for the limb
    private boolean _isStretchy; // Stretchy nodes below a smart stretch node are not excluded from smart stretch
    private boolean _isSmartStretch; // This limb applies "smart stretch" to the nodes below it
    private boolean _doNotApplySmartStretch; // Set on non-stretchy nodes by apply252SmartStretchFix

    private int _segmentCurveRadius; // The radius of the segment curve before scaling with assetScaling
    private int _defaultSegmentCurveRadius; // The default segment curve radius, set in setDefaults

    private boolean _segmentCurveCirculization; // Circulization flag passed on when drawing curved segments

    private boolean _halfArc; // If true, circles and ovals are drawn as halves
    private short _rightTriangleDirection; // Right triangle orientation, 0 for a regular triangle
    private boolean _triangleUpsideDown;

    private Stickfigure _stickfigureRef;
    private StickNode _parentNodeRef;
    private ArrayList<StickNode> _childrenNodes;

    private Color _colorRef1, _colorRef2; // Current colors of the Node

    private void applySmartStretch(float t, StickNode smartStretchParent) {
        // Flagged before the early returns, so the two reset branches are covered too.
        flagPositionAsDirty();

        float currentLength = getValLength();
        float defaultLength = getValDefaultLength();

        if (t == 1) { // At 1.0, Node is always at default angle
            _localAngle = _defaultLocalAngle;
            setValLength(defaultLength);
            return;
        }

        // This needs its own case. The general formula keeps the perpendicular part, sin(angle) *
        // length, so it only reaches zero length when the node lies along the parent direction.
        if (t == 0) { // At 0.0, Node is always at 0 length
            _localAngle = _defaultLocalAngle;
            setValLength(0);
            return;
        }

        // Angles are measured between the two default poses. The current pose of either node has
        // no effect on the computed length or rotation.
        float parentStretchToCheckAngle = smartStretchParent._defaultAngle;

        float childAngle = _defaultAngle - parentStretchToCheckAngle;

        while (true) { // Snap the angle within 0-360
            if (childAngle < 360) {
                break;
            }

            childAngle -= 360;
        }

        while (true) {
            if (childAngle >= 0) {
                break;
            }

            childAngle += 360;
        }

        int mult = 1;

        // The fold below mirrors angles in the second and fourth quadrants, so the rotation
        // direction has to flip for them. Exactly 90, 180 and 270 keep mult = 1.
        if ((childAngle > 90 && childAngle < 180) || childAngle > 270) {
            mult = -1;
        }

        // Folds the angle into 0 to 90 degrees. For example, 300 becomes 60 and 200 becomes 20.
        if (childAngle > 270) {
            childAngle = 360 - childAngle;
        } else if (childAngle > 180) {
            childAngle = childAngle - 180;
        } else if (childAngle > 90) {
            childAngle = 180 - childAngle;
        }

        // Only the part along the smart stretch parent's direction is scaled by t. The
        // perpendicular part keeps its full length. Example: default length 10 at 45 degrees with
        // t = 0.5 gives 7.07 across and 3.54 along, so the new length is about 7.91.
        float smartStretchScale = t;

        // With the 0.1 floor, a node whose default length is zero still gets a small nonzero
        // length from the calculation below.
        float childLength = Math.max(0.1f, defaultLength);

        float childY = CustomMathUtils.sin(0.017453292f * childAngle) * childLength;
        float childX = CustomMathUtils.cos(0.017453292f * childAngle) * childLength * smartStretchScale;

        // Flagged nodes keep their current length but still rotate.
        if (!_doNotApplySmartStretch) {
            childLength = setValLength((float) Math.sqrt(childX * childX + childY * childY));
        } else {
            childLength = currentLength;
        }

        // asin gives the new angle against the parent direction, between 0 and 90 degrees.
        // Subtracting the folded angle leaves the extra rotation. In the example, asin(7.07 /
        // 7.91) is about 63.4, so the node turns 18.4 degrees. The 0.1 floor keeps the division
        // away from zero.
        float rotation = (float) Math.asin(childY / Math.max(0.1f, childLength)) * 57.295776f;

        // Java's % keeps the sign of the dividend, so results below -180 are brought back into
        // range by the check that follows.
        rotation = (rotation - childAngle + 180) % 360 - 180;
        if (rotation < -180) {
            rotation = rotation + 360;
        }

        float rotationWithSign = rotation * mult;

        // The rotation is added to the current local angle, not to the default. Two calls in a row
        // with the same t therefore rotate twice, unlike the reset branches above.
        _localAngle += rotationWithSign;

        // Static children counter this rotation so they keep their default angle
        for (int i = _childrenNodes.size() - 1; i >= 0; i--) {
            StickNode aChild = _childrenNodes.get(i);
            if (!aChild.isStatic()) {
                continue;
            }

            aChild.setLocalAngle(aChild._defaultLocalAngle - rotationWithSign);
        }
    }

    /**
     * Only descendants are checked; this Node itself is not.
     */
    public void apply252SmartStretchFix() {
        // Walks the descendants iteratively. Children are pushed in reverse so they pop in list
        // order, which gives a pre-order walk without recursion.
        Stack<StickNode> stack = new Stack<>();
        for (int i = _childrenNodes.size() - 1; i >= 0; i--) {
            stack.push(_childrenNodes.get(i));
        }

        while (!stack.empty()) {
            StickNode currentNode = stack.pop();
            if (currentNode._isSmartStretch) {
                actuallyApply252SmartStretchFix(currentNode);
            }

            for (int a = currentNode._childrenNodes.size() - 1; a >= 0; a--) {
                stack.push(currentNode._childrenNodes.get(a));
            }
        }
    }

    private void actuallyApply252SmartStretchFix(StickNode smartStretchingNode) {
        Stack<StickNode> stack = new Stack<>();
        for (int i = _childrenNodes.size() - 1; i >= 0; i--) {
            stack.push(_childrenNodes.get(i));
        }

        while (!stack.empty()) {
            StickNode currentNode = stack.pop();
            // Only non-stretchy nodes are flagged, and nothing here clears the flag, so repeating
            // the call leaves the result unchanged.
            if (!currentNode._isStretchy) {
                currentNode._doNotApplySmartStretch = true;
            }

            for (int a = currentNode._childrenNodes.size() - 1; a >= 0; a--) {
                stack.push(currentNode._childrenNodes.get(a));
            }
        }
    }

    /**
     * Stores the current angle, local angle, curve radius, length and thickness of all descendant Nodes as their default values.
     */
    public void setDefaults() {
        // The position is validated first so every descendant's _angle is current before it is
        // copied into its default.
        flagPositionAsDirty();
        validatePosition();

        Stack<StickNode> stack = new Stack<>();
        for (int a = _childrenNodes.size() - 1; a >= 0; a--) {
            stack.add(_childrenNodes.get(a));
        }

        while (!stack.isEmpty()) {
            StickNode currentNode = stack.pop();
            currentNode._defaultAngle = currentNode._angle;
            currentNode._defaultLocalAngle = currentNode._localAngle;
            currentNode._defaultSegmentCurveRadius = currentNode._segmentCurveRadius;
            currentNode.setValDefaultLength(currentNode.getValLength());
            currentNode.setValDefaultThickness(currentNode.getValThickness());

            for (int a = currentNode._childrenNodes.size() - 1; a >= 0; a--) {
                stack.push(currentNode._childrenNodes.get(a));
            }
        }
    }

    /**
     * Draws the limb corresponding to this Node's limb type.
     * 
     * @param renderer    The renderer used to draw the limb.
     * @param originX     X offset added to all drawn positions.
     * @param originY     Y offset added to all drawn positions.
     * @param canvasZoom  Scaling factor applied to all draw operations.
     * @param isHighlight If true, a red outline is drawn behind the limb.
     */
    public void drawLimb(SNShapeRenderer renderer, float originX, float originY, float canvasZoom, boolean isHighlight) {
        // This runs before the hidden-limb check, so a polyfill anchor still draws its fill when
        // its own limb is hidden. The fill ends up beneath the limb.
        if (this.isPolyfillAnchor()) { // Draw the polyfill before the limb
            this.drawPolyfill(renderer, originX, originY, canvasZoom);
        }

        // Limb types handled below: 0 and 1 are segments, 2 circle, 3 triangle, 5 ellipse, 6
        // trapezoid. -1 draws nothing, and any other value falls through to the polygon branch.
        int convertedLimbType = getValLimbType();
        if (convertedLimbType == -1) { // Hidden limb, nothing to draw
            return;
        }

        float scale = _stickfigureRef.getScale() * canvasZoom;
        // The segment scale multiplies the figure scale and zoom rather than replacing them.
        if (_useSegmentScale) {
            scale = getValSegmentScale() * _stickfigureRef.getScale() * canvasZoom;
        }

        // Turns a thickness or a diameter into a radius-sized value.
        float halfUnitThickness = 0.5f;

        // Get screen coordinates for endpoints of segment
        float startX = originX + (_parentNodeRef.getX() * canvasZoom);
        float startY = originY + (_parentNodeRef.getY() * canvasZoom);
        // The local offset is scaled by figure scale and zoom, while the parent position is only
        // multiplied by zoom.
        float endX = startX + (_localX * scale);
        float endY = startY + (_localY * scale);

        float thickness = getValThickness();
        float length = getValLength();

        // Plain and rounded segments, both optionally curved
        if (convertedLimbType == 1 | convertedLimbType == 0) {
            if (thickness <= 0) { // protect against invalid thickness values
                return;
            }

            boolean isRectangle = convertedLimbType == 1;

            float pixelThickness = thickness * App.assetScaling * scale;
            float screenLength = length * scale * App.assetScaling;
            float curveRadius = _segmentCurveRadius * App.assetScaling * scale;
            int segmentRoundness = getCurvedSegmentNumSegments(screenLength, curveRadius);

            // A count of 0 or 1 draws a straight segment.
            boolean curved = segmentRoundness > 1; // Determine to draw curved segment or straight segment

            if (curved) {
                // Every highlight is drawn before the limb, so the limb paints over it and only
                // the red border stays visible.
                if (isHighlight) {
                    // Thicker red segment drawn behind the main body
                    float strokeThickness = 2 * App.assetScaling;
                    renderer.mySegmentCurved(!isRectangle,
                            _segmentCurveCirculization,
                            startX,
                            startY,
                            screenLength,
                            pixelThickness + strokeThickness * 2,
                            curveRadius,
                            _angle,
                            _cosAngle,
                            _sinAngle,
                            segmentRoundness,
                            getValGradientMode() == 1,
                            Color.RED,
                            Color.RED);
                }

                renderer.mySegmentCurved(!isRectangle,
                        _segmentCurveCirculization,
                        startX,
                        startY,
                        screenLength,
                        pixelThickness,
                        curveRadius,
                        _angle,
                        _cosAngle,
                        _sinAngle,
                        segmentRoundness,
                        getValGradientMode() == 1,
                        _colorRef1,
                        _colorRef2);

            } else {
                if (isRectangle) { // Plain segment rendering
                    if (isHighlight) {
                        float strokeThickness = 2 * App.assetScaling;
                        // The endpoints also move outward by the stroke along the limb, so the
                        // border covers both flat ends.
                        renderer.mySegment(endX + _cosAngle * strokeThickness,
                                endY + _sinAngle * strokeThickness,
                                startX - _cosAngle * strokeThickness,
                                startY - _sinAngle * strokeThickness,

                                pixelThickness + strokeThickness * 2,
                                _cosAngle,
                                _sinAngle,
                                getValGradientMode() == 1,
                                Color.RED,
                                Color.RED);
                    }

                    renderer.mySegment(endX,
                            endY,
                            startX,
                            startY,
                            pixelThickness,
                            _cosAngle,
                            _sinAngle,
                            getValGradientMode() == 1,
                            _colorRef1,
                            _colorRef2);
                }

                // Round segment rendering
                else {
                    if (isHighlight) {
                        // Same 4 * assetScaling total widening as the other segments, but the
                        // endpoints stay where they are.
                        float strokeThickness = pixelThickness + 2 * App.assetScaling * 2;

                        renderer.myRoundedSegment(endX,
                                endY,
                                startX,
                                startY,
                                strokeThickness,
                                _cosAngle,
                                _sinAngle,
                                getValGradientMode() == 1,
                                Color.RED,
                                Color.RED);
                    }

                    renderer.myRoundedSegment(endX,
                            endY,
                            startX,
                            startY,
                            pixelThickness,
                            _cosAngle,
                            _sinAngle,
                            getValGradientMode() == 1,
                            _colorRef1,
                            _colorRef2);
                }
            }
        }
        // Circle and half circle rendering
        else if (convertedLimbType == 2) {
            // kRad is half the thickness and lRad is half of length plus thickness. With length
            // 10, thickness 2 and unit scales, kRad = 1 and lRad = 6. The centre sits lRad - kRad
            // = 5 back from the end point, which is half the length.
            float kRad = thickness * scale * App.assetScaling * halfUnitThickness;
            float lRad = (length + thickness) * scale * App.assetScaling * halfUnitThickness;

            if (!_halfArc) {
                // The segment count grows with the cube root of the radius: a radius of 8 gives 12
                // segments and 27 gives 18. It is never below 1.
                int segments = Math.max(1, (int) ((float) Math.cbrt(lRad) * 6));
                // The outline path is taken only when the outline color is also on. A hollow
                // circle without it is drawn filled.
                if (_circleIsHollow && _useCircleOutline) {
                    if (isHighlight) {
                        float outlinedThickness = 4 * App.assetScaling + thickness;
                        float kRad2 = outlinedThickness * scale * App.assetScaling * halfUnitThickness;
                        float lRad2 = (outlinedThickness + length) * scale * App.assetScaling * halfUnitThickness;

                        renderer.circleOutline(endX + _cosAngle * kRad2 - _cosAngle * lRad2,
                                endY + _sinAngle * kRad2 - _sinAngle * lRad2,
                                kRad2 * 2,
                                lRad2,
                                segments,
                                Color.RED);
                    }

                    renderer.circleOutline(endX + _cosAngle * kRad - _cosAngle * lRad,
                            endY + _sinAngle * kRad - _sinAngle * lRad,
                            kRad * 2,
                            lRad,
                            segments,
                            getValColorCircleOutline());
                } else {
                    if (isHighlight) {
                        renderer.circle(endX + _cosAngle * kRad - _cosAngle * lRad,
                                endY + _sinAngle * kRad - _sinAngle * lRad,
                                lRad + 2 * App.assetScaling,
                                segments,
                                Color.RED,
                                Color.RED);
                    }

                    if (!_useCircleOutline) {
                        renderer.circle(endX + _cosAngle * kRad - _cosAngle * lRad,
                                endY + _sinAngle * kRad - _sinAngle * lRad,
                                lRad,
                                segments,
                                _colorRef1,
                                _colorRef2);
                    } else {
                        Color circleOutlineColor = getValColorCircleOutline();
                        renderer.circle(endX + _cosAngle * kRad - _cosAngle * lRad,
                                endY + _sinAngle * kRad - _sinAngle * lRad,
                                lRad,
                                segments,
                                circleOutlineColor,
                                circleOutlineColor);
                    }
                }

                // A filled circle with an outline color gets an inner circle in the limb colors
                if (!_circleIsHollow && _useCircleOutline && thickness < length) {
                    // Its centre matches the outer circle's, which leaves a ring exactly thickness
                    // wide in the outline color. Example: length 10 and thickness 2 give radii 6
                    // and 4. When thickness is at least length there is no inner circle, and the
                    // whole disc takes the outline color.
                    float rad = (length - thickness) * scale * App.assetScaling * halfUnitThickness;
                    renderer.circle(endX - _cosAngle * kRad - _cosAngle * rad,
                            endY - kRad * _sinAngle - _sinAngle * rad,
                            rad,
                            segments,
                            _colorRef1,
                            _colorRef2);
                }
            } else {
                int segments = Math.max(1, (int) ((float) Math.cbrt(lRad) * 6));

                float diameter = lRad * 2;

                if (isHighlight) {
                    // The highlight is eight offset copies on a 3 by 3 grid spaced 2 *
                    // assetScaling apart, skipping the centre. The ellipse, trapezoid and triangle
                    // highlights use the same pattern.
                    int steps = 1;
                    float stepAmt = App.assetScaling * 2;

                    for (int sx = -steps; sx <= steps; sx++) {
                        for (int sy = -steps; sy <= steps; sy++) {
                            if (sx != 0 || sy != 0) {
                                float strokeX = (sx * stepAmt) + startX - (_cosAngle * kRad);
                                float strokeY = (sy * stepAmt) + startY - (_sinAngle * kRad);

                                renderer.halfCircle(strokeX,
                                        strokeY,
                                        diameter,
                                        segments,
                                        _angle - 90,
                                        Color.RED, Color.RED);
                            }
                        }
                    }
                }

                // The half circle starts kRad behind the parent joint and is turned by _angle -
                // 90.
                renderer.halfCircle(startX - (_cosAngle * kRad),
                        startY - (_sinAngle * kRad),
                        diameter,
                        segments,
                        _angle - 90,
                        _colorRef1,
                        _colorRef2);
            }
        }
        // Ellipse and half ellipse rendering
        else if (convertedLimbType == 5) {
            if (thickness <= 0) { // protect against invalid thickness values
                return;
            }

            // Unlike the circle, these use the full thickness and length. The halves are taken
            // below.
            float radiusX = thickness * scale * App.assetScaling;
            float radiusY = App.assetScaling * (length * scale);

            float ovalAngle = _angle - 90;

            float hRadiusX = radiusX * 0.5f;
            float hRadiusY = radiusY * 0.5f;

            // Uses 12 segments per cube root of the larger half radius, and half that many chords
            // for the half ellipse.
            int segments = Math.max(1, (int) ((float) Math.cbrt(Math.max(hRadiusX, hRadiusY)) * 12));
            int chordRadii = Math.max(1, segments / 2);

            if (isHighlight) {
                int steps = 1;
                float stepAmt = App.assetScaling * 2;

                for (int sx = -steps; sx <= steps; sx++) {
                    for (int sy = -steps; sy <= steps; sy++) {
                        if (sx != 0 || sy != 0) {
                            float strokeX = sx * stepAmt;
                            float strokeY = sy * stepAmt;

                            if (!_halfArc) {
                                renderer.ellipse(strokeX + startX - hRadiusX
                                                - (CustomMathUtils.sinDeg(ovalAngle) * radiusY * 0.5f),
                                        strokeY + startY - hRadiusY
                                                + (CustomMathUtils.cosDeg(ovalAngle) * radiusY * 0.5f),
                                        radiusX,
                                        radiusY,
                                        ovalAngle,
                                        segments,
                                        Color.RED, Color.RED);
                            } else {
                                renderer.halfEllipse(strokeX + startX - hRadiusX,
                                        strokeY + startY - radiusY,
                                        radiusX,
                                        radiusY * 2.0f,
                                        ovalAngle,
                                        chordRadii,
                                        Color.RED, Color.RED);
                            }
                        }
                    }
                }
            }

            if (!_halfArc) {
                // The ellipse centre sits half its length from the parent joint along the limb,
                // because sinDeg(_angle - 90) = -cos(_angle) and cosDeg(_angle - 90) =
                // sin(_angle). The half radii are then subtracted from that centre.
                renderer.ellipse(startX - hRadiusX - (CustomMathUtils.sinDeg(ovalAngle) * radiusY * 0.5f),
                        startY - hRadiusY + (CustomMathUtils.cosDeg(ovalAngle) * radiusY * 0.5f),
                        radiusX,
                        radiusY,
                        ovalAngle,
                        segments,
                        _colorRef1,
                        _colorRef2);
            } else {
                renderer.halfEllipse(startX - hRadiusX,
                        startY - radiusY,
                        radiusX,
                        radiusY * 2.0f,
                        ovalAngle,
                        chordRadii,
                        _colorRef1,
                        _colorRef2);
            }
        } else if (convertedLimbType == 6) // Trapezoid
        {
            if (thickness <= 0) { // protect against invalid thickness values
                return;
            }

            float pixelThicknessBase = thickness * scale * App.assetScaling;

            if (isHighlight) {
                int steps = 1;
                float stepAmt = App.assetScaling * 2;

                for (int sx = -steps; sx <= steps; sx++) {
                    for (int sy = -steps; sy <= steps; sy++) {
                        if (sx == 0 && sy == 0) {
                            continue;
                        }

                        float strokeX = sx * stepAmt;
                        float strokeY = sy * stepAmt;
                        renderer.trapezoid(startX + strokeX,
                                startY + strokeY,
                                endX + strokeX,
                                endY + strokeY,
                                pixelThicknessBase,
                                pixelThicknessBase * getValTrapezoidTopThicknessRatio(),
                                _angle,
                                getValGradientMode() == 1,
                                Color.RED, Color.RED);
                    }
                }
            }

            // The width at the end point is the base width times the top thickness ratio.
            renderer.trapezoid(startX,
                    startY,
                    endX,
                    endY,
                    pixelThicknessBase,
                    pixelThicknessBase * getValTrapezoidTopThicknessRatio(),
                    _angle,
                    getValGradientMode() == 1,
                    _colorRef1,
                    _colorRef2);
        } else if (convertedLimbType == 3) { // Triangle
            if (thickness <= 0) { // protect against invalid thickness values
                return;
            }

            // Half the thickness. The base corners sit this far on either side of the start point,
            // perpendicular to the limb, and the apex sits at the end point.
            float pixelThicknessBase = thickness * App.assetScaling * scale * halfUnitThickness;

            if (_triangleUpsideDown) // Flip the points of the triangle if it is upside down
            {
                float field1 = startX;
                // _angle is not flipped, so the base moves to the end point and the apex points
                // back at the start.
                startX = endX;
                endX = field1;
                float field2 = startY;
                startY = endY;
                endY = field2;
            }

            if (isHighlight) {
                int steps = 1;
                float stepAmt = App.assetScaling * 2;

                // The highlight triangle calls take no colors, so red is set on the renderer here.
                renderer.setColor(1.0f, 0.0f, 0.0f, 1.0f);

                for (int sx = -steps; sx <= steps; sx++) {
                    for (int sy = -steps; sy <= steps; sy++) {
                        if (sx != 0 || sy != 0) {
                            float strokeX = sx * stepAmt;
                            float strokeY = sy * stepAmt;

                            if (_rightTriangleDirection == 0) {
                                renderer.triangle(strokeX + startX
                                                + pixelThicknessBase * CustomMathUtils.cosDeg(_angle - 90),
                                        strokeY + startY
                                                + pixelThicknessBase * CustomMathUtils.sinDeg(_angle - 90),
                                        strokeX + startX
                                                + pixelThicknessBase * CustomMathUtils.cosDeg(_angle + 90),
                                        strokeY + startY
                                                + pixelThicknessBase * CustomMathUtils.sinDeg(_angle + 90),
                                        strokeX + endX, strokeY + endY);
                            } else {
                                renderer.triangle(strokeX + startX
                                                + pixelThicknessBase * CustomMathUtils.cosDeg(_angle - 90),
                                        strokeY + startY
                                                + pixelThicknessBase * CustomMathUtils.sinDeg(_angle - 90),
                                        strokeX + startX
                                                + pixelThicknessBase * CustomMathUtils.cosDeg(_angle + 90),
                                        strokeY + startY
                                                + pixelThicknessBase * CustomMathUtils.sinDeg(_angle + 90),
                                        strokeX + endX + pixelThicknessBase
                                                * CustomMathUtils.cosDeg(_angle - _rightTriangleDirection * 90),
                                        strokeY + endY + pixelThicknessBase
                                                * CustomMathUtils.sinDeg(_angle - _rightTriangleDirection * 90));
                            }
                        }
                    }
                }
            }

            if (_rightTriangleDirection == 0) {
                renderer.triangle(startX + pixelThicknessBase * CustomMathUtils.cosDeg(_angle - 90),
                        startY + pixelThicknessBase * CustomMathUtils.sinDeg(_angle - 90),
                        startX + pixelThicknessBase * CustomMathUtils.cosDeg(_angle + 90),
                        startY + pixelThicknessBase * CustomMathUtils.sinDeg(_angle + 90),
                        endX,
                        endY,
                        _colorRef1,
                        _colorRef2);
            } else {
                // For a right triangle the apex moves half the thickness towards _angle -
                // direction * 90. Direction 1 lines it up with the first base corner and -1 with
                // the second, which forms the right angle.
                renderer.triangle(startX + pixelThicknessBase * CustomMathUtils.cosDeg(_angle - 90),
                        startY + pixelThicknessBase * CustomMathUtils.sinDeg(_angle - 90),
                        startX + pixelThicknessBase * CustomMathUtils.cosDeg(_angle + 90),
                        startY + pixelThicknessBase * CustomMathUtils.sinDeg(_angle + 90),
                        endX + pixelThicknessBase
                                * CustomMathUtils.cosDeg(_angle - _rightTriangleDirection * 90),
                        endY + pixelThicknessBase
                                * CustomMathUtils.sinDeg(_angle - _rightTriangleDirection * 90),
                        _colorRef1,
                        _colorRef2);
            }
        } else { // Polygon
            float pixelThicknessBase = thickness * App.assetScaling * scale * 0.5f;
            // Centred half the length from the parent joint, because pixelThicknessBase is
            // subtracted from pixelRadius. Length 10 and thickness 2 give radius 6 and a centre 5
            // from the joint.
            float pixelRadius = (length + thickness) * scale * App.assetScaling * 0.5f;

            if (isHighlight) {
                renderer.polygon(startX - _cosAngle * pixelThicknessBase + _cosAngle * pixelRadius,
                        startY - _sinAngle * pixelThicknessBase + _sinAngle * pixelRadius,
                        pixelRadius + App.assetScaling * 2,
                        getValNumPolygonVertices(),
                        _angle,
                        Color.RED,
                        Color.RED);
            }

            renderer.polygon(startX - _cosAngle * pixelThicknessBase + _cosAngle * pixelRadius,
                    startY - pixelThicknessBase * _sinAngle + _sinAngle * pixelRadius,
                    pixelRadius,
                    getValNumPolygonVertices(),
                    _angle,
                    _colorRef1,
                    _colorRef2);
        }
    }
}
