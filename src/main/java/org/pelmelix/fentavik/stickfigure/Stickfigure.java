package org.pelmelix.fentavik.stickfigure;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.SNShapeRenderer;
import org.pelmelix.fentavik.animationscreen.FilterBundle;
import org.pelmelix.fentavik.animationscreen.IDrawableFigure;
import org.pelmelix.fentavik.animationscreen.NodeDrawTools;
import org.pelmelix.fentavik.data.FigureFilterProperties;
import org.pelmelix.fentavik.data.StickfigurePropertiesBundle;
import org.pelmelix.fentavik.data.useractions.StickNodeProperties;

/**
 * A figure made of a StickNode tree. The main node sits at the figure's position and has no limb;
 * every node's position is relative to it. The figure keeps the draw order of its nodes (the main
 * node first, each node's index is its place in it), the nodes whose position must be
 * recalculated, its polyfill anchors and the nodes that other figures are joined to.
 */
public class Stickfigure implements IDrawableFigure {
	private int _id;
	private float _x;
	private float _y;
	private float _scale = 1f;
	private final Color _color = new Color(0f, 0f, 0f, 1f);
	private final StickNode _mainNode;

	private final ArrayList<StickNode> _drawOrder = new ArrayList<>();
	private final ArrayList<StickNode> _dirtyNodes = new ArrayList<>();
	private final ArrayList<StickNode> _polyfillAnchorNodes = new ArrayList<>();
	private final ArrayList<StickNode> _joinAnchorNodes = new ArrayList<>();

	/** The node of another figure that this figure is joined to. */
	private StickNode _joinedToNode;

	/** A locked node stays where it was locked: the figure moves to keep it there. */
	private StickNode _lockedNode;
	private float _lockedNodeX;
	private float _lockedNodeY;
	private final Vector2 _lockedNodeRemainder = new Vector2();

	private boolean _isLocked;
	private int _lockedToCamera;
	private boolean _visibleInOnionSkin = true;
	private boolean _persist;
	private boolean _useJoinParentFilters;
	private boolean _tweenColors = true;
	private boolean _tweenEnabled = true;
	private boolean _pushJoinedFigures;
	private boolean _scaleJoinedStickfigures;
	private boolean _stateOfJoins;
	private int _stateIndexOfJoins;
	private final FigureFilterProperties _filters = new FigureFilterProperties();

	/** A figure of only its main node. */
	public Stickfigure(int id) {
		_id = id;
		_mainNode = new StickNodeDynamic(this, null);
		_mainNode.setLimbType(-1);
		_drawOrder.add(_mainNode);
		_mainNode.setDrawOrderIndex(0);
	}

	/** A copy with the same ID. Static nodes are copied as nodes that read through the original's. */
	public Stickfigure(Stickfigure original) {
		_id = original._id;
		_x = original._x;
		_y = original._y;
		_scale = original._scale;
		_color.set(original._color);
		_isLocked = original._isLocked;
		_visibleInOnionSkin = original._visibleInOnionSkin;
		_persist = original._persist;
		_useJoinParentFilters = original._useJoinParentFilters;
		_tweenColors = original._tweenColors;
		_tweenEnabled = original._tweenEnabled;
		_pushJoinedFigures = original._pushJoinedFigures;
		_scaleJoinedStickfigures = original._scaleJoinedStickfigures;
		_stateOfJoins = original._stateOfJoins;
		_stateIndexOfJoins = original._stateIndexOfJoins;
		_filters.set(original._filters);
		_mainNode = new StickNodeDynamic(this, null, original._mainNode, true, false);
		// The copies keep the original's draw order indices, so each one goes back to its place.
		for (int i = original._drawOrder.size(); i > 0; i--) {
			_drawOrder.add(null);
		}
		_mainNode.putAllIntoDrawOrderArray(_drawOrder);
		for (int i = 0; i < original._polyfillAnchorNodes.size(); i++) {
			StickNode anchor = original._polyfillAnchorNodes.get(i);
			getNodeAtDrawOrderIndex(original._drawOrder.indexOf(anchor)).recreatePolyfillAfterClone(anchor);
		}
		recalculatePolyfills();
		if (original._lockedNode != null) {
			_lockedNode = getNodeAtDrawOrderIndex(original._drawOrder.indexOf(original._lockedNode));
			_lockedNodeX = original._lockedNodeX;
			_lockedNodeY = original._lockedNodeY;
		}
	}

