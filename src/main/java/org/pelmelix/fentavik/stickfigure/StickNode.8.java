package org.pelmelix.fentavik.stickfigure;
import java.util.ArrayList;
import java.util.Stack;

import org.pelmelix.framework.CustomMathUtils;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.IDrawableFigure;
import org.pelmelix.fentavik.animationscreen.IStageObject;
import org.pelmelix.fentavik.data.useractions.StickNodeProperties;

/**
 * A StickNode is a point located somewhere on a Stickfigure. FentaVik are connected together
 * in order to form a tree, allowing for operations like rotating and flipping parts of the
 * same overall stickfigure.
 */
public abstract class StickNode implements INode, IPolyNode {

    //Positional and angle values
    /** Position of the StickNode relative to the Stickfigure's (0, 0) point. */
    private float _x, _y;
    /** Position of the StickNode relative to its parent node (multiply by scale to get
     * position relative to the Stickfigure). */
    private float _localX, _localY;
    /** Angle relative to the parent node, and the resulting overall angle. */
    private float _localAngle, _angle;
	private float _defaultAngle, _defaultLocalAngle;
	/** Cached cosine and sine of the overall angle. */
	private float _cosAngle, _sinAngle;

	//Operation
	/** Hierarchy data. Backpointers to the main Stickfigure, the parent node, and
     * any child nodes connected directly to this node. */
    private Stickfigure _stickfigureRef;
    private StickNode _parentNodeRef;
    private ArrayList<StickNode> _childrenNodes;

    /** The position of a StickNode must be recalculated when its parent node's position
     * changes, or if something like the angle, flip, or length changes.
     * Set to false when updatePosition is called. */
    private boolean _positionIsDirty;

    private ArrayList<StickNode> _polynodeChildrenRefs;

	private boolean _hasBeenDragged;

	/** Flip flags are stored since we don't immediately flip the angles upon a flipX/Y
	 * operation. */
	private boolean _flipXFlag, _flipYFlag, _isStatic;

	private boolean _isStretchy;
	private boolean _isSmartStretch;
	private boolean _doNotApplySmartStretch;
	private boolean _useSegmentColor;
	private boolean _useGradient, _reverseGradient;
	private boolean _useSegmentScale;
	private boolean _usePolyfillColor;
	private boolean _useCircleOutline;
	private boolean _circleIsHollow;
	private int _segmentCurveRadius;
	private int _defaultSegmentCurveRadius;
	private boolean _segmentCurveCirculization;
	private boolean _halfArc;
	private short _rightTriangleDirection;
	private boolean _triangleUpsideDown;
	/** Figures joined to this node. */
	private ArrayList<IDrawableFigure> _joinedFigureRefs;

	/**
	 * Resets this StickNode's length to its default value.
	 */
	public void resetLength() {
		setValLength(getValDefaultLength());
		flagPositionAsDirty();

		//If this node is smart stretchable, then we move all this node's children
		//to reflect the change in length
		if (_isSmartStretch) {
			// Children move only for smart stretch nodes; joined sprites are adjusted in either
			// case.
			applySmartStretchToChildren();
		}

		applySmartStretchToJoinedSprites();
	}
	
	/**
	 * Sets whether this StickNode is static.
	 * @param isStatic Whether this StickNode is static. When true, smart stretch is disabled;
	 *                 when false, the do-not-apply-smart-stretch flag is cleared.
	 */
	public void setStatic(boolean isStatic) {
		// A static node cannot be smart stretch; a node that stops being static loses the
		// do-not-apply flag.
		_isStatic = isStatic;

		if (isStatic) {
			_isSmartStretch = false;

		} else {
			_doNotApplySmartStretch = false;
		}
	}

	public boolean isStatic() {
		return _isStatic;
	}
	
	@Override
	public void flagPositionAsDirty() {
		_positionIsDirty = true;
		// The owning figure keeps a list of dirty nodes to recalculate.
		_stickfigureRef.addDirtyNode(this);
	}

	public Stickfigure getStickfigure() {
		return _stickfigureRef;
	}

	public StickNode getParentNode() {
		return _parentNodeRef;
	}
	
	public void setLimbType(int type) {
		setValLimbType(type);
	}
	
	public int getLimbType() {
		return getValLimbType();
	}
	
	/** Returns true if this StickNode has no parent node, false otherwise. */
	@Override
	public boolean isMainNode() {
		return _parentNodeRef == null;
	}
	
