package org.pelmelix.fentavik.stickfigure;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.Pool;
import java.util.ArrayList;
import java.util.Stack;

import org.pelmelix.framework.CustomMathUtils;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.SNShapeRenderer;
import org.pelmelix.fentavik.animationscreen.NodeDrawTools;

/**
 * A node in a stick figure's tree. Its position is a local offset from its parent, scaled by the
 * figure scale or by the segment scale times the figure scale. A polyfill anchor fills the polygon
 * outlined by itself and its polynode children.
 */
public abstract class StickNode implements INode, IPolyNode {
	private float _localX;
	private float _localY;
	private float _angle;
	private boolean _useSegmentScale;
	private boolean _isStatic;
	private int _segmentCurveRadius;
	private boolean _segmentCurveCirculization;
	private Stickfigure _stickfigureRef;
	private StickNode _parentNodeRef;
	private ArrayList<StickNode> _childrenNodes;
	private ArrayList<IPolyNode> _triangulatedPolynodeChildrenRefs;
	private Color _polyfillColorRef;
	private short[] _triangulatedPolynodeChildrenDrawOrder;
	private ArrayList<StickNode> _polyfillAnchorDirtyFlagNodes;
	private ArrayList<StickNode> _polynodeChildrenRefs;
	private ArrayList<StickNode> _completePolynodeChildrenRefs;

	/**
	 * Scratch color, reset from the fill color before every use.
	 */
	private static final Color _staticColorRef1 = new Color();

	/* The below variables are reused frequently to reduce GC usage */
	private static final EarClippingTriangulator _earClippingTriangulator = new EarClippingTriangulator();
	/**
	 * Shared point buffer. getPointsForSplittingCurve returns it, so its contents are only valid
	 * until the next triangulation or split overwrites them.
	 */
	private static final FloatArray _pointsForEarClipping = new FloatArray(false, 1600);
	/**
	 * Holds at most 50 free curve nodes for reuse.
	 */
	private static final Pool<CurveNode> _poolCurveNodes = new Pool<CurveNode>(0, 50) {
		@Override
		protected CurveNode newObject() {
			return new CurveNode();
		}
	};

	/**
	 * Parent and children are drawn only when they are not static, unless static Option nodes are
	 * shown. Each is drawn selected, hovered and with the modifier key held, so it uses the
	 * modifier-key icons.
	 */
	public void highlightChildrenAndParentNodes(NodeDrawTools drawTools, float offsetX, float offsetY, float scale, boolean drawStaticOptionNodes) {
		if (_parentNodeRef != null) {
			if (drawStaticOptionNodes || !_parentNodeRef.isStatic()) {
				// Parent
				_parentNodeRef.drawNode(drawTools, offsetX, offsetY, scale, drawStaticOptionNodes, true, true, true);
				this.drawHighlightLineToNode(drawTools, _parentNodeRef, offsetX, offsetY, scale);
			}
		}
		// Children
		for (int i = _childrenNodes.size() - 1; i >= 0; i--) {
			StickNode childNode = _childrenNodes.get(i);
			if (drawStaticOptionNodes || !childNode.isStatic()) {
				// Child
				childNode.drawNode(drawTools, offsetX, offsetY, scale, drawStaticOptionNodes, true, true, true);
				this.drawHighlightLineToNode(drawTools, childNode, offsetX, offsetY, scale);
			}
		}
	}