	@Override
	public int getID() {
		return _id;
	}

	@Override
	public void setID(int id) {
		_id = id;
	}

	@Override
	public StickNode getMainNode() {
		return _mainNode;
	}

	// ---------------------------------------------------------------------------------------------
	// Position, rotation, scale, flips

	@Override
	public float getX() {
		return _x;
	}

	@Override
	public float getY() {
		return _y;
	}

	/** Moves the figure; the figures joined to it follow when its nodes are validated. */
	@Override
	public void setPosition(float x, float y) {
		_x = x;
		_y = y;
		if (hasJoinAnchorNode()) {
			_mainNode.flagPositionAsDirty();
		}
	}

	/** The figure's rotation in degrees, [0, 360). */
	@Override
	public float getRotation() {
		return _mainNode.getLocalAngle();
	}

	@Override
	public void userSetFigureRotation(float degrees) {
		_mainNode.rotateMainNode(degrees, true);
		repositionBasedOnLockedStickNode();
	}

	@Override
	public void rotateFigureBy(float degrees) {
		_mainNode.rotateMainNode(degrees, false);
	}

	@Override
	public float getScale() {
		return _scale;
	}

	/** Sets the figure scale; with scaleJoinedStickfigures, joined stickfigures scale by the same ratio. */
	@Override
	public void setScale(float scale) {
		float ratio = scale / _scale;
		_scale = scale;
		_mainNode.flagPositionAsDirty();
		if (_scaleJoinedStickfigures) {
			for (int i = 0; i < _joinAnchorNodes.size(); i++) {
				ArrayList<IDrawableFigure> joinedFigures = _joinAnchorNodes.get(i).getJoinedFigures();
				for (int j = 0; j < joinedFigures.size(); j++) {
					if (joinedFigures.get(j) instanceof Stickfigure) {
						Stickfigure joined = (Stickfigure) joinedFigures.get(j);
						joined.setScale(joined.getScale() * ratio);
					}
				}
			}
		}
	}

	@Override
	public void flipX() {
		_mainNode.flipX();
	}

	@Override
	public void flipY() {
		_mainNode.flipY();
	}

	// ---------------------------------------------------------------------------------------------
	// Node positions and polyfills

	/** Remembers a node whose position must be recalculated. */
	public void addDirtyNode(StickNode node) {
		if (!_dirtyNodes.contains(node)) {
			_dirtyNodes.add(node);
		}
	}

	/** Recalculates the positions of the dirty nodes and the polyfills they change. */
	@Override
	public void validateDirtyNodes() {
		if (_dirtyNodes.isEmpty()) {
			return;
		}
		for (int i = 0; i < _polyfillAnchorNodes.size(); i++) {
			_polyfillAnchorNodes.get(i).polyfillAnchorDetermineIfPolyfillDirty(_dirtyNodes);
		}
		// A node below another dirty node is recalculated with that one.
		for (int i = 0; i < _dirtyNodes.size(); i++) {
			StickNode node = _dirtyNodes.get(i);
			if (!node.removeDirtyRedundancy()) {
				node.validatePosition();
			}
		}
		_dirtyNodes.clear();
	}

	public void addPolyfillAnchorNode(StickNode anchor) {
		_polyfillAnchorNodes.add(anchor);
	}

	public void removePolyfillAnchorNode(StickNode anchor) {
		_polyfillAnchorNodes.remove(anchor);
	}

	/** Finds again, for every polyfill, the nodes whose moves change its shape, and rebuilds it. */
	public void recalculatePolyfills() {
		for (int i = 0; i < _polyfillAnchorNodes.size(); i++) {
			_polyfillAnchorNodes.get(i).polyfillAnchorFindEarliestCommonAncestorAndDirtyFlagNodes();
		}
	}

	/**
	 * After a segment was split, puts the new nodes into every polyfill that had the split node
	 * and its old parent next to each other.
	 */
	public void checkIfPolyfillAffectedBySplit(StickNode splitNode, StickNode oldParent, StickNode firstNewNode) {
		for (int i = 0; i < _polyfillAnchorNodes.size(); i++) {
			_polyfillAnchorNodes.get(i).polyfillAnchorInsertBetween(splitNode, oldParent, firstNewNode);
		}
		recalculatePolyfills();
	}

