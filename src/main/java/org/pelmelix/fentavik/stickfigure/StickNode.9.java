package org.pelmelix.fentavik.stickfigure;

import com.badlogic.gdx.graphics.Color;
import java.util.ArrayList;
import java.util.Stack;

import org.pelmelix.framework.CustomMathUtils;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.IDrawableFigure;
import org.pelmelix.fentavik.animationscreen.dialogs.ModifyBranchDialog;

/**
 * Abstract node of a stickfigure tree. Stored values such as length, thickness and colors are read
 * and written only through the getVal/setVal methods that subclasses implement.
 */
public abstract class StickNode implements INode, IPolyNode
{
	// Instance members
	private float _x; // The location of this node relative to the center of the stickfigure.
	private float _y;
	private float _localX; // The offset of the node from its parent's location, before scaling.
	private float _localY;
	private float _angle; // The angle of this node relative to the center of the stickfigure.
	private float _localAngle; // The angle of this node relative to the parent.
	private float _defaultAngle;
	private float _defaultLocalAngle;
	private float _cosAngle;
	private float _sinAngle;
	private boolean _positionIsDirty; // If true, this node's _x,_y,_cosAngle,_sinAngle need to be updated.
	private boolean _useSegmentColor; // When set to true, the segment color of this node will be used to draw it, meaning it is differnt from other nodes in the figure. If false, stickfigure color is used instead.
	private boolean _useGradient; // When set to true, the gradient color is used to color the end of this segment. If _reverseGradient is true, the gradient is used as the start color instead of the end.
	private boolean _reverseGradient;
	private boolean _useSegmentScale; // When set to true, the segment scale of this node is applied on top of the stickfigure scale. If false, only the stickfigure scale is used.
	private boolean _isSmartStretch;
	private boolean _flipXFlag;
	private boolean _flipYFlag;
	private boolean _usePolyfillColor;
	private int _segmentCurveRadius;
	private int _defaultSegmentCurveRadius;
	private boolean _segmentCurveCirculization;
	private short _rightTriangleDirection; // Sign is negated when the node is flipped.
	
	private Stickfigure _stickfigureRef;
	private StickNode _parentNodeRef;
	private ArrayList<StickNode> _childrenNodes;
	
	private Color _colorRef1;
	private Color _colorRef2;
	private Color _polyfillColorRef;
	
	private ArrayList<StickNode> _polyAnchorParentRefs;
	private ArrayList<IDrawableFigure> _joinedFigureRefs;
	