	/**
	 * Flips this node's branch horizontally.
	 * <p>All nodes of the branch are marked for flipping; the angles are flipped when the
	 * positions are updated (i.e., at an angle of 135 from +X, the resulting angle is 45
	 * after the flip).
	 */
	public void flipX() {
		//Make a traversal on this branch, setting each node's flip flag
		validatePosition();
		Stack<StickNode> nodesToParse = new Stack<>();
		nodesToParse.push(this);
		StickNode cNode;
		while (!nodesToParse.empty()) {
			cNode = nodesToParse.pop();
			cNode._flipXFlag = true;
			// Children are pushed in reverse so they pop in list order, giving a pre-order walk of
			// the branch.
			for (int i = cNode._childrenNodes.size() - 1; i >= 0; i--) {
				nodesToParse.push(cNode._childrenNodes.get(i));
			}
		}
		flagPositionAsDirty();
		
		// Applies the pending flips before the figure is repositioned and its polyfills are
		// rebuilt from the new positions.
		validatePosition();
		_stickfigureRef.repositionBasedOnLockedStickNode();
		_stickfigureRef.recalculatePolyfills();
	}

	/**
	 * Flips this node's branch vertically.
	 * <p>All nodes of the branch are marked for flipping; the angles are flipped when the
	 * positions are updated (i.e., at an angle of 45 from +X, the resulting angle is 315
	 * after the flip).
	 */
	public void flipY() {
		//Make a traversal on this branch, setting each node's flip flag
		validatePosition();
		Stack<StickNode> nodesToParse = new Stack<>();
		nodesToParse.push(this);
		StickNode cNode;
		while (!nodesToParse.empty()) {
			cNode = nodesToParse.pop();
			cNode._flipYFlag = true;
			for (int i = cNode._childrenNodes.size() - 1; i >= 0; i--) {
				nodesToParse.push(cNode._childrenNodes.get(i));
			}
		}
		flagPositionAsDirty();
		
		validatePosition();
		_stickfigureRef.repositionBasedOnLockedStickNode();
		_stickfigureRef.recalculatePolyfills();
	}
	
	public void getProperties(StickNodeProperties props) {
		validatePosition();
		
		props.x = _x;
		props.y = _y;
		props.localX = _localX;
		props.localY = _localY;
		props.defaultLength = getValDefaultLength();
		props.length = getValLength();
		props.defaultThickness = getValDefaultThickness();
		props.thickness = getValThickness();
		props.segmentCurveRadius = _segmentCurveRadius;
		props.segmentCurveCirculization = _segmentCurveCirculization;
		props.segmentCurvePrecision = getValSegmentCurvePolyfillPrecision();
		props.halfArc = _halfArc;
		props.rightTriangleDirection = _rightTriangleDirection;
		props.triangleUpsideDown = _triangleUpsideDown;
		props.trapezoidTopThicknessRatio = getValTrapezoidTopThicknessRatio();
		props.numPolygonVertices = getValNumPolygonVertices();
		props.defaultLocalAngle = _defaultLocalAngle;
		props.localAngle = _localAngle;
		props.defaultAngle = _defaultAngle;
		props.angle = _angle;
		props.useSegmentColor = _useSegmentColor;
		props.color.set(getValColorSegment());
		props.useCircleOutline = _useCircleOutline;
		props.circleIsHollow = _circleIsHollow;
		props.circleOutlineColor.set(getValColorCircleOutline());
		props.useGradient = _useGradient;
		props.reverseGradient = _reverseGradient;
		props.gradientMode = getValGradientMode();
		props.gradientColor.set(getValColorGradient());
		props.useSegmentScale = _useSegmentScale;
		props.scale = getValSegmentScale();
		props.isStretchy = _isStretchy;
		props.isSmartStretch = _isSmartStretch;
		props.doNotApplySmartStretch = _doNotApplySmartStretch;
		props.isStatic = _isStatic;
		props.limbType = getValLimbType();
		props.usePolyfillColor = _usePolyfillColor;
		props.polyfillColor.set(getValColorPolyfill());
	}
	
