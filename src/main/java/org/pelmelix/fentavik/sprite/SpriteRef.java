package org.pelmelix.fentavik.sprite;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.SNShapeRenderer;
import org.pelmelix.fentavik.animationscreen.FilterBundle;
import org.pelmelix.fentavik.animationscreen.IDrawableFigure;
import org.pelmelix.fentavik.animationscreen.NodeDrawTools;
import org.pelmelix.fentavik.data.FigureFilterProperties;
import org.pelmelix.fentavik.stickfigure.INode;
import org.pelmelix.fentavik.stickfigure.StickNode;

/**
 * A sprite placed in a frame: an image drawn at its position, which is the image's origin (given
 * as a fraction of its width and height), scaled on each axis, turned about the origin and
 * flipped. Its corners scale it when dragged, about the origin or about the opposite corner.
 * Lock state 0 is unlocked, 1 locks it in place, 2 locks its scale and 3 its rotation. Joined to
 * a StickNode with smart stretch on, it stretches with that node.
 */
public class SpriteRef implements IDrawableFigure {
	private final TextureRegion _region;
	private int _id;
	private float _x;
	private float _y;
	private float _scaleX = 1f;
	private float _scaleY = 1f;
	private float _rotation;
	private float _originX = 0.5f;
	private float _originY = 0.5f;
	private boolean _isFlippedX;
	private boolean _isFlippedY;
	private int _lockState;
	private boolean _scaleLinked = true;
	private boolean _isDragOriginBased;
	private final SpriteNode _mainNode = new SpriteNode(this, 0, 0);
	private final SpriteNode[] _cornerNodes = { new SpriteNode(this, -1, -1), new SpriteNode(this, -1, 1), new SpriteNode(this, 1, -1), new SpriteNode(this, 1, 1) };
	private final Vector2 _cornerPosition = new Vector2();
	private float _dragStartX;
	private float _dragStartY;
	private float _dragStartScaleX;
	private float _dragStartScaleY;
	private StickNode _joinedToNode;
	private int _smartStretchState;
	private float _sSRememberedNodeLength;
	private float _sSRememberedScale = 1f;
	private int _lockedToCamera;
	private boolean _visibleInOnionSkin = true;
	private boolean _persist;
	private boolean _useJoinParentFilters;
	private final FigureFilterProperties _filters = new FigureFilterProperties();

	public SpriteRef(int id, TextureRegion region) {
		_id = id;
		_region = region;
	}

	/** A copy with the same ID and image, not joined. */
	public SpriteRef(SpriteRef original) {
		this(original._id, original._region);
		copyFrom(original);
	}

	/** Takes the other sprite's properties: all but its ID, image, join and camera lock. */
	public void copyFrom(SpriteRef original) {
		_x = original._x;
		_y = original._y;
		_scaleX = original._scaleX;
		_scaleY = original._scaleY;
		_rotation = original._rotation;
		_originX = original._originX;
		_originY = original._originY;
		_isFlippedX = original._isFlippedX;
		_isFlippedY = original._isFlippedY;
		_lockState = original._lockState;
		_scaleLinked = original._scaleLinked;
		_isDragOriginBased = original._isDragOriginBased;
		_smartStretchState = original._smartStretchState;
		_sSRememberedNodeLength = original._sSRememberedNodeLength;
		_sSRememberedScale = original._sSRememberedScale;
		_visibleInOnionSkin = original._visibleInOnionSkin;
		_persist = original._persist;
		_useJoinParentFilters = original._useJoinParentFilters;
		_filters.set(original._filters);
	}