	/**
	 * Icon priority is modifier key, then hover, then selection. The polyfill and smart stretch
	 * overlays are drawn before the head so the head stays on top.
	 */
	public void drawNode(NodeDrawTools drawTools, float offsetX, float offsetY, float scale, boolean drawStaticOptionNodes, boolean isSelected, boolean isLeftHovering, boolean isLeftModifierKeyPress) {
		float nodeOverlayDrawScale = 1f;
		if (_isStatic) {
			// Reduce static Option node sizes
			if (drawStaticOptionNodes) {
				nodeOverlayDrawScale = 0.67f;
			} else {
				return;
			}
		}
		Batch nodeBatch = drawTools.getBatch();
		// Locked in place or locked to the camera
		boolean stickNodeLocked = _stickfigureRef.isLocked() || _stickfigureRef.isLockedToCamera() != 0;
		boolean isStickfigureJoined = _stickfigureRef.isJoined();

		// For example, view scale 2, figure scale 1.5 and segment scale 0.5 give 1.5 with segment
		// scale on, or 3 without it.
		float usedScale = scale * (_useSegmentScale? getValSegmentScale() * _stickfigureRef.getScale() : _stickfigureRef.getScale());
		float drawX, drawY;
		if (_parentNodeRef == null) {
			drawX = offsetX;
			drawY = offsetY;
		} else {
			// The parent's position is multiplied only by the view scale. The local offset below
			// uses the full used scale.
			drawX = offsetX + (_parentNodeRef.getX() * scale);
			drawY = offsetY + (_parentNodeRef.getY() * scale);
		}
		drawX += _localX * usedScale;
		drawY += _localY * usedScale;

		// A value of -1 draws no head, as for a joined main node without the modifier key.
		int headNodeType = -1;
		// Main Node
		if (_parentNodeRef == null) {
			// Main node - Shaft is irrelevant
			if (isStickfigureJoined) {
				if (isLeftModifierKeyPress) {
					if (this.isPolyfillAnchor()) {
						drawTools.getNode(43).drawNode(nodeBatch, drawX, drawY, nodeOverlayDrawScale);
					}
					headNodeType = 31;
				}
			} else if (isLeftModifierKeyPress) {
				if (this.isPolyfillAnchor()) {
					drawTools.getNode(43).drawNode(nodeBatch, drawX, drawY, nodeOverlayDrawScale);
				}
				// Use magnified head when locked
				if (stickNodeLocked) {
					// Locking magnifies the head by 1.5, so a static node drawn at 0.67 ends up at
					// about 1.0.
					nodeOverlayDrawScale *= 1.5f;
					headNodeType = 15;
				} else {
					headNodeType = 7;
				}
			} else if (isSelected) {
				if (isLeftHovering) {
					if (this.isPolyfillAnchor()) {
						drawTools.getNode(42).drawNode(nodeBatch, drawX, drawY, nodeOverlayDrawScale);
					}
					// Use magnified head when locked
					if (stickNodeLocked) {
						nodeOverlayDrawScale *= 1.5f;
						headNodeType = 14;
					} else {
						headNodeType = 6;
					}
				} else {
					if (this.isPolyfillAnchor()) {
						drawTools.getNode(41).drawNode(nodeBatch, drawX, drawY, nodeOverlayDrawScale);
					}
					// Use magnified head when locked
					if (stickNodeLocked) {
						nodeOverlayDrawScale *= 1.5f;
						headNodeType = 13;
					} else {
						headNodeType = 5;
					}
				}
			} else {
				if (this.isPolyfillAnchor()) {
					drawTools.getNode(40).drawNode(nodeBatch, drawX, drawY, nodeOverlayDrawScale);
				}
				if (stickNodeLocked) {
					// Use magnified head when locked
					nodeOverlayDrawScale *= 1.5f;
					headNodeType = 12;
				} else {
					headNodeType = 4;
				}
			}
		} else {
			if (isLeftModifierKeyPress) {
				if (this.isJoinAnchor()) {
					headNodeType = 31;
				} else {
					headNodeType = 3;
				}
				if (isSmartStretch()) {
					drawTools.getNode(35).drawNode(nodeBatch, drawX, drawY, nodeOverlayDrawScale, _angle);
				}
				if (this.isPolyfillAnchor()) {
					drawTools.getNode(39).drawNode(nodeBatch, drawX, drawY, nodeOverlayDrawScale);
				}
				// Being the locked stick node overrides the head chosen above, including the join
				// anchor head.
				if (_stickfigureRef.getLockedStickNode() == this) {
					headNodeType = 11;
					drawTools.getNode(3).drawNode(nodeBatch, drawX, drawY, nodeOverlayDrawScale);
				}
			} else if (isSelected) {
				if (isLeftHovering) {
					if (this.isJoinAnchor()) {
						headNodeType = 30;
					} else {
						headNodeType = 2;
					}
					if (isSmartStretch()) {
						drawTools.getNode(34).drawNode(nodeBatch, drawX, drawY, nodeOverlayDrawScale, _angle);
					}
					if (this.isPolyfillAnchor()) {
						drawTools.getNode(38).drawNode(nodeBatch, drawX, drawY, nodeOverlayDrawScale);
					}
				} else {
					// A static node that is selected but not hovered uses the same icons as an
					// unselected node.
					if (!_isStatic) {
						if (this.isJoinAnchor()) {
							headNodeType = 29;
						} else {
							headNodeType = 1;
						}
						if (isSmartStretch()) {
							drawTools.getNode(33).drawNode(nodeBatch, drawX, drawY, nodeOverlayDrawScale, _angle);
						}
						if (this.isPolyfillAnchor()) {
							drawTools.getNode(37).drawNode(nodeBatch, drawX, drawY, nodeOverlayDrawScale);
						}
					} else {
						if (this.isJoinAnchor()) {
							headNodeType = 28;
						} else {
							headNodeType = 0;
						}
						if (isSmartStretch()) {
							drawTools.getNode(32).drawNode(nodeBatch, drawX, drawY, nodeOverlayDrawScale, _angle);
						}
						if (this.isPolyfillAnchor()) {
							drawTools.getNode(36).drawNode(nodeBatch, drawX, drawY, nodeOverlayDrawScale);
						}
					}
				}
			} else {
				if (this.isJoinAnchor()) {
					headNodeType = 28;
				} else {
					headNodeType = 0;
				}
				if (isSmartStretch()) {
					drawTools.getNode(32).drawNode(nodeBatch, drawX, drawY, nodeOverlayDrawScale, _angle);
				}
				if (this.isPolyfillAnchor()) {
					drawTools.getNode(36).drawNode(nodeBatch, drawX, drawY, nodeOverlayDrawScale);
				}
			}
		}
		if (headNodeType >= 0) {
			drawTools.getNode(headNodeType).drawNode(nodeBatch, drawX,drawY, nodeOverlayDrawScale);
		}
	}