	public void setProperties(StickNodeProperties props) {
		// The stored angle is not taken from props; it is recalculated from the local angle by the
		// validatePosition call at the end.
		flagPositionAsDirty();
		_hasBeenDragged = true;
		_x = props.x;
		_y = props.y;
		_localX = props.localX;
		_localY = props.localY;
		setValDefaultLength(props.defaultLength);
		setValLength(props.length);
		setValDefaultThickness(props.defaultThickness);
		setValThickness(props.thickness);
		_segmentCurveRadius = props.segmentCurveRadius;
		_segmentCurveCirculization = props.segmentCurveCirculization;
		setValSegmentCurvePolyfillPrecision(props.segmentCurvePrecision);
		_halfArc = props.halfArc;
		_rightTriangleDirection = props.rightTriangleDirection;
		_triangleUpsideDown = props.triangleUpsideDown;
		setValTrapezoidTopThicknessRatio(props.trapezoidTopThicknessRatio);
		setValNumPolygonVertices(props.numPolygonVertices);
		_defaultLocalAngle = props.defaultLocalAngle;
		_localAngle = props.localAngle;
		_defaultAngle = props.defaultAngle;
		_useSegmentColor = props.useSegmentColor;
		setValColorSegment(props.color);
		_useCircleOutline = props.useCircleOutline;
		_circleIsHollow = props.circleIsHollow;
		setValColorCircleOutline(props.circleOutlineColor);
		_useGradient = props.useGradient;
		_reverseGradient = props.reverseGradient;
		setValGradientMode(props.gradientMode);
		setValColorGradient(props.gradientColor);
		_useSegmentScale = props.useSegmentScale;
		setValSegmentScale(props.scale);
		_isStretchy = props.isStretchy;
		_isSmartStretch = props.isSmartStretch;
		_doNotApplySmartStretch = props.doNotApplySmartStretch;
		_isStatic = props.isStatic;
		setValLimbType(props.limbType);
		_usePolyfillColor = props.usePolyfillColor;
		setValColorPolyfill(props.polyfillColor);
		// Runs after all color flags are assigned so the references follow the new flags.
		updateColorReferences();
		validatePosition();
	}
	
	/** Returns an array with the properties of each StickNode of this node's branch. */
	public StickNodeProperties[] getBranchProperties() {
		// One slot for this node plus each descendant, filled in the same pre-order as
		// setBranchProperties, so the array can be fed back to that method.
		StickNodeProperties[] props = new StickNodeProperties[getDescendantCount() + 1];
		
		Stack<StickNode> nodesToAdd = new Stack<>();
		nodesToAdd.push(this);
		StickNode cNode;
		int i = 0;
		while (!nodesToAdd.empty()) {
			cNode = nodesToAdd.pop();
			StickNodeProperties cNodeProp = new StickNodeProperties(cNode);
			props[i++] = cNodeProp;
			
			for (int j = cNode._childrenNodes.size() - 1; j >= 0; j--) {
				nodesToAdd.push(cNode._childrenNodes.get(j));
			}
		}
		
		return props;
	}
	
	public void setBranchProperties(StickNodeProperties[] props) {
		Stack<StickNode> nodesToAdd = new Stack<>();
		nodesToAdd.push(this);
		StickNode cNode;
		int i = 0;
		while (!nodesToAdd.empty()) {
			cNode = nodesToAdd.pop();
			// Entries are consumed in the pre-order of getBranchProperties. The branch must have
			// the same shape, and the array at least as many entries, or the wrong node gets a set
			// or the index runs past the end.
			cNode.setProperties(props[i++]);
			
			for (int j = cNode._childrenNodes.size() - 1; j >= 0; j--) {
				nodesToAdd.push(cNode._childrenNodes.get(j));
			}
		}
	}
	
	public float getAngle() {
		validatePosition();
		return _angle;
	}
	
	/**
	 * Sets this node's overall angle by the user, keeping the difference between the local
	 * and overall angle.
	 * @param angle The new overall angle in degrees.
	 */
	public void userSetSegmentRotation(float angle) {
		validatePosition();
		// Keeps the gap between local and overall angle, which is the parent's angle. E.g. local
		// 30, overall 120, new angle 150: local becomes 60. No wrap is applied here.
		_localAngle = angle + (_localAngle - _angle);
		flagPositionAsDirty();
		_hasBeenDragged = true;
		_stickfigureRef.repositionBasedOnLockedStickNode();
	}
	