	/** The image drawn. */
	protected TextureRegion getRegion() {
		return _region;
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
	public SpriteNode getMainNode() {
		return _mainNode;
	}

	// ---------------------------------------------------------------------------------------------
	// Position, rotation, scale, origin, flips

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

	/** The horizontal scale. */
	@Override
	public float getScale() {
		return _scaleX;
	}

	/** Scales both axes, keeping their ratio. */
	@Override
	public void setScale(float scale) {
		if (_scaleX != 0f) {
			_scaleY *= scale / _scaleX;
		}
		_scaleX = scale;
	}

	/** With linked scales the vertical scale keeps its ratio to the horizontal one. */
	public void setScaleX(float scaleX) {
		if (_scaleLinked && _scaleX != 0f) {
			_scaleY *= scaleX / _scaleX;
		}
		_scaleX = scaleX;
	}

	public void setScaleY(float scaleY) {
		if (_scaleLinked && _scaleY != 0f) {
			_scaleX *= scaleY / _scaleY;
		}
		_scaleY = scaleY;
	}

	public boolean getScaleLinked() {
		return _scaleLinked;
	}

	public void setScaleLinked(boolean scaleLinked) {
		_scaleLinked = scaleLinked;
	}

	/** The origin as a fraction of the image width, from its left edge. */
	public void setNormalizedOriginX(float originX) {
		_originX = originX;
	}

	public void setNormalizedOriginY(float originY) {
		_originY = originY;
	}

	@Override
	public void flipX() {
		_isFlippedX = !_isFlippedX;
	}

	@Override
	public void flipY() {
		_isFlippedY = !_isFlippedY;
	}

	@Override
	public void validateDirtyNodes() {
	}

	// The scales with the flips, by which the image is drawn.
	private float getDrawScaleX() {
		return _isFlippedX ? -_scaleX : _scaleX;
	}

	private float getDrawScaleY() {
		return _isFlippedY ? -_scaleY : _scaleY;
	}

	// A point of the image, relative to its origin and unscaled, on the canvas.
	private Vector2 toCanvas(float localX, float localY, Vector2 result) {
		return result.set(localX * getDrawScaleX(), localY * getDrawScaleY()).rotateDeg(_rotation).add(_x, _y);
	}

	private float getCornerLocalX(int cornerX) {
		return (cornerX > 0 ? 1f - _originX : -_originX) * getRegion().getRegionWidth();
	}

	private float getCornerLocalY(int cornerY) {
		return (cornerY > 0 ? 1f - _originY : -_originY) * getRegion().getRegionHeight();
	}

	/** The corner on each axis' side (-1 or 1), on the canvas. The vector is reused. */
	public Vector2 getCornerPosition(int cornerX, int cornerY) {
		return toCanvas(getCornerLocalX(cornerX), getCornerLocalY(cornerY), _cornerPosition);
	}

	/** Whether a corner drag scales about the origin rather than about the opposite corner. */
	public boolean isDragOriginBased() {
		return _isDragOriginBased;
	}

	public void setDragType(boolean isOriginBased) {
		_isDragOriginBased = isOriginBased;
	}

	void beginCornerDrag(float x, float y) {
		_dragStartX = x;
		_dragStartY = y;
		_dragStartScaleX = _scaleX;
		_dragStartScaleY = _scaleY;
	}

	/**
	 * Scales the sprite so that the dragged corner follows the pointer from where the drag began,
	 * while the origin or the opposite corner stays where it is. Linked scales change together,
	 * by the change of the pointer's distance from the point that stays.
	 */
	void dragCornerTo(int cornerX, int cornerY, float x, float y) {
		float fixedX = _isDragOriginBased ? 0f : getCornerLocalX(-cornerX);
		float fixedY = _isDragOriginBased ? 0f : getCornerLocalY(-cornerY);
		Vector2 fixed = toCanvas(fixedX, fixedY, new Vector2());
		Vector2 start = new Vector2(_dragStartX, _dragStartY).sub(fixed).rotateDeg(-_rotation);
		Vector2 now = new Vector2(x, y).sub(fixed).rotateDeg(-_rotation);
		if (_scaleLinked) {
			float ratio = start.len() == 0f ? 1f : now.len() / start.len();
			_scaleX = _dragStartScaleX * ratio;
			_scaleY = _dragStartScaleY * ratio;
		} else {
			_scaleX = start.x == 0f ? _scaleX : _dragStartScaleX * now.x / start.x;
			_scaleY = start.y == 0f ? _scaleY : _dragStartScaleY * now.y / start.y;
		}
		Vector2 fixedNow = toCanvas(fixedX, fixedY, new Vector2());
		setPosition(_x + fixed.x - fixedNow.x, _y + fixed.y - fixedNow.y);
	}

	/** This sprite when (x, y) is on its image, else null. */
	public SpriteRef isWithinBounds(float x, float y) {
		if (getDrawScaleX() == 0f || getDrawScaleY() == 0f) {
			return null;
		}
		Vector2 local = new Vector2(x - _x, y - _y).rotateDeg(-_rotation).scl(1f / getDrawScaleX(), 1f / getDrawScaleY());
		boolean isWithin = local.x >= getCornerLocalX(-1) && local.x <= getCornerLocalX(1) && local.y >= getCornerLocalY(-1) && local.y <= getCornerLocalY(1);
		return isWithin ? this : null;
	}

	// ---------------------------------------------------------------------------------------------
	// Locks, joins and smart stretch

	public int getLockState() {
		return _lockState;
	}

	/** Goes through the lock states: unlocked, locked, scale locked, rotation locked. */
	public void toggleLockState() {
		_lockState = (_lockState + 1) % 4;
	}

	@Override
	public boolean isLocked() {
		return _lockState == 1;
	}

	@Override
	public void setLocked(boolean locked) {
		_lockState = locked ? 1 : 0;
	}

	@Override
	public int isLockedToCamera() {
		return _lockedToCamera;
	}

	@Override
	public void flagLockedToCamera(int lockState) {
		_lockedToCamera = lockState;
	}

	/** Joins the sprite to a node of a stickfigure; its origin then sits on that node. */
	@Override
	public boolean joinTo(StickNode node) {
		if (node == null || isJoined()) {
			return false;
		}
		_joinedToNode = node;
		node.addJoinedFigure(this);
		node.getStickfigure().validateDirtyNodes();
		setPosition(node.getGlobalX(), node.getGlobalY());
		rememberSmartStretch();
		return true;
	}

	/** Unjoining turns smart stretch off. */
	@Override
	public void unjoin() {
		if (_joinedToNode != null) {
			_joinedToNode.removeJoinedFigure(this);
			_joinedToNode = null;
		}
		_smartStretchState = 0;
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

	/** 0 when smart stretch is off. */
	public int getSmartStretchState() {
		return _smartStretchState;
	}

	public void toggleSmartStretchState() {
		_smartStretchState = _smartStretchState == 0 ? 1 : 0;
		rememberSmartStretch();
	}

	// Smart stretch stretches from the node length and scale that it remembers here.
	private void rememberSmartStretch() {
		if (_smartStretchState != 0 && _joinedToNode != null) {
			_sSRememberedNodeLength = _joinedToNode.getLength();
			_sSRememberedScale = _scaleY;
		}
	}

	/**
	 * With smart stretch on, the sprite's height follows the length of the node it is joined to,
	 * relative to the length and scale remembered when smart stretch was turned on.
	 */
	public void applySmartStretch() {
		if (_joinedToNode == null || _smartStretchState == 0 || _sSRememberedNodeLength == 0) {
			return;
		}
		_scaleY = _sSRememberedScale * _joinedToNode.getLength() / _sSRememberedNodeLength;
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
	 * Draws the image with the batch, between the shapes drawn before and after it. The filter
	 * bundle's pass is not applied here.
	 */
	@Override
	public void drawLimbs(SNShapeRenderer shapeRenderer, Batch batch, FilterBundle filterBundle, float offsetX, float offsetY, float zoomPositionX, float zoomPositionY,
			float zoom, boolean showOutline, INode selectedNode, boolean useAA, boolean useCulling) {
		TextureRegion region = getRegion();
		if (shapeRenderer.isDrawing()) {
			shapeRenderer.flush();
		}
		boolean isFiltered = filterBundle != null && filterBundle.begin(shapeRenderer, getFiltersToUse(), zoom);
		boolean wasDrawing = batch.isDrawing();
		if (!wasDrawing) {
			batch.begin();
		}
		float originX = _originX * region.getRegionWidth(), originY = _originY * region.getRegionHeight();
		batch.setColor(1f, 1f, 1f, 1f);
		batch.draw(region, getScreenX(offsetX, zoomPositionX, zoom) - originX, getScreenY(offsetY, zoomPositionY, zoom) - originY, originX, originY,
				region.getRegionWidth(), region.getRegionHeight(), getDrawScaleX() * zoom, getDrawScaleY() * zoom, _rotation);
		if (!wasDrawing) {
			batch.end();
		}
		if (isFiltered) {
			batch.flush();
			filterBundle.end();
		}
	}

	private FigureFilterProperties getFiltersToUse() {
		return _useJoinParentFilters && _joinedToNode != null ? _joinedToNode.getStickfigure().getFiltersToUse() : _filters;
	}

	/** Draws the main node; a joined sprite's sits on the node it is joined to and is not drawn. */
	@Override
	public void drawNodes(NodeDrawTools drawTools, float offsetX, float offsetY, float zoomPositionX, float zoomPositionY, float zoom, boolean showStaticNodes,
			boolean isSelected, INode selectedNode, boolean onlyDrawMainNodes) {
		if (isJoined()) {
			return;
		}
		int icon = !isSelected ? 4 : selectedNode == _mainNode ? 6 : 5;
		if (_lockedToCamera != 0) {
			icon = isSelected ? 10 : 9;
		} else if (isLocked()) {
			icon += 8;
		}
		drawTools.getNode(icon).drawNode(drawTools.getBatch(), getScreenX(offsetX, zoomPositionX, zoom), getScreenY(offsetY, zoomPositionY, zoom), isLocked() ? 1.5f : 1f);
	}

	/** Draws the image's outline and its corner nodes. */
	public void highlightNodes(NodeDrawTools drawTools, float offsetX, float offsetY, float zoomPositionX, float zoomPositionY, float zoom, boolean onlyDrawMainNodes) {
		if (onlyDrawMainNodes) {
			return;
		}
		float[] corners = new float[8];
		for (int i = 0; i < 4; i++) {
			SpriteNode corner = _cornerNodes[i == 2 ? 3 : i == 3 ? 2 : i];
			corners[i * 2] = getScreenX(offsetX, zoomPositionX, zoom) + corner.getX() * zoom;
			corners[i * 2 + 1] = getScreenY(offsetY, zoomPositionY, zoom) + corner.getY() * zoom;
		}
		for (int i = 0; i < 4; i++) {
			drawTools.getNode(23).drawLine(drawTools.getBatch(), corners[i * 2], corners[i * 2 + 1], corners[(i * 2 + 2) % 8], corners[(i * 2 + 3) % 8]);
		}
		for (int i = 0; i < 4; i++) {
			drawTools.getNode(1).drawNode(drawTools.getBatch(), corners[i * 2], corners[i * 2 + 1], 1f);
		}
	}

	/**
	 * The node nearest to (x, y) within a click's reach, or the current node when it is within
	 * reach. The corners are not offered when the sprite or its scale is locked, or with
	 * onlyMainNodes; the main node is not offered when the sprite is joined.
	 */
	@Override
	public INode getSelectedNode(float x, float y, float zoom, boolean includeStaticNodes, INode currentNode, boolean onlyMainNodes) {
		float reachSquared = StickNode.NODE_CLICK_SIZE_SQUARED * App.assetScaling * App.assetScaling / (zoom * zoom);
		INode found = null;
		float foundDistance = reachSquared;
		for (int i = 0; i <= _cornerNodes.length; i++) {
			INode node = i < _cornerNodes.length ? _cornerNodes[i] : _mainNode;
			if (node == _mainNode ? isJoined() : onlyMainNodes || _lockState == 1 || _lockState == 2) {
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
