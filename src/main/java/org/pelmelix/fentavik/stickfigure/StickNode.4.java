package org.pelmelix.fentavik.stickfigure;

import com.badlogic.gdx.graphics.Color;
import java.util.ArrayList;

import org.pelmelix.framework.CustomMathUtils;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.SNShapeRenderer;
import org.pelmelix.fentavik.animationscreen.IDrawableFigure;
import org.pelmelix.fentavik.animationscreen.NodeDrawTools;
import org.pelmelix.fentavik.movieclip.MCReference;

/**
 * Abstract node in a stick figure tree: each node keeps its offset from its parent, a parent
 * reference and its children, and draws the limb that runs from its parent to itself.
 */
public abstract class StickNode implements INode, IPolyNode {

    /**
     * Scratch colours shared by every StickNode. Each draw branch sets them again before use, so
     * they only hold a value until the next draw call on any node.
     */
    private final static Color _staticColorRef1 = new Color();
    private final static Color _staticColorRef2 = new Color();
    
    // 每次调用 getNeighborNodes 方法时都会清空这个列表
    // 因此不能够在递归调用中使用这个列表
    private final static ArrayList<INode> _sticknodeArrayListTemp = new ArrayList<INode>();

    // 相对于父节点的坐标位置
    private float _localX, _localY;
    private float _angle;
    /**
     * Drawing uses _angle and these cached values side by side, so they must describe the same
     * angle or the halo and the limb drift apart.
     */
    private float _cosAngle, _sinAngle;
    private boolean _useCircleOutline;
    private boolean _circleIsHollow;
    private boolean _useSegmentScale;
    private int _segmentCurveRadius;
    private boolean _segmentCurveCirculization;
    private boolean _halfArc;
    private short _rightTriangleDirection;
    private boolean _triangleUpsideDown;
    private Stickfigure _stickfigureRef;
    private StickNode _parentNodeRef;
    private ArrayList<StickNode> _childrenNodes;
    private Color _colorRef1, _colorRef2;
    private ArrayList<IDrawableFigure> _joinedFigureRefs;