	// ---------------------------------------------------------------------------------------------
	// Draw order

	public StickNode getNodeAtDrawOrderIndex(int drawOrderIndex) {
		return _drawOrder.get(drawOrderIndex);
	}

	/** Puts a new node first, right above the main node. */
	public void addNodeToDrawOrder(StickNode node) {
		_drawOrder.add(1, node);
		updateDrawOrderIndices();
	}

	public void addNodeToDrawOrderAfter(StickNode node, StickNode previousNode) {
		_drawOrder.add(_drawOrder.indexOf(previousNode) + 1, node);
		updateDrawOrderIndices();
	}

	public void addNodeToDrawOrderBefore(StickNode node, StickNode nextNode) {
		_drawOrder.add(_drawOrder.indexOf(nextNode), node);
		updateDrawOrderIndices();
	}

	public void removeNodeFromDrawOrder(StickNode node) {
		_drawOrder.remove(node);
		updateDrawOrderIndices();
	}

	public void drawNodeAt(StickNode node, int drawOrderIndex) {
		_drawOrder.remove(node);
		_drawOrder.add(drawOrderIndex, node);
		updateDrawOrderIndices();
	}

	private void updateDrawOrderIndices() {
		for (int i = 0; i < _drawOrder.size(); i++) {
			_drawOrder.get(i).setDrawOrderIndex(i);
		}
	}

	/** Moves the node one place back; false if it is already at the back. */
	public boolean pushSegmentBack(StickNode node) {
		return moveSegment(node, _drawOrder.indexOf(node) - 1);
	}

	public boolean pushSegmentForward(StickNode node) {
		return moveSegment(node, _drawOrder.indexOf(node) + 1);
	}

	public boolean sendSegmentToBack(StickNode node) {
		return moveSegment(node, 1);
	}

	public boolean sendSegmentToFront(StickNode node) {
		return moveSegment(node, _drawOrder.size() - 1);
	}

	// Nothing goes below the main node; false when the node would not move.
	private boolean moveSegment(StickNode node, int drawOrderIndex) {
		int index = _drawOrder.indexOf(node);
		if (index < 1 || drawOrderIndex < 1 || drawOrderIndex >= _drawOrder.size() || drawOrderIndex == index) {
			return false;
		}
		drawNodeAt(node, drawOrderIndex);
		return true;
	}

	/** Moves the branch, as one block in its own order, one place back. */
	public void pushBranchBack(StickNode branch) {
		moveBranch(branch, -1, false);
	}

	public void pushBranchForward(StickNode branch) {
		moveBranch(branch, 1, false);
	}

	public void sendBranchToBack(StickNode branch) {
		moveBranch(branch, Integer.MIN_VALUE, true);
	}

	public void sendBranchToFront(StickNode branch) {
		moveBranch(branch, Integer.MAX_VALUE, true);
	}

	// The branch's nodes are taken out and put back together, step places from where its first
	// node was (or at the back or front when toEnd is set), never below the main node.
	private void moveBranch(StickNode branch, int step, boolean toEnd) {
		ArrayList<StickNode> block = new ArrayList<>();
		int firstIndex = -1;
		for (int i = 0; i < _drawOrder.size(); i++) {
			StickNode node = _drawOrder.get(i);
			StickNode ancestor = node;
			while (ancestor != null && ancestor != branch) {
				ancestor = ancestor.getParentNode();
			}
			if (ancestor != null) {
				if (firstIndex < 0) {
					firstIndex = i;
				}
				block.add(node);
			}
		}
		_drawOrder.removeAll(block);
		int index = toEnd ? (step < 0 ? 1 : _drawOrder.size()) : Math.max(1, Math.min(_drawOrder.size(), firstIndex + step));
		_drawOrder.addAll(index, block);
		updateDrawOrderIndices();
	}

	/** Adds the draw order index of every node, main node first, then depth first. */
	public void getAllNodeDrawOrderIndices(ArrayList<Integer> drawOrderIndices) {
		StickNode[] nodes = new StickNode[_mainNode.getDescendantCount() + 1];
		_mainNode.addDescendantsToArray(nodes);
		for (int i = 0; i < nodes.length; i++) {
			drawOrderIndices.add(_drawOrder.indexOf(nodes[i]));
		}
	}