	/**
	 * Rotates the main node by the specified angle. Figures joined to this stickfigure,
	 * and figures joined to those, are rotated by the same amount.
	 * @param angle The angle in degrees.
	 * @param setvalue Whether to set the main node's local angle to the specified value directly,
	 *                 as opposed to adding to the current value.
	 */
	public void rotateMainNode(float angle, boolean setvalue) {
		// Only the main node can be rotated this way; calls on other nodes do nothing.
		if (!isMainNode()) return;
		
		float rotation;
		if (setvalue) {
			// rotation is always the change in degrees, so children and joined figures turn by the
			// difference, not to the absolute value.
			rotation = angle - this._localAngle;
			this._localAngle = angle;
		} else {
			rotation = angle;
			this._localAngle += angle;
		}
		
		// The main node's position never depends on its angle, so the turn is applied through its
		// direct children's local angles.
		actuallyRotateMainNode(rotation);
		
		// These loops bring any value into [0, 360), however many turns out it is.
		while (this._localAngle < 0) {
			this._localAngle += 360;
		}
		while (this._localAngle >= 360) {
			this._localAngle -= 360;
		}
		
		//Rotate any figures joined to this stickfigure as well
		if (_parentNodeRef == null && _stickfigureRef.hasJoinAnchorNode()){

			Stack<StickNode> nodesToParse = new Stack<>();
			ArrayList<StickNode> joinAnchorNodes;
			StickNode node2;
			joinAnchorNodes = _stickfigureRef.getJoinAnchorNodes();
			for (int i2 = joinAnchorNodes.size() - 1; i2 >= 0; i2--) {
				nodesToParse.push(joinAnchorNodes.get(i2));
			}
			while (!nodesToParse.empty()) {
				node2 = nodesToParse.pop();
				for (int j = node2._joinedFigureRefs.size() - 1; j >= 0; j--) {
					IStageObject obj = node2._joinedFigureRefs.get(j);
					if (obj instanceof Stickfigure) {
						Stickfigure sf2 = (Stickfigure) obj;
						// Nested stickfigures turn their main node's children by the same delta
						// without changing their own main node's local angle. Their anchors are
						// then queued, so chains of joins are followed to any depth.
						sf2.getMainNode().actuallyRotateMainNode(rotation);
						
						if (sf2.hasJoinAnchorNode()) {
							joinAnchorNodes = sf2.getJoinAnchorNodes();
							for (int k = joinAnchorNodes.size() - 1; k >= 0; k--) {
								nodesToParse.push(joinAnchorNodes.get(k));
							}
						}
					} else {
						// Joined figures that are not stickfigures turn by the same delta.
						obj.rotateFigureBy(rotation);
					}
				}
			}
		}
	}
	
	/**
	 * Rotates the direct children of the main node by adjusting their local angles.
	 * Used in rotateMainNode only.
	 * @param deg The number of degrees by which we're rotating the main node.
	 */
	private void actuallyRotateMainNode(float deg) {
		flagPositionAsDirty();
		
		StickNode node;
		for (int i = _childrenNodes.size() - 1; i >= 0; i--) {
			node = _childrenNodes.get(i);
			node.setLocalAngle(node.getLocalAngle() + deg);
		}
	}
	
	/**
	 * Checks if this StickNode is an anchor node for any figure joined to it.
	 * @return True if any figure is joined to this node, false otherwise.
	 */
	public boolean isJoinAnchor() {
		// A null list means no figures are joined; the list is never left empty.
		return _joinedFigureRefs != null && _joinedFigureRefs.size() > 0;
	}
	
	/** Returns the figures joined to this node, or null if there are none. */
	public ArrayList<IDrawableFigure> getJoinedFigures() {
		return _joinedFigureRefs;
	}
	
	/**
	 * Joins the specified figure to this StickNode.
	 * @param sf The figure to join to this StickNode.
	 * @throws IllegalStateException If the figure to add is null.
	 */
	public void addJoinedFigure(IDrawableFigure sf) {
		if (sf == null) {
			throw new IllegalStateException("Can't add a null figure to joined array.");
		}
		
		// The list is created on the first join, and the owning figure is told about the anchor on
		// every add.
		if (_joinedFigureRefs == null) {
			_joinedFigureRefs = new ArrayList<>();
		}
		
		_joinedFigureRefs.add(sf);
		_stickfigureRef.addJoinAnchor(getValDrawOrderIndex());
	}
	
	/**
	 * Removes the specified Figure as being joined to this StickNode.
	 * @param sf The figure to remove.
	 * @throws IllegalStateException If this node has no joined figures to remove.
	 */
	public void removeJoinedFigure(IDrawableFigure sf) {
		if (_joinedFigureRefs == null || _joinedFigureRefs.size() == 0) {
			throw new IllegalStateException("Can't remove joined figure, this node has none.");
		}
		
		// A figure not in the list leaves it unchanged. Once the last figure is gone, the anchor
		// is unregistered and the list set back to null.
		_joinedFigureRefs.remove(sf);
		if (_joinedFigureRefs.isEmpty()) {
			_stickfigureRef.removeJoinAnchor(getValDrawOrderIndex());
			_joinedFigureRefs = null;
		}
	}
	
