package org.pelmelix.fentavik.stickfigure;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.Pool;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Stack;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.IDrawableFigure;
import org.pelmelix.fentavik.sprite.SpriteRef;

public abstract class StickNode implements INode, IPolyNode {	
	
	/**
	 * Stored squared so a click can be compared with a squared distance without a square root.
	 * 21.6 squared rounds to 467, and 72 squared is 5184.
	 */
	public static final int NODE_CLICK_SIZE_SQUARED = Math.round(21.6f*21.6f);
	public static final int NODE_CLICK_SIZE_SQUARED_MOBILE = Math.round(72f*72f);
	public static float CULLING_CENTER_X = 0;
	public static float CULLING_CENTER_Y = 0;
	public static float CULLING_DISTANCE_SQUARED = 0;
	
	//Generation parameter memory
	public static boolean LAST_USER_SET_HALF_ARC = false;
	public static short LAST_USER_SET_RIGHT_TRIANGLE_DIRECTION = 0;
	public static boolean LAST_USER_SET_RIGHT_TRIANGLE_UPSIDE_DOWN = false;
	public static float LAST_USER_SET_TRAPEZOID_RATIO = 0.5f;
	public static short LAST_USER_SET_NUM_POLYGON_VERTICES = 5;
	
	//Need a static Earclipping triangulator (triangle utilities to help make polyfills)
	private static final EarClippingTriangulator _earClippingTriangulator = new EarClippingTriangulator();
	
	//Static use array for the points of polyfills
	private static final FloatArray _pointsForEarClipping = new FloatArray(false, 1600);
	
	//Static color ref to use to reduce memory
	private static final Color _staticColorRef1 = new Color();
	private static final Color _staticColorRef2 = new Color();
	
	//Generic arraylist of stick nodes (helper)
	private static final ArrayList<INode> _sticknodeArrayListTemp = new ArrayList<>();
	
	//Static object pool of reusable curve nodes
	private static final Pool<CurveNode> _poolCurveNodes = new Pool<CurveNode>(0, 50) {
		

		@Override
		protected CurveNode newObject() {
			return new CurveNode();
		}
	};
	
	//Child members
	private ArrayList<StickNode> _childrenNodes;

	//Node this stick node is connected to
	private StickNode _parentNodeRef;
	
	//Reference to stickfigure
	private Stickfigure _stickfigureRef;

	//Manual indication that this node should recalculate its position (is initially false)
	private boolean _positionIsDirty;
	
	//Drag resistance flag
	private boolean _hasBeenDragged;
	
	private float _x;
	private float _y;
	
	//Local position
	private float _localX;
	private float _localY;
	
	//Angle values
	private float _localAngle;
	private float _angle;
	private float _defaultAngle;
	private float _defaultLocalAngle;
	
	//Cached cosine and sine of the angle
	private float _cosAngle;
	private float _sinAngle;
	
	//Color properties
	private Color _colorRef1;
	private Color _colorRef2;
	private boolean _useSegmentColor;
	private boolean _useCircleOutline;
	private boolean _circleIsHollow;
	private boolean _useGradient;
	private boolean _reverseGradient;
	
	//Drawing/calculation properties
	private boolean _useSegmentScale;

	//Segment properties
	private boolean _isStretchy;
	private boolean _isSmartStretch;
	private boolean _doNotApplySmartStretch;
	private boolean _isStatic;	//Static nodes are locked to their parent node
	private boolean _flipXFlag;
	private boolean _flipYFlag;
	
	//Polyfill properties
	private boolean _usePolyfillColor = true;
	
	//Note: _filledCircleIntoCircleFlag indicates whether this was placed onto a circle that is filled
	private boolean _filledCircleIntoCircleFlag;
	
	//Arc properties
	private int _segmentCurveRadius;
	private int _defaultSegmentCurveRadius;
	private boolean _segmentCurveCirculization;
	private boolean _halfArc;

	//Right triangle properties
	private short _rightTriangleDirection;
	private boolean _triangleUpsideDown;
	
	private Color _polyfillColorRef;
	