	/**
	 * Recomputes this node's angle and position, applies any pending flip flags, then carries the
	 * change to joined figures. The parent's angle and position must already be current, since
	 * both are read directly.
	 */
	private void updatePositionAsJoinAnchor(boolean updateJoinedFigureAngle)
	{
		_positionIsDirty = false;
		float oldMainAngle = _angle;
		float mainAngleDiff;
		int flipType; // 1 = flipx, 2 = flipy
		
		if (_parentNodeRef != null)
		{
			flipType = 0;
			if (_flipXFlag)
			{
				_flipXFlag = false;
				// Mirroring across the vertical axis maps a global angle a to 180 - a. The local
				// angle is then taken against the parent's current angle.
				_localAngle = (180 - oldMainAngle) - _parentNodeRef.getAngle();
				// This reads _defaultAngle before the next line overwrites it, so these two lines
				// cannot be swapped.
				_defaultLocalAngle = (180 - _defaultAngle) - _parentNodeRef._defaultAngle;
				_defaultAngle = 180 - _defaultAngle;
				// A single add or subtract only normalizes values in [-360, 720). That holds while
				// the angles being combined are already in [0, 360).
				if (_localAngle >= 360)
					_localAngle -= 360;
				else if (_localAngle < 0)
					_localAngle += 360;
				if (_defaultLocalAngle >= 360)
					_defaultLocalAngle -= 360;
				else if (_defaultLocalAngle < 0)
					_defaultLocalAngle += 360;
				if (_defaultAngle >= 360)
					_defaultAngle -= 360;
				else if (_defaultAngle < 0)
					_defaultAngle += 360;
				// A mirror reverses handedness, so the triangle direction and both curve radii
				// change sign.
				_rightTriangleDirection *= -1;
				_segmentCurveRadius *= -1;
				_defaultSegmentCurveRadius *= -1;
				int limbType = getLimbType();
				// For limb types 0, 1 and 6 in gradient mode 0, a flip also switches which end
				// takes the gradient color.
				if (_useGradient && getGradientMode() == 0 && (limbType == 1 || limbType == 0 || limbType == 6))
					setReverseGradient(!_reverseGradient);
				flipType = 1;
			}
			if (_flipYFlag)
			{
				_flipYFlag = false;
				// Mirroring across the horizontal axis maps a global angle a to -a.
				_localAngle = (_angle * -1) - _parentNodeRef.getAngle();
				_defaultLocalAngle = (_defaultAngle * -1) - _parentNodeRef._defaultAngle;
				_defaultAngle = _defaultAngle * -1;
				if (_localAngle >= 360)
					_localAngle -= 360;
				else if (_localAngle < 0)
					_localAngle += 360;
				if (_defaultLocalAngle >= 360)
					_defaultLocalAngle -= 360;
				else if (_defaultLocalAngle < 0)
					_defaultLocalAngle += 360;
				if (_defaultAngle >= 360)
					_defaultAngle -= 360;
				else if (_defaultAngle < 0)
					_defaultAngle += 360;
				_rightTriangleDirection *= -1;
				_segmentCurveRadius *= -1;
				_defaultSegmentCurveRadius *= -1;
				int limbType = getLimbType();
				if (_useGradient && getGradientMode() == 0 && (limbType == 1 || limbType == 0 || limbType == 6))
					setReverseGradient(!_reverseGradient);
				flipType = 2;
			}
			// Example: parent at 300 and local 90 gives 390, which wraps to 30.
			_angle = _localAngle + _parentNodeRef.getAngle();
			if (_angle >= 360)
				_angle -= 360;
			else if (_angle < 0)
				_angle += 360;
			
			// Find relative local position from angle and length
			_cosAngle = CustomMathUtils.cosDeg(_angle);
			_sinAngle = CustomMathUtils.sinDeg(_angle);
			// _localX/_localY are scaled by asset scaling only. Segment and figure scale are
			// applied just below.
			float length = getValLength() * App.assetScaling;
			_localX = _cosAngle * length;
			_localY = _sinAngle * length;
			float segmentScale;
			if (_useSegmentScale)
				segmentScale = getValSegmentScale() * _stickfigureRef.getScale();
			else
				segmentScale = _stickfigureRef.getScale();
			// Example: parent at (10, 0), angle 90, length 20, asset scaling 1, scale 1.5 gives
			// (10, 30).
			_x = _parentNodeRef.getX() + _localX * segmentScale;
			_y = _parentNodeRef.getY() + _localY * segmentScale;
		}
		else // No parent
		{
			// The root always sits at the origin and its angle is untouched. Flip flags are only
			// cleared and passed on to joined figures.
			flipType = 0;
			_x = 0;
			_y = 0;
			if (_flipXFlag)
			{
				_flipXFlag = false;
				flipType = 1;
			}
			if (_flipYFlag)
			{
				_flipYFlag = false;
				flipType = 2;
			}
		}
		// This is a raw difference. Crossing 0 can give values like -350, which equals +10 modulo
		// 360.
		mainAngleDiff = _angle - oldMainAngle;
		
		int numJoins = _joinedFigureRefs.size();
		for (int i = numJoins - 1; i >= 0; i--)
		{
			IDrawableFigure joinedFigure = _joinedFigureRefs.get(i);
			// Only figures that are keyframes, or tweened and joined, follow this anchor.
			if (joinedFigure.isKeyframeOrIsTweenedAndJoined())
			{
				if (updateJoinedFigureAngle)
					joinedFigure.rotateFigureBy(mainAngleDiff);
				joinedFigure.setPosition(getGlobalX(), getGlobalY());
				if (flipType == 1)
					joinedFigure.flipX();
				else if (flipType == 2)
					joinedFigure.flipY();
				// A joined stickfigure is revalidated at once so its nodes follow this anchor in
				// the same pass.
				if (joinedFigure instanceof Stickfigure)
				{
					Stickfigure stickfigure = ((Stickfigure) joinedFigure);
					stickfigure.getMainNode().flagPositionAsDirty();
					stickfigure.validateDirtyNodes();
				}
			}
		}
		applySmartStretchToJoinedSprites();
	}
	