	/** The number of nodes; with includePolyNodes, each polyfill anchor and polyfill vertex counts once more. */
	public int getNodeCount(boolean includePolyNodes) {
		int count = _drawOrder.size();
		if (includePolyNodes) {
			for (int i = 0; i < _polyfillAnchorNodes.size(); i++) {
				count += 1 + _polyfillAnchorNodes.get(i).getPolynodeChildrenCount();
			}
		}
		return count;
	}

	// ---------------------------------------------------------------------------------------------
	// Locks

	/** Locks the node at the draw order index where it is now. */
	public void lockStickNode(int drawOrderIndex) {
		validateDirtyNodes();
		_lockedNode = getNodeAtDrawOrderIndex(drawOrderIndex);
		_lockedNodeX = _lockedNode.getGlobalX();
		_lockedNodeY = _lockedNode.getGlobalY();
	}

	public void unlockStickNode() {
		_lockedNode = null;
	}

	public StickNode getLockedStickNode() {
		return _lockedNode;
	}

	/**
	 * Moves the figure so that its locked node is back where it was locked.
	 * @return How far the locked node had moved, the part of a drag that the figure undid, or
	 *         null without a locked node. The vector is reused.
	 */
	public Vector2 repositionBasedOnLockedStickNode() {
		if (_lockedNode == null) {
			return null;
		}
		validateDirtyNodes();
		_lockedNodeRemainder.set(_lockedNode.getGlobalX() - _lockedNodeX, _lockedNode.getGlobalY() - _lockedNodeY);
		setPosition(_x - _lockedNodeRemainder.x, _y - _lockedNodeRemainder.y);
		return _lockedNodeRemainder;
	}

	@Override
	public boolean isLocked() {
		return _isLocked;
	}

	@Override
	public void setLocked(boolean locked) {
		_isLocked = locked;
	}

	@Override
	public int isLockedToCamera() {
		return _lockedToCamera;
	}

	@Override
	public void flagLockedToCamera(int lockState) {
		_lockedToCamera = lockState;
	}

	// ---------------------------------------------------------------------------------------------
	// Joins

	/** Joins this figure to a node of another figure that is not, through its joins, joined to this one. */
	@Override
	public boolean joinTo(StickNode node) {
		if (node == null || isJoined()) {
			return false;
		}
		for (Stickfigure figure = node.getStickfigure(); figure != null; figure = figure.isJoined() ? figure._joinedToNode.getStickfigure() : null) {
			if (figure == this) {
				return false;
			}
		}
		_joinedToNode = node;
		node.addJoinedFigure(this);
		node.getStickfigure().validateDirtyNodes();
		setPosition(node.getGlobalX(), node.getGlobalY());
		return true;
	}

	@Override
	public void unjoin() {
		if (_joinedToNode != null) {
			_joinedToNode.removeJoinedFigure(this);
			_joinedToNode = null;
		}
	}

	@Override
	public boolean isJoined() {
		return _joinedToNode != null;
	}

	@Override
	public StickNode getJoinedToNode() {
		return _joinedToNode;
	}

	/** Every stickfigure here is a keyframe figure, which its join anchor moves. */
	@Override
	public boolean isKeyframeOrIsTweenedAndJoined() {
		return true;
	}

	/** Registers the node at the draw order index as one that figures are joined to. */
	public void addJoinAnchor(int drawOrderIndex) {
		StickNode node = getNodeAtDrawOrderIndex(drawOrderIndex);
		if (!_joinAnchorNodes.contains(node)) {
			_joinAnchorNodes.add(node);
		}
	}

	public void removeJoinAnchor(int drawOrderIndex) {
		_joinAnchorNodes.remove(getNodeAtDrawOrderIndex(drawOrderIndex));
	}

	public boolean hasJoinAnchorNode() {
		return !_joinAnchorNodes.isEmpty();
	}

	public ArrayList<StickNode> getJoinAnchorNodes() {
		return _joinAnchorNodes;
	}

	public void setPushJoinedFigures(boolean pushJoinedFigures) {
		_pushJoinedFigures = pushJoinedFigures;
	}