	public void removeAllJoinedFigures() {
	    if (_joinedFigureRefs != null && !_joinedFigureRefs.isEmpty()) {
            IDrawableFigure sf;
			// Iterating from the end keeps indexes valid if unjoin() removes the entry from this
			// list.
			for (int j = _joinedFigureRefs.size() - 1; j >= 0; j--) {
				sf = _joinedFigureRefs.get(j);
				sf.unjoin();
			}
		}
	}
	
	/** Copies the color flags, gradient mode and circle outline color of this StickNode
	 * onto the provided one.
	 * @param node The node to copy the values onto. 
	 */
	public void copyColorValuesTo(StickNode node) {
		node._useSegmentColor = _useSegmentColor;
		node._useGradient = _useGradient;
		node._reverseGradient = _reverseGradient;
		node.setValGradientMode(getValGradientMode());
		node._usePolyfillColor = _usePolyfillColor;
		node._useCircleOutline = _useCircleOutline;
		node._circleIsHollow = _circleIsHollow;
		// Called after the flags are copied so the target's color references follow them. The
		// outline color is then set afterwards.
		node.updateColorReferences();
		
		node.setValColorCircleOutline(getValColorCircleOutline());
	}
	
	/**
	 * Utility method for adding all children to a specified stack. 
	 * The children are added in reverse order so they appear in the correct order when popped.
	 * @param stack The stack to add the child nodes to.
	 */
	public void addChildrenToStack(Stack<StickNode> stack) {
		for (int i2 = _childrenNodes.size() - 1; i2 >= 0; i2--) {
			stack.add(_childrenNodes.get(i2));
		}
	}

	/**
	 * Utility method for adding this StickNode and all its descendants to an array.
	 * @param descendantNodeRefs Array to add each StickNode to.
	 */
	public void addDescendantsToArray(StickNode[] descendantNodeRefs) {
		Stack<StickNode> nodesToAdd = new Stack<>();
		nodesToAdd.push(this);
		StickNode cNode;
		int i = 0;
		while (!nodesToAdd.empty()) {
			cNode = nodesToAdd.pop();
			// The array must hold this node plus each descendant; they are filled in pre-order.
			descendantNodeRefs[i++] = cNode;
			
			for (int j = cNode._childrenNodes.size() - 1; j >= 0; j--) {
				nodesToAdd.push(cNode._childrenNodes.get(j));
			}
		}
	}
	
	/**
	 * Converts this node to a polyfill anchor and adds, as polynode children, the nodes of
	 * this stickfigure at the draw order indexes of the cloned node's polynode children.
	 * @param clonedStickNode The node this one was cloned from.
	 */
	public void recreatePolyfillAfterClone(StickNode clonedStickNode) {
		convertToPolyAnchor();
		
		ArrayList<StickNode> clonePolyChildren = clonedStickNode._polynodeChildrenRefs;
		
		for (int i = 0, childrenSize = clonePolyChildren.size(); i < childrenSize; i++) {
			StickNode polyChild = clonePolyChildren.get(i);
			// Relies on this figure having the cloned figure's layout, so each draw order index
			// names the matching node here.
			int refIndex = polyChild.getDrawOrderIndex();
			
			addPolynodeChild((StickNode) _stickfigureRef.getNodeAtDrawOrderIndex(refIndex));
		}
	}
	