	/**
	 * Unlike drawNode, static nodes are never hidden here, only drawn smaller.
	 */
	public void drawLockedNode(NodeDrawTools drawTools, float offsetX, float offsetY, float scale, boolean isLockedToCamera, boolean displayHoverVisualIndicator) {
		Batch nodeBatch = drawTools.getBatch();
		float nodeOverlayDrawScale = 1f;
		if (_isStatic) {
			// Reduce static Option node sizes
			nodeOverlayDrawScale = 0.67f;
		}
		float drawX, drawY;
		float usedScale = scale * (_useSegmentScale? getValSegmentScale() * _stickfigureRef.getScale() : _stickfigureRef.getScale());
		if (_parentNodeRef == null) {
			drawX = offsetX;
			drawY = offsetY;
		} else {
			drawX = offsetX + (_parentNodeRef.getX() * scale);
			drawY = offsetY + (_parentNodeRef.getY() * scale);
		}
		drawX += _localX * usedScale;
		drawY += _localY * usedScale;

		if (isLockedToCamera) {
			if (displayHoverVisualIndicator) {
				drawTools.getNode(10).drawNode(nodeBatch, drawX, drawY, nodeOverlayDrawScale);
			} else {
				if (_isStatic) {
					drawTools.getNode(8).drawNode(nodeBatch, drawX, drawY, nodeOverlayDrawScale);
				} else {
					drawTools.getNode(9).drawNode(nodeBatch, drawX, drawY, nodeOverlayDrawScale);
				}
			}
		} else {
			drawTools.getNode(8).drawNode(nodeBatch, drawX, drawY, nodeOverlayDrawScale);
		}
	}