	public boolean getPushJoinedFigures() {
		return _pushJoinedFigures;
	}

	public void setScaleJoinedStickfigures(boolean scaleJoinedStickfigures) {
		_scaleJoinedStickfigures = scaleJoinedStickfigures;
	}

	public boolean getScaleJoinedStickfigures() {
		return _scaleJoinedStickfigures;
	}

	/** Whether this figure sets the state of the figures joined to it, and which state. */
	public void setStateOfJoins(boolean stateOfJoins) {
		_stateOfJoins = stateOfJoins;
	}

	public boolean getStateOfJoins() {
		return _stateOfJoins;
	}

	public void setStateIndexOfJoins(int stateIndexOfJoins) {
		_stateIndexOfJoins = stateIndexOfJoins;
	}

	public int getStateIndexOfJoins() {
		return _stateIndexOfJoins;
	}

	// ---------------------------------------------------------------------------------------------
	// Colors, tweening, visibility and filters

	/** The figure color, the live instance that nodes without a segment color draw with. */
	public Color getColor() {
		return _color;
	}

	public void setColor(Color color) {
		_color.set(color);
	}

	public void setTweenColors(boolean tweenColors) {
		_tweenColors = tweenColors;
	}

	public boolean getTweenColors() {
		return _tweenColors;
	}

	public void setTweenEnabled(boolean tweenEnabled) {
		_tweenEnabled = tweenEnabled;
	}

	public boolean getTweenEnabled() {
		return _tweenEnabled;
	}

	@Override
	public boolean isVisibleInOnionSkin() {
		return _visibleInOnionSkin;
	}

	@Override
	public void setVisibleInOnionSkin(boolean visible) {
		_visibleInOnionSkin = visible;
	}

	@Override
	public void setPersist(boolean persist) {
		_persist = persist;
	}

	public boolean getPersist() {
		return _persist;
	}

	@Override
	public void setUseJoinParentFilters(boolean useJoinParentFilters) {
		_useJoinParentFilters = useJoinParentFilters;
	}

	public boolean getUseJoinParentFilters() {
		return _useJoinParentFilters;
	}

	@Override
	public FigureFilterProperties getFilters() {
		return _filters;
	}

	// ---------------------------------------------------------------------------------------------
	// Pasting copied properties

	/**
	 * Applies a copied bundle. Node values are pasted only onto a figure with as many nodes,
	 * matched main node first, then depth first.
	 * @param pasteColor           The figure color.
	 * @param pasteJointRotation   Each node's angle to its parent.
	 * @param pasteSegmentSettings Each node's limb, length, thickness, colors and options.
	 * @param pasteFigureRotation  The figure's rotation.
	 * @param pasteFigureFlip      Flips the figure to face as the copied one did.
	 * @param resetNodeBranches    First puts every node back to its default length, thickness and angle.
	 */
	public void pastePropertiesBundle(StickfigurePropertiesBundle bundle, boolean pasteColor, boolean pasteJointRotation, boolean pasteSegmentSettings,
			boolean pasteFigureRotation, boolean pasteFigureFlip, boolean resetNodeBranches) {
		if (pasteColor) {
			setColor(bundle.color);
		}
		StickNode[] nodes = new StickNode[_mainNode.getDescendantCount() + 1];
		_mainNode.addDescendantsToArray(nodes);
		if (resetNodeBranches) {
			for (int i = 1; i < nodes.length; i++) {
				nodes[i].resetLength();
				nodes[i].resetThickness();
				nodes[i].setLocalAngle(new StickNodeProperties(nodes[i]).defaultLocalAngle);
			}
		}
		StickNodeProperties[] copied = bundle.nodeProperties;
		if (nodes.length == copied.length) {
			if (pasteFigureFlip) {
				pasteFlip(nodes, copied);
			}
			for (int i = 1; i < nodes.length && (pasteJointRotation || pasteSegmentSettings); i++) {
				StickNodeProperties current = new StickNodeProperties(nodes[i]);
				if (pasteSegmentSettings) {
					nodes[i].setProperties(copied[i]);
				}
				// The angles stay the target's own unless joint rotations are pasted. The angles
				// of the main node's children include the figure rotation, which is kept.
				StickNodeProperties props = new StickNodeProperties(nodes[i]);
				props.localAngle = !pasteJointRotation ? current.localAngle
						: copied[i].localAngle + (nodes[i].getParentNode().isMainNode() ? getRotation() - bundle.rotation : 0f);
				props.defaultLocalAngle = current.defaultLocalAngle;
				props.defaultAngle = current.defaultAngle;
				nodes[i].setProperties(props);
			}
		}
		if (pasteFigureRotation) {
			userSetFigureRotation(bundle.rotation);
		}
	}