	protected void updateColorReferences()
	{
		// Both references point at the stickfigure's own Color object, so a change to the figure
		// color shows up here without copying.
		if (!_useSegmentColor && _stickfigureRef != null) // Set reference to stickfigure instead of creating a new color if _useSegmentColor is false
		{
			_colorRef1 = _stickfigureRef.getColor();
			_colorRef2 = _stickfigureRef.getColor();
		}
		else
		{
			_colorRef1 = getValColorSegment();
			_colorRef2 = getValColorSegment();
		}
		// The gradient replaces the end color, or the start color when reversed.
		if (_useGradient)
		{
			if (!_reverseGradient)
				_colorRef2 = getValColorGradient();
			else
				_colorRef1 = getValColorGradient();
		}
		
		if (!_usePolyfillColor && _stickfigureRef != null)
			_polyfillColorRef = _stickfigureRef.getColor();
		else
			_polyfillColorRef = getValColorPolyfill();
	}
	
	/**
	 * Inserts this node and its subtree in depth-first pre-order, each node right after the one
	 * before it. Example: A with children B, C, and D under B, gives A, B, D, C after
	 * startAfterThisSegment.
	 */
	private void appendAllToDrawOrderArray(StickNode startAfterThisSegment)
	{
		// Iterative code: (with stack, pushing the last index first:)
		Stack<StickNode> nodesStack = new Stack<StickNode>();
		nodesStack.push(this);
		while (!nodesStack.empty())
		{
			StickNode node = nodesStack.pop();
			_stickfigureRef.addNodeToDrawOrderAfter(node, startAfterThisSegment);
			startAfterThisSegment = node;
			
			int numChildren = node._childrenNodes.size();
			// Go through all the children from first to last (but don't forget that we're working with a stack, so we have to go backwards)
			for (int i = numChildren - 1; i >= 0; i--)
			{
				StickNode child = node._childrenNodes.get(i);
				nodesStack.push(child);
			}
		}
	}
	