	/**
	 * Each triangle is drawn 40 times first (5 rings times 8 neighbouring offsets) in a faint
	 * color, then once solid. The offsets are in screen units and ignore scale. For example, ring
	 * 5 with an offset step of 1 gives 0.5 * 0.28 * 5 = 0.7.
	 */
	private void drawPolyfillAA(SNShapeRenderer shapeRenderer, float offsetX, float offsetY, float scale) {
		if (_triangulatedPolynodeChildrenDrawOrder == null) {
			// Need to triangulate the stick node's children positions' points for polyfill;
			recalculatePolyfillTriangles();
		}
		// Still null when there are no polynode children, so there is nothing to fill.
		if (_triangulatedPolynodeChildrenDrawOrder == null) {
			return;
		}
		int drawIndicesIndex;
		IPolyNode polyNode1, polyNode2, polyNode3;
		int drawIndicesSize = _triangulatedPolynodeChildrenDrawOrder.length / 3;
		float aaCirclePolyNumPoints 		= 2f;
		float aaCircleMaxRadius 			= 0.28f; // Offset step per shadow layer
		for (int i = 0; i < drawIndicesSize; i++) {
			drawIndicesIndex = i * 3;
			// Indices point into the refs list, which is filled in lockstep with the point buffer.
			// Ref k therefore matches points 2k and 2k+1.
			polyNode1 = _triangulatedPolynodeChildrenRefs.get(_triangulatedPolynodeChildrenDrawOrder[drawIndicesIndex]);
			polyNode2 = _triangulatedPolynodeChildrenRefs.get(_triangulatedPolynodeChildrenDrawOrder[drawIndicesIndex+1]);
			polyNode3 = _triangulatedPolynodeChildrenRefs.get(_triangulatedPolynodeChildrenDrawOrder[drawIndicesIndex+2]);
			float xx, yy;
			for (int z = 1; z <= 5; z++) {
				for (int zZ = -1; zZ <= 1; zZ++) {
					for (int zZZ = -1; zZZ <= 1; zZZ++) {
						if (zZ == 0 && zZZ == 0) {
							continue;
						}
						xx = (zZ / aaCirclePolyNumPoints) * aaCircleMaxRadius * z;
						yy = (zZZ / aaCirclePolyNumPoints) * aaCircleMaxRadius * z;

						// Shadow color is the fill color scaled down to 10%
						_staticColorRef1.set(_polyfillColorRef);
						// Color.mul(float) also scales alpha, so the shadow is 10% opaque as well.
						_staticColorRef1.mul(0.1f);

						// Draw the triangle shifted by the above x,y offsets to simulate blurriness around its edges
						float drawX, drawY;
						drawX = offsetX + (xx * 1);
						drawY = offsetY + (yy * 1);
						shapeRenderer.triangle(drawX + (polyNode1.getX() * scale), drawY + (polyNode1.getY() * scale), drawX + (polyNode2.getX() * scale), drawY + (polyNode2.getY() * scale), drawX + (polyNode3.getX() * scale), drawY + (polyNode3.getY() * scale), _staticColorRef1, _staticColorRef1);
					}
				}
			}
			// The triangle call below without colors uses the renderer's current color.
			shapeRenderer.setColor(_polyfillColorRef);

			// Using regular ShapeRenderer:
			shapeRenderer.triangle(offsetX + (polyNode1.getX() * scale), offsetY + (polyNode1.getY() * scale), offsetX + (polyNode2.getX() * scale), offsetY + (polyNode2.getY() * scale), offsetX + (polyNode3.getX() * scale), offsetY + (polyNode3.getY() * scale));
		}
		if (_polyfillAnchorDirtyFlagNodes == null) {
			// Without dirty flag nodes, triangles are recalculated on every draw
			_triangulatedPolynodeChildrenDrawOrder = null;
		}
	}

	private void drawPolyfill(SNShapeRenderer shapeRenderer, float offsetX, float offsetY, float scale) {
		if (_triangulatedPolynodeChildrenDrawOrder == null) {
			// Need to triangulate the stick node's children positions' points for polyfill;
			recalculatePolyfillTriangles();
		}
		if (_triangulatedPolynodeChildrenDrawOrder == null) {
			return;
		}
		int drawIndicesIndex;
		IPolyNode polyNode1, polyNode2, polyNode3;
		int drawIndicesSize = _triangulatedPolynodeChildrenDrawOrder.length / 3;
		for (int i = 0; i < drawIndicesSize; i++) {
			drawIndicesIndex = i * 3;
			polyNode1 = _triangulatedPolynodeChildrenRefs.get(_triangulatedPolynodeChildrenDrawOrder[drawIndicesIndex]);
			polyNode2 = _triangulatedPolynodeChildrenRefs.get(_triangulatedPolynodeChildrenDrawOrder[drawIndicesIndex+1]);
			polyNode3 = _triangulatedPolynodeChildrenRefs.get(_triangulatedPolynodeChildrenDrawOrder[drawIndicesIndex+2]);
			shapeRenderer.triangle(offsetX + (polyNode1.getX() * scale), offsetY + (polyNode1.getY() * scale), offsetX + (polyNode2.getX() * scale), offsetY + (polyNode2.getY() * scale), offsetX + (polyNode3.getX() * scale), offsetY + (polyNode3.getY() * scale), _polyfillColorRef, _polyfillColorRef);
		}
		if (_polyfillAnchorDirtyFlagNodes == null) {
			// Without dirty flag nodes, triangles are recalculated on every draw
			_triangulatedPolynodeChildrenDrawOrder = null;
		}
	}