    /**
     * Draws this node's limb, with a faint halo of enlarged, dimmed copies drawn first and the
     * real shape drawn last on top. Limb types: -1 none, 0 rounded segment, 1 segment, 2 circle, 3
     * triangle, 5 ellipse, 6 trapezoid. Any other value, including 4, falls through to the polygon
     * branch.
     */
    public void drawLimbAA(SNShapeRenderer shapeDrawer, float pivotXOS, float pivotYOS, float scale) {
        // The polyfill is drawn before the limb so the limb lies on top of it. The early returns
        // below come after this call, so the fill is still drawn when the limb is skipped.
        if (isPolyfillAnchor()) {
            drawPolyfillAA(shapeDrawer, pivotXOS, pivotYOS, scale);
        }

        int limbType = getValLimbType();
        float valLength = getValLength();
        float valThickness = getValThickness();
        if (limbType != -1) {   // if this node has a limb to draw
            // Example: figure scale 2, segment scale 0.5 and view scale 1.5 give a segmentScale of
            // 1.5.
            float segmentScale = _stickfigureRef.getScale();
            if (_useSegmentScale) {
                segmentScale *= getValSegmentScale();
            }
            segmentScale *= scale;
            // 节点坐标要考虑父节点坐标
            float drawX1 = pivotXOS + _parentNodeRef.getX() * scale, drawY1 = pivotYOS + _parentNodeRef.getY() * scale;
            float drawX2 = drawX1 + _localX * segmentScale, drawY2 = drawY1 + _localY * segmentScale;
            if (limbType == 1) {    // segment
                // A thickness of zero or less draws no limb and ends the whole method. The circle
                // and polygon branches have no such check.
                if (valThickness <= 0) {
                    return;
                }
                float segThickness = valThickness * App.assetScaling * segmentScale;
                float segLength = valLength * segmentScale;
                segLength *= App.assetScaling;   // 乘以资源缩放系数
                float segCurveRadius = _segmentCurveRadius * App.assetScaling * segmentScale;
                // 根据肢体长度和弯曲半径设置弯曲线段的渲染片段数
                int curvedSegNumSegments = getCurvedSegmentNumSegments(segLength, segCurveRadius);
                boolean drawingCurved = curvedSegNumSegments > 1;
                // 决定这根肢体绘制几圈 halo ring（至少2圈）
                float m1 = Math.max(segThickness, segLength);
                float m = m1 < 80 ? m1 / 80 : 1;
                int numCols = Math.max(2, (int)(m * 6f));
                // libGDX Color.mul(float) scales alpha as well, so the halo copies are faint
                // versions of the limb colours.
                _staticColorRef1.set(_colorRef1).mul(0.2f);
                _staticColorRef2.set(_colorRef2).mul(0.2f);
                if (drawingCurved) {
                    float added = 0;
                    for (int n = 0; n <= numCols; n++) {    // numCols 越大，颜色越深
                        added += 0.18666667f;
                        shapeDrawer.mySegmentCurved(false, _segmentCurveCirculization, drawX1, drawY1, segLength, segThickness + added, segCurveRadius, _angle, _cosAngle, _sinAngle,
                                curvedSegNumSegments, getValGradientMode() == 1, _staticColorRef1, _staticColorRef2);
                    }
                    shapeDrawer.mySegmentCurved(false, _segmentCurveCirculization, drawX1, drawY1, segLength, segThickness, segCurveRadius, _angle, _cosAngle, _sinAngle,
                            curvedSegNumSegments, getValGradientMode() == 1, _colorRef1, _colorRef2);
                } else {    // straight limb
                    float added = 0;
                    for (int n = 0; n <= numCols; n++) {
                        added += 0.18666667f;
                        float addedDivided2 = added * 0.5f;
                        // Each end moves out by half of the extra width along the limb, so the
                        // halo grows in length by the same amount it grows in thickness.
                        shapeDrawer.mySegment(drawX2 + addedDivided2 * _cosAngle, drawY2 + addedDivided2 * _sinAngle, drawX1 - addedDivided2 * _cosAngle, drawY1 - addedDivided2 * _sinAngle, segThickness + added,
                                _cosAngle, _sinAngle, getValGradientMode() == 1, _staticColorRef1, _staticColorRef2);
                    }
                    shapeDrawer.mySegment(drawX2, drawY2, drawX1, drawY1, segThickness, _cosAngle, _sinAngle, getValGradientMode() == 1, _colorRef1, _colorRef2);
                }
            } else if (limbType == 0) {     // rounded segment
                if (valThickness <= 0) {
                    return;
                }
                float segThickness = valThickness * App.assetScaling * segmentScale;
                float segLength = valLength * segmentScale;
                segLength *= App.assetScaling;
                float segCurveRadius = _segmentCurveRadius * App.assetScaling * segmentScale;
                int curvedSegNumSegments = getCurvedSegmentNumSegments(segLength, segCurveRadius);
                boolean drawingCurved = curvedSegNumSegments > 1;
                float m1 = Math.max(segThickness, segLength);
                float m = m1 < 80 ? m1 / 80 : 1;
                int numCols = Math.max(2, (int)(m * 6f));
                _staticColorRef1.set(_colorRef1).mul(0.2f);
                _staticColorRef2.set(_colorRef2).mul(0.2f);
                if (drawingCurved) {
                    float added = 0;
                    for (int n = 0; n <= numCols; n++) {
                        added += 0.14f;
                        shapeDrawer.mySegmentCurved(true, _segmentCurveCirculization, drawX1, drawY1, segLength, segThickness + added, segCurveRadius, _angle, _cosAngle, _sinAngle,
                                curvedSegNumSegments, getValGradientMode() == 1, _staticColorRef1, _staticColorRef2);
                    }
                    shapeDrawer.mySegmentCurved(true, _segmentCurveCirculization, drawX1, drawY1, segLength, segThickness, segCurveRadius, _angle, _cosAngle, _sinAngle,
                            curvedSegNumSegments, getValGradientMode() == 1, _colorRef1, _colorRef2);
                } else {
                    float added = 0;
                    for (int n = 0; n <= numCols; n++) {
                        added += 0.14f;
                        shapeDrawer.myRoundedSegment(drawX2, drawY2, drawX1, drawY1, segThickness + added, _cosAngle, _sinAngle, getValGradientMode() == 1, _staticColorRef1, _staticColorRef2);
                    }
                    shapeDrawer.myRoundedSegment(drawX2, drawY2, drawX1, drawY1, segThickness, _cosAngle, _sinAngle, getValGradientMode() == 1, _colorRef1, _colorRef2);
                }
            } else if (limbType == 2) {     // circle
                // The outer radius is (length + thickness) / 2. With thickness 10, length 40 and
                // scale 1, this gives an inner radius of 5 and an outer radius of 25, and the
                // centre sits 20 back from the node along the limb.
                float innerRadius = valThickness * segmentScale * App.assetScaling * 0.5f;
                float outerRadius = (valLength + valThickness) * segmentScale * App.assetScaling * 0.5f;
                if (!_halfArc) {
                    // 根据圆弧大小决定分割后的圆形扇区数量
                    int numSegments = Math.max(1, (int)((float)Math.cbrt(outerRadius) * 6f));
                    numSegments *= 3;
                    Color midColor = _useCircleOutline ? getValColorCircleOutline() : _colorRef1;
                    Color outColor = _useCircleOutline ? getValColorCircleOutline() : _colorRef2;
                    if (_circleIsHollow && _useCircleOutline) {
                        float drawX = drawX2 + _cosAngle * innerRadius - _cosAngle * outerRadius;
                        float drawY = drawY2 + _sinAngle * innerRadius - _sinAngle * outerRadius;
                        float m = outerRadius < 40 ? outerRadius / 40 : 1;
                        int numCols = Math.max(2, (int)(m * 6f));
                        _staticColorRef1.set(getValColorCircleOutline()).mul(0.2f);
                        float added = 0;
                        for (int n = 0; n <= numCols; n++) {
                            added += 0.093333334f;
                            shapeDrawer.circleOutline(drawX, drawY, innerRadius * 2 + added, outerRadius + added, numSegments, _staticColorRef1);
                        }
                        shapeDrawer.circleOutline(drawX, drawY, innerRadius * 2, outerRadius, numSegments, getValColorCircleOutline());
                    } else {
                        float drawX = drawX2 + _cosAngle * innerRadius - _cosAngle * outerRadius;
                        float drawY = drawY2 + _sinAngle * innerRadius - _sinAngle * outerRadius;
                        float m = outerRadius < 40 ? outerRadius / 40 : 1;
                        int numCols = Math.max(2, (int)(m * 6f));
                        // The halo takes the outline colour only when an outline is shown with
                        // positive thickness. Otherwise it takes the second fill colour.
                        _staticColorRef1.set(_useCircleOutline && valThickness > 0 ? getValColorCircleOutline() : _colorRef2).mul(0.2f);
                        float added = 0;
                        for (int n = 0; n <= numCols; n++) {
                            added += 0.093333334f;
                            shapeDrawer.circle(drawX, drawY, outerRadius + added, numSegments, _staticColorRef1, _staticColorRef1);
                        }
                        shapeDrawer.circle(drawX, drawY, outerRadius, numSegments, midColor, outColor);
                        // 圆环线宽小于长度时，在内部再绘制一个圆
                        if (_useCircleOutline && valThickness < valLength) {
                            // The new radius is (length - thickness) / 2, and the centre works out
                            // to the same point as the outer disc. With thickness 10 and length 40
                            // it is 15 at offset 20, leaving a ring of width equal to the
                            // thickness in the outline colour.
                            outerRadius = (valLength - valThickness) * segmentScale * App.assetScaling * 0.5f;
                            drawX = drawX2 - _cosAngle * innerRadius - _cosAngle * outerRadius;
                            drawY = drawY2 - _sinAngle * innerRadius - _sinAngle * outerRadius;
                            shapeDrawer.circle(drawX, drawY, outerRadius, numSegments, _colorRef1, _colorRef2);
                        }
                    }
                } else {    // half arc with radius
                    int numSegments = Math.max(1, (int)((float)Math.cbrt(outerRadius) * 6f));
                    numSegments *= 3;

                    float radius = outerRadius;
                    float halfArcDiameter = radius * 2;
                    float m1 = halfArcDiameter;
                    // The halo is 5 layers times 8 directions, which makes 40 copies at 10%
                    // colour. The offset reaches 2.5 * yOffset, at most 1.4, and shrinks for
                    // diameters under 80.
                    float yOffset = m1 < 80 ? 0.56f * (m1 / 80) : 0.56f;
                    final int numLayers = 5;
                    for (int i = 1; i <= numLayers; i++) {
                        for (int j = -1; j <= 1; j++) {
                            for (int k = -1; k <= 1; k++) {
                                if (j == 0 && k == 0) {
                                    continue;
                                }
                                float x = 0.5f * yOffset * i * j;
                                float y = 0.5f * yOffset * i * k;
                                _staticColorRef1.set(_colorRef1).mul(0.1f);
                                _staticColorRef2.set(_colorRef2).mul(0.1f);
                                shapeDrawer.halfCircle(x + drawX1 - _cosAngle * innerRadius, y + drawY1 - _sinAngle * innerRadius, halfArcDiameter, numSegments, _angle - 90, _staticColorRef1, _staticColorRef2);
                            }
                        }
                    }

                    shapeDrawer.halfCircle(drawX1 - _cosAngle * innerRadius, drawY1 - _sinAngle * innerRadius, halfArcDiameter, numSegments, _angle - 90, _colorRef1, _colorRef2);
                }
            } else if (limbType == 3) {     // triangle
                if (valThickness <= 0) {
                    return;
                }
                float segThickness = valThickness * App.assetScaling * segmentScale;
                // Swapping the end points moves the triangle's base to the node and its apex to
                // the parent.
                if (_triangleUpsideDown) {
                    float p = drawX2;
                    drawX2 = drawX1;
                    drawX1 = p;
                    p = drawY2;
                    drawY2 = drawY1;
                    drawY1 = p;
                }
                float m1 = segThickness * 0.5f;
                float yOffset = m1 < 12 ? 0.28f * (m1 / 12) : 0.28f;
                final int numLayers = 5;
                for (int i = 1; i <= numLayers; i++) {
                    for (int j = -1; j <= 1; j++) {
                        for (int k = -1; k <= 1; k++) {
                            if (j == 0 && k == 0) {
                                continue;
                            }
                            float x = 0.5f * yOffset * i * j;
                            float y = 0.5f * yOffset * i * k;
                            _staticColorRef1.set(_colorRef1).mul(0.1f);
                            _staticColorRef2.set(_colorRef2).mul(0.1f);
                            // With 0 the apex sits on the limb line. With another value the apex
                            // moves half the thickness sideways. For 1 that is angle - 90, the
                            // same side as the first base corner, which gives a right angle there;
                            // for -1 it is the other side.
                            if (_rightTriangleDirection == 0) {
                                shapeDrawer.triangle(x + drawX1 + CustomMathUtils.cosDeg(_angle - 90) * segThickness * 0.5f, y + drawY1 + CustomMathUtils.sinDeg(_angle - 90) * segThickness * 0.5f,
                                        x + drawX1 + CustomMathUtils.cosDeg(_angle + 90) * segThickness * 0.5f, y + drawY1 + CustomMathUtils.sinDeg(_angle + 90) * segThickness * 0.5f,
                                        x + drawX2, y + drawY2,
                                        _staticColorRef1, _staticColorRef2);
                            } else {
                                shapeDrawer.triangle(x + drawX1 + CustomMathUtils.cosDeg(_angle - 90) * segThickness * 0.5f, y + drawY1 + CustomMathUtils.sinDeg(_angle - 90) * segThickness * 0.5f,
                                        x + drawX1 + CustomMathUtils.cosDeg(_angle + 90) * segThickness * 0.5f, y + drawY1 + CustomMathUtils.sinDeg(_angle + 90) * segThickness * 0.5f,
                                        x + drawX2 + CustomMathUtils.cosDeg(_angle - _rightTriangleDirection * 90) * segThickness * 0.5f, y + drawY2 + CustomMathUtils.sinDeg(_angle - _rightTriangleDirection * 90) * segThickness * 0.5f,
                                        _staticColorRef1, _staticColorRef2);
                            }
                        }
                    }
                }
                if (_rightTriangleDirection == 0) {
                    shapeDrawer.triangle(drawX1 + CustomMathUtils.cosDeg(_angle - 90) * segThickness * 0.5f, drawY1 + CustomMathUtils.sinDeg(_angle - 90) * segThickness * 0.5f,
                            drawX1 + CustomMathUtils.cosDeg(_angle + 90) * segThickness * 0.5f, drawY1 + CustomMathUtils.sinDeg(_angle + 90) * segThickness * 0.5f, drawX2, drawY2, _colorRef1, _colorRef2);
                } else {
                    shapeDrawer.triangle(drawX1 + CustomMathUtils.cosDeg(_angle - 90) * segThickness * 0.5f, drawY1 + CustomMathUtils.sinDeg(_angle - 90) * segThickness * 0.5f,
                            drawX1 + CustomMathUtils.cosDeg(_angle + 90) * segThickness * 0.5f, drawY1 + CustomMathUtils.sinDeg(_angle + 90) * segThickness * 0.5f,
                            drawX2 + CustomMathUtils.cosDeg(_angle - _rightTriangleDirection * 90) * segThickness * 0.5f, drawY2 + CustomMathUtils.sinDeg(_angle - _rightTriangleDirection * 90) * segThickness * 0.5f,
                            _colorRef1, _colorRef2);
                }
            } else if (limbType == 5) {     // ellipse
                if (valThickness <= 0) {
                    return;
                }
                float thickness = valThickness * segmentScale * App.assetScaling;
                float length = valLength * segmentScale * App.assetScaling;

                float ellipseRotate = _angle - 90;
                float m1 = Math.max(thickness * 0.5f, length * 0.5f);
                // For a length of 54 the larger half is 27, which gives (int)(3 * 18) = 54
                // segments and 27 for the half ellipse.
                int numSegments = Math.max(1, (int)((float)Math.cbrt(m1) * 18f));
                int halfNumSegments = Math.max(1, numSegments / 2);

                float m2 = Math.max(thickness, length);
                float yOffset = m2 < 128 ? 0.42000002f * (m2 / 128) : 0.42000002f;

                final int numLayers = 5;
                // Unlike the circle and triangle branches, the dimmed colours are set once before
                // the loop, because the loop never changes them.
                _staticColorRef1.set(_colorRef1).mul(0.1f);
                _staticColorRef2.set(_colorRef2).mul(0.1f);
                for (int i = 1; i <= numLayers; i++) {
                    for (int j = -1; j <= 1; j++) {
                        for (int k = -1; k <= 1; k++) {
                            if (j == 0 && k == 0) {
                                continue;
                            }
                            float x = 0.5f * yOffset * i * j;
                            float y = 0.5f * yOffset * i * k;

                            if (!_halfArc) {
                                // 绕椭圆中心旋转 ellipseRotate 度
                                shapeDrawer.ellipse(x + drawX1 - thickness * 0.5f - CustomMathUtils.sinDeg(ellipseRotate) * length * 0.5f, y + drawY1 - length * 0.5f + CustomMathUtils.cosDeg(ellipseRotate) * length * 0.5f, thickness, length, ellipseRotate,  numSegments, _staticColorRef1, _staticColorRef2);
                            } else {
                                shapeDrawer.halfEllipse(x + drawX1 - thickness * 0.5f, y + drawY1 - length, thickness, length * 2, ellipseRotate, halfNumSegments, _staticColorRef1, _staticColorRef2);
                            }
                        }
                    }
                }
                if (!_halfArc) {
                    shapeDrawer.ellipse(drawX1 - thickness * 0.5f - CustomMathUtils.sinDeg(ellipseRotate) * length * 0.5f, drawY1 - length * 0.5f + CustomMathUtils.cosDeg(ellipseRotate) * length * 0.5f, thickness, length, ellipseRotate,  numSegments, _colorRef1, _colorRef2);
                } else {
                    shapeDrawer.halfEllipse(drawX1 - thickness * 0.5f, drawY1 - length, thickness, length * 2, ellipseRotate,  halfNumSegments, _colorRef1, _colorRef2);
                }
            } else if (limbType == 6) {     // trapezoid
                if (valThickness <= 0) {
                    return;
                }
                float topThickness = valThickness * segmentScale * App.assetScaling;

                float m1 = Math.max(topThickness, valLength * segmentScale * App.assetScaling);
                float yOffset = m1 < 80 ? 0.42000002f * (m1 / 80) : 0.42000002f;

                final int numLayers = 5;
                _staticColorRef1.set(_colorRef1).mul(0.1f);
                _staticColorRef2.set(_colorRef2).mul(0.1f);
                for (int i = 1; i <= numLayers; i++) {
                    for (int j = -1; j <= 1; j++) {
                        for (int k = -1; k <= 1; k++) {
                            if (j == 0 && k == 0) {
                                continue;
                            }
                            float x = 0.5f * yOffset * i * j;
                            float y = 0.5f * yOffset * i * k;
                            shapeDrawer.trapezoid(x + drawX1, y + drawY1, x + drawX2, y + drawY2, topThickness, topThickness * getValTrapezoidTopThicknessRatio(), _angle, getValGradientMode() == 1, _staticColorRef1, _staticColorRef2);
                        }
                    }
                }

                shapeDrawer.trapezoid(drawX1, drawY1, drawX2, drawY2, topThickness, topThickness * getValTrapezoidTopThicknessRatio(), _angle, getValGradientMode() == 1, _colorRef1, _colorRef2);
            } else {    // polygon
                float halfThickness = valThickness * App.assetScaling * segmentScale * 0.5f;
                float radius = (valLength + valThickness) * segmentScale * App.assetScaling * 0.5f;

                // The centre sits (radius - halfThickness) = length / 2 along the limb from the
                // parent point, and the radius is (length + thickness) / 2.
                float x = drawX1 - _cosAngle * halfThickness + _cosAngle * radius;
                float y = drawY1 - halfThickness * _sinAngle + _sinAngle * radius;
                float m = radius < 32 ? radius / 32 : 1;
                int numCols = Math.max(2, (int)(m * 6f));
                // The polygon halo uses only the second colour for both of its colour arguments.
                _staticColorRef1.set(_colorRef2).mul(0.2f);
                float added = 0;
                for (int n = 0; n <= numCols; n++) {
                    added += 0.23333333f;
                    shapeDrawer.polygon(x, y, radius + added, getValNumPolygonVertices(), _angle, _staticColorRef1, _staticColorRef1);
                }

                shapeDrawer.polygon(x, y, radius, getValNumPolygonVertices(), _angle, _colorRef1, _colorRef2);
            }
        }
    }