	/**
	 * The three lists are matched by index, and start/end must be at least as long as
	 * currentNodes. A null endNodes holds every node at its start pose.
	 */
	public void interpolateNodes(float delta, ArrayList<StickNode> currentNodes, ArrayList<StickNode> startNodes, ArrayList<StickNode> endNodes, boolean colorLerp)
	{
		int numSegments = currentNodes.size();
		for (int k = 0; k < numSegments; k++)
		{
			StickNode c = currentNodes.get(k);
			StickNode start = startNodes.get(k);
			StickNode end = endNodes == null ? null : endNodes.get(k);
			// The curve radius is captured before interpolation so a change can trigger the
			// polyfill refresh below.
			int curveRadius = c._segmentCurveRadius;
			// A flag is on if either keyframe has it on.
			c._useSegmentScale = start._useSegmentScale || (end != null && end._useSegmentScale);
			c._segmentCurveCirculization = start._segmentCurveCirculization || (end != null && end._segmentCurveCirculization);
			c.setValGradientMode(start.getValGradientMode());
			c.setValSegmentCurvePolyfillPrecision(start.getValSegmentCurvePolyfillPrecision());
			if (end != null)
			{
				if (!colorLerp)
				{
					c.setValColorSegment(start.getValColorSegment());
					c.setValColorGradient(start.getValColorGradient());
					c.setValColorPolyfill(start.getValColorPolyfill());
					c.setValColorCircleOutline(start.getValColorCircleOutline());
				}
				else
				{
					// The setter returns this node's own copy, so lerp changes c and leaves start
					// untouched.
					c.setValColorSegment(start.getValColorSegment()).lerp(end.getValColorSegment(), delta);
					c.setValColorGradient(start.getValColorGradient()).lerp(end.getValColorGradient(), delta);
					c.setValColorPolyfill(start.getValColorPolyfill()).lerp(end.getValColorPolyfill(), delta);
					c.setValColorCircleOutline(start.getValColorCircleOutline()).lerp(end.getValColorCircleOutline(), delta);
				}
				float prevSegmentScale = c.getValSegmentScale();
				float prevLength = c.getValLength();
				float prevLocalAngle = c._localAngle;
				c.setValSegmentScale(start.getValSegmentScale() + (end.getValSegmentScale() - start.getValSegmentScale()) * delta);
				c.setValLength(start.getValLength() + (end.getValLength() - start.getValLength()) * delta);
				c.setValThickness(Math.round(start.getValThickness() + (end.getValThickness() - start.getValThickness()) * delta));
				// Lerps along the shorter arc. Example: start 350, end 10: (-340 % 360) = -340,
				// +540 = 200, %360 = 200, -180 = 20, so the angle moves +20 through 0.
				c._localAngle = start._localAngle + (((((end._localAngle - start._localAngle) % 360) + 540) % 360) - 180) * delta;
				c._segmentCurveRadius = Math.round(start._segmentCurveRadius + (end._segmentCurveRadius - start._segmentCurveRadius) * delta);
				c.setValTrapezoidTopThicknessRatio(start.getValTrapezoidTopThicknessRatio() + (end.getValTrapezoidTopThicknessRatio() - start.getValTrapezoidTopThicknessRatio()) * delta);
				// Join anchors are always flagged so their joined figures get repositioned.
				if (c._localAngle != prevLocalAngle || c.getValLength() != prevLength || c.getValSegmentScale() != prevSegmentScale || c.isJoinAnchor())
					c.flagPositionAsDirty();
				if (start._isSmartStretch)
					c.applySmartStretchToChildren();
			}
			else
			{
				if (c._localAngle != start._localAngle || c.getValLength() != start.getValLength() || c.getValSegmentScale() != start.getValSegmentScale() || c.isJoinAnchor())
					c.flagPositionAsDirty();
				c.setValColorSegment(start.getValColorSegment());
				c.setValColorGradient(start.getValColorGradient());
				c.setValColorPolyfill(start.getValColorPolyfill());
				c.setValColorCircleOutline(start.getValColorCircleOutline());
				c.setValSegmentScale(start.getValSegmentScale());
				c.setValLength(start.getValLength());
				c.setValThickness(start.getValThickness());
				c._localAngle = start._localAngle;
				c._segmentCurveRadius = start._segmentCurveRadius;
				c.setValTrapezoidTopThicknessRatio(start.getValTrapezoidTopThicknessRatio());
				if (start._isSmartStretch)
					c.applySmartStretchToChildren();
			}
			
			// Refreshes the polyfill of c as an anchor and of every anchor that uses c as a
			// polynode.
			if (curveRadius != c._segmentCurveRadius)
			{
				// If the curve changed during interpolation, need to refresh polyfill stuff as well
				if (c.isPolyfillAnchor())
					c.polyfillOnCurveChange(c);
				if (c._polyAnchorParentRefs != null)
					for (int z = 0; z < c._polyAnchorParentRefs.size(); z++)
						c._polyAnchorParentRefs.get(z).polyfillOnCurveChange(c);
			}
		}
	}
	