	public void flagPolyfillAsDirty() {
		_triangulatedPolynodeChildrenDrawOrder = null;
	}

	/**
	 * Builds the outline starting at this anchor, then each polynode child in order. The polygon
	 * closes back to the anchor. The refs list and the point buffer must stay in the same order.
	 */
	private void recalculatePolyfillTriangles() {
		_triangulatedPolynodeChildrenRefs.clear();
		_pointsForEarClipping.clear();
		int polynodeChildrenSize = _polynodeChildrenRefs.size();
		if (polynodeChildrenSize == 0) {
			return;
		}
		IPolyNode rootCurrentNode = this;
		// The anchor's predecessor is the last child, which closes the loop.
		IPolyNode rootPrevNode = _polynodeChildrenRefs.get(polynodeChildrenSize-1);
		StickNode currentNode, prevNode;
		// For example, precision 5 gives 1.0. Precision 0 adds no curve points.
		float curvePrecision = ((float) getValSegmentCurvePolyfillPrecision()) / 5f;
		for (int i = -1; i < polynodeChildrenSize; i++) {
			if (i >= 0) {
				currentNode = _polynodeChildrenRefs.get(i);
				prevNode = (StickNode) rootCurrentNode;
			} else {
				currentNode = (StickNode) rootCurrentNode;
				prevNode = (StickNode) rootPrevNode;
			}
			// Straight segments, and nodes not in the complete list, contribute only their own
			// point.
			if (currentNode.getSegmentCurve() == 0 || !_completePolynodeChildrenRefs.contains(currentNode)) {
				_triangulatedPolynodeChildrenRefs.add(currentNode);
				_pointsForEarClipping.add(currentNode.getGlobalX());
				_pointsForEarClipping.add(currentNode.getGlobalY());
			} else {
				// When walking from parent to child, the curve points come before the node.
				// Otherwise the node comes first and the curve points follow in reverse, so the
				// outline stays continuous.
				boolean isPrevNodeParent = prevNode == currentNode.getParentNode();
				if (!isPrevNodeParent) {
					// Add OG node first
					_triangulatedPolynodeChildrenRefs.add(currentNode);
					_pointsForEarClipping.add(currentNode.getGlobalX());
					_pointsForEarClipping.add(currentNode.getGlobalY());
				}
				if (curvePrecision > 0) {
					// Add curve nodes
					getCurveNodes(_triangulatedPolynodeChildrenRefs, _pointsForEarClipping, currentNode, isPrevNodeParent, curvePrecision);
				}
				if (isPrevNodeParent) {
					// Add OG node at end
					_triangulatedPolynodeChildrenRefs.add(currentNode);
					_pointsForEarClipping.add(currentNode.getGlobalX());
					_pointsForEarClipping.add(currentNode.getGlobalY());
				}
			}
			rootCurrentNode = currentNode;
		}

		// The triangulator reuses its result array between calls, so the indices are copied out.
		// The indices are shorts, which caps the number of points.
		this._triangulatedPolynodeChildrenDrawOrder = _earClippingTriangulator.computeTriangles(_pointsForEarClipping).toArray();
	}

	/**
	 * Splits into numCurveSegments + 1 parts and returns numCurveSegments interior points, two
	 * floats each. The segment ends are excluded. Pooled curve nodes are still obtained even
	 * though no list is kept.
	 */
	public FloatArray getPointsForSplittingCurve(int numCurveSegments) {
		_pointsForEarClipping.clear();
		getCurveNodes(null, _pointsForEarClipping, this, true, 0, numCurveSegments+1);
		return _pointsForEarClipping;
	}

	/* Appends the points along the curved segment of the given node, and the matching curve nodes when a list is given */
	private void getCurveNodes(ArrayList<IPolyNode> triangulated, FloatArray floatPointsArray, StickNode currentNode, boolean regularNode, float curvePrecision) {
		getCurveNodes(triangulated, floatPointsArray, currentNode, regularNode, curvePrecision, -1);
	}

