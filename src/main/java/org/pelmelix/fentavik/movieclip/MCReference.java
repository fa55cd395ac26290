package org.pelmelix.fentavik.movieclip;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Matrix4;

import java.util.ArrayList;

import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.SNShapeRenderer;
import org.pelmelix.fentavik.animationscreen.FilterBundle;
import org.pelmelix.fentavik.animationscreen.IDrawableFigure;
import org.pelmelix.fentavik.animationscreen.NodeDrawTools;
import org.pelmelix.fentavik.data.FigureFilterProperties;
import org.pelmelix.fentavik.data.FrameData;
import org.pelmelix.fentavik.stickfigure.INode;
import org.pelmelix.fentavik.stickfigure.StickNode;

/**
 * A movieclip placed in a frame: it draws one frame of its library movieclip at its position,
 * scaled, turned about its position and then mirrored there, as a stickfigure's flips mirror it. The movieclip's figures are laid out on a
 * canvas of 1920 x 1080 (times the asset scaling) whose centre is drawn at the position.
 * Playmode 0 holds the frame chosen with setCurrentFrameIndex; the other playmodes play from the
 * start frame. Its nodes, in draw order, are the main node and the rotation node.
 */
public class MCReference implements IDrawableFigure {
	private static final Matrix4 _rememberedMatrix = new Matrix4();
	private static final Matrix4 _transformMatrix = new Matrix4();

	private final MCMovieclipSource _source;
	private int _id;
	private float _x;
	private float _y;
	private float _scale = 1f;
	private float _rotation;
	private boolean _isFlippedX;
	private boolean _isFlippedY;
	private int _playmode;
	private int _currentFrameIndex;
	private int _startFrameIndex;
	private boolean _playDuringDelay;
	private float _volumeScale = 1f;
	private final MCNode _mainNode = new MCNode(this, true);
	private final MCNode _rotationNode = new MCNode(this, false);
	private StickNode _joinedToNode;
	private boolean _isLocked;
	private int _lockedToCamera;
	private boolean _visibleInOnionSkin = true;
	private boolean _persist;
	private boolean _useJoinParentFilters;
	private final FigureFilterProperties _filters = new FigureFilterProperties();

	/** A movieclip placed in the frame, with a new ID from the frame's project. */
	public MCReference(MCMovieclipSource source, FrameData frameData, int playmode) {
		_source = source;
		_id = frameData.getProjectData().getUID();
		_playmode = playmode;
	}

	/** A copy with the same ID, not joined. */
	public MCReference(MCReference original) {
		_source = original._source;
		_id = original._id;
		copyFrom(original);
	}

	/** Takes the other movieclip's properties: all but its ID, movieclip, join and camera lock. */
	public void copyFrom(MCReference original) {
		_x = original._x;
		_y = original._y;
		_scale = original._scale;
		_rotation = original._rotation;
		_isFlippedX = original._isFlippedX;
		_isFlippedY = original._isFlippedY;
		_playmode = original._playmode;
		_currentFrameIndex = original._currentFrameIndex;
		_startFrameIndex = original._startFrameIndex;
		_playDuringDelay = original._playDuringDelay;
		_volumeScale = original._volumeScale;
		_isLocked = original._isLocked;
		_visibleInOnionSkin = original._visibleInOnionSkin;
		_persist = original._persist;
		_useJoinParentFilters = original._useJoinParentFilters;
		_filters.set(original._filters);
	}

	@Override
	public int getID() {
		return _id;
	}

	@Override
	public void setID(int id) {
		_id = id;
	}

	public int getLibraryID() {
		return _source.getLibraryID();
	}

	@Override
	public MCNode getMainNode() {
		return _mainNode;
	}