	//Polyfill triangulation data
	private ArrayList<IPolyNode> _triangulatedPolynodeChildrenRefs;
	private ArrayList<StickNode> _completePolynodeChildrenRefs;
	private ArrayList<StickNode> _polynodeChildrenRefs;
	private ArrayList<StickNode> _polyAnchorParentRefs;
	private short[] _triangulatedPolynodeChildrenDrawOrder;
	
	//Memory of polyfill anchor children that have required the parent's polyfill to regenerate.
	private ArrayList<StickNode> _polyfillAnchorDirtyFlagNodes;
	
	//Figures joined to this stick node
	private ArrayList<IDrawableFigure> _joinedFigureRefs;
	
	//Debug boolean
	/**Indicator of whether this node has been disposed. Use only for debugging*/
	private boolean _disposed;
	

	//Parent node is the node it is connected to
	public StickNode(Stickfigure stickfigureRef, StickNode parentNode) {
		
		super();
		
		//Disposed debug flag
		_disposed = false;
		
		//Set required parenting and stick figure references
		_stickfigureRef = stickfigureRef;
		_parentNodeRef = parentNode;
		_childrenNodes = new ArrayList<StickNode>();
		
		//Colors start out as the stickfigure's color
		_colorRef1 = _stickfigureRef.getColor();
		// Both color references start as whatever the stickfigure's getColor returns.
		_colorRef2 = _stickfigureRef.getColor();
		
		//Polyfill color
		_polyfillColorRef = getValColorPolyfill();
		
	}
	
	//Angle is relative to the parent node
	public StickNode(Stickfigure stickfigureRef, StickNode parentNode, float length, float angle, int nodePosition, int nodeType) {
		
		super();
		
		//Disposed debug flag
		_disposed = false;
		
		//Set required parenting and stickfigure references
		_stickfigureRef = stickfigureRef;
		_parentNodeRef = parentNode;
		_childrenNodes = new ArrayList<StickNode>();
		
		//Set the default local angle
		_defaultLocalAngle = angle;
		
		//Set node properties
		_localAngle = angle;
		
		//Generation parameter memory
		switch(nodeType) {
		// Types 2 and 5 take the remembered half arc setting, and type 3 takes the remembered
		// right triangle settings. Other types take none.
		case 2:
		case 5:
			this._halfArc = LAST_USER_SET_HALF_ARC;
			break;
		case 3:
			this._rightTriangleDirection = LAST_USER_SET_RIGHT_TRIANGLE_DIRECTION;
			this._triangleUpsideDown = LAST_USER_SET_RIGHT_TRIANGLE_UPSIDE_DOWN;
			break;
		}
	}
	