	/**
	 * Produces only interior points between the parent and currentNode. currentNode must have a
	 * parent. A forceDivisionNumber of 0 or less computes the count itself and thins the points by
	 * curvePrecision.
	 */
	private void getCurveNodes(ArrayList<IPolyNode> triangulated, FloatArray floatPointsArray, StickNode currentNode, boolean regularOrderNotReverse, float curvePrecision, int forceDivisionNumber) {
		int circleCurveSegmentNumber;

		// Node the curve nodes are positioned relative to
		StickNode curveOriginNode = currentNode;
		StickNode prevNode = currentNode.getParentNode();
		float startX = prevNode.getGlobalX();
		float startY = prevNode.getGlobalY();
		float poseScale = (currentNode._useSegmentScale? currentNode.getValSegmentScale() * currentNode._stickfigureRef.getScale() : currentNode._stickfigureRef.getScale()) * App.assetScaling;
		float currentNodeLength = currentNode.getLength() * poseScale;
		float currentNodeCurve = currentNode._segmentCurveRadius * poseScale;
		boolean currentNodeCurveCirculization = currentNode._segmentCurveCirculization;

		if (forceDivisionNumber <= 0) {
			circleCurveSegmentNumber = getCurvedSegmentNumSegments(currentNodeLength, currentNodeCurve);
		} else {
			circleCurveSegmentNumber = forceDivisionNumber;
		}

		float angle = currentNode.getAngle();
		float cos = CustomMathUtils.cosDeg(angle);
		float sin = CustomMathUtils.sinDeg(angle);

		// After flipping, the order is inverted too, so the points still come out in the requested
		// order. Curve nodes are then stored relative to currentNode instead of the parent.
		if (currentNodeCurve < 0) {
			// Negative curve: start from the node's own end and run in the opposite direction
			currentNodeCurve = Math.abs(currentNodeCurve);
			startX += cos * currentNodeLength;
			startY += sin * currentNodeLength;
			cos = -cos;
			sin = -sin;
			angle -= 180;
			regularOrderNotReverse = !regularOrderNotReverse;
		} else {
			curveOriginNode = prevNode;
		}

		float halfDist = currentNodeLength * 0.5f;
		// Midpoint of the segment
		double midX = cos * halfDist + startX;
		double midY = sin * halfDist + startY;
		// Number of segment points advanced per added point
		int pointStep = 1;
		// Uses a circular arc when circulization is on or the curve is below half the length.
		// Otherwise it uses an ellipse.
		boolean isCurveCircle = currentNodeCurveCirculization || currentNodeCurve < halfDist;
		if (isCurveCircle) {
			// For example, halfDist 10 and curve 10 give atan2 = 45, so 90 degrees. The centre
			// lands on the midpoint with radius 10, which makes a semicircle spanning 2 * 90 = 180
			// degrees.
			double curveDegrees = MathUtils.atan2(currentNodeCurve, halfDist) * 2f * 57.295776f;
			double centerToEdgeDist = Math.tan((90.0 - curveDegrees) * 0.01745329238474369) * halfDist;
			double circleCenterPointX = sin * centerToEdgeDist + midX;
			double circleCenterPointY = midY - cos * centerToEdgeDist;
			double circleCenterDeltaX = circleCenterPointX - startX;
			double circleCenterDeltaY = circleCenterPointY - startY;
			double circleNodeDist = Math.sqrt(circleCenterDeltaX * circleCenterDeltaX + circleCenterDeltaY * circleCenterDeltaY);
			angle += 90f;

			// For example, an arc of 180 degrees with 6 segments gives 30 degrees per slice.
			float circleCurveSegmentSlices = (float) (curveDegrees * 2.0 / circleCurveSegmentNumber);
			// Integer half count, so the middle point lies on the perpendicular angle.
			int i = circleCurveSegmentNumber / 2;

			float currentPointDegrees;
			float circleCircleDeltaX, circleCircleDeltaY;
			int condenseDivisionAmount;

			condenseDivisionAmount = circleCurveSegmentNumber - 1;

			if (forceDivisionNumber <= 0) {
				float loops = condenseDivisionAmount;
				// This works out to round(1 / precision), clamped to 1..ceil(loops / 2). For
				// example, precision 0.2 gives 5, which is clamped to 4 when loops is 7.
				pointStep = MathUtils.clamp(Math.round(loops / (loops * curvePrecision)), 1, (int) Math.ceil(loops / 2f));
			}

			// Counts down from n - 1. A step of 1 yields n - 1 points.
			for (; condenseDivisionAmount > 0; condenseDivisionAmount -= pointStep) {
				if (regularOrderNotReverse) {
					currentPointDegrees = angle + (condenseDivisionAmount - i) * circleCurveSegmentSlices;
				} else {
					// n - k mirrors the index for reversed order.
					currentPointDegrees = angle + (Math.abs(condenseDivisionAmount - circleCurveSegmentNumber) - i) * circleCurveSegmentSlices;
				}
				circleCircleDeltaX = CustomMathUtils.cosDeg(currentPointDegrees);
				circleCircleDeltaY = CustomMathUtils.sinDeg(currentPointDegrees);
				float circleEdgePointX = (float) (circleCircleDeltaX * circleNodeDist + circleCenterPointX);
				float circleEdgePointY = (float) (circleCircleDeltaY * circleNodeDist + circleCenterPointY);

				float pointDeltaX = circleEdgePointX - startX;
				float pointDeltaY = circleEdgePointY - startY;
				// Angles are in degrees and distances are measured from startX/startY, which is
				// the curve origin node's position.
				float pointAngle = MathUtils.atan2(pointDeltaY, pointDeltaX) * 57.295776f;
				float pointDistance = (float) Math.sqrt(pointDeltaX * pointDeltaX + pointDeltaY * pointDeltaY);

				CurveNode newCurve = _poolCurveNodes.obtain();
				newCurve.set(curveOriginNode, pointAngle, pointDistance);
				if (triangulated != null) {
					triangulated.add(newCurve);
				}
				floatPointsArray.add(circleEdgePointX);
				floatPointsArray.add(circleEdgePointY);
			}
		} else {
			float segmentLength = currentNodeLength / circleCurveSegmentNumber;
			int loops = circleCurveSegmentNumber - 1;
			if (forceDivisionNumber <= 0) {
				float loopsFloat = loops;
				pointStep = MathUtils.clamp(Math.round(loopsFloat / (loopsFloat * curvePrecision)), 1, (int) Math.ceil(loopsFloat / 2f));
			}
			for (int i = 1; i < circleCurveSegmentNumber; i += pointStep) {
				int loopNumber;
				if (regularOrderNotReverse) {
					loopNumber = i;
				} else {
					loopNumber = Math.abs(i - circleCurveSegmentNumber);
				}
				/* Offset along the segment from its midpoint, easing the points towards the ends on a quarter cosine */
				float lengthAlongEdge = (1.0f - CustomMathUtils.cos(loopNumber * segmentLength / halfDist * 1.5707964f)) * halfDist - halfDist;
				/* Distance from the segment, following an ellipse with the curve radius as its height */
				float edgeRatio = lengthAlongEdge / halfDist;
				// At the middle point the cosine term is 0, so the offset equals the full curve
				// radius.
				float distFromEdge = (float) Math.sqrt(1.0f - edgeRatio * edgeRatio) * currentNodeCurve;

				float addX = lengthAlongEdge + halfDist;
				float addY = distFromEdge;

				// Rotates the segment-frame offset into world space by the segment angle.
				float circlePointX = startX + addX * cos - addY * sin;
				float circlePointY = startY + addX * sin + addY * cos;

				float cyclizedDeltaX = circlePointX - startX;
				float cyclizedDeltaY = circlePointY - startY;
				float cyclizedAngle = MathUtils.atan2(cyclizedDeltaY, cyclizedDeltaX);
				float cyclizedDistance = (float) Math.sqrt(cyclizedDeltaX * cyclizedDeltaX + cyclizedDeltaY * cyclizedDeltaY);

				CurveNode newCurve = _poolCurveNodes.obtain();
				newCurve.set(curveOriginNode, cyclizedAngle * 57.295776f, cyclizedDistance);
				if (triangulated != null) {
					triangulated.add(newCurve);
				}
				floatPointsArray.add(circlePointX);
				floatPointsArray.add(circlePointY);
			}
		}
	}