	/**
	 * Removes the whole subtree from draw order and polyfill links. Only the direct child is
	 * detached from _childrenNodes.
	 */
	private void deleteChild(StickNode stickNodeToDelete)
	{
		Stack<StickNode> nodesStack = new Stack<StickNode>();
		nodesStack.push(stickNodeToDelete);
		while (!nodesStack.empty())
		{
			StickNode node = nodesStack.pop();
			_stickfigureRef.removeNodeFromDrawOrder(node);
			if (node.isPolynodeInPolyfill()) // Polynode, remove from anchor's list
				for (int i = node._polyAnchorParentRefs.size() - 1; i >= 0; i--)
					node._polyAnchorParentRefs.get(i).polyfillAnchorRemoveDeletedPolynode(node);
			if (node.isPolyfillAnchor()) // Anchor, delete its polyfill
				node.deletePolyAnchor();
			// Go through all the children from first to last (but don't forget that we're working with a stack, so we have to go backwards)
			for (int i2 = node._childrenNodes.size() - 1; i2 >= 0; i2--)
			{
				StickNode child = node._childrenNodes.get(i2);
				nodesStack.push(child);
			}
		}
		_childrenNodes.remove(stickNodeToDelete);
	}
	
	/**
	 * obj must have the type the submode casts to, or a ClassCastException is thrown. The main
	 * node and unlisted submodes are ignored.
	 */
	private void modify(int submode, Object obj)
	{
		if (isMainNode())
			return;
		
		switch (submode)
		{
		case 0:
			ModifyBranchDialog.TwoColors colors = (ModifyBranchDialog.TwoColors) obj;
			Color colorOne = colors.getColorOne();
			Color colorTwo = colors.getColorTwo();
			// Only colors whose packed bits match exactly are replaced.
			if (getValColorSegment().toIntBits() == colorOne.toIntBits())
				setColor(colorTwo);
			if (getValColorGradient().toIntBits() == colorOne.toIntBits())
				setGradientColor(colorTwo);
			break;
		case 1:
			setColor((Color) obj);
			break;
		case 2:
			setGradientColor((Color) obj);
			break;
		case 3:
			setStatic((Boolean) obj);
			break;
		case 4:
			setStretchy((Boolean) obj);
			break;
		case 5:
			setDoNotApplySmartStretch((Boolean) obj);
			break;
		case 6:
			useSegmentScale((Boolean) obj);
			break;
		case 7:
			useSegmentColor((Boolean) obj);
			break;
		case 8:
			useGradient((Boolean) obj);
			break;
		case 9:
			setReverseGradient((Boolean) obj);
			break;
		case 10:
			int tempScale = ((Integer) obj).intValue();
			// obj is a percent step: 10 adds 0.1.
			this.setScale(this.getScale() + tempScale * 0.01f);
			break;
		case 11:
			int tempThick = ((Integer) obj).intValue();
			int actualAmt;
			// A step of 2 does not thin these limb types below zero thickness
			if (Math.abs(tempThick) != 2 || getValThickness() != 0 || (getValLimbType() != 0 && getValLimbType() != 1 && getValLimbType() != 3 && getValLimbType() != 5 && getValLimbType() != 6))
			{
				// Any other step moves the thickness by exactly 1 in the step's direction, and
				// also sets it as the default.
				if (tempThick < 0)
					actualAmt = -1;
				else
					actualAmt = 1;
				int newThickness = getThickness() + actualAmt;
				setThickness(newThickness);
				setDefaultThickness(newThickness);
			}
			break;
		case 12:
			int tempLen = ((Integer) obj).intValue();
			// Relative change here. Case 24 sets an absolute length.
			setLength(getLength() + tempLen, true);
			break;
		case 13:
			this.setScale(((Float) obj).floatValue());
			break;
		case 14:
			this.setThickness(((Integer) obj).intValue());
			break;
		case 17:
			this.setLimbType(((Integer) obj).intValue());
			break;
		case 18:
			this.setHalfArc((Boolean) obj);
			break;
		case 19:
			// false gives 0 and true gives 1.
			this.setRightTriangleDirection((short) (((Boolean) obj) == false ? 0 : 1));
			break;
		case 20:
			// Direction is only changed while a right triangle is set (nonzero): false gives 1,
			// true gives -1.
			if (_rightTriangleDirection == 0)
				break;
			this.setRightTriangleDirection((short) ((((Boolean) obj) == false ? 1 : -1)));
			break;
		case 21:
			this.setTrapezoidTopThicknessRatio((Float) obj);
			break;
		case 22:
			this.setNumPolygonVertices((Short) obj);
			break;
		case 23:
			this.setTriangleUpsideDown((Boolean) obj);
			break;
		case 24:
			this.setLength(((Integer) obj).intValue(), true);
			break;
		case 25:
			this.setSegmentCurve(((Integer) obj).intValue());
			break;
		case 26:
			// true selects gradient mode 0, false mode 1.
			this.setGradientMode(((Boolean) obj == true ? (short) 0 : (short) 1));
			break;
		case 27:
			this.setSegmentCurveCirculization((Boolean) obj);
			break;
		}
	}
	