	//Copy constructor
	//Unlike many other constructors, this one does NOT take care of adding the StickNode to the parent child nodes (because multiple children can be created, it's efficient to append them all at once at the end)
	public StickNode(Stickfigure stickfigureRef, StickNode parentNode, StickNode objectParenting, boolean copyChildren, boolean keepSticklinkObjectParenting) {
				
		//Disposed debug flag
		_disposed = false;
		
		//Set required parenting and stickfigure references
		_parentNodeRef = parentNode;
		_stickfigureRef = stickfigureRef;
		
		//This must always be false during copy/pasting (to make a proper copy)
		_positionIsDirty = false;
		
		//Inheriting locations from original sticklink
		_x = objectParenting._x;
		_y = objectParenting._y;
		
		//Inheriting local location
		_localX = objectParenting._localX;
		_localY = objectParenting._localY;
		
		//Inherit the arc radius (retain the last set radius)
		this._segmentCurveRadius = objectParenting._segmentCurveRadius;
		this._defaultSegmentCurveRadius = objectParenting._defaultSegmentCurveRadius;
		this._segmentCurveCirculization = objectParenting._segmentCurveCirculization;
		
		//Inheriting the half arc trait
		this._halfArc = objectParenting._halfArc;
		
		//Inheriting right triangle trait
		this._rightTriangleDirection = objectParenting._rightTriangleDirection;
		this._triangleUpsideDown = objectParenting._triangleUpsideDown;
		
		_defaultLocalAngle = objectParenting._defaultLocalAngle;
		_localAngle = objectParenting._localAngle;
		
		//The default ground angle
		_defaultAngle = objectParenting._defaultAngle;
		
		//Current angle
		_angle = objectParenting._angle;
		
		//Copy over trigonometry info to reduce operational costs
		this._cosAngle = objectParenting._cosAngle;
		this._sinAngle = objectParenting._sinAngle;
				
		//Inheriting color traits
		this._useCircleOutline = objectParenting._useCircleOutline;
		this._circleIsHollow = objectParenting._circleIsHollow;
		this._useSegmentColor = objectParenting._useSegmentColor;
		this._useGradient = objectParenting._useGradient;
		this._reverseGradient = objectParenting._reverseGradient;
		this._usePolyfillColor = objectParenting._usePolyfillColor;
		
		//Inherit scale
		this._useSegmentScale = objectParenting._useSegmentScale;
				
		//Stretchy status
		this._isStretchy = objectParenting._isStretchy;
		this._isSmartStretch = objectParenting._isSmartStretch;
		this._doNotApplySmartStretch = objectParenting._doNotApplySmartStretch;
		
		//Static status
		this._isStatic = objectParenting._isStatic;

		//Use filled circle into circle flag
		this._filledCircleIntoCircleFlag = objectParenting._filledCircleIntoCircleFlag;
		
		//Instantiate children nodes
		this._childrenNodes = new ArrayList<StickNode>(objectParenting._childrenNodes.size());
						
		//Polyfill data is not copied
		this._triangulatedPolynodeChildrenRefs = null;
		this._completePolynodeChildrenRefs = null;
		this._polynodeChildrenRefs = null;
		this._polyAnchorParentRefs = null;
		this._triangulatedPolynodeChildrenDrawOrder = null;
		this._polyfillAnchorDirtyFlagNodes = null;
		
		//If desired, copy all of the object parenting's children
		if(copyChildren) {
			
			//Pairs of (original node, copy)
			LinkedList<StickNode> objCopying = new LinkedList<StickNode>();
			objCopying.add(objectParenting);	//Original node
			objCopying.add(this);				//This node (current focus)
			
			// The queue holds pairs, original first and copy second. Both removes and both adds
			// must stay in this order or originals and copies get mismatched.
			while(!objCopying.isEmpty()) {
				//Use FIFO (preserves hierarchy order)
				StickNode ref1 = (StickNode)objCopying.remove();		//objectParenting
				StickNode	ref2 = (StickNode)objCopying.remove();		//current focus
				
				//Create copies of the children
				int size = ref1._childrenNodes.size();
				for(int pos=0; pos<size; pos++) {
					
					StickNode ref1Child = ref1._childrenNodes.get(pos);
					StickNode newNode;
					// A static child is copied as static only when the parenting is not kept. The
					// copy is the smart-stretch variant when the nearest non-static ancestor,
					// after skipping every static one, is smart stretch. With
					// keepSticklinkObjectParenting every child is copied as dynamic.
					if(keepSticklinkObjectParenting==false && ref1Child.isStatic()) {
						//Determine whether the nearest non-static parent is smart stretch
						boolean hasSmartStretchStaticParent = false;
						StickNode refParent = ref1Child.getParentNode();
						while(refParent != null) {
							if(refParent.isStatic()) {
								refParent = refParent.getParentNode();
							}else {
								if(refParent.isSmartStretch()) {
									hasSmartStretchStaticParent = true;
								}
								break;
							}
						}
						// Draw order is not touched here. The copies are appended to the draw
						// order all at once by the caller.
						newNode = hasSmartStretchStaticParent ? ref2.addChildNode(new StickNodeStaticSS(_stickfigureRef, ref2, ref1Child, false), false) : ref2.addChildNode(new StickNodeStatic(_stickfigureRef, ref2, ref1Child, false), false);
					}else {
						newNode = ref2.addChildNode(new StickNodeDynamic(_stickfigureRef, ref2, ref1Child, false, keepSticklinkObjectParenting), false);
					}
					
					objCopying.add(ref1Child);
					objCopying.add(newNode);
				}
			}
		}
		
		//Refresh the joined sprites list to be free of any information (since this is a brand new object)
		this._joinedFigureRefs = null;
	}
	
