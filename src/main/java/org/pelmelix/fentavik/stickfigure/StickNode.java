/*
 * Models one joint of a stick figure tree and the limb drawn from its parent to it, and provides
 * the traversal, drawing, polyfill, serialization and editing routines that run over that tree.
 * Positions are lazy: edits set a dirty flag and register the node with its Stickfigure.
 * validatePosition later walks the subtree in preorder, deriving each node's angle and offset from
 * its already-updated parent. Limbs are drawn by drawLimb, drawLimbCulled or drawLimbAA from the
 * parent's position, the cached cosine and sine, and the stored length and thickness. Polyfill
 * anchors keep an ordered ring of polynode children and triangulate it with ear clipping, adding
 * pooled curve points along curved limbs; the triangles are cached until a node on a watched path
 * changes. Most tree walks use explicit stacks filled in reverse child order, so serialization,
 * property snapshots and draw-order insertion all see the same preorder.
 */
package org.pelmelix.fentavik.stickfigure;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.Pool;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Stack;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.SNShapeRenderer;
import org.pelmelix.fentavik.animationscreen.IDrawableFigure;
import org.pelmelix.fentavik.animationscreen.IStageObject;
import org.pelmelix.fentavik.animationscreen.NodeDrawTools;
import org.pelmelix.fentavik.animationscreen.dialogs.ModifyBranchDialog;
import org.pelmelix.fentavik.data.useractions.StickNodeProperties;
import org.pelmelix.fentavik.movieclip.MCReference;
import org.pelmelix.fentavik.sprite.SpriteRef;
import org.pelmelix.framework.CustomMathUtils;

/**
 * Base class that represents a Node in the Stickfigure and holds rendering data for an individual limb of the Stickfigure. Stickfigures are defined by
 * Node hierarchies and each Node runs calculations on its children. Subclasses supply the property values used to draw the limb.
 * Stored values such as length, thickness and colors are read and written only through the getVal/setVal methods that subclasses implement.
 * Its position is a local offset from its parent, scaled by the figure scale or by the segment scale times the figure scale.
 * A node can be a polyfill anchor, which owns the ordered list of polygon vertices and fills the polygon outlined by itself and
 * its polynode children, and it can be a vertex in the polyfills of other anchors.
 */
public abstract class StickNode implements INode, IPolyNode {	
	
	/**
	 * Squared so it can be compared with a squared distance without taking a square root: 21.6 ×
	 * 21.6 = 466.56, which rounds to 467.
	 */
	public static final int NODE_CLICK_SIZE_SQUARED = Math.round(21.6f*21.6f);
	/**
	 * The larger touch value, squared the same way: 72 × 72 = 5184.
	 */
	public static final int NODE_CLICK_SIZE_SQUARED_MOBILE = Math.round(72f*72f);
	/**
	 * The culling circle read by drawLimbCulled, in the same screen coordinates as the endpoints
	 * it computes. A limb is skipped only when both of its endpoints lie farther than the squared
	 * distance from this center.
	 */
	public static float CULLING_CENTER_X = 0;
	public static float CULLING_CENTER_Y = 0;
	/**
	 * Starts at zero. drawLimbCulled compares squared endpoint distances against it, so a distance
	 * must be assigned before culled drawing can show anything off the center point.
	 */
	public static float CULLING_DISTANCE_SQUARED = 0;
	
	//Generation parameter memory
	public static boolean LAST_USER_SET_HALF_ARC = false;
	/**
	 * Read together with LAST_USER_SET_HALF_ARC by the length/angle constructor. Type 2 and type 5
	 * limbs take the half-arc setting, and type 3 limbs take both triangle settings.
	 */
	public static short LAST_USER_SET_RIGHT_TRIANGLE_DIRECTION = 0;
	public static boolean LAST_USER_SET_RIGHT_TRIANGLE_UPSIDE_DOWN = false;
	public static float LAST_USER_SET_TRAPEZOID_RATIO = 0.5f;
	public static short LAST_USER_SET_NUM_POLYGON_VERTICES = 5;
	
	/* The below variables are reused frequently to reduce GC usage */
	//Need a static Earclipping triangulator (triangle utilities to help make polyfills)
	private static final EarClippingTriangulator _earClippingTriangulator = new EarClippingTriangulator();
	
	//Static use array for the points of polyfills
	private static final FloatArray _pointsForEarClipping = new FloatArray(false, 1600);
	
	//Static color ref to use to reduce memory
	private static final Color _staticColorRef1 = new Color();
	/**
	 * Both scratch colors hold darkened copies of limb or polyfill colors for the halo passes in
	 * drawLimbAA and drawPolyfillAA. Every node shares them, so each use overwrites them and no
	 * value may be kept between calls.
	 */
	private static final Color _staticColorRef2 = new Color();
	
	//Generic arraylist of stick nodes (helper)
	// 每次调用 getNeighborNodes 方法时都会清空这个列表
	// 因此不能够在递归调用中使用这个列表
	private static final ArrayList<INode> _sticknodeArrayListTemp = new ArrayList<>();
	