	// A flip mirrors every default angle, a to 180 - a on X and to -a on Y. The flips that bring
	// the default angles nearest to the copied ones are applied.
	private void pasteFlip(StickNode[] nodes, StickNodeProperties[] copied) {
		float[] differences = new float[4];
		for (int i = 1; i < nodes.length; i++) {
			float ownAngle = new StickNodeProperties(nodes[i]).defaultAngle;
			for (int flips = 0; flips < 4; flips++) {
				float angle = (flips & 1) != 0 ? 180f - ownAngle : ownAngle;
				angle = (flips & 2) != 0 ? -angle : angle;
				differences[flips] += Math.abs(((angle - copied[i].defaultAngle) % 360f + 540f) % 360f - 180f);
			}
		}
		int best = 0;
		for (int flips = 1; flips < 4; flips++) {
			if (differences[flips] < differences[best]) {
				best = flips;
			}
		}
		if ((best & 1) != 0) {
			flipX();
		}
		if ((best & 2) != 0) {
			flipY();
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Drawing and selection

	/** The reach of a click on a node, squared: 21.6 pixels on screen. */
	private static float getNodeClickSizeSquared(float zoom) {
		return StickNode.NODE_CLICK_SIZE_SQUARED * App.assetScaling * App.assetScaling / (zoom * zoom);
	}

	/** The larger reach, squared: 72 pixels on screen, for the selected node and its neighbours. */
	public static float getNodeClickSizeSquaredBigger(float zoom) {
		return StickNode.NODE_CLICK_SIZE_SQUARED_MOBILE * App.assetScaling * App.assetScaling / (zoom * zoom);
	}

	/**
	 * Draws the limbs in draw order, through the filter bundle with this figure's filters, or with
	 * useJoinParentFilters those of the figure it is joined to.
	 */
	@Override
	public void drawLimbs(SNShapeRenderer shapeRenderer, Batch batch, FilterBundle filterBundle, float offsetX, float offsetY, float zoomPositionX, float zoomPositionY,
			float zoom, boolean showOutline, INode selectedNode, boolean useAA, boolean useCulling) {
		validateDirtyNodes();
		boolean isFiltered = filterBundle != null && filterBundle.begin(shapeRenderer, getFiltersToUse(), zoom);
		float originX = getScreenX(offsetX, zoomPositionX, zoom), originY = getScreenY(offsetY, zoomPositionY, zoom);
		for (int i = 0; i < _drawOrder.size(); i++) {
			StickNode node = _drawOrder.get(i);
			if (useAA) {
				node.drawLimbAA(shapeRenderer, originX, originY, zoom);
			} else if (useCulling) {
				node.drawLimbCulled(shapeRenderer, originX, originY, zoom, showOutline && node == selectedNode);
			} else {
				node.drawLimb(shapeRenderer, originX, originY, zoom, showOutline && node == selectedNode);
			}
		}
		if (isFiltered) {
			filterBundle.end();
		}
	}

	/** The filters the figure draws with: those of the figure it is joined to when it uses them, else its own. */
	public FigureFilterProperties getFiltersToUse() {
		return _useJoinParentFilters && _joinedToNode != null ? _joinedToNode.getStickfigure().getFiltersToUse() : _filters;
	}

	/** Draws the node handles, the main node's on top. A locked figure shows only its main node. */
	@Override
	public void drawNodes(NodeDrawTools drawTools, float offsetX, float offsetY, float zoomPositionX, float zoomPositionY, float zoom, boolean showStaticNodes,
			boolean isSelected, INode selectedNode, boolean onlyDrawMainNodes) {
		validateDirtyNodes();
		float originX = getScreenX(offsetX, zoomPositionX, zoom), originY = getScreenY(offsetY, zoomPositionY, zoom);
		if (!onlyDrawMainNodes && !_isLocked) {
			for (int i = 1; i < _drawOrder.size(); i++) {
				StickNode node = _drawOrder.get(i);
				node.drawNode(drawTools, originX, originY, zoom, showStaticNodes, isSelected, node == selectedNode, false);
			}
		}
		_mainNode.drawNode(drawTools, originX, originY, zoom, showStaticNodes, isSelected, _mainNode == selectedNode, false);
		if (_lockedNode != null && !onlyDrawMainNodes) {
			_lockedNode.drawLockedNode(drawTools, originX, originY, zoom, false, false);
		}
		if (_lockedToCamera != 0) {
			_mainNode.drawLockedNode(drawTools, originX, originY, zoom, true, isSelected);
		}
	}

	/** Highlights the selected node's parent and children, and with crossJoins those of the stickfigures joined to it. */
	public void highlightChildrenAndParentNodes(NodeDrawTools drawTools, float offsetX, float offsetY, float zoomPositionX, float zoomPositionY, float zoom,
			boolean showStaticNodes, StickNode selectedNode, boolean crossJoins) {
		selectedNode.highlightChildrenAndParentNodes(drawTools, getScreenX(offsetX, zoomPositionX, zoom), getScreenY(offsetY, zoomPositionY, zoom), zoom, showStaticNodes);
		if (crossJoins && selectedNode.isJoinAnchor()) {
			ArrayList<IDrawableFigure> joinedFigures = selectedNode.getJoinedFigures();
			for (int i = 0; i < joinedFigures.size(); i++) {
				if (joinedFigures.get(i) instanceof Stickfigure) {
					Stickfigure joined = (Stickfigure) joinedFigures.get(i);
					joined._mainNode.highlightChildrenAndParentNodes(drawTools, joined.getScreenX(offsetX, zoomPositionX, zoom),
							joined.getScreenY(offsetY, zoomPositionY, zoom), zoom, showStaticNodes);
				}
			}
		}
	}

	/** Writes each node's draw order index in the middle of its limb. */
	public void drawDrawOrderText(GlyphLayout glyphLayout, BitmapFont font, SpriteBatch batch, float offsetX, float offsetY, float zoomPositionX, float zoomPositionY,
			float zoom) {
		validateDirtyNodes();
		float originX = getScreenX(offsetX, zoomPositionX, zoom), originY = getScreenY(offsetY, zoomPositionY, zoom);
		for (int i = 1; i < _drawOrder.size(); i++) {
			StickNode node = _drawOrder.get(i);
			float x = originX + (node.getX() + node.getParentNode().getX()) * 0.5f * zoom;
			float y = originY + (node.getY() + node.getParentNode().getY()) * 0.5f * zoom;
			glyphLayout.setText(font, String.valueOf(i));
			font.draw(batch, glyphLayout, x - glyphLayout.width * 0.5f, y + glyphLayout.height * 0.5f);
		}
	}

	/**
	 * The node nearest to (x, y) within a click's reach, the topmost of equally near ones, or the
	 * current node when it is within reach. Static nodes count only with includeStaticNodes, and a
	 * locked figure offers only its main node. A joined figure's main node, which sits on the node
	 * it is joined to, is never offered.
	 */
	@Override
	public INode getSelectedNode(float x, float y, float zoom, boolean includeStaticNodes, INode currentNode, boolean onlyMainNodes) {
		validateDirtyNodes();
		float reachSquared = getNodeClickSizeSquared(zoom);
		StickNode found = null;
		float foundDistance = reachSquared;
		for (int i = _drawOrder.size() - 1; i >= 0; i--) {
			StickNode node = _drawOrder.get(i);
			if ((onlyMainNodes || _isLocked) && !node.isMainNode() || node.isStatic() && !includeStaticNodes || node.isMainNode() && isJoined()) {
				continue;
			}
			float dx = node.getGlobalX() - x, dy = node.getGlobalY() - y, distance = dx * dx + dy * dy;
			if (distance > reachSquared) {
				continue;
			}
			if (node == currentNode) {
				return node;
			}
			if (found == null || distance < foundDistance) {
				found = node;
				foundDistance = distance;
			}
		}
		return found;
	}
}