	//Deleting node accordingly
	@Override
	public void dispose() {
		// Disposal walks the hierarchy with an explicit stack, and children are pushed in reverse
		// so they are handled in list order. disposeObjects runs before _childrenNodes is nulled.
		// The node is not removed from its parent's child list.
		Stack<StickNode> deletors = new Stack<StickNode>();
		deletors.push(this);
		while(!deletors.empty()) {
			StickNode parent = deletors.pop();
			parent._parentNodeRef = null;
			parent._stickfigureRef = null;
			parent._colorRef1 = null;
			parent._colorRef2 = null;
			parent._polyfillColorRef = null;
			parent._joinedFigureRefs = null;
			parent._triangulatedPolynodeChildrenRefs = null;
			parent._completePolynodeChildrenRefs = null;
			parent._polynodeChildrenRefs = null;
			parent._polyAnchorParentRefs = null;
			parent._triangulatedPolynodeChildrenDrawOrder = null;
			parent._polyfillAnchorDirtyFlagNodes = null;
			
			//Dispose of specific resources that are required from subclasses
			parent.disposeObjects();
			
			//Push the children so the whole hierarchy is disposed
			int size = parent._childrenNodes.size();
			for(int pos=size-1; pos>=0; pos--) {
				deletors.push(parent._childrenNodes.get(pos));
			}
			parent._childrenNodes = null;
			parent._disposed = true;
		}
	}
	
	/**
	 * Nodes are collected depth first, parent before children, then sorted by draw order index.
	 * Collections.sort is stable, so equal indices keep that depth-first order.
	 */
	public static ArrayList<StickNode> orderNodesByRelativeDrawOrder(StickNode startNode){
		ArrayList<StickNode> nodes = new ArrayList<StickNode>();
		Stack<StickNode> queue = new Stack<StickNode>();
		queue.add(startNode);
		while(!queue.isEmpty()) {
			StickNode parent = queue.pop();
			nodes.add(parent);
			ArrayList<StickNode> children = parent._childrenNodes;
			for(int i=children.size()-1; i>=0; i--) {
				queue.add(children.get(i));
			}
		}
		
		Collections.sort(nodes, new Comparator<StickNode>(){
			@Override
			public int compare(StickNode arg0, StickNode arg1) {
				return arg0.getValDrawOrderIndex()-arg1.getValDrawOrderIndex();				
			}
		});
		
		return nodes;
	}
		
	//Dynamic constructor method
	public StickNode addChildNode(float length, float angle, int nodePosition, int nodeType) {
		//The child inherits this node's visual and stretch properties
		StickNode sl = new StickNodeDynamic(_stickfigureRef, this, length, angle, nodePosition, nodeType);
		sl._useCircleOutline = _useCircleOutline;
		sl._circleIsHollow = _circleIsHollow;
		sl._useSegmentColor = _useSegmentColor;
		sl.setValColorSegment(getValColorSegment());
		sl._useGradient = _useGradient;
		sl._reverseGradient = _reverseGradient;
		sl.setValGradientMode(getValGradientMode());
		sl.setValColorCircleOutline(getValColorCircleOutline());
		sl.setValColorGradient(getValColorGradient());
		// Runs after the segment, outline and gradient colors are set, so the references reflect
		// them.
		sl.updateColorReferences();
		sl._useSegmentScale = _useSegmentScale;
		sl.setValSegmentScale(getValSegmentScale());
		sl._isStretchy = _isStretchy;
		// A new child never starts as smart stretch, whatever this node is. All other visual and
		// stretch flags are copied from this node.
		sl._isSmartStretch = false;
		sl._doNotApplySmartStretch = _doNotApplySmartStretch;
		sl._isStatic = _isStatic;
		_childrenNodes.add(sl);
		//If this node is the main node, then insert the new node at the beginning of the draw order. Otherwise, put the
		//new node at the beginning of the node's sub draw order
		if(this.isMainNode()) {
			_stickfigureRef.addNodeToDrawOrder(sl);
		}else {
			_stickfigureRef.addNodeToDrawOrderAfter(sl, this);
		}
		return sl;
	}
	