	/** Called to release objects held by the node. */
	protected abstract void disposeObjects();
	
	protected abstract StickNodeDynamic getLibraryNodeReference();
	
	protected abstract int getValDrawOrderIndex();
	protected abstract int getValLimbType();
	protected abstract float getValLength();
	protected abstract float getValDefaultLength();
	protected abstract int getValThickness();
	protected abstract int getValDefaultThickness();
	protected abstract short getValNumPolygonVertices();
	protected abstract int setValLimbType(int value);
	protected abstract float setValLength(float value);
	protected abstract float setValDefaultLength(float value);
	protected abstract int setValThickness(int value);
	protected abstract int setValDefaultThickness(int value);
	protected abstract int setValDrawOrderIndex(int value);
	
	protected abstract short setValNumPolygonVertices(short value);
	
	protected abstract float getValTrapezoidTopThicknessRatio();
	protected abstract float setValTrapezoidTopThicknessRatio(float value);
	
	protected abstract float getValSegmentScale();
	protected abstract float setValSegmentScale(float value);
	protected abstract short getValGradientMode();
	protected abstract short setValGradientMode(short value);
	protected abstract short getValSegmentCurvePolyfillPrecision();
	protected abstract short setValSegmentCurvePolyfillPrecision(short value);
	
	protected abstract Color getValColorSegment();
	/** Valid input values are between 0 and 1. Be sure to return the color used. */
	protected abstract Color setValColorSegment(float r, float g, float b, float a);
	/** Return the same color by deep copying. */
	protected abstract Color setValColorSegment(Color color);
	
	protected abstract Color getValColorGradient();
	/** Valid input values are between 0 and 1. Be sure to return the color used. */
	protected abstract Color setValColorGradient(float r, float g, float b, float a);
	/** Return the same color by deep copying. */
	protected abstract Color setValColorGradient(Color color);
	
	protected abstract Color getValColorPolyfill();
	/** Valid input values are between 0 and 1. Be sure to return the color used. */
	protected abstract Color setValColorPolyfill(float r, float g, float b, float a);
	/** Return the same color by deep copying. */
	protected abstract Color setValColorPolyfill(Color color);
	
	protected abstract Color getValColorCircleOutline();
	/** Valid input values are between 0 and 1. Be sure to return the color used. */
	protected abstract Color setValColorCircleOutline(float r, float g, float b, float a);
	/** Return the same color by deep copying. */
	protected abstract Color setValColorCircleOutline(Color color);
}