	public INode getNodeAtDrawOrderIndex(int drawOrderIndex) {
		return drawOrderIndex == 0 ? _mainNode : _rotationNode;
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

	@Override
	public void setPosition(float x, float y) {
		_x = x;
		_y = y;
	}

	/** The rotation in degrees, [0, 360). */
	@Override
	public float getRotation() {
		return _rotation;
	}

	@Override
	public void userSetFigureRotation(float degrees) {
		_rotation = ((degrees % 360f) + 360f) % 360f;
	}

	@Override
	public void rotateFigureBy(float degrees) {
		userSetFigureRotation(_rotation + degrees);
	}

	@Override
	public float getScale() {
		return _scale;
	}

	@Override
	public void setScale(float scale) {
		_scale = scale;
	}

	@Override
	public void flipX() {
		_isFlippedX = !_isFlippedX;
	}

	@Override
	public void flipY() {
		_isFlippedY = !_isFlippedY;
	}

	/** Validates the figures of the frame shown. */
	@Override
	public void validateDirtyNodes() {
		ArrayList<IDrawableFigure> figures = _source.frames.get(getCurrentFrameIndex()).getDrawableFigures();
		for (int i = 0; i < figures.size(); i++) {
			figures.get(i).validateDirtyNodes();
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Playing

	public int getPlaymode() {
		return _playmode;
	}

	public void setPlaymode(int playmode) {
		_playmode = playmode;
	}

	/** The frame of the movieclip shown: the chosen one in playmode 0, else the start frame. */
	public int getCurrentFrameIndex() {
		return Math.min(_playmode == 0 ? _currentFrameIndex : _startFrameIndex, _source.frames.size() - 1);
	}

	public void setCurrentFrameIndex(int currentFrameIndex) {
		_currentFrameIndex = currentFrameIndex;
	}

	public int getStartFrameIndex() {
		return _startFrameIndex;
	}

	public void setStartFrameIndex(int startFrameIndex) {
		_startFrameIndex = startFrameIndex;
	}

	/** Whether the movieclip goes on playing while its frame is held by a delay. */
	public boolean getPlayDuringDelay() {
		return _playDuringDelay;
	}

	public void setPlayDuringDelay(boolean playDuringDelay) {
		_playDuringDelay = playDuringDelay;
	}

	/** Scales the volume of the movieclip's sounds. */
	public void setVolumeScale(float volumeScale) {
		_volumeScale = volumeScale;
	}

	// ---------------------------------------------------------------------------------------------
	// Joins and locks

	/** Joins the movieclip to a node of a stickfigure; it then sits on that node. */
	@Override
	public boolean joinTo(StickNode node) {
		if (node == null || isJoined()) {
			return false;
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

	@Override
	public boolean isKeyframeOrIsTweenedAndJoined() {
		return true;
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

	@Override
	public void setUseJoinParentFilters(boolean useJoinParentFilters) {
		_useJoinParentFilters = useJoinParentFilters;
	}

	// ---------------------------------------------------------------------------------------------
	// Filters

	@Override
	public FigureFilterProperties getFilters() {
		return _filters;
	}

	// ---------------------------------------------------------------------------------------------
	// Drawing and selection

	/**
	 * Draws the limbs of the figures of the frame shown. The renderer's transform turns and flips
	 * them about the movieclip's position; the movieclip's own filters apply to them all.
	 */
	@Override
	public void drawLimbs(SNShapeRenderer shapeRenderer, Batch batch, FilterBundle filterBundle, float offsetX, float offsetY, float zoomPositionX, float zoomPositionY,
			float zoom, boolean showOutline, INode selectedNode, boolean useAA, boolean useCulling) {
		float screenX = getScreenX(offsetX, zoomPositionX, zoom), screenY = getScreenY(offsetY, zoomPositionY, zoom);
		float figureZoom = zoom * _scale;
		// The movieclip's filters take in its figures, which then draw without their own: filters do not nest.
		boolean isFiltered = filterBundle != null && filterBundle.begin(shapeRenderer, getFiltersToUse(), zoom);
		boolean isTransformed = _rotation != 0f || _isFlippedX || _isFlippedY;
		if (isTransformed) {
			_rememberedMatrix.set(shapeRenderer.getTransformMatrix());
			shapeRenderer.setTransformMatrix(_transformMatrix.set(_rememberedMatrix).translate(screenX, screenY, 0f)
					.scale(_isFlippedX ? -1f : 1f, _isFlippedY ? -1f : 1f, 1f).rotate(0f, 0f, 1f, _rotation).translate(-screenX, -screenY, 0f));
		}
		ArrayList<IDrawableFigure> figures = _source.frames.get(getCurrentFrameIndex()).getDrawableFigures();
		for (int i = 0; i < figures.size(); i++) {
			figures.get(i).drawLimbs(shapeRenderer, batch, isFiltered ? null : filterBundle, screenX - 960f * App.assetScaling * figureZoom, screenY - 540f * App.assetScaling * figureZoom,
					0f, 0f, figureZoom, false, null, useAA, false);
		}
		if (isTransformed) {
			shapeRenderer.setTransformMatrix(_rememberedMatrix);
		}
		if (isFiltered) {
			filterBundle.end();
		}
	}

	private FigureFilterProperties getFiltersToUse() {
		return _useJoinParentFilters && _joinedToNode != null ? _joinedToNode.getStickfigure().getFiltersToUse() : _filters;
	}

	/**
	 * Draws the main node, and the rotation node when the movieclip is selected and not locked. A
	 * joined movieclip's main node sits on the node it is joined to and is not drawn.
	 */
	@Override
	public void drawNodes(NodeDrawTools drawTools, float offsetX, float offsetY, float zoomPositionX, float zoomPositionY, float zoom, boolean showStaticNodes,
			boolean isSelected, INode selectedNode, boolean onlyDrawMainNodes) {
		float screenX = getScreenX(offsetX, zoomPositionX, zoom), screenY = getScreenY(offsetY, zoomPositionY, zoom);
		Batch batch = drawTools.getBatch();
		if (isSelected && !onlyDrawMainNodes && !_isLocked) {
			drawTools.getNode(selectedNode == _rotationNode ? 2 : 1).drawNode(batch, screenX + _rotationNode.getX(), screenY + _rotationNode.getY(), 1f);
		}
		if (isJoined()) {
			return;
		}
		int icon = !isSelected ? 4 : selectedNode == _mainNode ? 6 : 5;
		if (_lockedToCamera != 0) {
			icon = isSelected ? 10 : 9;
		} else if (_isLocked) {
			icon += 8;
		}
		drawTools.getNode(icon).drawNode(batch, screenX, screenY, _isLocked ? 1.5f : 1f);
	}

	/** Draws the line from the main node to the rotation node and the node that is not selected. */
	public void highlightNodes(NodeDrawTools drawTools, float offsetX, float offsetY, float zoomPositionX, float zoomPositionY, float zoom, MCNode selectedNode,
			boolean onlyDrawMainNodes) {
		if (onlyDrawMainNodes) {
			return;
		}
		float screenX = getScreenX(offsetX, zoomPositionX, zoom), screenY = getScreenY(offsetY, zoomPositionY, zoom);
		float rotationX = screenX + _rotationNode.getX(), rotationY = screenY + _rotationNode.getY();
		drawTools.getNode(23).drawLine(drawTools.getBatch(), screenX, screenY, rotationX, rotationY);
		if (selectedNode == _mainNode) {
			drawTools.getNode(2).drawNode(drawTools.getBatch(), rotationX, rotationY, 1f);
		} else {
			drawTools.getNode(6).drawNode(drawTools.getBatch(), screenX, screenY, 1f);
		}
	}

	/**
	 * The node within a click's reach of (x, y), the current node first, then the rotation node
	 * (not offered when locked or with onlyMainNodes), then the main node (not offered when
	 * joined, as it sits on the node it is joined to).
	 */
	@Override
	public INode getSelectedNode(float x, float y, float zoom, boolean includeStaticNodes, INode currentNode, boolean onlyMainNodes) {
		float reachSquared = StickNode.NODE_CLICK_SIZE_SQUARED * App.assetScaling * App.assetScaling / (zoom * zoom);
		boolean rotationNodeOffered = !onlyMainNodes && !_isLocked;
		boolean rotationNodeReached = rotationNodeOffered && isWithinReach(_x + _rotationNode.getX() / zoom, _y + _rotationNode.getY() / zoom, x, y, reachSquared);
		boolean mainNodeReached = !isJoined() && isWithinReach(_x, _y, x, y, reachSquared);
		if (currentNode == _rotationNode && rotationNodeReached || currentNode == _mainNode && mainNodeReached) {
			return currentNode;
		}
		return rotationNodeReached ? _rotationNode : mainNodeReached ? _mainNode : null;
	}

	private static boolean isWithinReach(float nodeX, float nodeY, float x, float y, float reachSquared) {
		return (nodeX - x) * (nodeX - x) + (nodeY - y) * (nodeY - y) <= reachSquared;
	}
}