	/**
	 * Position must lie between 0 and the current child count.
	 */
	public StickNode addChildNodeAt(StickNode childNode, int position, boolean appendToDrawOrderList) {
		_childrenNodes.add(position, childNode);
		if(appendToDrawOrderList)childNode.appendAllToDrawOrderArray(this);
		return childNode;
	}
	
	/**Adds a child node
	 * @param childNode Child node to add
	 * @param appendToDrawOrderList If true, then automatically add this node's children to the draw order list
	 */
	public StickNode addChildNode(StickNode childNode, boolean appendToDrawOrderList) {
		_childrenNodes.add(childNode);
		if(appendToDrawOrderList)childNode.appendAllToDrawOrderArray(this);
		return childNode;
	}
	
	/**
	 * The node is removed from the old parent's list and appended at the end of the new parent's.
	 * Draw order is left unchanged.
	 */
	public void changeParentNode(StickNode newParent) {
		if(_parentNodeRef != null) {
			_parentNodeRef._childrenNodes.remove(this);
		}
		newParent.addChildNode(this, false);
		this._parentNodeRef = newParent;
	}
	
	//Delete the sticknode. If deleteChildren is false, the children are moved onto the parent node, keeping their positions.
	//If true, the children are removed along with this node.
	public void delete(boolean deleteChildren) {
		//Nodes without a parent cannot be deleted
		if(_parentNodeRef == null) return;
		
		int size;
		if(deleteChildren == false) {
			for(int pos=_childrenNodes.size()-1; pos>=0; pos--) {
				StickNode currentChild = (StickNode)_childrenNodes.get(pos);
				
				float scaleJoin = currentChild.isUsingSegmentScale() ? currentChild.getScale() : 1;
				
				float dx = (currentChild.getGlobalX()-_parentNodeRef.getGlobalX())/_stickfigureRef.getScale()/scaleJoin;
				float dy = (currentChild.getGlobalY()-_parentNodeRef.getGlobalY())/_stickfigureRef.getScale()/scaleJoin;
				float angle = (float)Math.atan2(dy, dx)*MathUtils.radiansToDegrees - _parentNodeRef.getAngle();
				float length = (float)Math.sqrt(dx*dx+dy*dy)/App.assetScaling;
				
				float angleCorrection = currentChild.getAngle();
				
				currentChild.changeParentNode(_parentNodeRef);
				
				currentChild.setLength(length, true);
				currentChild.setDefaultLength(length);
				
				currentChild.setLocalAngle(angle);
				
				// This is how far the child's global angle moved on re-parenting. If it was 30 and
				// is now 50, each grandchild's local angle drops by 20 so the grandchildren keep
				// their global direction.
				angleCorrection = currentChild.getAngle()-angleCorrection;
				
				//Compensate the grandchildren for the change in angle
				ArrayList<StickNode> childNodes = currentChild._childrenNodes;
				size = childNodes.size();
				for(int childPos=size-1; childPos>=0; childPos--) {
					StickNode currentGrandchild = (StickNode)childNodes.get(childPos);
					currentGrandchild.setLocalAngle(currentGrandchild.getLocalAngle()-angleCorrection);
				}
			}
		}
		_parentNodeRef.deleteChild(this);
	}
	
	//Applies modified properties to branches
	public void applyBranchModification(int modifiedVal, Object colorRef) {
		// The modification covers this node and every descendant, in depth-first order.
		Stack<StickNode> setTracker = new Stack<StickNode>();
		setTracker.push(this);
		while(setTracker.isEmpty()==false) {
			StickNode track = setTracker.pop();
			
			//Only modify the specific property
			track.modify(modifiedVal, colorRef);
			int size = track._childrenNodes.size();
			for(int pos=size-1; pos>=0; pos--) {
				setTracker.push(track._childrenNodes.get(pos));
			}
		}
	}
	
	//Get children nodes
	public ArrayList<StickNode> getChildrenNodes(){
		return this._childrenNodes;
	}