	/**
	 * Throws unless this node is a polyfill anchor. The collected dirty-flag nodes are the nodes
	 * on the paths from the anchor and its polynode children up to their deepest shared ancestor,
	 * excluding that ancestor. While the list is non-null, the draws keep cached triangles.
	 */
	public void polyfillAnchorFindEarliestCommonAncestorAndDirtyFlagNodes() {
		if (!this.isPolyfillAnchor()) {
			throw new IllegalStateException("Can't find earliest common ancestor of a polyfill from a node which isn't a polyfill anchor.");
		}
		// Cleared first so any draw before this finishes triangulates again.
		this._triangulatedPolynodeChildrenDrawOrder = null;
		this._polyfillAnchorDirtyFlagNodes = null;
		// Clear past anchor triangles, dirty flag nodes

		/* Walk down from the main node, moving to a child node as long as that child is an ancestor of (or equal to)
		this anchor and every one of its polynode children. Stops at a polynode child or when no such child exists.
		 */
		Stack<StickNode> parentNodeTraceStack = new Stack<>();
		StickNode firstCommonDirectAncestor = _stickfigureRef.getMainNode();
		startTraceLoop:

		while (firstCommonDirectAncestor != this) {
			for (int i = _polynodeChildrenRefs.size() - 1; i >= 0; i--) {
				if (firstCommonDirectAncestor == _polynodeChildrenRefs.get(i)) {
					// The current ancestor is itself one of the polynode children
					break startTraceLoop;
				}
			}
			for (int i = firstCommonDirectAncestor._childrenNodes.size() - 1; i >= 0; i--) {
				StickNode currentTraceStickNodeChild = firstCommonDirectAncestor._childrenNodes.get(i);
				boolean foundChildNodeTraceFromAnchor = true;
				// Starting at size includes this anchor itself in the traces.
				for (int i2 = _polynodeChildrenRefs.size(); i2 >= 0; i2--) {
					parentNodeTraceStack.push(i2 == _polynodeChildrenRefs.size()? this : _polynodeChildrenRefs.get(i2));
					boolean foundCommonAncestorWithAnchor = false;
					// Trace up the parents until this child or the main node is reached
					while (!parentNodeTraceStack.isEmpty()) {
						StickNode parentTraceStickNode = parentNodeTraceStack.pop();
						if (parentTraceStickNode == currentTraceStickNodeChild) {
							foundCommonAncestorWithAnchor = true;
							// Tracing stops once the child is reached.
							continue;
						}
						if (parentTraceStickNode.isMainNode()) {
							continue; // Trace hit main node without passing this child
						}
						parentNodeTraceStack.push(parentTraceStickNode._parentNodeRef);
					}
					if (!foundCommonAncestorWithAnchor) {
						foundChildNodeTraceFromAnchor = false;
						break;
					}
				}
				if (foundChildNodeTraceFromAnchor) {
					// Every trace passes this child, so continue from it
					firstCommonDirectAncestor = currentTraceStickNodeChild;
					continue startTraceLoop;
				}
				// Else must check another child
			}
			// No child is shared by every trace
			break;
		}

		// Get list of nodes which have a direct-line path to the common direct ancestor
		this._polyfillAnchorDirtyFlagNodes = new ArrayList<>();
		Stack<StickNode> dirtyFlagTraceStack = new Stack<>();
		for (int i = _polynodeChildrenRefs.size(); i >= 0; i--) {
			dirtyFlagTraceStack.push(i == _polynodeChildrenRefs.size()? this : _polynodeChildrenRefs.get(i));

			dirtyFlagNextParentNodeLoop:

			while (!dirtyFlagTraceStack.isEmpty()) {
				StickNode parentTraceStickNode = dirtyFlagTraceStack.pop();
				// The shared ancestor is excluded, and contains() keeps merging paths from adding
				// duplicates.
				if (parentTraceStickNode != firstCommonDirectAncestor && !_polyfillAnchorDirtyFlagNodes.contains(parentTraceStickNode)) {
					this._polyfillAnchorDirtyFlagNodes.add(parentTraceStickNode);
				}
				// The main node has no parent to continue to.
				if (parentTraceStickNode.isMainNode()) {
					continue dirtyFlagNextParentNodeLoop;
				}
				if (parentTraceStickNode != firstCommonDirectAncestor) {
					dirtyFlagTraceStack.push(parentTraceStickNode._parentNodeRef);
				}
			}
		}
		analyzePolyfillForCompleteChildren();
	}

}