	//Static object pool of reusable curve nodes
	private static final Pool<CurveNode> _poolCurveNodes = new Pool<CurveNode>(0, 50) {
		

		// The pool starts with no preallocated objects and keeps at most 50 free ones. This
		// factory builds a CurveNode whenever obtain finds no free object.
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
	/** The position of a StickNode must be recalculated when its parent node's position
	 * changes, or if something like the angle, flip, or length changes.
	 * If true, this node's _x,_y,_cosAngle,_sinAngle need to be updated. */
	private boolean _positionIsDirty;
	
	//Drag resistance flag
	private boolean _hasBeenDragged;
	
	/** Position of the StickNode relative to the Stickfigure's (0, 0) point. */
	private float _x;
	/**
	 * These already include the figure scale and the segment scale (see updatePosition). getX and
	 * getY validate before returning them.
	 */
	private float _y;
	
	//Local position
	/** Position of the StickNode relative to its parent node (multiply by scale to get
	 * position relative to the Stickfigure). */
	private float _localX;
	/**
	 * Unlike _x/_y, these are not multiplied by any scale. updatePosition sets them to the cosine
	 * and sine of _angle times length times App.assetScaling, and the draw code multiplies them by
	 * the figure scale or segment scale.
	 */
	private float _localY;
	
	//Angle values
	/** Angle relative to the parent node, and the resulting overall angle. */
	private float _localAngle;
	/**
	 * updatePosition keeps _angle in [0, 360) and sets it to _localAngle plus the parent's angle.
	 * _localAngle itself is only normalized by some paths, such as the flips and rotateMainNode.
	 */
	private float _angle;
	// The defaults are used for smart stretch: the absolute rotation default, and the rotation default relative to the parent.
	private float _defaultAngle;
	/**
	 * setDefaults copies the current angles here. applySmartStretch measures a child's default
	 * angle against its smart-stretch ancestor's _defaultAngle, and the flips mirror both values.
	 */
	private float _defaultLocalAngle;
	
	//Cached cosine and sine of the angle
	private float _cosAngle;
	/**
	 * Recomputed together with _angle in updatePosition, so the draw methods need no trigonometry
	 * per frame. The copy constructor copies them, so a copy draws correctly before its first
	 * validation.
	 */
	private float _sinAngle;
	
	//Color properties
	// Current colors of the Node
	private Color _colorRef1;
	/**
	 * These are references, not copies. updateColorReferences points them either at the
	 * stickfigure color or at this node's stored segment and gradient colors. _colorRef1 colors
	 * the start of a limb and _colorRef2 its end.
	 */
	private Color _colorRef2;
	// When set to true, the segment color of this node will be used to draw it, meaning it is different from other nodes in the figure. If false, stickfigure color is used instead.
	private boolean _useSegmentColor;
	// Use the circle outline color (circle limbs only)
	private boolean _useCircleOutline;
	// Draws the circle as an outline only
	private boolean _circleIsHollow;
	// When set to true, the gradient color is used to color the end of this segment. If _reverseGradient is true, the gradient is used as the start color instead of the end.
	private boolean _useGradient;
	/**
	 * Both flags feed updateColorReferences. A flip in updatePosition toggles _reverseGradient for
	 * gradient mode 0 on limb types 0, 1 and 6.
	 */
	private boolean _reverseGradient;
	
	//Drawing/calculation properties
	// When set to true, the segment scale of this node is applied on top of the stickfigure scale. If false, only the stickfigure scale is used.
	private boolean _useSegmentScale;

	//Segment properties
	// Stretchy nodes below a smart stretch node are not excluded from smart stretch
	private boolean _isStretchy;
	// This limb applies "smart stretch" to the nodes below it
	private boolean _isSmartStretch;
	// Set on non-stretchy nodes by apply252SmartStretchFix
	private boolean _doNotApplySmartStretch;
	/**
	 * Static nodes are the ones smart stretch repositions: applySmartStretchToChildren follows
	 * only chains of static nodes. drawNode hides them unless static option nodes are shown, and
	 * setStatic(true) turns smart stretch off.
	 */
	private boolean _isStatic;	//Static nodes are locked to their parent node
	/** Flip flags are stored since we don't immediately flip the angles upon a flipX/Y
	 * operation. */
	private boolean _flipXFlag;
	/**
	 * flipX/flipY set these on every node of a branch. The next updatePosition clears them and
	 * mirrors the angles against the parent's already-updated angle.
	 */
	private boolean _flipYFlag;
	
	//Polyfill properties
	private boolean _usePolyfillColor = true;
	
	//Note: _filledCircleIntoCircleFlag indicates whether this was placed onto a circle that is filled
	private boolean _filledCircleIntoCircleFlag;
	
	//Arc properties
	// The radius of the segment curve before scaling with assetScaling
	private int _segmentCurveRadius;
	// The default segment curve radius, set in setDefaults
	private int _defaultSegmentCurveRadius;
	// Circulization flag passed on when drawing curved segments
	private boolean _segmentCurveCirculization;
	// If true, circles and ovals are drawn as halves
	private boolean _halfArc;

	//Right triangle properties
	// Right triangle orientation, 0 for a regular triangle. Sign is negated when the node is flipped.
	private short _rightTriangleDirection;
	/**
	 * setRightTriangleDirection keeps _rightTriangleDirection in -1..1. With 0 the apex sits on
	 * the limb's center line; with ±1 it moves half a thickness to one side. _triangleUpsideDown
	 * swaps start and end, so the base is drawn at this node.
	 */
	private boolean _triangleUpsideDown;
	
	/**
	 * Chosen by updateColorReferences: the stickfigure color when _usePolyfillColor is false,
	 * otherwise this node's stored polyfill color. Both polyfill draw methods fill with it.
	 */
	private Color _polyfillColorRef;
	
	//Polyfill triangulation data
	private ArrayList<IPolyNode> _triangulatedPolynodeChildrenRefs;
	/**
	 * The subset of ring vertices, possibly including this anchor, whose limb is type 0 or 1 and
	 * which has a ring neighbour as its parent. Only these contribute curve points in
	 * recalculatePolyfillTriangles.
	 */
	private ArrayList<StickNode> _completePolynodeChildrenRefs;
	/**
	 * The ordered ring of polygon vertices after this anchor, with the anchor closing the ring.
	 * This list being non-null is what makes this node a polyfill anchor.
	 */
	private ArrayList<StickNode> _polynodeChildrenRefs;
	/**
	 * The anchors whose rings include this node. It is null rather than empty when there are none,
	 * and isPolynodeInPolyfill relies on that.
	 */
	private ArrayList<StickNode> _polyAnchorParentRefs;
	/**
	 * Ear-clipping output: each three consecutive entries index one triangle in
	 * _triangulatedPolynodeChildrenRefs. That list holds the vertices, including pooled curve
	 * nodes, in the same order as the points given to the triangulator. Null means the fill must
	 * be recomputed before the next draw.
	 */
	private short[] _triangulatedPolynodeChildrenDrawOrder;
	
	//Memory of polyfill anchor children that have required the parent's polyfill to regenerate.
	// If any of these nodes were modified, the polyAnchor's entire polyfill becomes dirty.
	private ArrayList<StickNode> _polyfillAnchorDirtyFlagNodes;
	
	//Figures joined to this stick node
	private ArrayList<IDrawableFigure> _joinedFigureRefs;
	
	//Debug boolean
	/**Indicator of whether this node has been disposed. Use only for debugging*/
	private boolean _disposed;
	

	//Parent node is the node it is connected to
	public StickNode(Stickfigure stickfigureRef, StickNode parentNode) {
		
		// Leaves angles, lengths and flags at their Java defaults. readData and readDataOld create
		// their placeholder children through the two-argument StickNodeDynamic constructor, then
		// fill in the values from the stream.
		super();
		
		//Disposed debug flag
		_disposed = false;
		
		//Set required parenting and stick figure references
		_stickfigureRef = stickfigureRef;
		_parentNodeRef = parentNode;
		_childrenNodes = new ArrayList<StickNode>();
		
		//Colors start out as the stickfigure's color
		_colorRef1 = _stickfigureRef.getColor();
		// Both color references start as the shared stickfigure color object, which matches
		// _useSegmentColor starting false. The node therefore follows figure recoloring until
		// updateColorReferences changes them.
		_colorRef2 = _stickfigureRef.getColor();
		
		//Polyfill color
		_polyfillColorRef = getValColorPolyfill();
		
	}
	
	//Angle is relative to the parent node
	public StickNode(Stickfigure stickfigureRef, StickNode parentNode, float length, float angle, int thickness, int limbType) {
		
		// Only the angle and the remembered generation settings are set here. _positionIsDirty
		// starts false, so _x and _y stay 0 until something flags this node dirty.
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
		switch(limbType) {
		// Only the limb types that use the remembered settings take them. Types 2 and 5 take the
		// half-arc flag, type 3 takes the direction and upside-down flag, and other types keep
		// false and 0.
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
		// The copy keeps the original's computed pose (_x, _y, angles, cosine and sine) with the
		// dirty flag off, so it can be drawn at once without revalidating. stickfigureRef may be a
		// different figure from the original's.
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
		// The default curve radius and the circulization flag are copied as well, so a later flip
		// negates both radii together.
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
		// Polyfill membership refers to nodes of the original tree, so it is not carried over.
		// recreatePolyfillAfterClone rebuilds an anchor from draw order indexes.
		this._completePolynodeChildrenRefs = null;
		this._polynodeChildrenRefs = null;
		this._polyAnchorParentRefs = null;
		this._triangulatedPolynodeChildrenDrawOrder = null;
		this._polyfillAnchorDirtyFlagNodes = null;
		
		//If desired, copy all of the object parenting's children
		if(copyChildren) {
			
			//Pairs of (original node, copy)
			LinkedList<StickNode> objCopying = new LinkedList<StickNode>();
			// The queue holds (original, copy) pairs in FIFO order. The tree is therefore copied
			// level by level, and each copy's children are appended in the original's child order.
			objCopying.add(objectParenting);	//Original node
			objCopying.add(this);				//This node (current focus)
			
			while(!objCopying.isEmpty()) {
				//Use FIFO (preserves hierarchy order)
				StickNode ref1 = objCopying.remove();		//objectParenting
				StickNode	ref2 = objCopying.remove();		//current focus
				
				//Create copies of the children
				int size = ref1._childrenNodes.size();
				for(int pos=0; pos<size; pos++) {
					
					StickNode ref1Child = ref1._childrenNodes.get(pos);
					StickNode newNode;
					// Without keepSticklinkObjectParenting, a static original child becomes one of
					// the static node classes instead of a dynamic copy. Which class is used
					// depends on the nearest non-static ancestor in the original tree.
					if(keepSticklinkObjectParenting==false && ref1Child.isStatic()) {
						//Determine whether the nearest non-static parent is smart stretch
						boolean hasSmartStretchStaticParent = false;
						// Walks up through static ancestors to the first non-static one. Example:
						// for the original chain A (smart stretch) → B (static) → C (static), B is
						// skipped and A is smart stretch, so C is copied as StickNodeStaticSS. If
						// every ancestor is static, the walk ends at null and the flag stays
						// false.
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
						// addChildNode is called with appendToDrawOrderList false, so the copied
						// nodes are not placed in any draw order here.
						newNode = hasSmartStretchStaticParent ? ref2.addChildNode(new StickNodeStaticSS(_stickfigureRef, ref2, ref1Child, false), false) : ref2.addChildNode(new StickNodeStatic(_stickfigureRef, ref2, ref1Child, false), false);
					}else {
						newNode = ref2.addChildNode(new StickNodeDynamic(_stickfigureRef, ref2, ref1Child, false, keepSticklinkObjectParenting), false);
					}
					
					// The new pair is processed after all pairs queued before it, which keeps the
					// copy breadth-first.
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
		// Disposes the whole subtree with an explicit stack. The node is not removed from its
		// parent's child list, so a caller that still holds the parent must detach it separately.
		Stack<StickNode> deletors = new Stack<StickNode>();
		deletors.push(this);
		while(!deletors.empty()) {
			StickNode parent = deletors.pop();
			// All references are cleared. Any later traversal of a disposed node reads these
			// now-null fields.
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
			// Pushing from the last child down means the children are disposed first to last.
			for(int pos=size-1; pos>=0; pos--) {
				deletors.push(parent._childrenNodes.get(pos));
			}
			// Cleared only after the children have been pushed, because they are read from this
			// list just above.
			parent._childrenNodes = null;
			parent._disposed = true;
		}
	}
	
	/**
	 * Collects this node's subtree in preorder, then sorts it by draw order index.
	 * Collections.sort is stable, so nodes with equal indexes keep their preorder. The returned
	 * list is new and owned by the caller.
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
			public int compare(StickNode node1, StickNode node2) {
				return node1.getValDrawOrderIndex()-node2.getValDrawOrderIndex();				
			}
		});
		
		return nodes;
	}
		
	//Dynamic constructor method
	public StickNode addChildNode(float length, float angle, int thickness, int limbType) {
		//The child inherits this node's visual and stretch properties
		StickNode sl = new StickNodeDynamic(_stickfigureRef, this, length, angle, thickness, limbType);
		sl._useCircleOutline = _useCircleOutline;
		sl._circleIsHollow = _circleIsHollow;
		sl._useSegmentColor = _useSegmentColor;
		// Stored colors go through the setters, which copy values according to their contract, so
		// parent and child do not share a Color object.
		sl.setValColorSegment(getValColorSegment());
		sl._useGradient = _useGradient;
		sl._reverseGradient = _reverseGradient;
		sl.setValGradientMode(getValGradientMode());
		sl.setValColorCircleOutline(getValColorCircleOutline());
		sl.setValColorGradient(getValColorGradient());
		// Must come after the color and flag assignments above, because it picks the references
		// from those flags and the stored colors.
		sl.updateColorReferences();
		sl._useSegmentScale = _useSegmentScale;
		sl.setValSegmentScale(getValSegmentScale());
		sl._isStretchy = _isStretchy;
		// Smart stretch is not inherited: the new child starts with it off even when this node has
		// it on.
		sl._isSmartStretch = false;
		sl._doNotApplySmartStretch = _doNotApplySmartStretch;
		sl._isStatic = _isStatic;
		// A new node has no children, so a single draw-order insertion places it. The figure's
		// draw order is updated here as well as the child list.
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
	 * Inserts the child at a given index in the child list. When appendToDrawOrderList is true,
	 * the child's whole subtree goes into the figure's draw order in preorder, right after this
	 * node. The child's parent reference is not changed here.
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
		// Like addChildNodeAt, but appends at the end of the child list. The child's own parent
		// reference is not updated here.
		_childrenNodes.add(childNode);
		if(appendToDrawOrderList)childNode.appendAllToDrawOrderArray(this);
		return childNode;
	}
	
	/**
	 * Moves this node under newParent, at the end of its children, without touching draw order or
	 * position. delete follows it with setLength and setLocalAngle, which flag the node dirty.
	 */
	public void changeParentNode(StickNode newParent) {
		if(_parentNodeRef != null) {
			_parentNodeRef._childrenNodes.remove(this);
		}
		// Added before the parent reference changes. addChildNode with false does not read that
		// reference.
		newParent.addChildNode(this, false);
		this._parentNodeRef = newParent;
	}
	
	//Delete the sticknode. If deleteChildren is false, the children are moved onto the parent node, keeping their positions.
	//If true, the children are removed along with this node.
	public void delete(boolean deleteChildren) {
		//Nodes without a parent cannot be deleted
		if(_parentNodeRef == null) return;
		
		int size;
		// Each child is re-hung on this node's parent with a length and angle that keep its global
		// position. Iterating from the last child keeps the remaining indexes valid while
		// changeParentNode removes each child from this list.
		if(deleteChildren == false) {
			for(int pos=_childrenNodes.size()-1; pos>=0; pos--) {
				StickNode currentChild = _childrenNodes.get(pos);
				
				// scaleJoin undoes the child's segment scale, so the stored length is in the same
				// unscaled units as every other length.
				float scaleJoin = currentChild.isUsingSegmentScale() ? currentChild.getScale() : 1;
				
				// Converts the global offset back to unscaled units. Example: grandparent at (0,0)
				// with angle 0, child at (30,40), figure scale 1, no segment scale,
				// App.assetScaling 1. Then dx is 30, dy is 40, the local angle is atan2(40,30) ≈
				// 53.13° and the length is 50.
				float dx = (currentChild.getGlobalX()-_parentNodeRef.getGlobalX())/_stickfigureRef.getScale()/scaleJoin;
				float dy = (currentChild.getGlobalY()-_parentNodeRef.getGlobalY())/_stickfigureRef.getScale()/scaleJoin;
				float angle = (float)Math.atan2(dy, dx)*MathUtils.radiansToDegrees - _parentNodeRef.getAngle();
				// Divided by App.assetScaling because updatePosition multiplies the stored length
				// by it.
				float length = (float)Math.sqrt(dx*dx+dy*dy)/App.assetScaling;
				
				// The child's old absolute angle, read before re-parenting changes its local
				// frame.
				float angleCorrection = currentChild.getAngle();
				
				currentChild.changeParentNode(_parentNodeRef);
				
				// ignoreSmartStretchCall is true, so moving a smart-stretch child does not re-pose
				// its static children on top of the angle compensation below.
				currentChild.setLength(length, true);
				currentChild.setDefaultLength(length);
				
				currentChild.setLocalAngle(angle);
				
				// getAngle revalidates, so this is the change in the child's absolute angle caused
				// by its new local angle.
				angleCorrection = currentChild.getAngle()-angleCorrection;
				
				//Compensate the grandchildren for the change in angle
				ArrayList<StickNode> childNodes = currentChild._childrenNodes;
				size = childNodes.size();
				// A grandchild's absolute angle is its local angle plus the child's angle.
				// Subtracting the change from each grandchild's local angle therefore keeps their
				// absolute angles.
				for(int childPos=size-1; childPos>=0; childPos--) {
					StickNode currentGrandchild = childNodes.get(childPos);
					currentGrandchild.setLocalAngle(currentGrandchild.getLocalAngle()-angleCorrection);
				}
			}
		}
		// If the children were kept, they have already been moved away, so only this node leaves
		// the draw order and the polyfills. Otherwise the whole subtree goes.
		_parentNodeRef.deleteChild(this);
	}
	
	//Applies modified properties to branches
	public void applyBranchModification(int modifiedVal, Object colorRef) {
		// Preorder over the whole branch, this node included. modify ignores the main node, so a
		// branch rooted there changes only its descendants.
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

	/**
	 * Writes each node of the subtree into the slot given by its own draw order index; add
	 * followed by remove(index + 1) acts as a set. Example: list [a, b, c] and index 1: add gives
	 * [a, n, b, c], and remove(2) gives [a, n, c]. The list must already have an element at every
	 * such index.
	 */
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
	

	
	/**
	 * Without a parent, the whole figure moves. Otherwise a stretchy node first takes the drag
	 * distance as its length, and every node takes the drag direction as its angle. Finally the
	 * figure is repositioned around its locked node, and the offset from that step is returned.
	 */
	@Override
	public Vector2 dragTo(float destX, float destY, boolean prioritizeOrbitalMovement) {
		//Without a parent node, move the whole stickfigure
		if(_parentNodeRef == null) {
			_stickfigureRef.setPosition(destX, destY);
		}else {
			//Stretchy nodes take the new length
			if(_isStretchy) {
				// The length comes from the drag distance in unscaled units. Example: parent at
				// (0,0), destination (60,80), figure scale 2, no segment scale, App.assetScaling
				// 1: the distance is 100 and the stored length is 50.
				float dX = destX-_parentNodeRef.getGlobalX();
				float dY = destY-_parentNodeRef.getGlobalY();
				//Divide by scale factor in order to keep the location absolute
				float scaleJoin = _useSegmentScale ? this.getValSegmentScale()*_stickfigureRef.getScale() : _stickfigureRef.getScale();
				this.setValLength((float)Math.sqrt(dX*dX+dY*dY)/App.assetScaling/scaleJoin);
				// With prioritizeOrbitalMovement true, the static children keep their current
				// local angles and lengths instead of following the stretch.
				if(_isSmartStretch && prioritizeOrbitalMovement==false) {
					applySmartStretchToChildren();
				}
				// Joined sprites are updated whether or not this node is smart stretch.
				applySmartStretchToJoinedSprites();
			}
			
			//Angle relative to the parent node
			_localAngle = (float)Math.atan2(destY-_parentNodeRef.getGlobalY(), destX-_parentNodeRef.getGlobalX())*MathUtils.radiansToDegrees - _parentNodeRef.getAngle();
		}
		
		//This object has been altered
		_hasBeenDragged = true;
		
		// Marks the subtree for recomputation. _hasBeenDragged makes the next validation rotate
		// figures joined at anchors in this subtree.
		this.flagPositionAsDirty();
		return _stickfigureRef.repositionBasedOnLockedStickNode();
	}
	
	/**
	 * Only joined SpriteRef figures react; other joined figures are skipped. A null list means
	 * nothing is joined.
	 */
	public void applySmartStretchToJoinedSprites() {
		ArrayList<IDrawableFigure> spriteObjs = getJoinedFigures();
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
		// A zero default length would divide by zero, so nothing is stretched in that case. The
		// current length is floored at 0.1. Example: current 30 and default 60 give a ratio of
		// 0.5; current 0 gives 0.1/60.
		float originalLength = this.getValDefaultLength();
		if(originalLength == 0) {
			return;
		}
		float ratio = Math.max(0.1f, currentLength)/originalLength;
		Stack<StickNode> queue = new Stack<StickNode>();
		// Only static direct children start a chain. Each has its local angle reset to the default
		// first, because applySmartStretch adds its rotation to the current local angle.
		for(int pos=_childrenNodes.size()-1; pos>=0; pos--) {
			StickNode child = _childrenNodes.get(pos);
			if(child.isStatic()) {
				child.setLocalAngle(child._defaultLocalAngle);	//Set local angle to default angle
				queue.push(child);
			}
		}
		StickNode node;
		// Static descendants reached through static chains get the same ratio, measured against
		// this node's default angle. A non-static node ends its chain.
		while(queue.isEmpty() == false) {
			node = queue.pop();
			node.applySmartStretch(ratio, this);
			int size = node._childrenNodes.size();
			for(int pos=size-1; pos>=0; pos--) {
				StickNode child = node._childrenNodes.get(pos);
				if(child.isStatic()) {
					queue.push(child);
				}
			}
		}
		
	}
	

    /**
     * Positions one static node for stretch ratio t relative to smartStretchParent. The part of
     * its default direction that lies along the parent's default direction is scaled by t, the
     * perpendicular part is kept, and the node's length and local angle change to reach that
     * point.
     */
    private void applySmartStretch(float t, StickNode smartStretchParent) {
        flagPositionAsDirty();

        float currentLength = getValLength();
        float defaultLength = getValDefaultLength();

        // The exact end ratios skip the trigonometry: 1 restores the default pose and 0 collapses
        // the length to 0.
        if (t == 1) { // At 1.0, Node is always at default angle
            _localAngle = _defaultLocalAngle;
            setValLength(defaultLength);
            return;
        }

        if (t == 0) { // At 0.0, Node is always at 0 length
            _localAngle = _defaultLocalAngle;
            setValLength(0);
            return;
        }

        // The child's direction relative to the parent's default direction, folded into [0, 360)
        // by the two loops below.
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

        // Folds the angle into 0..90, and mult records whether the fold mirrored it. 120 becomes
        // 60 with mult -1, 200 becomes 20 with mult 1, and 300 becomes 60 with mult -1.
        int mult = 1;

        if ((childAngle > 90 && childAngle < 180) || childAngle > 270) {
            mult = -1;
        }

        if (childAngle > 270) {
            childAngle = 360 - childAngle;
        } else if (childAngle > 180) {
            childAngle = childAngle - 180;
        } else if (childAngle > 90) {
            childAngle = 180 - childAngle;
        }

        float smartStretchScale = t;

        // Worked example with the 120° case: default length 10, folded angle 60, t 0.5. childY =
        // 8.66 stays, childX = 5 × 0.5 = 2.5, and the new length is √(6.25 + 75) ≈ 9.01.
        float childLength = Math.max(0.1f, defaultLength);

        float childY = CustomMathUtils.sin(MathUtils.degreesToRadians * childAngle) * childLength;
        float childX = CustomMathUtils.cos(MathUtils.degreesToRadians * childAngle) * childLength * smartStretchScale;

        // Nodes marked not to stretch keep their current length and are only rotated.
        if (!_doNotApplySmartStretch) {
            childLength = setValLength((float) Math.sqrt(childX * childX + childY * childY));
        } else {
            childLength = currentLength;
        }

        // The angle of the new end point above the parent axis. In the example, asin(8.66 / 9.01)
        // ≈ 73.9°, so the rotation is 73.9 − 60 = 13.9, and with mult −1 the local angle changes
        // by −13.9, giving about 106.1° from the parent's default direction. The length is floored
        // at 0.1 to avoid dividing by zero.
        float rotation = (float) Math.asin(childY / Math.max(0.1f, childLength)) * MathUtils.radiansToDegrees;

        // Wraps the difference into [-180, 180). Java's % keeps the sign of the dividend, hence
        // the extra correction. Example: −250 gives (−70) % 360 − 180 = −250, then adding 360
        // gives 110.
        rotation = (rotation - childAngle + 180) % 360 - 180;
        if (rotation < -180) {
            rotation = rotation + 360;
        }

        float rotationWithSign = rotation * mult;

        // The rotation is added to the current local angle, not to the default. Callers reset that
        // angle first (applySmartStretchToChildren, or the parent's pass below), so repeated
        // passes with the same t give the same pose.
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
        // Scans every descendant. For each smart-stretch one, it marks that node's non-stretchy
        // descendants with _doNotApplySmartStretch. A nested smart-stretch branch is visited once
        // per enclosing smart-stretch node, which only sets the flag again.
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

    /**
     * Sets the flag to true on each non-stretchy node below smartStretchingNode, including other
     * smart-stretch nodes. This method never clears it.
     */
    private void actuallyApply252SmartStretchFix(StickNode smartStretchingNode) {
        Stack<StickNode> stack = new Stack<>();
        for (int i = smartStretchingNode._childrenNodes.size() - 1; i >= 0; i--) {
            stack.push(smartStretchingNode._childrenNodes.get(i));
        }

        while (!stack.empty()) {
            StickNode currentNode = stack.pop();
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
        // Validating first makes _angle and _localAngle current before they are copied as
        // defaults.
        flagPositionAsDirty();
        validatePosition();

        Stack<StickNode> stack = new Stack<>();
        for (int a = _childrenNodes.size() - 1; a >= 0; a--) {
            stack.add(_childrenNodes.get(a));
        }

        while (!stack.isEmpty()) {
            StickNode currentNode = stack.pop();
            // These defaults are used by smart stretch (angles and length), mirrored by the flips,
            // and restored by resetLength and resetThickness.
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
        // The polyfill is drawn first so the limb appears on top of the fill. It is drawn even
        // when the limb itself is hidden.
        if (this.isPolyfillAnchor()) { // Draw the polyfill before the limb
            this.drawPolyfill(renderer, originX, originY, canvasZoom);
        }

        int convertedLimbType = getValLimbType();
        if (convertedLimbType == -1) { // Hidden limb, nothing to draw
            return;
        }

        // Figure scale, times the segment scale when used, times canvasZoom converts unscaled
        // local offsets to screen units. The parent's position already includes the scale, so it
        // is only multiplied by canvasZoom.
        float scale = _stickfigureRef.getScale() * canvasZoom;
        if (_useSegmentScale) {
            scale = getValSegmentScale() * _stickfigureRef.getScale() * canvasZoom;
        }

        float halfUnitThickness = 0.5f;

        // Get screen coordinates for endpoints of segment
        float startX = originX + (_parentNodeRef.getX() * canvasZoom);
        float startY = originY + (_parentNodeRef.getY() * canvasZoom);
        // End point = start plus the unscaled local offset times scale. This reads _parentNodeRef,
        // so it needs a node that is not the main node.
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

            // Thickness, length and curve radius are stored in unscaled units, so they are
            // multiplied by App.assetScaling and scale here.
            float pixelThickness = thickness * App.assetScaling * scale;
            float screenLength = length * scale * App.assetScaling;
            float curveRadius = _segmentCurveRadius * App.assetScaling * scale;
            // More than one segment means the limb is curved. A zero curve radius yields 1, which
            // draws a straight limb.
            int segmentRoundness = getCurvedSegmentNumSegments(screenLength, curveRadius);

            boolean curved = segmentRoundness > 1; // Determine to draw curved segment or straight segment

            if (curved) {
                // The red copy is drawn first and is wider by 2 × App.assetScaling on each side,
                // so the limb drawn over it leaves a red rim.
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
                        // The red copy is also extended past both ends by the stroke width, along
                        // the limb direction.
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
                        // Here the variable already holds the full widened thickness: the pixel
                        // thickness plus 4 × App.assetScaling.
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
            // kRad is half the thickness and lRad is half of length plus thickness. Example:
            // length 20, thickness 4, scale 1 and App.assetScaling 1 give kRad 2 and lRad 12.
            float kRad = thickness * scale * App.assetScaling * halfUnitThickness;
            float lRad = (length + thickness) * scale * App.assetScaling * halfUnitThickness;

            if (!_halfArc) {
                // The segment count grows with the cube root of the radius: radius 12 gives
                // int(2.289 × 6) = 13.
                int segments = Math.max(1, (int) ((float) Math.cbrt(lRad) * 6));
                // A hollow outlined circle draws only a ring as wide as the thickness, in the
                // outline color.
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

                    // The center is the end point moved back by lRad − kRad along the limb, which
                    // is 10 in the example. The radius-12 circle therefore reaches from half a
                    // thickness before the parent to half a thickness past this node.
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

                    // Without an outline, the disc uses the limb colors. With a filled outline,
                    // the disc is drawn in the outline color and an inner disc is added on top
                    // below.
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
                    // The inner disc has radius (length − thickness)/2 and the same center: 8 in
                    // the example, which leaves an outline ring as wide as the thickness. It is
                    // skipped when the thickness reaches the length.
                    float rad = (length - thickness) * scale * App.assetScaling * halfUnitThickness;
                    renderer.circle(endX - _cosAngle * kRad - _cosAngle * rad,
                            endY - kRad * _sinAngle - _sinAngle * rad,
                            rad,
                            segments,
                            _colorRef1,
                            _colorRef2);
                }
            } else {
                // Half circle: the diameter is 2 × lRad, the base is centered half a thickness
                // behind the parent, and the shape is rotated by _angle − 90.
                int segments = Math.max(1, (int) ((float) Math.cbrt(lRad) * 6));

                float diameter = lRad * 2;

                if (isHighlight) {
                    // The highlight is made of eight copies, offset by 2 × App.assetScaling toward
                    // every cell of a 3×3 grid except the center.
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

            // Width is the thickness and height is the length, both as full diameters; the halves
            // are used to place the box.
            float radiusX = thickness * scale * App.assetScaling;
            float radiusY = App.assetScaling * (length * scale);

            float ovalAngle = _angle - 90;

            float hRadiusX = radiusX * 0.5f;
            float hRadiusY = radiusY * 0.5f;

            // Ellipses use 12 segments per cube-root unit of the larger half radius. Half ellipses
            // draw half that many, at least 1.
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
                // Since sin(angle − 90) = −cos(angle) and cos(angle − 90) = sin(angle), x +
                // hRadiusX works out to startX + cos(angle) × radiusY / 2, and the same holds for
                // y. The box's center is therefore the limb's midpoint.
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

            // The base width at the parent is the full thickness. The far end is that width times
            // the stored top-thickness ratio.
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

            // Half the thickness: the two base corners sit this far to each side of the start
            // point.
            float pixelThicknessBase = thickness * App.assetScaling * scale * halfUnitThickness;

            if (_triangleUpsideDown) // Flip the points of the triangle if it is upside down
            {
                float tempX = startX;
                startX = endX;
                endX = tempX;
                float tempY = startY;
                startY = endY;
                endY = tempY;
            }

            if (isHighlight) {
                int steps = 1;
                float stepAmt = App.assetScaling * 2;

                // triangle without color arguments uses the renderer's current color, so red is
                // set before the highlight copies.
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

            // Direction 0 puts the apex on the limb end. Otherwise the apex moves half a thickness
            // toward _angle − direction × 90; with direction 1 that is the same side as the first
            // base corner, which forms a right angle on that side.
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
            // Placed like the circle: radius (length + thickness)/2, with the center moved (radius
            // − half thickness) from the parent along the limb. Example: length 20 and thickness 4
            // give radius 12 and a center 10 from the parent.
            float pixelThicknessBase = thickness * App.assetScaling * scale * 0.5f;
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

    /**
     * Like drawLimb, but first skips limbs outside the culling circle, and the skeleton flag adds
     * red outlines. Here limb type 1 draws a curved segment with the rounded flag false, and type
     * 0 with it true.
     */
    public void drawLimbCulled(SNShapeRenderer shapeRenderer, float parentOffsetX, float parentOffsetY, float zoom, boolean skeleton) {
        if (isPolyfillAnchor()) {
            drawPolyfill(shapeRenderer, parentOffsetX, parentOffsetY, zoom);
        }

        int limbType = getValLimbType();
        float thickness = getValThickness();
        float length = getValLength();

        if (limbType == -1) {
            return;
        }

        float modifiedZoom = _useSegmentScale ? _stickfigureRef.getScale() * getValSegmentScale() * zoom : _stickfigureRef.getScale() * zoom;

        float centerX1 = parentOffsetX + _parentNodeRef.getX() * zoom;
        float centerY1 = parentOffsetY + _parentNodeRef.getY() * zoom;

        float centerX2 = centerX1 + _localX * modifiedZoom;
        float centerY2 = centerY1 + _localY * modifiedZoom;

        // Coarse culling
        {
            // Only the two endpoints are tested, the far end first. The limb is drawn if either
            // endpoint lies within the culling distance.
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

            int numSegments = this.getCurvedSegmentNumSegments(renderLength, renderCurveRadius);
            if (numSegments > 1) {
                if (skeleton) {
                    float skeletonMargin = App.assetScaling * 2;
                    shapeRenderer.mySegmentCurved(false, _segmentCurveCirculization, centerX1, centerY1, renderLength, renderThickness + skeletonMargin * 2, renderCurveRadius, _angle, _cosAngle, _sinAngle, numSegments, getValGradientMode() == 1, Color.RED, Color.RED);
                }

                shapeRenderer.mySegmentCurved(false, _segmentCurveCirculization, centerX1, centerY1, renderLength, renderThickness, renderCurveRadius, _angle, _cosAngle, _sinAngle, numSegments, getValGradientMode() == 1, _colorRef1, _colorRef2);
            }
            else {
                if (skeleton) {
                    float skeletonMargin = App.assetScaling * 2;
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
            // renderLength here is the full diameter (length + thickness), so it is halved for the
            // radius. The circle's placement matches drawLimb.
            float renderLength = (thickness + length) * modifiedZoom * App.assetScaling;

            if (!_halfArc) {
                int numSegments = Math.max(1, (int) ((float) Math.cbrt(renderLength/2) * 6));

                if (skeleton) {
                    float skeletonMargin = App.assetScaling * 2;
                    shapeRenderer.circle(centerX2 + _cosAngle * renderThickness/2 - _cosAngle * renderLength/2, centerY2 + _sinAngle * renderThickness/2 - _sinAngle * renderLength/2, renderLength/2 + skeletonMargin, numSegments, Color.RED, Color.RED);
                }

                if (_circleIsHollow && _useCircleOutline) {
                    shapeRenderer.circleOutline(centerX2 + _cosAngle * renderThickness/2 - _cosAngle * renderLength/2, centerY2 + _sinAngle * renderThickness/2 - _sinAngle * renderLength/2, renderThickness, renderLength/2, numSegments, getValColorCircleOutline());
                }
                else if (!_useCircleOutline) {
                    shapeRenderer.circle(centerX2 + _cosAngle * renderThickness/2 - _cosAngle * renderLength/2, centerY2 + _sinAngle * renderThickness/2 - _sinAngle * renderLength/2, renderLength/2, numSegments, _colorRef1, _colorRef2);
                }
                else { // Circle has a colored outline
                    Color colorOutline = getValColorCircleOutline();
                    shapeRenderer.circle(centerX2 + _cosAngle * renderThickness/2 - _cosAngle * renderLength/2, centerY2 + _sinAngle * renderThickness/2 - _sinAngle * renderLength/2, renderLength/2, numSegments, colorOutline, colorOutline);
                }

                if (!_circleIsHollow && _useCircleOutline && thickness < length) { // Fill the inside of the outlined circle
                    // The inner radius, (length − thickness)/2 scaled, for a filled circle with an
                    // outline.
                    float leftover = (length - thickness) * modifiedZoom * App.assetScaling / 2;
                    shapeRenderer.circle(centerX2 - _cosAngle*renderThickness/2 - _cosAngle*leftover, centerY2 - _sinAngle*renderThickness/2 - _sinAngle*leftover, leftover, numSegments, _colorRef1, _colorRef2);
                }
            }
            else {
                int numSegments = Math.max(1, (int) ((float) Math.cbrt(renderLength/2) * 6));

                if (skeleton) {
                    float skeletonMargin = App.assetScaling * 2;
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

            // Already halved, unlike renderThickness in the other branches.
            float renderThickness = thickness * App.assetScaling * modifiedZoom / 2;

            if (_triangleUpsideDown) {
                float tempX = centerX1, tempY = centerY1;
                centerX1 = centerX2;
                centerY1 = centerY2;
                centerX2 = tempX;
                centerY2 = tempY;
            }

            if (skeleton) {
                float skeletonMargin = App.assetScaling * 2;
                shapeRenderer.setColor(1, 0, 0, 1);
                for (int i = -1; i <= 1; ++i) {
                    for (int j = -1; j <= 1; ++j) {
                        if (i != 0 || j != 0) {
                            float offsetX = i * skeletonMargin;
                            float offsetY = j * skeletonMargin;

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
            float renderLength = (length + thickness) * modifiedZoom * App.assetScaling;

            if (skeleton) {
                float skeletonMargin = App.assetScaling * 2;
                shapeRenderer.polygon(centerX1 - _cosAngle * renderThickness / 2 + _cosAngle * renderLength / 2, centerY1 - _sinAngle * renderThickness / 2 + _sinAngle * renderLength / 2, renderLength / 2 + skeletonMargin, getValNumPolygonVertices(), _angle, Color.RED, Color.RED);
            }

            shapeRenderer.polygon(centerX1 - _cosAngle * renderThickness / 2 + _cosAngle * renderLength / 2, centerY1 - _sinAngle * renderThickness / 2 + _sinAngle * renderLength / 2, renderLength / 2, getValNumPolygonVertices(), _angle, _colorRef1, _colorRef2);
        }

    }


    /**
     * Anti-aliased variant. Each limb is preceded by faint copies, either slightly wider
     * (segments, circles, polygons) or shifted through a ring of offsets (half circles, triangles,
     * ellipses, trapezoids), and then drawn normally. The halo colors are the limb colors scaled
     * by 0.2 or 0.1; libGDX Color.mul(float) scales alpha too, so the copies are translucent.
     */
    public void drawLimbAA(SNShapeRenderer shapeDrawer, float pivotXOS, float pivotYOS, float scale) {
        if (isPolyfillAnchor()) {
            drawPolyfillAA(shapeDrawer, pivotXOS, pivotYOS, scale);
        }

        int limbType = getValLimbType();
        float valLength = getValLength();
        float valThickness = getValThickness();
        if (limbType != -1) {   // if this node has a limb to draw
            float segmentScale = _stickfigureRef.getScale();
            if (_useSegmentScale) {
                segmentScale *= getValSegmentScale();
            }
            // scale is the canvas scale; segmentScale combines it with the figure scale and
            // segment scale for local offsets.
            segmentScale *= scale;
            // 节点坐标要考虑父节点坐标
            float drawX1 = pivotXOS + _parentNodeRef.getX() * scale, drawY1 = pivotYOS + _parentNodeRef.getY() * scale;
            float drawX2 = drawX1 + _localX * segmentScale, drawY2 = drawY1 + _localY * segmentScale;
            if (limbType == 1) {    // segment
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
                // 决定这根肢体绘制几圈 halo ring（至少3圈）
                float m1 = Math.max(segThickness, segLength);
                // Ring count: sizes up to 80 map to 0..1, times 6, at least 2. Example: a length
                // of 40 gives m 0.5 and 3 rings, so the loop draws 4 copies, each 0.18666667 wider
                // than the last, ending about 0.75 units wider.
                float m = m1 < 80 ? m1 / 80 : 1;
                int numCols = Math.max(2, (int)(m * 6f));
                // Shared scratch colors, filled here and read by the loops below before any other
                // use.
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
                        // The straight halo is also lengthened by half the extra width at each
                        // end, like the widened highlight in drawLimb.
                        float addedDivided2 = added * 0.5f;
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
                        // Rounded segments widen by 0.14 per ring instead.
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
                float innerRadius = valThickness * segmentScale * App.assetScaling * 0.5f;
                float outerRadius = (valLength + valThickness) * segmentScale * App.assetScaling * 0.5f;
                if (!_halfArc) {
                    // 根据圆弧大小决定分割后的圆形扇区数量
                    int numSegments = Math.max(1, (int)((float)Math.cbrt(outerRadius) * 6f));
                    // Three times the count drawLimb uses for the same radius.
                    numSegments *= 3;
                    Color midColor = _useCircleOutline ? getValColorCircleOutline() : _colorRef1;
                    Color outColor = _useCircleOutline ? getValColorCircleOutline() : _colorRef2;
                    if (_circleIsHollow && _useCircleOutline) {
                        float drawX = drawX2 + _cosAngle * innerRadius - _cosAngle * outerRadius;
                        float drawY = drawY2 + _sinAngle * innerRadius - _sinAngle * outerRadius;
                        // The ring count scales with the radius up to 40. Each ring widens the
                        // circle by 0.093333334.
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
                        // The halo takes the outline color when an outline is used and the
                        // thickness is positive; otherwise it takes the end color.
                        _staticColorRef1.set(_useCircleOutline && valThickness > 0 ? getValColorCircleOutline() : _colorRef2).mul(0.2f);
                        float added = 0;
                        for (int n = 0; n <= numCols; n++) {
                            added += 0.093333334f;
                            shapeDrawer.circle(drawX, drawY, outerRadius + added, numSegments, _staticColorRef1, _staticColorRef1);
                        }
                        shapeDrawer.circle(drawX, drawY, outerRadius, numSegments, midColor, outColor);
                        // 圆环线宽小于长度时，在内部再绘制一个圆
                        if (_useCircleOutline && valThickness < valLength) {
                            outerRadius = (valLength - valThickness) * segmentScale * App.assetScaling * 0.5f;
                            drawX = drawX2 - _cosAngle * innerRadius - _cosAngle * outerRadius;
                            drawY = drawY2 - _sinAngle * innerRadius - _sinAngle * outerRadius;
                            shapeDrawer.circle(drawX, drawY, outerRadius, numSegments, _colorRef1, _colorRef2);
                        }
                    }
                } else {    // half arc with radius
                    int numSegments = Math.max(1, (int)((float)Math.cbrt(outerRadius) * 6f));
                    numSegments *= 3;

                    float halfArcDiameter = outerRadius * 2;
                    // The offset step is 0.56, scaled down for diameters under 80. Five layers of
                    // eight directions give 40 shifted copies, the outermost 0.5 × 0.56 × 5 = 1.4
                    // units away.
                    float yOffset = halfArcDiameter < 80 ? 0.56f * (halfArcDiameter / 80) : 0.56f;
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
                // Upside down swaps the ends as in drawLimb, so the base is at this node.
                if (_triangleUpsideDown) {
                    float p = drawX2;
                    drawX2 = drawX1;
                    drawX1 = p;
                    p = drawY2;
                    drawY2 = drawY1;
                    drawY1 = p;
                }
                float m1 = segThickness * 0.5f;
                // The offset step is 0.28 for half thicknesses of 12 and above, and proportionally
                // less below. The outermost offset is 0.5 × 0.28 × 5 = 0.7.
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
                // 18 segments per cube-root unit of the larger half axis, more than drawLimb's 12.
                int numSegments = Math.max(1, (int)((float)Math.cbrt(m1) * 18f));
                int halfNumSegments = Math.max(1, numSegments / 2);

                float m2 = Math.max(thickness, length);
                // The offset step is 0.42000002 from size 128 up, scaled down below that.
                float yOffset = m2 < 128 ? 0.42000002f * (m2 / 128) : 0.42000002f;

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
                // The same step as the ellipse, but it saturates at size 80.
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

                float x = drawX1 - _cosAngle * halfThickness + _cosAngle * radius;
                float y = drawY1 - halfThickness * _sinAngle + _sinAngle * radius;
                // Polygon halo: up to 6 rings from radius 32 up, each adding 0.23333333 to the
                // radius, in the end color scaled by 0.2.
                float m = radius < 32 ? radius / 32 : 1;
                int numCols = Math.max(2, (int)(m * 6f));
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
        // The list is shared and cleared on each call, so the caller must finish with it before
        // calling again. Children are added last to first.
        _sticknodeArrayListTemp.clear();
        if (this._parentNodeRef != null) {
            _sticknodeArrayListTemp.add(_parentNodeRef);
        }
        for (int i = _childrenNodes.size() - 1; i >= 0; i--) {
            _sticknodeArrayListTemp.add(_childrenNodes.get(i));
        }
        // For a join anchor, the neighbours also include the children of each joined stickfigure's
        // main node and, for a joined MCReference, its node at draw order index 1.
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
                    INode mcNode = ref.getNodeAtDrawOrderIndex(1);
                    _sticknodeArrayListTemp.add(mcNode);
                    System.out.println(_sticknodeArrayListTemp);
                }
            }
        }
        return _sticknodeArrayListTemp;
    }

    /**
     * Draws a line from this node to the neighbour in the same offset-and-scale frame as the node
     * markers. Does nothing for a null neighbour.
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

	public void highlightChildrenAndParentNodes(NodeDrawTools drawTools, float offsetX, float offsetY, float scale, boolean drawStaticOptionNodes) {
		// The parent and children are drawn with all three highlight flags true. Static ones are
		// skipped unless static option nodes are shown.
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
	 * Picks one head marker from the tool set based on whether this is the main node, whether the
	 * figure is joined, the modifier, selection and hover flags, the locked state, and whether
	 * this node is a join anchor. Overlay markers for polyfill anchors and smart stretch are drawn
	 * first, so the head marker lands on top.
	 */
	public void drawNode(NodeDrawTools drawTools, float offsetX, float offsetY, float scale, boolean drawStaticOptionNodes, boolean isSelected, boolean isLeftHovering, boolean isLeftModifierKeyPress) {
		float nodeOverlayDrawScale = 1f;
		// Static nodes are hidden unless static option nodes are shown, and are then drawn at 0.67
		// size.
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

		// The marker position equals the limb end: the parent position times scale, plus the
		// unscaled local offset times scale and the figure (and segment) scale.
		float usedScale = scale * (_useSegmentScale? getValSegmentScale() * _stickfigureRef.getScale() : _stickfigureRef.getScale());
		float drawX, drawY;
		if (_parentNodeRef == null) {
			drawX = offsetX;
			drawY = offsetY;
		} else {
			drawX = offsetX + (_parentNodeRef.getX() * scale);
			drawY = offsetY + (_parentNodeRef.getY() * scale);
		}
		drawX += _localX * usedScale;
		drawY += _localY * usedScale;

		// Stays -1 only for a joined figure's main node without the modifier, in which case no
		// head marker is drawn.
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
					// Locked main nodes are drawn 1.5 times larger.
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
				// The figure's locked node gets its own head marker plus an extra overlay while
				// the modifier is held.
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
	 * Draws only the lock marker, at the position drawNode would use; static nodes use 0.67 size.
	 * Camera locks show either a hover variant or a static/dynamic variant; other locks use a
	 * single marker.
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

	private void drawPolyfillAA(SNShapeRenderer shapeRenderer, float offsetX, float offsetY, float scale) {
		// Triangulates lazily. If the result is still null afterwards, there are no polynode
		// children and nothing to fill.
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
		float aaCirclePolyNumPoints 		= 2f;
		float aaCircleMaxRadius 			= 0.28f; // Offset step per shadow layer
		// Each triangle is drawn 40 times, shifted by (−1, 0 or 1)/2 × 0.28 × layer for layers
		// 1..5 (up to 0.7 units), in the fill color scaled by 0.1 including alpha. It is then
		// drawn once at full color.
		for (int i = 0; i < drawIndicesSize; i++) {
			drawIndicesIndex = i * 3;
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
						_staticColorRef1.mul(0.1f);

						// Draw the triangle shifted by the above x,y offsets to simulate blurriness around its edges
						float drawX, drawY;
						drawX = offsetX + (xx * 1);
						drawY = offsetY + (yy * 1);
						shapeRenderer.triangle(drawX + (polyNode1.getX() * scale), drawY + (polyNode1.getY() * scale), drawX + (polyNode2.getX() * scale), drawY + (polyNode2.getY() * scale), drawX + (polyNode3.getX() * scale), drawY + (polyNode3.getY() * scale), _staticColorRef1, _staticColorRef1);
					}
				}
			}
			// triangle without colors uses the renderer color set here.
			shapeRenderer.setColor(_polyfillColorRef);

			// Using regular ShapeRenderer:
			shapeRenderer.triangle(offsetX + (polyNode1.getX() * scale), offsetY + (polyNode1.getY() * scale), offsetX + (polyNode2.getX() * scale), offsetY + (polyNode2.getY() * scale), offsetX + (polyNode3.getX() * scale), offsetY + (polyNode3.getY() * scale));
		}
		// The watch list is built by polyfillAnchorFindEarliestCommonAncestorAndDirtyFlagNodes.
		// Until it exists, the cache cannot be invalidated selectively.
		if (_polyfillAnchorDirtyFlagNodes == null) {
			// Without dirty flag nodes, triangles are recalculated on every draw
			_triangulatedPolynodeChildrenDrawOrder = null;
		}
	}

	/**
	 * Same as drawPolyfillAA without the blurred copies. Vertices are read with getX/getY, so the
	 * fill follows the current pose even though the triangle indexes came from global positions.
	 */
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

	/**
	 * Forces retriangulation on the next draw; the vertex lists are kept.
	 */
	public void flagPolyfillAsDirty() {
		_triangulatedPolynodeChildrenDrawOrder = null;
	}

	/**
	 * Rebuilds the vertex ring and its triangles: the anchor first, then each polynode child in
	 * order, with curve points inserted for complete children that have a curve. Each vertex added
	 * to _triangulatedPolynodeChildrenRefs is paired with one x,y pair in the points array, so the
	 * triangulator's indexes address that list.
	 */
	private void recalculatePolyfillTriangles() {
		_triangulatedPolynodeChildrenRefs.clear();
		_pointsForEarClipping.clear();
		int polynodeChildrenSize = _polynodeChildrenRefs.size();
		// With no children, the lists stay empty and the draw order stays null, which the draw
		// methods treat as nothing to draw.
		if (polynodeChildrenSize == 0) {
			return;
		}
		IPolyNode rootCurrentNode = this;
		// The anchor's predecessor in the ring is the last child, which closes the loop.
		IPolyNode rootPrevNode = _polynodeChildrenRefs.get(polynodeChildrenSize-1);
		StickNode currentNode, prevNode;
		// The stored precision divided by 5. A value of 0 or less adds no curve points; a stored 5
		// gives 1.0, which makes getCurveNodes keep every point.
		float curvePrecision = ((float) getValSegmentCurvePolyfillPrecision()) / 5f;
		// i = -1 handles the anchor itself. Afterwards, prevNode is the ring vertex handled just
		// before.
		for (int i = -1; i < polynodeChildrenSize; i++) {
			if (i >= 0) {
				currentNode = _polynodeChildrenRefs.get(i);
				prevNode = (StickNode) rootCurrentNode;
			} else {
				currentNode = (StickNode) rootCurrentNode;
				prevNode = (StickNode) rootPrevNode;
			}
			// A straight limb, or a limb that is not complete, contributes only its own position.
			if (currentNode.getSegmentCurve() == 0 || !_completePolynodeChildrenRefs.contains(currentNode)) {
				_triangulatedPolynodeChildrenRefs.add(currentNode);
				_pointsForEarClipping.add(currentNode.getGlobalX());
				_pointsForEarClipping.add(currentNode.getGlobalY());
			} else {
				// A curve runs from the parent to the node. Coming from the parent, the curve
				// points go in forward order and the node follows them. Coming from elsewhere, the
				// node comes first and the points are reversed.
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

		// computeTriangles returns indexes into the point pairs, and toArray copies them out of
		// the triangulator's reused array. Global positions only fix the triangle layout; drawing
		// reads each vertex's current position.
		this._triangulatedPolynodeChildrenDrawOrder = _earClippingTriangulator.computeTriangles(_pointsForEarClipping).toArray();
	}

	/**
	 * Returns the shared points array filled with numCurveSegments points along this node's curve
	 * (numCurveSegments + 1 forced divisions, end points excluded). The next triangulation or call
	 * overwrites it.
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
	 * Generates the interior points of currentNode's curved limb, which starts at its parent's
	 * global position. For each point it takes a pooled CurveNode that stores the point as an
	 * angle and distance from curveOriginNode, so the vertex follows that node when the pose
	 * changes. A forceDivisionNumber above 0 fixes the division count and keeps every point;
	 * otherwise the count comes from getCurvedSegmentNumSegments and is thinned by curvePrecision.
	 */
	private void getCurveNodes(ArrayList<IPolyNode> triangulated, FloatArray floatPointsArray, StickNode currentNode, boolean regularOrderNotReverse, float curvePrecision, int forceDivisionNumber) {
		int circleCurveSegmentNumber;

		// Node the curve nodes are positioned relative to
		StickNode curveOriginNode = currentNode;
		StickNode prevNode = currentNode.getParentNode();
		float startX = prevNode.getGlobalX();
		float startY = prevNode.getGlobalY();
		// Converts the unscaled length and curve radius to the figure's global units, as
		// updatePosition does for positions.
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

		// A negative curve is built from the node's end back toward the parent, with the direction
		// vector reversed, which moves the bulge to the other side. The points are then measured
		// from the node itself and their order is reversed.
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
			// Positive curves are anchored to the parent, whose position is the start point.
			curveOriginNode = prevNode;
		}

		float halfDist = currentNodeLength * 0.5f;
		// Midpoint of the segment
		double midX = cos * halfDist + startX;
		double midY = sin * halfDist + startY;
		// Number of segment points advanced per added point
		int pointStep = 1;
		// A circular arc is used when circulization is on or the curve height is below half the
		// length. Deeper curves use the eased elliptical profile below.
		boolean isCurveCircle = currentNodeCurveCirculization || currentNodeCurve < halfDist;
		if (isCurveCircle) {
			// Worked example: length 100 (halfDist 50), curve 30, angle 0, start (0,0).
			// curveDegrees = 2 × atan2(30, 50) ≈ 61.93°, centerToEdgeDist = tan(28.07°) × 50 ≈
			// 26.67, the center is (50, −26.67) and the radius ≈ 56.67. The arc passes through
			// both ends and reaches height 30 at the middle.
			double curveDegrees = MathUtils.atan2(currentNodeCurve, halfDist) * 2f * MathUtils.radiansToDegrees;
			double centerToEdgeDist = Math.tan((90.0 - curveDegrees) * MathUtils.degreesToRadians) * halfDist;
			double circleCenterPointX = sin * centerToEdgeDist + midX;
			double circleCenterPointY = midY - cos * centerToEdgeDist;
			double circleCenterDeltaX = circleCenterPointX - startX;
			double circleCenterDeltaY = circleCenterPointY - startY;
			double circleNodeDist = Math.sqrt(circleCenterDeltaX * circleCenterDeltaX + circleCenterDeltaY * circleCenterDeltaY);
			// angle + 90 points from the circle center to the arc's apex, and the points are
			// spaced around that direction.
			angle += 90f;

			// The arc spans 2 × curveDegrees (about 123.9° in the example), divided into
			// circleCurveSegmentNumber slices. i is half the count, the slice index of the apex.
			float circleCurveSegmentSlices = (float) (curveDegrees * 2.0 / circleCurveSegmentNumber);
			int i = circleCurveSegmentNumber / 2;

			float currentPointDegrees;
			float circleCircleDeltaX, circleCircleDeltaY;
			int condenseDivisionAmount;

			condenseDivisionAmount = circleCurveSegmentNumber - 1;

			if (forceDivisionNumber <= 0) {
				float loops = condenseDivisionAmount;
				// The step between kept points is round(1 / curvePrecision), clamped to
				// 1..ceil(loops / 2). Example: 28 loops with precision 0.2 keep every 5th point.
				pointStep = MathUtils.clamp(Math.round(loops / (loops * curvePrecision)), 1, (int) Math.ceil(loops / 2f));
			}

			// Walks slice indexes from count − 1 down to 1. The reverse order mirrors each index
			// around the count, so the same points come out in the opposite order.
			for (; condenseDivisionAmount > 0; condenseDivisionAmount -= pointStep) {
				if (regularOrderNotReverse) {
					currentPointDegrees = angle + (condenseDivisionAmount - i) * circleCurveSegmentSlices;
				} else {
					currentPointDegrees = angle + (Math.abs(condenseDivisionAmount - circleCurveSegmentNumber) - i) * circleCurveSegmentSlices;
				}
				circleCircleDeltaX = CustomMathUtils.cosDeg(currentPointDegrees);
				circleCircleDeltaY = CustomMathUtils.sinDeg(currentPointDegrees);
				float circleEdgePointX = (float) (circleCircleDeltaX * circleNodeDist + circleCenterPointX);
				float circleEdgePointY = (float) (circleCircleDeltaY * circleNodeDist + circleCenterPointY);

				float pointDeltaX = circleEdgePointX - startX;
				float pointDeltaY = circleEdgePointY - startY;
				// The CurveNode keeps the point relative to the start point, as an angle in
				// degrees and a distance.
				float pointAngle = MathUtils.atan2(pointDeltaY, pointDeltaX) * MathUtils.radiansToDegrees;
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
			// Elliptical profile: points are placed along the limb with cosine easing and lifted
			// by an ellipse whose height is currentNodeCurve. Example: length 100, curve 60, angle
			// 0: where loopNumber × segmentLength reaches halfDist, the cosine term is 0,
			// lengthAlongEdge is 0 and the point is the apex (50, 60).
			float segmentLength = currentNodeLength / circleCurveSegmentNumber;
			int loops = circleCurveSegmentNumber - 1;
			if (forceDivisionNumber <= 0) {
				float loopsFloat = loops;
				pointStep = MathUtils.clamp(Math.round(loopsFloat / (loopsFloat * curvePrecision)), 1, (int) Math.ceil(loopsFloat / 2f));
			}
			// i runs from 1 to count − 1, so the end points, which are real nodes, are not
			// repeated.
			for (int i = 1; i < circleCurveSegmentNumber; i += pointStep) {
				int loopNumber;
				if (regularOrderNotReverse) {
					loopNumber = i;
				} else {
					loopNumber = Math.abs(i - circleCurveSegmentNumber);
				}
				/* Offset along the segment from its midpoint, easing the points towards the ends on a quarter cosine */
				float lengthAlongEdge = (1.0f - CustomMathUtils.cos(loopNumber * segmentLength / halfDist * MathUtils.HALF_PI)) * halfDist - halfDist;
				/* Distance from the segment, following an ellipse with the curve radius as its height */
				float edgeRatio = lengthAlongEdge / halfDist;
				// The ellipse height at that offset: sqrt(1 − ratio²) × curve, which is 0 at the
				// ends and the full curve at the middle.
				float distFromEdge = (float) Math.sqrt(1.0f - edgeRatio * edgeRatio) * currentNodeCurve;

				float addX = lengthAlongEdge + halfDist;
				float addY = distFromEdge;

				// Rotates the (along, across) offset by the limb direction. (−sin, cos) is the
				// direction turned 90° counter-clockwise, which is the side a positive curve
				// bulges toward.
				float circlePointX = startX + addX * cos - addY * sin;
				float circlePointY = startY + addX * sin + addY * cos;

				float cyclizedDeltaX = circlePointX - startX;
				float cyclizedDeltaY = circlePointY - startY;
				float cyclizedAngle = MathUtils.atan2(cyclizedDeltaY, cyclizedDeltaX);
				float cyclizedDistance = (float) Math.sqrt(cyclizedDeltaX * cyclizedDeltaX + cyclizedDeltaY * cyclizedDeltaY);

				CurveNode newCurve = _poolCurveNodes.obtain();
				newCurve.set(curveOriginNode, cyclizedAngle * MathUtils.radiansToDegrees, cyclizedDistance);
				if (triangulated != null) {
					triangulated.add(newCurve);
				}
				floatPointsArray.add(circlePointX);
				floatPointsArray.add(circlePointY);
			}
		}
	}

	/**
	 * Finds the deepest node that is an ancestor of this anchor and of every polynode child, then
	 * records every node on the paths from those up to it, excluding it. A change to a recorded
	 * node can change the polygon's shape; a change above the ancestor moves every vertex
	 * together.
	 */
	public void polyfillAnchorFindEarliestCommonAncestorAndDirtyFlagNodes() {
		if (!this.isPolyfillAnchor()) {
			throw new IllegalStateException("Can't find earliest common ancestor of a polyfill from a node which isn't a polyfill anchor.");
		}
		// Clears both caches first; the watch list is rebuilt below.
		this._triangulatedPolynodeChildrenDrawOrder = null;
		this._polyfillAnchorDirtyFlagNodes = null;
		// Clear past anchor triangles, dirty flag nodes

		/* Walk down from the main node, moving to a child node as long as that child is an ancestor of (or equal to)
		this anchor and every one of its polynode children. Stops at a polynode child or when no such child exists.
		 */
		Stack<StickNode> parentNodeTraceStack = new Stack<>();
		// Worked example: main M → A, A → B (the anchor), A → C (polynode), A → D → E (polynode).
		// From M, child A lies on every trace, so the search moves to A. No child of A lies on the
		// traces of B, C and E, so A is the common ancestor, and the watch list becomes B, E, D
		// and C.
		StickNode firstCommonDirectAncestor = _stickfigureRef.getMainNode();
		startTraceLoop:

		while (firstCommonDirectAncestor != this) {
			// Stops when the current candidate is itself a polynode child, because going below it
			// would leave that child off its own trace.
			for (int i = _polynodeChildrenRefs.size() - 1; i >= 0; i--) {
				if (firstCommonDirectAncestor == _polynodeChildrenRefs.get(i)) {
					// The current ancestor is itself one of the polynode children
					break startTraceLoop;
				}
			}
			for (int i = firstCommonDirectAncestor._childrenNodes.size() - 1; i >= 0; i--) {
				StickNode currentTraceStickNodeChild = firstCommonDirectAncestor._childrenNodes.get(i);
				boolean foundChildNodeTraceFromAnchor = true;
				// i2 == size stands for the anchor itself, so the anchor's trace is checked along
				// with each child's.
				for (int i2 = _polynodeChildrenRefs.size(); i2 >= 0; i2--) {
					parentNodeTraceStack.push(i2 == _polynodeChildrenRefs.size()? this : _polynodeChildrenRefs.get(i2));
					// The trace climbs parents from the traced node. Reaching the candidate child
					// marks success; reaching the main node without it marks failure. The stack
					// holds at most one node at a time.
					boolean foundCommonAncestorWithAnchor = false;
					// Trace up the parents until this child or the main node is reached
					while (!parentNodeTraceStack.isEmpty()) {
						StickNode parentTraceStickNode = parentNodeTraceStack.pop();
						if (parentTraceStickNode == currentTraceStickNodeChild) {
							foundCommonAncestorWithAnchor = true;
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
		// Each trace from the anchor or from a polynode child adds every node up to, but not
		// including, the common ancestor. The contains check keeps the list free of duplicates.
		for (int i = _polynodeChildrenRefs.size(); i >= 0; i--) {
			dirtyFlagTraceStack.push(i == _polynodeChildrenRefs.size()? this : _polynodeChildrenRefs.get(i));

			dirtyFlagNextParentNodeLoop:

			while (!dirtyFlagTraceStack.isEmpty()) {
				StickNode parentTraceStickNode = dirtyFlagTraceStack.pop();
				if (parentTraceStickNode != firstCommonDirectAncestor && !_polyfillAnchorDirtyFlagNodes.contains(parentTraceStickNode)) {
					this._polyfillAnchorDirtyFlagNodes.add(parentTraceStickNode);
				}
				if (parentTraceStickNode.isMainNode()) {
					continue dirtyFlagNextParentNodeLoop;
				}
				if (parentTraceStickNode != firstCommonDirectAncestor) {
					dirtyFlagTraceStack.push(parentTraceStickNode._parentNodeRef);
				}
			}
		}
		// Completeness depends on ring order and limb types, so it is recomputed for the new ring.
		analyzePolyfillForCompleteChildren();
	}


    /**
     * Needed because completeness requires limb type 0 or 1. This node can be complete in other
     * anchors' rings and in its own.
     */
    public void polynodeOnSegmentTypeChange() { // Reanalyze the complete polynode children of every polyAnchor this node belongs to, and of this node if it is a polyAnchor itself.

        if (isPolynodeInPolyfill()) {
            for (int i = _polyAnchorParentRefs.size() - 1; i >= 0; i--) {
                _polyAnchorParentRefs.get(i).analyzePolyfillForCompleteChildren();
            }
        }
        if (isPolyfillAnchor()) {
            this.analyzePolyfillForCompleteChildren();
        }
    }

    // Analyzes which of this node's polynode children are complete (linked to a neighbouring node of the chain as its parent, with a limb type of 1 or 0).
    private void analyzePolyfillForCompleteChildren() {

        // The list is cleared and rebuilt each time, so entries cannot go stale.
        if (!_completePolynodeChildrenRefs.isEmpty())
            _completePolynodeChildrenRefs.clear();

        _polynodeChildrenRefs.add(this); // Temporarily added so the chain can be checked against this node too.
        // With the anchor appended, index -1 and the last index both name the anchor, giving the
        // ring anchor, children..., anchor. A node is complete if its limb type is 0 or 1 and the
        // ring entry before or after it is its parent. At i = -1 previousNode is null, so the
        // anchor passes the first test only when it is the main node.
        int size = _polynodeChildrenRefs.size(), i = -1;
        StickNode currentNode = this, previousNode = null;
        while (i < size) {
            if (i >= 0) {
                currentNode = _polynodeChildrenRefs.get(i);
            }
            if (previousNode == currentNode._parentNodeRef && (currentNode.getLimbType() == 1 || currentNode.getLimbType() == 0)) {
                _completePolynodeChildrenRefs.add(currentNode);
            }
            // The bound stops before the last entry, which has no successor.
            if (i < _polynodeChildrenRefs.size() - 1
                    && _polynodeChildrenRefs.get(i + 1) == currentNode._parentNodeRef
                    && (currentNode.getLimbType() == 1 || currentNode.getLimbType() == 0)) {
                _completePolynodeChildrenRefs.add(currentNode);
            }
            i++;
            previousNode = currentNode;
        }

        // Removes the anchor appended above, restoring the list.
        _polynodeChildrenRefs.remove(_polynodeChildrenRefs.size() - 1);
    }

    /**
     * Only a complete child's curve changes the triangulated outline, so other curve changes keep
     * the cache. An already-null cache needs nothing.
     */
    private void polyfillOnCurveChange(StickNode changedCurveBone) {
        if (!isPolyfillAnchor()) throw new java.lang.IllegalStateException("Can't do polyfill check from a node which isn't a polyfill anchor.");

        if (_triangulatedPolynodeChildrenDrawOrder == null)
            return;

        if (_completePolynodeChildrenRefs.contains(changedCurveBone)) {
            _triangulatedPolynodeChildrenDrawOrder = null; // Make the entire polyAnchor's polyfill dirty.
        }
    }

    /**
     * Drops the cached triangles if any node in the list is on this anchor's watch list. One match
     * ends the scan.
     */
    public void polyfillAnchorDetermineIfPolyfillDirty(ArrayList<StickNode> nodesToCheckIfRedundant) {
        if (!isPolyfillAnchor())
            throw new IllegalStateException("Can't determine if polyfill is dirty from a node which isn't a polyfill anchor.");

        if (_triangulatedPolynodeChildrenDrawOrder == null)
            return;

        for (int i = 0, len = nodesToCheckIfRedundant.size(); i < len; i++) {
            StickNode stickNode = nodesToCheckIfRedundant.get(i);

            for (int j = _polyfillAnchorDirtyFlagNodes.size() - 1; j >= 0; j--) {
                if (_polyfillAnchorDirtyFlagNodes.get(j) == stickNode) {
                    _triangulatedPolynodeChildrenDrawOrder = null; // Only need to invalidate this anchor's draw order so it refreshes on the next update.
                    return; // One match is enough.
                }
            }
        }
    }

    /**
     * Returns whether this node's dirty flag is redundant because one of its
     * ancestors is already flagged as dirty. In that case this node's own flag
     * is cleared.
     */
    public boolean removeDirtyRedundancy() {
        if (_parentNodeRef == null)
            return false; // Nodes without a parent are the root; never redundant.
        // Example: if the parent is dirty, validating the parent also updates this node, because
        // validatePosition walks the parent's whole subtree. Clearing this node's flag avoids a
        // second walk over the same nodes.
        if (ancestorDirty()) {
            _positionIsDirty = false;
            return true;
        }
        return false;
    }

    /**
     * A recursive walk toward the root, with one call per ancestor until a dirty one or the main
     * node is reached.
     */
    public boolean ancestorDirty() {
        if (_parentNodeRef == null) return false; // No parent, so no dirty ancestor.
        return _parentNodeRef._positionIsDirty ? true : _parentNodeRef.ancestorDirty(); // Parent flagged, otherwise check further up.
    }

    /**
     * Recomputes this node and its whole subtree in preorder, so each parent is updated before its
     * children read its angle and position.
     */
    public void validatePosition() {
        if (!_positionIsDirty) return;
        // Clearing first means a getX call that reaches this node during the walk returns the
        // stored value instead of starting another walk.
        _positionIsDirty = false;

        // The drag flag is consumed here. Every join anchor in the subtree receives it, and it is
        // reset so the next validation does not rotate joined figures again.
        boolean proxyIsDragged = _hasBeenDragged;
        _hasBeenDragged = false; // The dragged state is passed on to the join anchors below.

        Stack<StickNode> stickStack = new Stack<>();
        stickStack.push(this);

        StickNode node;
        while (!stickStack.empty()) {
            node = stickStack.pop();
            if (!node.isJoinAnchor()) { // Update each node, starting at this node and going down through its descendants.
                node.updatePosition();
            } else {
                node.updatePositionAsJoinAnchor(proxyIsDragged);
            }
            for (int i = node._childrenNodes.size() - 1; i >= 0; i--) {
                stickStack.push(node._childrenNodes.get(i));
            }
        }
    }

    @Override
    public float getX() {
        validatePosition();
        return _x;
    }

    @Override
    public float getY() {
        validatePosition();
        return _y;
    }

    @Override
    public float getGlobalX() {
        // Adds the figure's position, since _x/_y are relative to the figure's origin.
        return getX() + _stickfigureRef.getX();
    }

    @Override
    public float getGlobalY() {
        return getY() + _stickfigureRef.getY();
    }

    public float getLocalAngle() {
        // Validates first, because updatePosition rewrites _localAngle when it applies a pending
        // flip.
        validatePosition();
        return _localAngle;
    }

    public void setLocalAngle(float angle) {
        _localAngle = angle;
        flagPositionAsDirty();
    }

    public void setLength(float length, boolean ignoreSmartStretchCall) { // Set the length for this node, clamped at zero. This could trigger smart-stretch on its children.
        setValLength(length < 0 ? 0 : length);

        flagPositionAsDirty();

        if (_isSmartStretch && !ignoreSmartStretchCall) {
            applySmartStretchToChildren();
        }
        applySmartStretchToJoinedSprites();
    }

    /**
     * Segment count for a curved limb: the cube root of half the larger of length and curve
     * height, times 8, at least 1. A zero curve gives 1, meaning straight. Example: length 100 and
     * curve 60 give max(50, 30) = 50, cbrt(50) ≈ 3.68, and × 8 = 29.
     */
    private int getCurvedSegmentNumSegments(float arcLength, float curveVerticalDistance) { // Get the number of segments used to draw this curve.
        if (curveVerticalDistance == 0)
            return 1;
        float r = Math.max(arcLength * 0.5f, Math.abs(curveVerticalDistance) * 0.5f);
        return Math.max(1, (int)( ((float)Math.cbrt(r) * 16f * 0.5f) ));
    }

    /**
     * Nothing changes when the node already has that index; otherwise the figure moves it in the
     * draw order.
     */
    public void drawAt(int drawOrderIndex) {
        if (drawOrderIndex == getValDrawOrderIndex())
            return;

        _stickfigureRef.drawNodeAt(this, drawOrderIndex);
    }

    @Override
    public int getDrawOrderIndex() {
        return getValDrawOrderIndex();
    }
    public void setDrawOrderIndex(int drawOrderIndex) {
        setValDrawOrderIndex(drawOrderIndex);
    }

    /**
     * Counts descendants only; getBranchProperties adds 1 for this node.
     */
    public int getDescendantCount() {
        int count = 0;
        Stack<StickNode> stickStack = new Stack<>();
        for (int i = _childrenNodes.size() - 1; i >= 0; i--) {
            stickStack.push(_childrenNodes.get(i));
        }
        StickNode node;
        while (!stickStack.empty()) {
            node = stickStack.pop();
            count++;
            for (int i = node._childrenNodes.size() - 1; i >= 0; i--) {
                stickStack.push(node._childrenNodes.get(i));
            }
        }
        return count;
    }

    /**
     * Writes the subtree in preorder. Each record ends with the node's child count, which is how
     * the readers rebuild the tree's shape.
     */
    public void beginWritingData(OutputStream outputStream) throws IOException {
        StickNode node;
        Stack<StickNode> stickStack = new Stack<>();
        stickStack.push(this);

        while (!stickStack.empty()) {
            node = stickStack.pop();
            node.writeData(outputStream);
            for (int i = node._childrenNodes.size() - 1; i >= 0; i--) {
                stickStack.push(node._childrenNodes.get(i));
            }
        }
    }

    private void writeData(OutputStream outputStream) throws IOException {

        // The field order here must match readData exactly. write(int) stores only the low 8 bits,
        // so the limb type and each boolean flag take one byte.
        outputStream.write(getValLimbType());
        App.writeIntToOutputStream(getValDrawOrderIndex(), outputStream);
        outputStream.write(_isStatic ? 1 : 0);
        outputStream.write(_isStretchy ? 1 : 0);
        outputStream.write(_isSmartStretch ? 1 : 0);
        outputStream.write(_doNotApplySmartStretch ? 1 : 0);
        outputStream.write(_useSegmentColor ? 1 : 0);

        outputStream.write(_useCircleOutline ? 1 : 0);
        outputStream.write(_circleIsHollow ? 1 : 0);
        outputStream.write(_useGradient ? 1 : 0);
        outputStream.write(_reverseGradient ? 1 : 0);
        App.writeShortToOutputStream(getValGradientMode(), outputStream);

        outputStream.write(_useSegmentScale ? 1 : 0);
        App.writeFloatToOutputStream(_localX, outputStream);
        App.writeFloatToOutputStream(_localY, outputStream);
        App.writeFloatToOutputStream(getValSegmentScale(), outputStream);
        App.writeFloatToOutputStream(getValDefaultLength(), outputStream);
        App.writeFloatToOutputStream(getValLength(), outputStream);
        App.writeIntToOutputStream(getValDefaultThickness(), outputStream);
        App.writeIntToOutputStream(getValThickness(), outputStream);
        App.writeIntToOutputStream(_segmentCurveRadius, outputStream);
        outputStream.write(_segmentCurveCirculization ? 1 : 0);
        App.writeShortToOutputStream(getValSegmentCurvePolyfillPrecision(), outputStream);

        outputStream.write(_halfArc ? 1 : 0);
        App.writeShortToOutputStream(_rightTriangleDirection, outputStream);
        outputStream.write(_triangleUpsideDown ? 1 : 0);
        App.writeFloatToOutputStream(getValTrapezoidTopThicknessRatio(), outputStream);
        App.writeShortToOutputStream(getValNumPolygonVertices(), outputStream);

        App.writeFloatToOutputStream(_defaultLocalAngle , outputStream);
        App.writeFloatToOutputStream(_localAngle, outputStream);
        App.writeFloatToOutputStream(_defaultAngle, outputStream);
        // Readers take red from bits 0–7, green from bits 8–15 and blue from bits 16–23 of these
        // values, and set alpha to 1.
        App.writeIntToOutputStream(getValColorSegment().toIntBits(), outputStream);
        App.writeIntToOutputStream(getValColorGradient().toIntBits(), outputStream);
        App.writeIntToOutputStream(getValColorCircleOutline().toIntBits(), outputStream);
        App.writeIntToOutputStream(_childrenNodes.size(), outputStream);
    }

    /**
     * Reads in the same preorder. readData creates empty child nodes from the stored count, and
     * they are pushed last to first so they are read in the order they were written.
     */
    public void beginReadingData(int versionNumber, int revision, DataInputStream stream) throws IOException {
        StickNode node;
        Stack<StickNode> stickStack = new Stack<>();
        stickStack.push(this);

        while (!stickStack.empty()) {
            node = stickStack.pop();
            node.readData(versionNumber, revision, stream);
            for (int i = node._childrenNodes.size() - 1; i >= 0; i--) {
                stickStack.push(node._childrenNodes.get(i));
            }
        }
    }

    /**
     * Each optional field is guarded by a versionNumber or revision check placed before the read
     * inside &&, so an older file skips the read instead of consuming a byte. New fields must keep
     * that order.
     */
    private void readData(int versionNumber, int revision, DataInputStream stream) throws IOException {
        setValLimbType((int) stream.readByte());
        setValDrawOrderIndex(stream.readInt());
        _isStatic = (stream.read() != 0);
        _isStretchy = (stream.read() != 0);

        _isSmartStretch = versionNumber >= 248 && stream.read() != 0;
        _doNotApplySmartStretch = versionNumber >= 252 && stream.read() != 0;

        _useSegmentColor = (stream.read() != 0);
        _useCircleOutline = versionNumber >= 256 && stream.read() != 0;

        _circleIsHollow = (revision >= 21 && stream.read() != 0);
        _useGradient = versionNumber >= 176 && (stream.read() != 0);
        _reverseGradient = versionNumber >= 176 && (stream.read() != 0);

        // Gradient mode defaults to 1 for data before revision 20.
        setValGradientMode(revision >= 20 ? stream.readShort() : (short) 1);

        _useSegmentScale = (stream.read() != 0);
        _localX = stream.readFloat();
        _localY = stream.readFloat();
        setValSegmentScale(stream.readFloat());
        setValDefaultLength(stream.readFloat());
        setValLength(stream.readFloat());
        setValDefaultThickness(stream.readInt());
        setValThickness(stream.readInt());
        // The current and default curve radius both start from the stored radius. Data before
        // version 320 has no curve.
        int segmentCurveRadius = versionNumber >= 320 ? stream.readInt() : 0;
        _segmentCurveRadius = segmentCurveRadius;
        _defaultSegmentCurveRadius = segmentCurveRadius;
        _segmentCurveCirculization = revision >= 20 && stream.read() != 0;
        setValSegmentCurvePolyfillPrecision(revision >= 21 ? stream.readShort() : (short) 1);
        // Limb shape settings exist from version 256; earlier data gets the same defaults
        // readDataOld uses.
        if (versionNumber >= 256) {
            _halfArc = stream.read() != 0;
            _rightTriangleDirection = stream.readShort();
            // Upside-down triangles are read only from version 300, inside the 256 block.
            _triangleUpsideDown = versionNumber >= 300 && stream.read() != 0;
            setValTrapezoidTopThicknessRatio(stream.readFloat());
            setValNumPolygonVertices(stream.readShort());
        } else {
            _halfArc = false;
            _rightTriangleDirection = 0;
            _triangleUpsideDown = false;
            setValTrapezoidTopThicknessRatio(0.5f);
            setValNumPolygonVertices((short) 5); // Pentagon default
        }
        // Data before version 248 stores no default angles, so 0 is used.
        _defaultLocalAngle = versionNumber >= 248 ? stream.readFloat() : 0;
        _localAngle = stream.readFloat();
        _defaultAngle = versionNumber >= 248 ? stream.readFloat() : 0;

        int rgb = stream.readInt();
        // The stored alpha is ignored; the color is opaque.
        setValColorSegment((rgb & 0xFF) / 255f, (rgb >> 8 & 0xFF) / 255f, (rgb >> 16 & 0xFF) / 255f, 1f);
        if (versionNumber >= 176) {
            rgb = stream.readInt();
            setValColorGradient((rgb & 0xFF) / 255f, (rgb >> 8 & 0xFF) / 255f, (rgb >> 16 & 0xFF) / 255f, 1f);
        } else {// Older saves have no gradient color, so use a mid-grey.
            setValColorGradient(0.5f, 0.5f, 0.5f, 1);
        }

        // Legacy gradient conversion for data from before revision 21: work out which stored color is the segment color and which is the gradient color.
        if (revision < 21) {
            // For a type 6 limb with a gradient: a reversed gradient is un-reversed. Otherwise the
            // gradient is reversed when there is no segment color, and the two colors are swapped
            // when there is one.
            if (getValLimbType() == 6 && _useGradient) {

                if (_reverseGradient) {
                    _reverseGradient = false;
                } else {
                    if (!_useSegmentColor) {
                        _reverseGradient = true;
                    } else {
                        // Swap the segment and gradient colors.
                        int intBits = getValColorSegment().toIntBits();
                        setValColorSegment(getValColorGradient());
                        setValColorGradient((intBits & 0xFF) / 255f, (intBits >> 8 & 0xFF) / 255f, (intBits >> 16 & 0xFF) / 255f, 1f);
                    }
                }
            }
        }

        if (versionNumber >= 256) {
            rgb = stream.readInt();
            setValColorCircleOutline((rgb & 0xFF) / 255f, (rgb >> 8 & 0xFF) / 255f, (rgb >> 16 & 0xFF) / 255f, 1f);
        } else {
            if (getValLimbType() == 2) {
                if (_useGradient) { // No outline color was stored before 256; derive it from the old gradient colors.
                    _useCircleOutline = true;
                    // Not reversed: the old start color becomes the outline and the gradient color
                    // becomes the fill, with segment color forced on. Reversed: the gradient color
                    // becomes the outline and the fill keeps its colors. Either way the gradient
                    // is turned off and reset to grey.
                    if (!_reverseGradient) {
                        if (_useSegmentColor) {
                            setValColorCircleOutline(getValColorSegment());
                        } else {
                            setValColorCircleOutline(_stickfigureRef.getColor());
                        }
                        _useSegmentColor = true;
                        setValColorSegment(getValColorGradient());

                    } else {
                        setValColorCircleOutline(getValColorGradient());
                    }
                    _useGradient = false;
                    setValColorGradient(0.5f, 0.5f, 0.5f, 1);
                } else {
                    setValColorCircleOutline(0.5f, 0.5f, 0.5f, 1); // Default grey in this case
                }
            } else {
                setValColorCircleOutline(0.5f, 0.5f, 0.5f, 1); // Default grey in this case
            }
        }

        // Legacy limb type 4 is converted into limb type 2 with an outline.
        if (getValLimbType() == 4) {
            // The converted circle gets a white fill with the old color as its outline.
            // _filledCircleIntoCircleFlag records this for readPositionalData.
            setValLimbType(2);
            if (_useSegmentColor) {
                setValColorCircleOutline(getValColorSegment());
            } else {
                setValColorCircleOutline(_stickfigureRef.getColor());
            }
            _useCircleOutline = true;
            _useGradient = false;
            _useSegmentColor = true;
            setValColorSegment(1f, 1f, 1f, 1f);
            _filledCircleIntoCircleFlag = true; // Marks that this node was converted from the legacy limb type
        }

        // References are refreshed only after all colors and flags are final.
        updateColorReferences();

        int size = stream.readInt();
        for (int i = 0; i < size; i++) {
            // Placeholder children are created through the two-argument StickNodeDynamic
            // constructor and filled in by the traversal in beginReadingData. They are not added
            // to any draw order here.
            _childrenNodes.add(new StickNodeDynamic(_stickfigureRef, this));
        }
    }

    /**
     * The same preorder reading as beginReadingData, for the older buffer format.
     */
    public void beginReadingDataOld(int versionNumber, ByteBuffer bb) {
        StickNode node;
        Stack<StickNode> stickStack = new Stack<>();
        stickStack.push(this);

        while (!stickStack.empty()) {
            node = stickStack.pop();
            node.readDataOld(versionNumber, bb);
            for (int i = node._childrenNodes.size() - 1; i >= 0; i--) {
                stickStack.push(node._childrenNodes.get(i));
            }
        }
    }

    // Special old-version model data reads
    private void readDataOld(int versionNumber, ByteBuffer bb) {
        // The older format stores fewer fields. Every absent field gets the same default readData
        // uses for old versions.
        setValLimbType((int) bb.get());
        setValDrawOrderIndex(bb.getInt());
        _isStatic = bb.get() != 0;
        _isStretchy = bb.get() != 0;

        _isSmartStretch = false;
        _doNotApplySmartStretch = false;

        _useSegmentColor = bb.get() != 0;
        _useCircleOutline = false;
        _circleIsHollow = false;

        _useGradient = false;
        _reverseGradient = false;
        setValGradientMode((short) 1);

        _useSegmentScale = bb.get() != 0;
        _localX = bb.getFloat();
        _localY = bb.getFloat();
        setValSegmentScale(bb.getFloat());
        setValDefaultLength(bb.getFloat());
        setValLength(bb.getFloat());
        setValDefaultThickness(bb.getInt());
        setValThickness(bb.getInt());
        _segmentCurveRadius = 0;
        _defaultSegmentCurveRadius = 0;
        _segmentCurveCirculization = false;
        setValSegmentCurvePolyfillPrecision((short) 1);

        _halfArc = false;
        _rightTriangleDirection = 0;
        _triangleUpsideDown = false;

        setValTrapezoidTopThicknessRatio(0.5f);
        setValNumPolygonVertices((short) 5); // Pentagon default

        _defaultLocalAngle = 0;
        _localAngle = bb.getFloat();
        _defaultAngle = 0;

        int rgb = bb.getInt();
        setValColorSegment((rgb & 0xFF) / 255f, (rgb >> 8 & 0xFF) / 255f, (rgb >> 16 & 0xFF) / 255f, 1f);
        setValColorGradient(0.5f, 0.5f, 0.5f, 1);
        setValColorCircleOutline(0.5f, 0.5f, 0.5f, 1); // Default grey in this case

        if (getValLimbType() == 6 && _useGradient) {

            if (_reverseGradient) {
                _reverseGradient = false;
            } else {
                if (!_useSegmentColor) {
                    _reverseGradient = true;
                } else {
                    // Swap the segment and gradient colors.
                    int intBits = getValColorSegment().toIntBits();
                    setValColorSegment(getValColorGradient());
                    setValColorGradient((intBits & 0xFF) / 255f, (intBits >> 8 & 0xFF) / 255f, (intBits >> 16 & 0xFF) / 255f, 1f);
                }
            }
        }

        // Legacy limb type 4 is converted into limb type 2 with an outline.
        if (getValLimbType() == 4) {
            setValLimbType(2);
            if (_useSegmentColor) {
                setValColorCircleOutline(getValColorSegment());
            } else {
                setValColorCircleOutline(_stickfigureRef.getColor());
            }
            _useCircleOutline = true;
            _useGradient = false;
            _useSegmentColor = true;
            setValColorSegment(1f, 1f, 1f, 1f);
            _filledCircleIntoCircleFlag = true; // Marks that this node was converted from the legacy limb type
        }

        updateColorReferences();

        int size = bb.getInt();
        for (int i = 0; i < size; i++) {
            _childrenNodes.add(new StickNodeDynamic(_stickfigureRef, this));
        }
    }

    /**
     * Set this node's outline color to the specified RGB, going by its 0-to-1
     * scale.
     *
     * @param red The red value between 0-1.
     * @param green The green value between 0-1.
     * @param blue The blue value between 0-1.
     */
    public void setCircleOutlineColor(float red, float green, float blue) {
        setValColorCircleOutline(red, green, blue, 1f);
        updateColorReferences();
    }

    /**
     * Set this node's outline color to the RGB of the given color; its alpha
     * is ignored.
     *
     * @param color The gdx color.
     */
    public void setCircleOutlineColor(Color color) {
        setValColorCircleOutline(color.r, color.g, color.b, 1f);
        updateColorReferences();
    }

    /**
     * Returns true if this node's circle is hollow.
     */
    public boolean getCircleIsHollow() {
        return _circleIsHollow;
    }

    /**
     * Set whether this node's circle is hollow.
     *
     * @param circleIsHollow The boolean flag.
     */
    public void setCircleIsHollow(boolean circleIsHollow) {
        // Only the flag changes. The draw methods read it directly, so no references need
        // refreshing.
        _circleIsHollow = circleIsHollow;
    }

    /**
     * Returns the color this node's circle outline is drawn with.
     *
     * @return The color.
     */
    public Color getCircleOutlineColor() {
        return getValColorCircleOutline();
    }

    /**
     * Set whether this circle uses an outline.
     *
     * @param useCircleOutline The boolean.
     */
    public void setUseCircleOutline(boolean useCircleOutline) {
        _useCircleOutline = useCircleOutline;
        updateColorReferences();
    }

    /**
     * Returns true if this circle is using an outline.
     *
     * @return The boolean.
     */
    public boolean isUsingCircleOutline() {
        return _useCircleOutline;
    }

    /**
     * If this node is a polyfill anchor node, assign its color here.
     *
     * @param color The polyfill color.
     */
    public void setPolyfillColor(Color color) {
        setValColorPolyfill(color);
    }

    /**
     * If this node is a polyfill anchor node, get its color here.
     *
     * @return The polyfill color.
     */
    public Color getPolyfillColor() {
        return getValColorPolyfill();
    }

    /**
     * Set whether this node uses the polyfill color.
     *
     * @param usePolyNodeInPolyfillColors The boolean flag.
     */
    public void setUsePolyfillColor(boolean usePolyNodeInPolyfillColors) {
        _usePolyfillColor = usePolyNodeInPolyfillColors;
        updateColorReferences();
    }

    /**
     * Returns whether this node uses the polyfill color.
     *
     * @return The boolean flag.
     */
    public boolean isUsingPolyfillColor() {
        return _usePolyfillColor;
    }

    // Registers a polyAnchor that this node belongs to; the list is created on first use.
    public void addPolyAnchorParent(StickNode stickNode) {
        // Created on first use, and set back to null by removePolyAnchorParent when it empties. No
        // duplicate check is made here.
        if (_polyAnchorParentRefs == null) {
            _polyAnchorParentRefs = new ArrayList<>(1);
        }
        _polyAnchorParentRefs.add(stickNode);
    }

    public void removePolyAnchorParent(StickNode parent) {
        // Nulls the list when it empties, so isPolynodeInPolyfill turns false. The list must exist
        // when this is called.
        _polyAnchorParentRefs.remove(parent);
        if (_polyAnchorParentRefs.size() <= 0) {
            _polyAnchorParentRefs = null;
        }
    }

    /**
     * Convert this node into a polyfill anchor node, registering it with the
     * stickfigure and creating its polynode lists.
     */
    public void convertToPolyAnchor() {
        // Registers with the figure first, then creates the three lists; _polynodeChildrenRefs
        // becoming non-null is what isPolyfillAnchor checks. The watch list stays null until
        // polyfillAnchorFindEarliestCommonAncestorAndDirtyFlagNodes runs.
        if (isPolyfillAnchor()) throw new IllegalStateException("Can't convert to a polyAnchor, is already one supposedly.");

        _stickfigureRef.addPolyfillAnchorNode(this);

        _polynodeChildrenRefs = new ArrayList<>(5);

        _completePolynodeChildrenRefs = new ArrayList<>(5);

        _triangulatedPolynodeChildrenRefs = new ArrayList<IPolyNode>(5);
    }

    
    
    /////////////// Polyfill node related code //////////////////
    
    // This will throw an exception if this is not a valid polygon anchor/parent.
    public void deletePolyAnchor()
    {
        if (!isPolyfillAnchor())
            throw new IllegalStateException("Can't delete polyAnchor, it's already not an anchor supposedly.");
        
        // Go through the children and remove this anchor from them
        while (_polynodeChildrenRefs.size() > 0)
            removeLastPolynodeChild();
        
        // Each removal above also updated the child's anchor list and recomputed completeness. The
        // figure is told afterwards.
        _stickfigureRef.removePolyfillAnchorNode(this);
        _polynodeChildrenRefs = null;
        _completePolynodeChildrenRefs = null;
        _triangulatedPolynodeChildrenRefs = null;
        _polyfillAnchorDirtyFlagNodes = null;
        _triangulatedPolynodeChildrenDrawOrder = null;
    }
    
    public boolean isPolyfillAnchor()
    {
        return _polynodeChildrenRefs != null;
    }
    
    public boolean isPolynodeInPolyfill()
    {
        return _polyAnchorParentRefs != null;
    }
    
    /*-- Children related methods --*/
    
    public boolean addPolynodeChild(StickNode node)
    {
        // Don't add duplicates..
        if (_polynodeChildrenRefs.contains(node))
            return false;
        
        // The node also records this anchor, so its curve changes and its deletion reach this
        // anchor.
        _polynodeChildrenRefs.add(node);
        
        node.addPolyAnchorParent(this);
        
        analyzePolyfillForCompleteChildren();
        return true;
    }
    
    public StickNode removeLastPolynodeChild()
    {
        if (_polynodeChildrenRefs.isEmpty())
            throw new IllegalStateException("Can't remove polynode, there aren't any more children polynodes.");
        
        // Removes from the end of the ring, where the most recently appended vertex is.
        StickNode lastPolynodeChild = _polynodeChildrenRefs.remove(_polynodeChildrenRefs.size() - 1);
        lastPolynodeChild.removePolyAnchorParent(this);
        analyzePolyfillForCompleteChildren();
        return lastPolynodeChild;
    }
    
    // Finds polynodeStart and polynodeStop as adjacent entries of this anchor's polygon
    // (the anchor itself closing the ring) and inserts between them the chain of nodes
    // that starts at chainNode and follows each node's first child until polynodeStart
    // or polynodeStop is reached.
    public void polyfillAnchorInsertBetween(StickNode polynodeStart, StickNode polynodeStop,
            StickNode chainNode)
    {
        if (!isPolyfillAnchor())
            throw new IllegalStateException("Can't insert polynode from a node that isn't a polyfill anchor.");
        
        // Scans ring pairs from the end. Index size pairs the anchor with the last child, index 0
        // pairs the first child with the anchor, and any other index pairs entry i with entry i −
        // 1.
        for (int i = _polynodeChildrenRefs.size(); i >= 0; i--)
        {
            StickNode firstCheckNode = i == _polynodeChildrenRefs.size() ? this : _polynodeChildrenRefs.get(i);
            StickNode secondCheckNode = i > 0 ? _polynodeChildrenRefs.get(i - 1) : this;
            if (((firstCheckNode == polynodeStart || firstCheckNode == polynodeStop)
                    && (secondCheckNode == polynodeStart || secondCheckNode == polynodeStop)) == false)
            {
                continue;
            }
            
            // Chain nodes are inserted at index i, before firstCheckNode. When firstCheckNode is
            // polynodeStart, the index moves on after each insert, keeping chain order; otherwise
            // each node lands at the same index, which reverses the chain. Example: ring [A, B],
            // polynodeStart A, polynodeStop B, chain X → Y → B: at i = 1 both X and Y go in at 1,
            // giving [A, Y, X, B].
            StickNode insertedParent = firstCheckNode;
            // Each chain node must have a first child until polynodeStart or polynodeStop is
            // reached.
            for (StickNode insertedChild = chainNode;
                    insertedChild != polynodeStart && insertedChild != polynodeStop;
                    insertedChild = insertedChild.getChildrenNodes().get(0))
            {
                if (insertedParent == polynodeStart)
                {
                    _polynodeChildrenRefs.add(i, insertedChild);
                    
                    // Keep the chain in order by inserting each next node after the previous one
                    i += 1;
                }
                else
                {
                    _polynodeChildrenRefs.add(i, insertedChild);
                }

                insertedChild.addPolyAnchorParent(this);
            }
            
            analyzePolyfillForCompleteChildren();
            
            _triangulatedPolynodeChildrenDrawOrder = null;
            // Only the first matching pair, scanning from the end, is used.
            break;
        }
    }
    
    // This just removes the child node from the anchor's polynodeChildren list.
    private void polyfillAnchorRemoveDeletedPolynode(StickNode polynode)
    {
        if (!isPolyfillAnchor())
            throw new IllegalStateException("Can't remove deleted polynode from a node that isn't a polyfill anchor.");
        
        _polynodeChildrenRefs.remove(polynode);
        polynode.removePolyAnchorParent(this);
        
        analyzePolyfillForCompleteChildren();
        
        // If no polychildren are left, delete the anchor
        if (_polynodeChildrenRefs.isEmpty())
            deletePolyAnchor();
    }
    
    public ArrayList<StickNode> getPolynodeChildren()
    {
        return _polynodeChildrenRefs;
    }
    
    public int getPolynodeChildrenCount()
    {
        return _polynodeChildrenRefs == null ? 0 : _polynodeChildrenRefs.size();
    }
    
    // Find the last polynode in an anchor, or this node if it has none.
    public StickNode getLastPolynodeInPolyfill()
    {
        if (_polynodeChildrenRefs == null || _polynodeChildrenRefs.size() == 0)
            return this;
        
        return _polynodeChildrenRefs.get(_polynodeChildrenRefs.size() - 1);
    }
    
    public void writePolyfillAnchorData(OutputStream outputStream) throws IOException
    {
        // Int32       : Polyfill color bits
        // Bool8       : Use polyfill color
        // Int32       : Number of polynode children
        // Int32       : Polynode child draw order index (per child)
        
        if (!this.isPolyfillAnchor())
            throw new IllegalStateException("Can't write polyfill anchor data from a node that isn't a polyfill anchor.");
        
        // Children are saved by draw order index, so readPolyfillAnchorData can resolve them only
        // after every node of the figure has been read and placed in draw order.
        App.writeIntToOutputStream(getValColorPolyfill().toIntBits(), outputStream);
        outputStream.write(_usePolyfillColor ? 1 : 0);
        App.writeIntToOutputStream(_polynodeChildrenRefs.size(), outputStream);
        
        for (int i = 0, polyNumChildren = _polynodeChildrenRefs.size(); i < polyNumChildren; i++)
        {
            StickNode polynodeChild = _polynodeChildrenRefs.get(i);
            App.writeIntToOutputStream(polynodeChild.getDrawOrderIndex(), outputStream);
        }
    }
    
    public void readPolyfillAnchorData(int version, DataInputStream inputStream) throws IOException
    {
        // Throws if this node is already an anchor. Each stored child is resolved by draw order
        // index and added through addPolynodeChild, which skips duplicates and recomputes
        // completeness each time.
        this.convertToPolyAnchor();
        int floatBitsColor = inputStream.readInt();
        // Alpha is not stored; the fill is opaque.
        float redColor = (floatBitsColor & 0xFF) / 255f;
        float greenColor = ((floatBitsColor >> 8) & 0xFF) / 255f;
        float blueColor = ((floatBitsColor >> 16) & 0xFF) / 255f;
        setValColorPolyfill(redColor, greenColor, blueColor, 1f);
        _usePolyfillColor = inputStream.read() != 0;
        int numNodes = inputStream.readInt();
        for (int i = 0; i < numNodes; i++)
        {
            int drawOrder = inputStream.readInt();
            StickNode polynodeChild = _stickfigureRef.getNodeAtDrawOrderIndex(drawOrder);
            this.addPolynodeChild(polynodeChild);
        }
        updateColorReferences();
    }
    
    /**
     * Writes the pose-related subset of each node in preorder, without any structure, so it can
     * only be read back into a tree of the same shape.
     */
    public void beginWritingPositionalData(OutputStream outputStream) throws IOException
    {
        Stack<StickNode> stack = new Stack<>();
        stack.push(this);
        while (!stack.empty())
        {
            StickNode node = stack.pop();
            node.writePositionalData(outputStream);
            for (int i = node._childrenNodes.size() - 1; i >= 0; i--)
                stack.push(node._childrenNodes.get(i));
        }
    }
    
    private void writePositionalData(OutputStream outputStream) throws IOException
    {
        // Bool8      : Stretchy
        // Bool8      : Use segment color
        // Bool8      : Use circle outline
        // Bool8      : Circle is hollow
        // Bool8      : Use gradient
        // Bool8      : Reverse gradient
        // Int16      : Gradient mode
        // Bool8      : Use segment scale
        // Float32    : Segment scale
        // Float32    : Length
        // Int32      : Thickness
        // Float32    : _localAngle
        // Float32    : _defaultLocalAngle
        // Float32    : _defaultAngle
        // Int32      : Segment color bits
        // Int32      : Gradient color bits
        // Int32      : Circle outline color bits
        // Bool8      : Use polyfill color
        // Int32      : Polyfill color bits
        // Int16      : _rightTriangleDirection
        // Int32      : Segment curve radius
        // Bool8      : Segment curve circulization
        // Int16      : Segment curve polyfill precision
        // Float32    : Trapezoid top thickness ratio
        
        outputStream.write(_isStretchy ? 1 : 0);
        outputStream.write(_useSegmentColor ? 1 : 0);
        outputStream.write(_useCircleOutline ? 1 : 0);
        outputStream.write(_circleIsHollow ? 1 : 0);
        outputStream.write(_useGradient ? 1 : 0);
        outputStream.write(_reverseGradient ? 1 : 0);
        
        App.writeShortToOutputStream(getValGradientMode(), outputStream);
        
        outputStream.write(_useSegmentScale ? 1 : 0);
        
        App.writeFloatToOutputStream(getValSegmentScale(), outputStream);
        App.writeFloatToOutputStream(getValLength(), outputStream);
        
        App.writeIntToOutputStream(getValThickness(), outputStream);
        
        App.writeFloatToOutputStream(_localAngle, outputStream);
        App.writeFloatToOutputStream(_defaultLocalAngle, outputStream);
        App.writeFloatToOutputStream(_defaultAngle, outputStream);
        
        App.writeIntToOutputStream(getValColorSegment().toIntBits(), outputStream);
        App.writeIntToOutputStream(getValColorGradient().toIntBits(), outputStream);
        App.writeIntToOutputStream(getValColorCircleOutline().toIntBits(), outputStream);
        
        outputStream.write(_usePolyfillColor ? 1 : 0);
        App.writeIntToOutputStream(getValColorPolyfill().toIntBits(), outputStream);
        
        App.writeShortToOutputStream(_rightTriangleDirection, outputStream);
        
        App.writeIntToOutputStream(_segmentCurveRadius, outputStream);
        outputStream.write(_segmentCurveCirculization ? 1 : 0);
        App.writeShortToOutputStream(getValSegmentCurvePolyfillPrecision(), outputStream);

        App.writeFloatToOutputStream(getValTrapezoidTopThicknessRatio(), outputStream);
    }
    
    public void beginReadingPositionalData(int version, int versionMinor, DataInputStream inputStream) throws IOException
    {
        Stack<StickNode> stack = new Stack<>();
        stack.push(this);
        while (!stack.empty())
        {
            StickNode node = stack.pop();
            node.readPositionalData(version, versionMinor, inputStream);
            for (int i = node._childrenNodes.size() - 1; i >= 0; i--)
                stack.push(node._childrenNodes.get(i));
        }
    }
    
    /**
     * Mirrors writePositionalData. The limb type is not part of this record, so the legacy
     * conversions below use the type already on the node.
     */
    private void readPositionalData(int version, int versionMinor, DataInputStream inputStream) throws IOException
    {
        flagPositionAsDirty();
        _isStretchy = inputStream.read() != 0;
        // Smart stretch is read only for version 248 or later with a minor version below 22;
        // writePositionalData does not write it.
        if (version >= 248 && versionMinor < 22)
            _isSmartStretch = inputStream.read() != 0;
        _useSegmentColor = inputStream.read() != 0;
        _useCircleOutline = (version >= 256 && inputStream.read() != 0);
        _circleIsHollow = (versionMinor >= 21 && inputStream.read() != 0);
        _useGradient = (version >= 176 && inputStream.read() != 0);
        _reverseGradient = (version >= 176 && inputStream.read() != 0);
        setValGradientMode(versionMinor >= 20 ? inputStream.readShort() : (short) 1);

        _useSegmentScale = inputStream.read() != 0;
        setValSegmentScale(inputStream.readFloat());
        setValLength(inputStream.readFloat());

        setValThickness(inputStream.readInt());
        _localAngle = inputStream.readFloat();
        // Default angles are read from version 259 on; older data keeps the values already on the
        // node.
        if (version >= 259)
        {
            _defaultLocalAngle = inputStream.readFloat();
            _defaultAngle = inputStream.readFloat();
        }
        
        int floatBitsColor = inputStream.readInt();
        float redColor = (floatBitsColor & 0xFF) / 255F;
        float greenColor = ((floatBitsColor >> 8) & 0xFF) / 255F;
        float blueColor = ((floatBitsColor >> 16) & 0xFF) / 255F;
        setValColorSegment(redColor, greenColor, blueColor, 1);
        
        if (version >= 176)
        {
            int floatBitsColorGradient = inputStream.readInt();
            float redColorGradient = (floatBitsColorGradient & 0xFF) / 255F;
            float greenColorGradient = ((floatBitsColorGradient >> 8) & 0xFF) / 255F;
            float blueColorGradient = ((floatBitsColorGradient >> 16) & 0xFF) / 255F;
            setValColorGradient(redColorGradient, greenColorGradient, blueColorGradient, 1);
        }
        
        // Convert the gradient style of older files for limb type 6
        if (versionMinor < 21)
        {
            if (getValLimbType() == 6 && _useGradient)
            {
                if (!_reverseGradient)
                {
                    if (!_useSegmentColor)
                        _reverseGradient = true;
                    else
                    {
                        int oldSegmentFloatBits = getValColorSegment().toIntBits();
                        setValColorSegment(getValColorGradient());
                        setValColorGradient(
                                ((oldSegmentFloatBits) & 0xFF) / 255F,
                                ((oldSegmentFloatBits >> 8) & 0xFF) / 255F,
                                ((oldSegmentFloatBits >> 16) & 0xFF) / 255F, 1);
                    }
                }
                // Reverse gradient was enabled, so turn it off
                else
                    _reverseGradient = false;
            }
        }

        // Circle outline color
        if (version >= 256)
        {
            int floatBitsColorCircleOutline = inputStream.readInt();
            float redCircleOutline = (floatBitsColorCircleOutline & 0xFF) / 255F;
            float greenCircleOutline = ((floatBitsColorCircleOutline >> 8) & 0xFF) / 255F;
            float blueCircleOutline = ((floatBitsColorCircleOutline >> 16) & 0xFF) / 255F;
            setValColorCircleOutline(redCircleOutline, greenCircleOutline, blueCircleOutline, 1);
        }
        else
        {
            // Data before version 256: a gradient circle that was not converted from the legacy
            // type gets the same outline derivation as readData; a converted one keeps a white
            // fill with the old color as its outline; all others get a grey outline.
            if (this.getValLimbType() == 2
                    && _useGradient && !_filledCircleIntoCircleFlag)
            {
                _useCircleOutline = true;
                if (!_reverseGradient)
                {
                    if (_useSegmentColor)
                        setValColorCircleOutline(getValColorSegment());
                    else
                        setValColorCircleOutline(_stickfigureRef.getColor());
                    
                    _useSegmentColor = true;
                    setValColorSegment(getValColorGradient());
                }
                else
                    setValColorCircleOutline(getValColorGradient());

                _useGradient = false;
                setValColorGradient(0.5F, 0.5F, 0.5F, 1F);
            }
            else if (_filledCircleIntoCircleFlag)
            {
                // Use the segment color as the circle outline
                _useCircleOutline = true;
                if (_useSegmentColor)
                    setValColorCircleOutline(getValColorSegment());
                else
                    setValColorCircleOutline(_stickfigureRef.getColor());
                
                _useGradient = false;
                _useSegmentColor = true;
                setValColorSegment(1, 1, 1, 1);
            }
            else
                setValColorCircleOutline(0.5F, 0.5F, 0.5F, 1F);
        }

        // Version 230. Polygons
        if (version >= 230)
        {
            _usePolyfillColor = inputStream.read() != 0;
            int floatBitsColorPolyfill = inputStream.readInt();
            float redColorPolyfill = (floatBitsColorPolyfill & 0xFF) / 255F;
            float greenColorPolyfill = ((floatBitsColorPolyfill >> 8) & 0xFF) / 255F;
            float blueColorPolyfill = ((floatBitsColorPolyfill >> 16) & 0xFF) / 255F;
            setValColorPolyfill(redColorPolyfill, greenColorPolyfill, blueColorPolyfill, 1);
        }
        else
        {
            // There can't be older projects with colors for polygons
            _usePolyfillColor = true;
            setValColorPolyfill(App.COLOR_POLYFILL_DEFAULT);
        }

        // Right triangle direction
        if (version >= 259)
            _rightTriangleDirection = inputStream.readShort();
        
        // Segment curve radius
        if (version >= 320)
        {
            _segmentCurveRadius = inputStream.readInt();
        }

        if (versionMinor >= 20)
            _segmentCurveCirculization = inputStream.read() != 0;

        if (versionMinor >= 21)
            setValSegmentCurvePolyfillPrecision(inputStream.readShort());

        if (version >= 320)
            setValTrapezoidTopThicknessRatio(inputStream.readFloat());
        
        updateColorReferences();
    }
    
    /*-- Old Read routine --*/
    
    public void beginReadingPositionalDataOld(int version, ByteBuffer inputBuffer)
    {
        Stack<StickNode> stack = new Stack<>();
        stack.push(this);
        while (!stack.empty())
        {
            StickNode node = stack.pop();
            node.readPositionalDataOld(version, inputBuffer);
            for (int i = node._childrenNodes.size() - 1; i >= 0; i--)
                stack.push(node._childrenNodes.get(i));
        }
    }
    
    /**
     * The older positional layout holds stretchy, segment color, segment scale, scale, length,
     * thickness, angle and color; everything else takes defaults.
     */
    private void readPositionalDataOld(int version, ByteBuffer inputBuffer)
    {
        flagPositionAsDirty();
        _isStretchy = inputBuffer.get() != 0;
        _useSegmentColor = inputBuffer.get() != 0;
        
        // Old version didn't support gradients
        _useGradient = false;
        _reverseGradient = false;
        setValGradientMode((short) 1);
        
        _useSegmentScale = inputBuffer.get() != 0;
        
        setValSegmentScale(inputBuffer.getFloat());
        setValLength(inputBuffer.getFloat());

        setValThickness(inputBuffer.getInt());
        _localAngle = inputBuffer.getFloat();
        
        int floatBitsColor = inputBuffer.getInt();
        float redColor = (floatBitsColor & 0xFF) / 255F;
        float greenColor = ((floatBitsColor >> 8) & 0xFF) / 255F;
        float blueColor = ((floatBitsColor >> 16) & 0xFF) / 255F;
        setValColorSegment(redColor, greenColor, blueColor, 1);
        
        // Old version didn't support gradients
        setValColorGradient(0.5f, 0.5f, 0.5f, 1);
        
        if (getValLimbType() == 6 && _useGradient)
        {
            if (!_reverseGradient)
            {
                if (!_useSegmentColor)
                    _reverseGradient = true;
                else
                {
                    int oldSegmentFloatBits = getValColorSegment().toIntBits();
                    setValColorSegment(getValColorGradient());
                    setValColorGradient(
                            ((oldSegmentFloatBits) & 0xFF) / 255F,
                            ((oldSegmentFloatBits >> 8) & 0xFF) / 255F,
                            ((oldSegmentFloatBits >> 16) & 0xFF) / 255F, 1);
                }
            }
            else
                _reverseGradient = false;
        }

        // Converted legacy circles keep the outline color set when they were converted.
        if (!_filledCircleIntoCircleFlag)
            setValColorCircleOutline(0.5F, 0.5F, 0.5F, 1F);
        
        updateColorReferences();
    }
    
    /*-- Node properties related methods --*/
    
    public void useSegmentColor(boolean b)
    {
        // Flag changes re-point the color references at once, so the next draw uses the new
        // colors.
        _useSegmentColor = b;
        updateColorReferences();
    }
    
    public boolean isUsingSegmentColor()
    {
        return _useSegmentColor;
    }
    
    public void useGradient(boolean b)
    {
        _useGradient = b;
        updateColorReferences();
    }
    
    public boolean isUsingGradient()
    {
        return _useGradient;
    }
    
    public void setReverseGradient(boolean b)
    {
        _reverseGradient = b;
        updateColorReferences();
    }
    
    public boolean isReversedGradient()
    {
        return _reverseGradient;
    }
    
    public short getGradientMode()
    {
        return getValGradientMode();
    }
    
    public void setGradientMode(short gradientMode)
    {
        setValGradientMode(gradientMode);
    }
    
    // Color the node with a col object
    public void setColor(Color col)
    {
        // Only RGB is taken; alpha is set to 1.
        setValColorSegment(col.r, col.g, col.b, 1f);
    }
    
    public Color getColor()
    {
        return getValColorSegment();
    }
    
    // Color the node's gradient with a col object
    public void setGradientColor(Color col)
    {
        setValColorGradient(col.r, col.g, col.b, 1f);
    }
    
    public Color getGradientColor()
    {
        return getValColorGradient();
    }

    public void useSegmentScale(boolean b)
    {
        _useSegmentScale = b;
        flagPositionAsDirty();
    }
    
    public boolean isUsingSegmentScale()
    {
        return _useSegmentScale;
    }
    
    // Set the segment scale in float form
    public void setScale(float scaleF)
    {
        // Clamped to [0.01, 10], then rounded to two decimals, so it never rounds to zero. For
        // example, 1.236 becomes 124 / 100 = 1.24.
        if (scaleF < 0.01f)
            scaleF = 0.01f;
        else if (scaleF > 10.f)
            scaleF = 10.f;
        
        // _segmentScale = scaleF, but rounded to 2 digits
        setValSegmentScale(Math.round(scaleF * 100F) / 100F);
        
        // Segment scale affects position only while it is in use, so the node is flagged dirty
        // only then.
        if (_useSegmentScale)
        {
            flagPositionAsDirty();
        }
    }
    
    public float getScale()
    {
        return getValSegmentScale();
    }
    
    public void setDefaultLength(float f)
    {
        setValDefaultLength(f);
    }
    
    public float getLength()
    {
        return getValLength();
    }
    
    public void setDefaultThickness(int thickness)
    {
        // Clamped to 0..9999, like setThickness.
        if (thickness > 9999)
            thickness = 9999;
        else if (thickness < 0)
            thickness = 0;

        setValDefaultThickness(thickness);
    }

    public void setThickness(int thickness)
    {
        if (thickness > 9999)
            thickness = 9999;
        else if (thickness < 0)
            thickness = 0;

        setValThickness(thickness);
    }
    
    public int getThickness()
    {
        return getValThickness();
    }

    public void resetThickness()
    {
        setValThickness(getValDefaultThickness());
    }
    
    public int getSegmentCurve()
    {
        return _segmentCurveRadius;
    }
    
    public void setSegmentCurve(int curveRadius)
    {
        // Clamped to ±99999. The change is passed to this node's own polyfill if it is an anchor,
        // and to every anchor whose ring contains it; each drops its triangles only when this node
        // is one of its complete children.
        if (curveRadius > 99999)
            curveRadius = 99999;
        else if (curveRadius < -99999)
            curveRadius = -99999;
        
        _segmentCurveRadius = curveRadius;
        
        if (isPolyfillAnchor())
            polyfillOnCurveChange(this);

        if (_polyAnchorParentRefs != null)
        {
            for (int i = 0; i < _polyAnchorParentRefs.size(); i++)
                _polyAnchorParentRefs.get(i).polyfillOnCurveChange(this);
        }
    }
    
    public boolean getSegmentCurveCirculization()
    {
        return _segmentCurveCirculization;
    }
    
    public void setSegmentCurveCirculization(boolean circulize)
    {
        // Returning early when nothing changes keeps the anchors' cached triangles.
        if (_segmentCurveCirculization == circulize)
            return;
        
        _segmentCurveCirculization = circulize;

        if (isPolyfillAnchor())
            polyfillOnCurveChange(this);

        if (_polyAnchorParentRefs != null)
        {
            for (int i = 0; i < _polyAnchorParentRefs.size(); i++)
                _polyAnchorParentRefs.get(i).polyfillOnCurveChange(this);
        }
    }

    public int getSegmentCurvePrecision()
    {
        return this.getValSegmentCurvePolyfillPrecision();
    }

    public void setSegmentCurvePolyfillPrecision(short precision)
    {
        // Only this node's own triangulation is dropped, since recalculatePolyfillTriangles reads
        // the anchor's precision.
        if (this.getValSegmentCurvePolyfillPrecision() == precision)
            return;

        this.setValSegmentCurvePolyfillPrecision(precision);
        _triangulatedPolynodeChildrenDrawOrder = null;
    }

    public boolean isHalfArc()
    {
        return _halfArc;
    }
    
    public void setHalfArc(boolean isHalfArc)
    {
        _halfArc = isHalfArc;
    }

    public short getRightTriangleDirection()
    {
        return _rightTriangleDirection;
    }

    public void setRightTriangleDirection(short direction)
    {
        // Inputs outside −1..1 are clamped, so the stored direction is always −1, 0 or 1.
        if (direction > 1)
            direction = 1;
        else if (direction < -1)
            direction = -1;

        _rightTriangleDirection = direction;
    }
    
    public boolean getTriangleUpsideDown()
    {
        return _triangleUpsideDown;
    }
    
    public void setTriangleUpsideDown(boolean upsideDown)
    {
        _triangleUpsideDown = upsideDown;
    }
    
    public float getTrapezoidTopThicknessRatio()
    {
        return this.getValTrapezoidTopThicknessRatio();
    }
    
    public void setTrapezoidTopThicknessRatio(float topThicknessRatio)
    {
        // Clamped to 0.01..99.99, so the far end keeps at least 1% of the base width.
        if (topThicknessRatio > 99.99f)
            topThicknessRatio = 99.99f;
        else if (topThicknessRatio < 0.01f)
            topThicknessRatio = 0.01f;
        
        this.setValTrapezoidTopThicknessRatio(topThicknessRatio);
    }
    
    public short getNumPolygonVertices()
    {
        return this.getValNumPolygonVertices();
    }

    public void setNumPolygonVertices(short numPolygonVertices)
    {
        // Clamped to 4..16 vertices.
        if (numPolygonVertices > 16)
            numPolygonVertices = 16;
        else if (numPolygonVertices < 4)
            numPolygonVertices = 4;
        
        this.setValNumPolygonVertices(numPolygonVertices);
    }

    public void setStretchy(boolean b)
    {
        _isStretchy = b;
    }
    
    public void setSmartStretch(boolean b)
    {
        _isSmartStretch = b;
        flagPositionAsDirty();
        
        // If turning on smart stretch, disable the "Don't apply Smart Stretch" property
        if (_isSmartStretch)
        {
            _doNotApplySmartStretch = false;
        }
    }
    
    public boolean isStretchy()
    {
        return _isStretchy;
    }
    
    public boolean isSmartStretch()
    {
        return _isSmartStretch;
    }

    public void setDoNotApplySmartStretch(boolean b)
    {
        // Only allow for being used as doNotApplySmartStretch if smartStretch is OFF
        if (_isSmartStretch)
            _doNotApplySmartStretch = false;
        else
            _doNotApplySmartStretch = b;
    }

    public boolean getDoNotApplySmartStretch()
    {
        return _doNotApplySmartStretch;
    }

	/**
	 * Resets this StickNode's length to its default value.
	 */
	public void resetLength() {
		setValLength(getValDefaultLength());
		flagPositionAsDirty();

		//If this node is smart stretchable, then we move all this node's children
		//to reflect the change in length
		if (_isSmartStretch) {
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
	
	/**
	 * Each call registers the node with the figure again. removeDirtyRedundancy lets a node whose
	 * ancestor is already dirty drop its flag, since that ancestor's validation covers it.
	 */
	@Override
	public void flagPositionAsDirty() {
		_positionIsDirty = true;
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
		// The validatePosition above fixed the current angles, which updatePosition mirrors. Flags
		// are set on the whole branch, and the later preorder walk handles parents before
		// children, so each child mirrors against its parent's new angle. Example: the parent goes
		// from 0 to 180; a child at 30 gets local 180 − 30 − 180 = −30, normalized to 330, so its
		// angle is 150 = 180 − 30.
		Stack<StickNode> nodesToParse = new Stack<>();
		nodesToParse.push(this);
		StickNode cNode;
		while (!nodesToParse.empty()) {
			cNode = nodesToParse.pop();
			cNode._flipXFlag = true;
			for (int i = cNode._childrenNodes.size() - 1; i >= 0; i--) {
				nodesToParse.push(cNode._childrenNodes.get(i));
			}
		}
		flagPositionAsDirty();
		
		// The flip is applied at once; then the figure is re-anchored on its locked node and its
		// polyfills are recalculated, since mirrored vertices change the outline.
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
		// Same as flipX, but mirroring across the horizontal axis: local angle = −angle − parent
		// angle. A child at 45 under a parent now at 0 becomes 315.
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
		// Validates so that _x, _y and _angle in the snapshot are current.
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
		// The node is flagged dirty first, so the _x and _y copied below are overwritten by the
		// validatePosition at the end. _hasBeenDragged makes that validation rotate joined figures
		// too.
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
		// Color references are refreshed after all colors and flags are in place, before the final
		// validation.
		updateColorReferences();
		validatePosition();
	}
	
	/** Returns an array with the properties of each StickNode of this node's branch. */
	public StickNodeProperties[] getBranchProperties() {
		// The array is sized for this node plus its descendants and filled in preorder.
		// setBranchProperties expects the same order on a tree of the same shape.
		StickNodeProperties[] props = new StickNodeProperties[getDescendantCount() + 1];
		
		Stack<StickNode> nodesToAdd = new Stack<>();
		nodesToAdd.push(this);
		StickNode cNode;
		int i = 0;
		while (!nodesToAdd.empty()) {
			cNode = nodesToAdd.pop();
			// One StickNodeProperties is built from each node by its constructor.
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
			// Each setProperties call validates immediately, so children are set after their
			// parent's pose is final.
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
		// Keeps the difference between the local and absolute angle, which is the parent's angle.
		// Example: parent 30 and local 20 (angle 50) with target 90: the local angle becomes 90 +
		// (20 − 50) = 60, giving an angle of 90.
		validatePosition();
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
		// Only the main node can be rotated this way; other nodes return at once.
		if (!isMainNode()) return;
		
		float rotation;
		// With setvalue, the rotation is the difference from the current local angle, so both
		// modes pass a relative rotation to the children.
		if (setvalue) {
			rotation = angle - this._localAngle;
			this._localAngle = angle;
		} else {
			rotation = angle;
			this._localAngle += angle;
		}
		
		// The main node's own angle does not move its position; the rotation is applied by turning
		// its direct children.
		actuallyRotateMainNode(rotation);
		
		// Normalized into [0, 360) with loops, so inputs of any size end in range.
		while (this._localAngle < 0) {
			this._localAngle += 360;
		}
		while (this._localAngle >= 360) {
			this._localAngle -= 360;
		}
		
		//Rotate any figures joined to this stickfigure as well
		if (_parentNodeRef == null && _stickfigureRef.hasJoinAnchorNode()){

			// Depth-first over join anchors. Joined stickfigures are rotated through their main
			// node and their own join anchors are queued; other joined figures rotate themselves
			// by the same amount.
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
						sf2.getMainNode().actuallyRotateMainNode(rotation);
						
						if (sf2.hasJoinAnchorNode()) {
							joinAnchorNodes = sf2.getJoinAnchorNodes();
							for (int k = joinAnchorNodes.size() - 1; k >= 0; k--) {
								nodesToParse.push(joinAnchorNodes.get(k));
							}
						}
					} else {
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
		// Turning each direct child's local angle turns the whole tree, since the descendants'
		// angles build on theirs.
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
		
		// Created lazily. The figure records the anchor by draw order index on every add.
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
		
		// The list is set back to null when it empties, which isJoinAnchor and getJoinedFigures
		// then report.
		_joinedFigureRefs.remove(sf);
		if (_joinedFigureRefs.isEmpty()) {
			_stickfigureRef.removeJoinAnchor(getValDrawOrderIndex());
			_joinedFigureRefs = null;
		}
	}
	
	public void removeAllJoinedFigures() {
	    // Unjoining is left to each figure. Iterating from the end keeps the indexes valid if that
	    // shrinks this list.
	    if (_joinedFigureRefs != null && !_joinedFigureRefs.isEmpty()) {
            IDrawableFigure sf;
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
		// Copies the flags and the gradient mode, refreshes the references, then copies the
		// outline color. The segment and gradient color values themselves are not copied.
		node._useSegmentColor = _useSegmentColor;
		node._useGradient = _useGradient;
		node._reverseGradient = _reverseGradient;
		node.setValGradientMode(getValGradientMode());
		node._usePolyfillColor = _usePolyfillColor;
		node._useCircleOutline = _useCircleOutline;
		node._circleIsHollow = _circleIsHollow;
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
		// The array needs getDescendantCount() + 1 slots; nodes are stored in preorder from index
		// 0.
		Stack<StickNode> nodesToAdd = new Stack<>();
		nodesToAdd.push(this);
		StickNode cNode;
		int i = 0;
		while (!nodesToAdd.empty()) {
			cNode = nodesToAdd.pop();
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
		// Throws if this node is already an anchor. The clone's nodes must have the same draw
		// order indexes as the original's; children are added one at a time, recomputing
		// completeness.
		convertToPolyAnchor();
		
		ArrayList<StickNode> clonePolyChildren = clonedStickNode._polynodeChildrenRefs;
		
		for (int i = 0, childrenSize = clonePolyChildren.size(); i < childrenSize; i++) {
			StickNode polyChild = clonePolyChildren.get(i);
			int refIndex = polyChild.getDrawOrderIndex();
			
			addPolynodeChild(_stickfigureRef.getNodeAtDrawOrderIndex(refIndex));
		}
	}
	
	/**
	 * Recalculates this StickNode's position, based on its current angle and length, and its
	 * parent node's position. If this node is marked for flipping on either axis, then we do
	 * so before doing anything else.
	 */
	private void updatePosition() {
		// Cleared first, so parent lookups during the walk do not re-enter validation for this
		// node.
		_positionIsDirty = false;
		
		if (_parentNodeRef != null) {
			if (_flipXFlag) {
				_flipXFlag = false;
				// Mirrors across the vertical axis: the new absolute angle is 180 − the old angle,
				// so the local angle is that minus the parent's already-updated angle. The
				// defaults are mirrored the same way against the parent's default.
				_localAngle = 180 - _angle - _parentNodeRef.getAngle();
				float defAngle = _defaultAngle;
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
				
				// For gradient mode 0 on limb types 0, 1 and 6, the gradient direction is
				// reversed. setReverseGradient also refreshes the color references.
				final int myLimbType = getLimbType();
				if (_useGradient && getGradientMode() == 0 && (
						myLimbType == 1 ||
						myLimbType == 0 ||
						myLimbType == 6)) {
					setReverseGradient(!_reverseGradient);
				}
			}
			
			if (_flipYFlag) {
				_flipYFlag = false;
				// Mirrors across the horizontal axis: the new absolute angle is the negated old
				// angle.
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
				// Float.MAX_VALUE means the default is not set yet, so the first computed angle
				// becomes the default.
				_defaultAngle = _angle;
			}
			
			// Normalized into [0, 360) with a single addition or subtraction.
			if (_angle >= 360) {
				_angle -= 360;
			} else if (_angle < 0) {
				_angle += 360;
			}
			
			_cosAngle = CustomMathUtils.cosDeg(_angle);
			_sinAngle = CustomMathUtils.sinDeg(_angle);
			// Length times App.assetScaling gives the unscaled local offset; the figure scale and
			// segment scale apply only to the absolute position.
			float scaledLength = getValLength() * App.assetScaling;
			_localX = _cosAngle * scaledLength;
			_localY = _sinAngle * scaledLength;
			
			float coordScale;
			if (_useSegmentScale) {
				coordScale = getValSegmentScale() * _stickfigureRef.getScale();
			} else {
				coordScale = _stickfigureRef.getScale();
			}
			// Absolute position = the parent's position plus the local offset times the figure
			// scale, and times the segment scale when used. Example: parent at (10, 0), angle 90,
			// length 20, App.assetScaling 1, figure scale 2: local (0, 20), position (10, 40).
			_x = _parentNodeRef.getX() + _localX * coordScale;
			_y = _parentNodeRef.getY() + _localY * coordScale;
		} else {
			//This node is the main node and has no parent, so its position is always 0,0.
			_flipXFlag = false;
			_flipYFlag = false;
			// The main node defines the figure's origin, so its pending flips are just cleared.
			_x = 0;
			_y = 0;
		}
	}
	
	/**
	 * The same update as updatePosition, plus carrying joined figures along. When dragged, it
	 * rotates them by this node's angle change; it also moves them to this node's global position,
	 * repeats any flip on them, and revalidates joined stickfigures.
	 */
	private void updatePositionAsJoinAnchor(boolean updateJoinedFigureAngle)
	{
		_positionIsDirty = false;
		float oldMainAngle = _angle;
		float mainAngleDiff;
		// If both flip flags are pending, flipY is handled last and flipType ends as 2, so joined
		// figures receive only flipY.
		int flipType; // 1 = flipx, 2 = flipy
		
		if (_parentNodeRef != null)
		{
			flipType = 0;
			if (_flipXFlag)
			{
				_flipXFlag = false;
				// The mirrored angle is computed from the old angle, as in updatePosition.
				_localAngle = (180 - oldMainAngle) - _parentNodeRef.getAngle();
				_defaultLocalAngle = (180 - _defaultAngle) - _parentNodeRef._defaultAngle;
				_defaultAngle = 180 - _defaultAngle;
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
				flipType = 1;
			}
			if (_flipYFlag)
			{
				_flipYFlag = false;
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
			_angle = _localAngle + _parentNodeRef.getAngle();
			if (_angle >= 360)
				_angle -= 360;
			else if (_angle < 0)
				_angle += 360;
			
			// Find relative local position from angle and length
			_cosAngle = CustomMathUtils.cosDeg(_angle);
			_sinAngle = CustomMathUtils.sinDeg(_angle);
			float length = getValLength() * App.assetScaling;
			_localX = _cosAngle * length;
			_localY = _sinAngle * length;
			float segmentScale;
			if (_useSegmentScale)
				segmentScale = getValSegmentScale() * _stickfigureRef.getScale();
			else
				segmentScale = _stickfigureRef.getScale();
			_x = _parentNodeRef.getX() + _localX * segmentScale;
			_y = _parentNodeRef.getY() + _localY * segmentScale;
		}
		else // No parent
		{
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
		// For the main node _angle is not recomputed, so the difference is 0.
		mainAngleDiff = _angle - oldMainAngle;
		
		int numJoins = _joinedFigureRefs.size();
		for (int i = numJoins - 1; i >= 0; i--)
		{
			IDrawableFigure joinedFigure = _joinedFigureRefs.get(i);
			// Only figures that are keyframes, or that are tweened and joined, follow the anchor.
			if (joinedFigure.isKeyframeOrIsTweenedAndJoined())
			{
				if (updateJoinedFigureAngle)
					joinedFigure.rotateFigureBy(mainAngleDiff);
				joinedFigure.setPosition(getGlobalX(), getGlobalY());
				if (flipType == 1)
					joinedFigure.flipX();
				else if (flipType == 2)
					joinedFigure.flipY();
				if (joinedFigure instanceof Stickfigure)
				{
					Stickfigure stickfigure = ((Stickfigure) joinedFigure);
					// Flagging the main node and validating at once applies the new position,
					// rotation and flips to the joined figure before drawing.
					stickfigure.getMainNode().flagPositionAsDirty();
					stickfigure.validateDirtyNodes();
				}
			}
		}
		applySmartStretchToJoinedSprites();
	}
	
	protected void updateColorReferences()
	{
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
		// Example: with the gradient on and not reversed, the start uses the segment (or figure)
		// color and the end uses the gradient color. Reversed, the gradient color moves to the
		// start.
		if (_useGradient)
		{
			if (!_reverseGradient)
				_colorRef2 = getValColorGradient();
			else
				_colorRef1 = getValColorGradient();
		}
		
		// When _stickfigureRef is null, as after dispose, the stored colors are used.
		if (!_usePolyfillColor && _stickfigureRef != null)
			_polyfillColorRef = _stickfigureRef.getColor();
		else
			_polyfillColorRef = getValColorPolyfill();
	}
	
	/**
	 * Inserts this subtree into the figure's draw order in preorder, right after
	 * startAfterThisSegment, each node after the one inserted before it, so the subtree stays
	 * contiguous.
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
	 * The three lists are aligned by index: currentNodes[k] is set between startNodes[k] and
	 * endNodes[k] at fraction delta, and a null endNodes copies the start values. Numeric fields
	 * are interpolated linearly; thickness and curve radius are rounded.
	 */
	public void interpolateNodes(float delta, ArrayList<StickNode> currentNodes, ArrayList<StickNode> startNodes, ArrayList<StickNode> endNodes, boolean colorLerp)
	{
		int numSegments = currentNodes.size();
		for (int k = 0; k < numSegments; k++)
		{
			StickNode c = currentNodes.get(k);
			StickNode start = startNodes.get(k);
			StickNode end = endNodes == null ? null : endNodes.get(k);
			int curveRadius = c._segmentCurveRadius;
			// Boolean modes are on when either key has them.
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
					// The setValColor setters return the stored color, which lerp then changes in
					// place.
					c.setValColorSegment(start.getValColorSegment()).lerp(end.getValColorSegment(), delta);
					c.setValColorGradient(start.getValColorGradient()).lerp(end.getValColorGradient(), delta);
					c.setValColorPolyfill(start.getValColorPolyfill()).lerp(end.getValColorPolyfill(), delta);
					c.setValColorCircleOutline(start.getValColorCircleOutline()).lerp(end.getValColorCircleOutline(), delta);
				}
				// The previous values are kept to tell whether the pose actually changed.
				float prevSegmentScale = c.getValSegmentScale();
				float prevLength = c.getValLength();
				float prevLocalAngle = c._localAngle;
				c.setValSegmentScale(start.getValSegmentScale() + (end.getValSegmentScale() - start.getValSegmentScale()) * delta);
				c.setValLength(start.getValLength() + (end.getValLength() - start.getValLength()) * delta);
				c.setValThickness(Math.round(start.getValThickness() + (end.getValThickness() - start.getValThickness()) * delta));
				// Takes the short way around. Example: start 350, end 10: (−340 % 360 + 540) % 360
				// − 180 = 20, so the angle rises by 20 × delta. Start 10, end 350 gives −20.
				c._localAngle = start._localAngle + (((((end._localAngle - start._localAngle) % 360) + 540) % 360) - 180) * delta;
				c._segmentCurveRadius = Math.round(start._segmentCurveRadius + (end._segmentCurveRadius - start._segmentCurveRadius) * delta);
				c.setValTrapezoidTopThicknessRatio(start.getValTrapezoidTopThicknessRatio() + (end.getValTrapezoidTopThicknessRatio() - start.getValTrapezoidTopThicknessRatio()) * delta);
				// Flagged only when the geometry changed, or always for join anchors so their
				// joined figures get updated.
				if (c._localAngle != prevLocalAngle || c.getValLength() != prevLength || c.getValSegmentScale() != prevSegmentScale || c.isJoinAnchor())
					c.flagPositionAsDirty();
				// Smart stretch follows the interpolated length, using the start key's flag.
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
			
			// Curve changes are forwarded to anchors, as setSegmentCurve does.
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
	 * Removes the subtree from draw order and from every polyfill it takes part in, then detaches
	 * it from this node's children. A node that is both a polynode and an anchor is handled in
	 * both roles.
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
		// Detaching happens after the walk, which reads the subtree's child lists.
		_childrenNodes.remove(stickNodeToDelete);
	}
	
	/**
	 * Applies one branch-edit setting, chosen by submode, with obj as its value; the main node is
	 * skipped. Each case casts obj to its own value type.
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
			// Case 0 replaces colorOne with colorTwo wherever the segment or gradient color
			// matches it exactly by packed bits.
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
			// A scale step of 0.01 per unit: obj 5 adds 0.05, then setScale clamps and rounds the
			// result.
			int tempScale = ((Integer) obj).intValue();
			this.setScale(this.getScale() + tempScale * 0.01f);
			break;
		case 11:
			int tempThick = ((Integer) obj).intValue();
			// Whatever the size of the step, the thickness moves by one in its direction. A step
			// of ±2 at thickness 0 is ignored for limb types 0, 1, 3, 5 and 6. The default
			// thickness follows the new value.
			int actualAmt;
			// A step of 2 does not thin these limb types below zero thickness
			if (Math.abs(tempThick) != 2 || getValThickness() != 0 || (getValLimbType() != 0 && getValLimbType() != 1 && getValLimbType() != 3 && getValLimbType() != 5 && getValLimbType() != 6))
			{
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
			// Adds to the length without applying smart stretch to the children.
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
		// Turns the right-triangle offset on (direction 1) or off (0).
		case 19:
			this.setRightTriangleDirection((short) (((Boolean) obj) == false ? 0 : 1));
			break;
		// Changes only the side of an existing right triangle: false gives 1, true gives −1.
		case 20:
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
			// true selects gradient mode 0, false selects mode 1.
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
	
	/**
	 * Subclasses hold the stored properties behind these accessors. The setters return a value:
	 * applySmartStretch uses setValLength's result as the new length, and interpolateNodes lerps
	 * the color object returned by the color setters in place.
	 */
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