	/**
	 * Recalculates this StickNode's position, based on its current angle and length, and its
	 * parent node's position. If this node is marked for flipping on either axis, then we do
	 * so before doing anything else.
	 */
	private void updatePosition() {
		// Cleared first, so a nested update of this node during the recalculation does not start
		// again.
		_positionIsDirty = false;
		
		if (_parentNodeRef != null) {
			if (_flipXFlag) {
				_flipXFlag = false;
				// _angle still holds the overall angle from before the flip, and the mirrored
				// overall angle is 180 minus it. The parent's current angle is subtracted so that
				// the sum at the end of this method lands on that target, whether or not the
				// parent was flipped too. E.g. old angle 135, parent 0: local 45, overall 45.
				_localAngle = 180 - _angle - _parentNodeRef.getAngle();
				float defAngle = _defaultAngle;
				// defAngle keeps the pre-flip default angle because _defaultAngle is overwritten
				// on the next line.
				_defaultLocalAngle = 180 - defAngle - _parentNodeRef._defaultAngle;
				_defaultAngle = 180 - defAngle;
				
				//Correct for potentially out of bounds angles
				if (_localAngle >= 360) {
					_localAngle -= 360;
				} else if (_localAngle < 0) {
					_localAngle += 360;
				}
				if (_defaultLocalAngle >= 360) {
					_defaultLocalAngle -= 360;
				} else if (_defaultLocalAngle < 0) {
					_defaultLocalAngle += 360;
				}
				if (_defaultAngle >= 360) {
					_defaultAngle -= 360;
				} else if (_defaultAngle < 0) {
					_defaultAngle += 360;
				}
				
				//Flip direction of right triangle
				_rightTriangleDirection *= -1;
				
				//Flip curve radius polarity
				_segmentCurveRadius *= -1;
				_defaultSegmentCurveRadius *= -1;
				
				final int myLimbType = getLimbType();
				// Only gradient mode 0 with limb types 1, 0 or 6 has its gradient direction
				// toggled by a flip; all other combinations keep it.
				if (_useGradient && getGradientMode() == 0 && (
						myLimbType == 1 ||
						myLimbType == 0 ||
						myLimbType == 6)) {
					setReverseGradient(!_reverseGradient);
				}
			}
			
			if (_flipYFlag) {
				_flipYFlag = false;
				// The mirrored overall angle is the negated old overall angle, less the parent's
				// angle so the later sum lands on it. E.g. old angle 45, parent 0: local -45,
				// which wraps to 315 below.
				_localAngle = (-1 * _angle) - _parentNodeRef.getAngle();
				float defAngle = _defaultAngle;
				_defaultLocalAngle = (-1 * defAngle) - _parentNodeRef._defaultAngle;
				_defaultAngle = -1 * defAngle;
				
				//Correct for potentially out of bounds angles
				if (_localAngle >= 360) {
					_localAngle -= 360;
				} else if (_localAngle < 0) {
					_localAngle += 360;
				}
				if (_defaultLocalAngle >= 360) {
					_defaultLocalAngle -= 360;
				} else if (_defaultLocalAngle < 0) {
					_defaultLocalAngle += 360;
				}
				if (_defaultAngle >= 360) {
					_defaultAngle -= 360;
				} else if (_defaultAngle < 0) {
					_defaultAngle += 360;
				}
				
				//Flip direction of right triangle
				_rightTriangleDirection *= -1;
				
				//Flip curve radius polarity
				_segmentCurveRadius *= -1;
				_defaultSegmentCurveRadius *= -1;
				
				final int myLimbType = getLimbType();
				if (_useGradient && getGradientMode() == 0 && (
						myLimbType == 1 ||
						myLimbType == 0 ||
						myLimbType == 6)) {
					setReverseGradient(!_reverseGradient);
				}
			}
			
			_angle = _localAngle + _parentNodeRef.getAngle();
			
			//Default angle not set yet, take the current one
			if (_defaultAngle == Float.MAX_VALUE) {
				_defaultAngle = _angle;
			}
			
			if (_angle >= 360) {
				_angle -= 360;
			} else if (_angle < 0) {
				_angle += 360;
			}
			
			_cosAngle = CustomMathUtils.cosDeg(_angle);
			_sinAngle = CustomMathUtils.sinDeg(_angle);
			// The local offset includes asset scaling but not figure scale. E.g. length 10,
			// assetScaling 1, angle 90: local (0, 10); with figure scale 2 the node sits 20 above
			// its parent.
			float scaledLength = getValLength() * App.assetScaling;
			_localX = _cosAngle * scaledLength;
			_localY = _sinAngle * scaledLength;
			
			float coordScale;
			// With segment scale on, both scales multiply, so 0.5 on a figure of scale 2 gives 1.
			if (_useSegmentScale) {
				coordScale = getValSegmentScale() * _stickfigureRef.getScale();
			} else {
				coordScale = _stickfigureRef.getScale();
			}
			_x = _parentNodeRef.getX() + _localX * coordScale;
			_y = _parentNodeRef.getY() + _localY * coordScale;
		} else {
			//This node is the main node and has no parent, so its position is always 0,0.
			_flipXFlag = false;
			_flipYFlag = false;
			_x = 0;
			_y = 0;
		}
	}
}