    // 取父节点、子节点作为当前节点的邻居节点
    // 如果是 join node 还要取被链接在一起的图形的节点
    public ArrayList<INode> getNeighborNodes(boolean crossJoinAnchors) {
        // The returned list is this same static instance on every call. A caller that keeps it
        // must copy it before the next call to this method on any node.
        _sticknodeArrayListTemp.clear();
        if (this._parentNodeRef != null) {
            _sticknodeArrayListTemp.add(_parentNodeRef);
        }
        // The order is the parent first, then the children from last to first, then any joined
        // figures from last to first.
        for (int i = _childrenNodes.size() - 1; i >= 0; i--) {
            _sticknodeArrayListTemp.add(_childrenNodes.get(i));
        }
        // Without crossJoinAnchors only the parent and children are returned. For a joined
        // Stickfigure its main node's children are added, not the main node itself.
        if (crossJoinAnchors && isJoinAnchor()) {
            for (int i = _joinedFigureRefs.size() - 1; i >= 0; i--) {
                IDrawableFigure f = _joinedFigureRefs.get(i);
                if (f instanceof Stickfigure) {
                    Stickfigure figure = (Stickfigure)f;
                    ArrayList<StickNode> mainNodeChildren = figure.getMainNode().getChildrenNodes();
                    for (int j = mainNodeChildren.size() - 1; j >= 0; j--) {
                        _sticknodeArrayListTemp.add(mainNodeChildren.get(j));
                    }
                } else if (f instanceof MCReference) {
                    MCReference ref = (MCReference)f;
                    // For a joined MCReference only the node at draw order index 1 is added.
                    INode mcNode = ref.getNodeAtDrawOrderIndex(1);
                    _sticknodeArrayListTemp.add(mcNode);
                    System.out.println(_sticknodeArrayListTemp);
                }
            }
        }
        return _sticknodeArrayListTemp;
    }

    /**
     * A null neighbour draws nothing. Both ends use the same pivot and scale, so the line matches
     * where the nodes are drawn.
     */
    private void drawHighlightLineToNode(NodeDrawTools tools, StickNode neighbourNode, float pivotXOS, float pivotYOS, float scale) {
        if (neighbourNode == null) {
            return;
        }
        float x1 = pivotXOS + getX() * scale;
        float y1 = pivotYOS + getY() * scale;
        float x2 = pivotXOS + neighbourNode.getX() * scale;
        float y2 = pivotYOS + neighbourNode.getY() * scale;

        tools.getNode(23).drawLine(tools.getBatch(), x1, y1, x2, y2);
    }
}