	public void putAllIntoDrawOrderArray(ArrayList<StickNode> drawOrderList) {
		Stack<StickNode> queue = new Stack<StickNode>();
		queue.push(this);
		while(!queue.empty()) {
			//Get parent
			StickNode parent = queue.pop();
			int index = parent.getDrawOrderIndex();
			
			//Add onto list at index and remove the element that is originally in that spot
			drawOrderList.add(index, parent);
			drawOrderList.remove(index+1);
			
			//Add the children to the list
			for(int pos=parent._childrenNodes.size()-1; pos>=0; pos--) {
				queue.push(parent._childrenNodes.get(pos));
			}			
		}
	}
	

	
	@Override
	public Vector2 dragTo(float destX, float destY, boolean prioritizeOrbitalMovement) {
		//Without a parent node, move the whole stickfigure
		if(_parentNodeRef == null) {
			_stickfigureRef.setPosition(destX, destY);
		}else {
			//Stretchy nodes take the new length
			if(_isStretchy) {
				float dX = destX-_parentNodeRef.getGlobalX();
				float dY = destY-_parentNodeRef.getGlobalY();
				//Divide by scale factor in order to keep the location absolute
				float scaleJoin = _useSegmentScale ? this.getValSegmentScale()*_stickfigureRef.getScale() : _stickfigureRef.getScale();
				// Length is stored unscaled. A 200 unit drag at asset scaling 2, with figure scale
				// 1 and no segment scale, gives a length of 100.
				this.setValLength((float)Math.sqrt(dX*dX+dY*dY)/App.assetScaling/scaleJoin);
				// Orbital-priority drags skip the child smart stretch, but joined sprites are
				// always updated.
				if(_isSmartStretch && prioritizeOrbitalMovement==false) {
					applySmartStretchToChildren();
				}
				applySmartStretchToJoinedSprites();
			}
			
			//Angle relative to the parent node
			_localAngle = (float)Math.atan2(destY-_parentNodeRef.getGlobalY(), destX-_parentNodeRef.getGlobalX())*MathUtils.radiansToDegrees - _parentNodeRef.getAngle();
		}
		
		//This object has been altered
		_hasBeenDragged = true;
		
		this.flagPositionAsDirty();
		// The result of the figure's locked-node repositioning is passed through to the caller.
		return _stickfigureRef.repositionBasedOnLockedStickNode();
	}
	
	public void applySmartStretchToJoinedSprites() {
		ArrayList<IDrawableFigure> spriteObjs = getJoinedFigures();
		// With no joined figures there is nothing to do, and only SpriteRef entries are stretched.
		if(spriteObjs==null)return;
		for(int i=spriteObjs.size()-1; i>=0; i--) {
			if(spriteObjs.get(i) instanceof SpriteRef) {
				((SpriteRef)spriteObjs.get(i)).applySmartStretch();
			}
		}
	}
	
	//Use a stack to ensure parents apply their smart stretch values BEFORE their children do
	public void applySmartStretchToChildren() {
		
		//Model the stretch after the ratio of the current length to the default length
		float currentLength = this.getValLength();
		float originalLength = this.getValDefaultLength();
		if(originalLength == 0) {
			return;
		}
		// Current length is clamped to at least 0.1, so a zero length still gives a ratio of
		// 0.1/default. For example 50 against a default of 100 gives 0.5. A zero default returns
		// early instead of dividing by zero.
		float ratio = Math.max(0.1f, currentLength)/originalLength;
		Stack<StickNode> queue = new Stack<StickNode>();
		// Only static children and their static descendants receive the stretch. A non-static node
		// ends that branch. Only direct children are reset to their default local angle.
		for(int pos=_childrenNodes.size()-1; pos>=0; pos--) {
			StickNode child = (StickNode)_childrenNodes.get(pos);
			if(child.isStatic()) {
				child.setLocalAngle(child._defaultLocalAngle);	//Set local angle to default angle
				queue.push(child);
			}
		}
		StickNode node;
		// The stack pops a parent before its children are pushed, so every parent is stretched
		// before its descendants.
		while(queue.isEmpty() == false) {
			node = (StickNode)queue.pop();
			node.applySmartStretch(ratio, this);
			int size = node._childrenNodes.size();
			for(int pos=size-1; pos>=0; pos--) {
				StickNode child = (StickNode)node._childrenNodes.get(pos);
				if(child.isStatic()) {
					queue.push(child);
				}
			}
		}
		
	}
	
}
