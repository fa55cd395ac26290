package org.pelmelix.fentavik.animationscreen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;

import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.TextfieldBox;
import org.pelmelix.fentavik.animationscreen.modules.AnimateToolsModule;
import org.pelmelix.fentavik.animationscreen.modules.CanvasModule;
import org.pelmelix.fentavik.animationscreen.modules.CreateToolsModule;
import org.pelmelix.fentavik.animationscreen.modules.MovieclipToolsModule;
import org.pelmelix.fentavik.sprite.SpriteRef;
import org.pelmelix.fentavik.stickfigure.INode;
import org.pelmelix.fentavik.stickfigure.StickNode;

/**
 * Handles and buttons drawn on the canvas around the selected object, in the canvas' coordinates.
 * The tool's position is the main point, where the selected figure (or the middle of the text box)
 * is shown; a selected segment gets its own handles at the secondary position, its node, relative
 * to the main point.
 *
 * A handle is dragged away from the point it belongs to (scale, a segment's length, thickness and
 * curve) or around it (rotation); a button is tapped. Each calls its on... method with the object,
 * its value when the drag began and how far the drag went; the canvas overrides them to make the
 * change. The first call of a drag says it is the start, the one that is recorded for undo. Handles
 * of figures work on screens 0 and 2, those of segments on every screen; copy, paste and delete of
 * segments on screen 1. The canvas draws the tool into its buffer when it redraws, so anything that
 * changes the tool's look redraws the canvas. Each handle and button is named after what it does
 * (Actor.getName), such as "scale" or "nodeCopyChildren".
 */
public class QuickResizeTool extends Group implements Disposable {
	/** The distance of the handles from their point, and the sizes of handles and buttons, unscaled. */
	private static final float HANDLE_DISTANCE = 150f, HANDLE_SIZE = 64f, BUTTON_SIZE = 56f;
	/** A snap turns to the next multiple of this many degrees. */
	private static final float SNAP_DEGREES = 45f;

	private static final int SCALE = 0, ROTATE = 1, SNAP = 2, COPY = 3, PASTE = 4, BACKWARD = 5, FORWARD = 6, LINK = 7,
			DRAG_MODE = 8, NODE_ROTATE = 9, NODE_SNAP = 10, LENGTH = 11, THICKNESS = 12, CURVE = 13, LOCK = 14, STATIC = 15,
			STRETCHY = 16, PARENT = 17, NODE_COPY = 18, NODE_COPY_CHILDREN = 19, NODE_PASTE = 20, NODE_DELETE = 21,
			NODE_DELETE_CHILDREN = 22;
	/** The names of the handles and buttons (Actor.getName), by their ids. */
	private static final String[] NAMES = { "scale", "rotate", "snap", "copy", "paste", "backward", "forward", "link", "dragMode", "nodeRotate",
			"nodeSnap", "length", "thickness", "curve", "lock", "static", "stretchy", "parent", "nodeCopy", "nodeCopyChildren", "nodePaste",
			"nodeDelete", "nodeDeleteChildren" };

	private CanvasModule _canvasModuleRef;
	private BitmapFont _fontRef;

	private IStageObject _objectRef;
	/** The segment whose handles show, or null for the handles of the object. */
	private StickNode _nodeRef;
	private int _screen;
	private boolean _enabled = true;
	private boolean _enabledDuringDrag = true;
	private boolean _temporaryToggleOn = true;

	private final Group _mainGroup = new Group();
	private final Group _nodeGroup = new Group();
	private final Control[] _controls = new Control[NAMES.length];
	// The buttons shown in the row below the object's handles and in the one beyond the segment's.
	private final ArrayList<Control> _mainRow = new ArrayList<>();
	private final ArrayList<Control> _nodeRow = new ArrayList<>();

	// The control being held, and the drag's start: the pointer, the point the handle works
	// around, the value and the pointer's angle around that point.
	private Control _activeControl;
	private boolean _isDragging;
	private final Vector2 _dragStart = new Vector2();
	private final Vector2 _dragDirection = new Vector2();
	private final Vector2 _dragCenter = new Vector2();
	private float _startValue;
	private float _lastAngle;
	private float _angleChange;

	public QuickResizeTool(CanvasModule canvasModuleRef, TextureAtlas atlas, BitmapFont font) {
		_canvasModuleRef = canvasModuleRef;
		_fontRef = font;
		setTransform(false);
		setTouchable(Touchable.childrenOnly);
		_mainGroup.setTransform(false);
		_nodeGroup.setTransform(false);
		addActor(_mainGroup);
		addActor(_nodeGroup);

		// The object's handles stand right of it, where a figure's limbs seldom are.
		float d = HANDLE_DISTANCE * App.assetScaling;
		addHandle(_mainGroup, SCALE, atlas.findRegion("q_handle_scale"));
		placeHandle(SCALE, d, -d * 0.45f, MathUtils.cosDeg(-45f), MathUtils.sinDeg(-45f));
		addHandle(_mainGroup, ROTATE, atlas.findRegion("q_handle_rotate"));
		placeHandle(ROTATE, d, d * 0.45f, 0f, 0f);
		addButton(_mainGroup, SNAP, atlas.findRegion("g_icon_angle_snap"), null).place(d * 1.45f, d * 0.45f);
		addButton(_mainGroup, COPY, atlas.findRegion("q_icon_copy"), null);
		addButton(_mainGroup, PASTE, atlas.findRegion("q_icon_paste"), null);
		addButton(_mainGroup, BACKWARD, atlas.findRegion("q_icon_backward"), null);
		addButton(_mainGroup, FORWARD, atlas.findRegion("q_icon_forward"), null);
		addButton(_mainGroup, LINK, atlas.findRegion("e_icon_linked"), atlas.findRegion("e_icon_unlinked"));
		addButton(_mainGroup, DRAG_MODE, atlas.findRegion("e_icon_scale_mode_a"), atlas.findRegion("e_icon_scale_mode_b"));

		// The segment's are placed by its angle, in layOutNode.
		addHandle(_nodeGroup, NODE_ROTATE, atlas.findRegion("q_handle_rotate"));
		addButton(_nodeGroup, NODE_SNAP, atlas.findRegion("g_icon_angle_snap"), null);
		addHandle(_nodeGroup, LENGTH, atlas.findRegion("q_handle_length"));
		addHandle(_nodeGroup, THICKNESS, atlas.findRegion("q_handle_thickness"));
		addHandle(_nodeGroup, CURVE, atlas.findRegion("q_handle_curve"));
		addButton(_nodeGroup, LOCK, atlas.findRegion("d_round_button_locked"), atlas.findRegion("d_round_button_unlocked"));
		addButton(_nodeGroup, STATIC, atlas.findRegion("q_icon_static"), null);
		addButton(_nodeGroup, STRETCHY, atlas.findRegion("q_icon_stretchy"), null);
		addButton(_nodeGroup, PARENT, atlas.findRegion("q_icon_parent"), null);
		addButton(_nodeGroup, NODE_COPY, atlas.findRegion("q_icon_copy"), null);
		addButton(_nodeGroup, NODE_COPY_CHILDREN, atlas.findRegion("g_icon_copy_children"), null);
		addButton(_nodeGroup, NODE_PASTE, atlas.findRegion("q_icon_paste"), null);
		addButton(_nodeGroup, NODE_DELETE, atlas.findRegion("q_icon_delete"), null);
		addButton(_nodeGroup, NODE_DELETE_CHILDREN, atlas.findRegion("g_icon_delete_children"), null);
		setVisible(false);
	}

	private void addHandle(Group group, int id, TextureRegion region) {
		group.addActor(new Control(id, region, null, HANDLE_SIZE));
	}

	private Control addButton(Group group, int id, TextureRegion region, TextureRegion regionOff) {
		Control button = new Control(id, region, regionOff, BUTTON_SIZE);
		button._isButton = true;
		group.addActor(button);
		return button;
	}

	@Override
	public void dispose() {
		clear();
		_canvasModuleRef = null;
		_fontRef = null;
		_objectRef = null;
		_nodeRef = null;
		_activeControl = null;
	}

	// ---------------------------------------------------------------------------------------------
	// Showing

	/**
	 * Shows the handles for the object on the screen: those of the node when it is a segment of a
	 * stickfigure (on screen 1 also its main node), else those of the object.
	 */
	public void show(IStageObject object, int screen, INode node) {
		_objectRef = object;
		_screen = screen;
		_nodeRef = node instanceof StickNode && (!node.isMainNode() || screen == 1) ? (StickNode) node : null;
		boolean isSegment = _nodeRef != null && !_nodeRef.isMainNode();
		boolean isFigureScreen = screen != 1;

		_mainGroup.setVisible(_nodeRef == null && isFigureScreen);
		_mainRow.clear();
		showInRow(_mainRow, COPY, true);
		showInRow(_mainRow, PASTE, true);
		showInRow(_mainRow, BACKWARD, !(object instanceof TextfieldBox));
		showInRow(_mainRow, FORWARD, !(object instanceof TextfieldBox));
		showInRow(_mainRow, LINK, object instanceof SpriteRef);
		showInRow(_mainRow, DRAG_MODE, object instanceof SpriteRef);
		layOutRow(_mainRow, 0f, -HANDLE_DISTANCE * 1.45f * App.assetScaling);

		_nodeGroup.setVisible(_nodeRef != null);
		if (_nodeRef != null && !isSegment) {
			// The main node has no secondary position of its own.
			_nodeGroup.setPosition(0f, 0f);
		}
		for (int id = NODE_ROTATE; id <= CURVE; id++) {
			_controls[id].setVisible(isSegment);
		}
		_nodeRow.clear();
		showInRow(_nodeRow, LOCK, isSegment && isFigureScreen);
		showInRow(_nodeRow, STATIC, isSegment && !isFigureScreen);
		showInRow(_nodeRow, STRETCHY, isSegment && !isFigureScreen);
		showInRow(_nodeRow, PARENT, isSegment);
		showInRow(_nodeRow, NODE_COPY, isSegment && !isFigureScreen);
		showInRow(_nodeRow, NODE_COPY_CHILDREN, isSegment && !isFigureScreen);
		showInRow(_nodeRow, NODE_PASTE, !isFigureScreen);
		showInRow(_nodeRow, NODE_DELETE, isSegment && !isFigureScreen);
		showInRow(_nodeRow, NODE_DELETE_CHILDREN, isSegment && !isFigureScreen);
		layOutNode();

		updateNodeProperties();
		updateSpriteProperties();
		setVisible(true);
		changed();
	}

	private void showInRow(ArrayList<Control> row, int id, boolean isShown) {
		_controls[id].setVisible(isShown);
		if (isShown) {
			row.add(_controls[id]);
		}
	}

	/** Puts the buttons of the row side by side, centred on the point. */
	private static void layOutRow(ArrayList<Control> row, float centerX, float centerY) {
		float step = BUTTON_SIZE * 1.15f * App.assetScaling;
		for (int i = 0; i < row.size(); i++) {
			row.get(i).place(centerX + step * (i - (row.size() - 1) * 0.5f), centerY);
		}
	}

	/**
	 * Places the segment's handles by its angle, away from the segment itself, which reaches back to
	 * its parent: length beyond the node, thickness and curve to either side, rotation and snap
	 * between them, the row of buttons further beyond.
	 */
	private void layOutNode() {
		float d = HANDLE_DISTANCE * App.assetScaling;
		float angle = _nodeRef == null || _nodeRef.isMainNode() ? 90f : _nodeRef.getAngle();
		float cos = MathUtils.cosDeg(angle), sin = MathUtils.sinDeg(angle);
		placeHandle(LENGTH, d * cos, d * sin, cos, sin);
		placeHandle(THICKNESS, -d * sin, d * cos, -sin, cos);
		placeHandle(CURVE, d * sin, -d * cos, sin, -cos);
		placeHandle(NODE_ROTATE, d * 0.75f * (cos - sin), d * 0.75f * (sin + cos), 0f, 0f);
		_controls[NODE_SNAP].place(d * 0.75f * (cos + sin), d * 0.75f * (sin - cos));
		layOutRow(_nodeRow, d * 1.75f * cos, d * 1.75f * sin);
	}

	/** Puts the handle's centre at the point; a drag counts how far it goes in the direction, a unit vector. */
	private void placeHandle(int id, float x, float y, float directionX, float directionY) {
		_controls[id].place(x, y);
		_controls[id]._direction.set(directionX, directionY);
	}

	public void hide() {
		_objectRef = null;
		_nodeRef = null;
		_activeControl = null;
		setVisible(false);
		changed();
	}

	/** Shows or hides the tool whatever is selected, as the user's setting does. */
	public void setEnabled(boolean enabled) {
		_enabled = enabled;
		changed();
	}

	/** Hides the tool while the selection is dragged on the canvas. */
	public void setEnabledDuringDrag(boolean enabled) {
		_enabledDuringDrag = enabled;
	}

	/** Whether the user has the tool shown: tapping the selected node again hides or shows it. */
	public boolean getTemporaryToggleOn() {
		return _temporaryToggleOn;
	}

	public void setTemporaryToggleOn(boolean temporaryToggleOn) {
		_temporaryToggleOn = temporaryToggleOn;
		changed();
	}

	private boolean isShowing() {
		return _enabled && _enabledDuringDrag && _temporaryToggleOn && _objectRef != null;
	}

	/** Puts the tool at the main point, in the canvas' coordinates. */
	public void setMainPosition(float x, float y) {
		setPosition(x, y);
	}

	/** Puts the segment's handles at its node, relative to the main point. */
	public void setSecondaryPosition(float x, float y) {
		_nodeGroup.setPosition(x, y);
		layOutNode();
	}

	/** Shows the segment's toggles as the segment has them. */
	public void updateNodeProperties() {
		if (_nodeRef != null) {
			_controls[LOCK]._isOn = _nodeRef.getStickfigure().getLockedStickNode() == _nodeRef;
			_controls[STATIC]._isOn = _nodeRef.isStatic();
			_controls[STRETCHY]._isOn = _nodeRef.isStretchy();
			changed();
		}
	}

	/** Shows the sprite's scale link and drag mode as the sprite has them. */
	public void updateSpriteProperties() {
		if (_objectRef instanceof SpriteRef) {
			_controls[LINK]._isOn = ((SpriteRef) _objectRef).getScaleLinked();
			_controls[DRAG_MODE]._isOn = ((SpriteRef) _objectRef).isDragOriginBased();
			changed();
		}
	}

	/** After a change: the tools of the screen and this tool show the values as they are now. */
	protected void updateMenu(int screen, AnimateToolsModule animateToolsModule, MovieclipToolsModule movieclipToolsModule,
			CreateToolsModule createToolsModule) {
		if (screen == 0) {
			animateToolsModule.updateStickfigureTools();
		} else if (screen == 1) {
			createToolsModule.updateNodeCount();
		} else {
			movieclipToolsModule.updateStickfigureTools();
		}
		updateNodeProperties();
		updateSpriteProperties();
	}

	private void changed() {
		if (_canvasModuleRef != null) {
			_canvasModuleRef.setNeedsToBeDrawn();
		}
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		return isShowing() ? super.hit(x, y, touchable) : null;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (!isShowing()) {
			return;
		}
		super.draw(batch, parentAlpha);
		batch.setColor(Color.WHITE);
		if (_isDragging && _activeControl != null) {
			// The value being dragged, beside the handle.
			Group group = _activeControl.getParent();
			_fontRef.draw(batch, valueText(_activeControl._id), getX() + group.getX() + _activeControl.getX() + _activeControl.getWidth(),
					getY() + group.getY() + _activeControl.getY() + _activeControl.getHeight());
		}
	}

	private String valueText(int id) {
		switch (id) {
		case SCALE:
			return String.format("%.2f", currentValue(SCALE));
		case ROTATE:
			return Math.round(_objectRef.getRotation()) + "";
		default:
			return Math.round(currentValue(id)) + "";
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Input

	/** The value the control changes, as it is now. */
	private float currentValue(int id) {
		switch (id) {
		case SCALE:
			return _objectRef instanceof TextfieldBox ? ((TextfieldBox) _objectRef).getScale() : ((IDrawableFigure) _objectRef).getScale();
		case ROTATE:
			return _objectRef.getRotation();
		case NODE_ROTATE:
			return _nodeRef.getAngle();
		case LENGTH:
			return _nodeRef.getLength();
		case THICKNESS:
			return _nodeRef.getThickness();
		case CURVE:
			return _nodeRef.getSegmentCurve();
		default:
			return 0f;
		}
	}

	private void drag(Control control, float stageX, float stageY, boolean isStart) {
		float difVal = (stageX - _dragStart.x) * _dragDirection.x + (stageY - _dragStart.y) * _dragDirection.y;
		float angle = MathUtils.atan2(stageY - _dragCenter.y, stageX - _dragCenter.x) * MathUtils.radiansToDegrees;
		// The turn since the last event, the shorter way round, so that turns add up past 180.
		_angleChange += ((angle - _lastAngle) % 360f + 540f) % 360f - 180f;
		_lastAngle = angle;
		switch (control._id) {
		case SCALE:
			onScaleDrag(_objectRef, _startValue, difVal, isStart);
			break;
		case ROTATE:
			onRotationDrag(_objectRef, _startValue, _angleChange, isStart);
			break;
		case NODE_ROTATE:
			onNodeRotationDrag(_nodeRef, _startValue, _angleChange, isStart);
			break;
		case LENGTH:
			onNodeLengthDrag(_nodeRef, _startValue, difVal);
			break;
		case THICKNESS:
			onNodeThicknessDrag(_nodeRef, (int) _startValue, difVal);
			break;
		case CURVE:
			onNodeCurveDrag(_nodeRef, (int) _startValue, difVal, isStart);
			break;
		}
	}

	private void tap(Control control) {
		switch (control._id) {
		case SNAP:
			onRotationSnap(_objectRef, nextSnap(_objectRef.getRotation()));
			break;
		case COPY:
			onCopyClick(_objectRef);
			break;
		case PASTE:
			onPasteClick(_objectRef);
			break;
		case BACKWARD:
			onPushBackwardClick(_objectRef);
			break;
		case FORWARD:
			onPushForwardClick(_objectRef);
			break;
		case LINK:
			onSpriteLinkClick(_objectRef);
			break;
		case DRAG_MODE:
			onSpriteDragModeClick(_objectRef);
			break;
		case NODE_SNAP:
			onNodeRotationSnap(_nodeRef, nextSnap(_nodeRef.getAngle()));
			break;
		case LOCK:
			onNodeLockClick(_nodeRef);
			break;
		case STATIC:
			onNodeStaticClick(_nodeRef);
			break;
		case STRETCHY:
			onNodeStretchyClick(_nodeRef);
			break;
		case PARENT:
			onNodeJumpToParentClick(_nodeRef);
			break;
		case NODE_COPY:
			onNodeCreationCopyClick(_nodeRef, true);
			break;
		case NODE_COPY_CHILDREN:
			onNodeCreationCopyClick(_nodeRef, false);
			break;
		case NODE_PASTE:
			onNodeCreationPasteClick(_nodeRef);
			break;
		case NODE_DELETE:
			onNodeCreationDeleteClick(_nodeRef, true);
			break;
		case NODE_DELETE_CHILDREN:
			onNodeCreationDeleteClick(_nodeRef, false);
			break;
		}
	}

	/** The next multiple of the snap angle above the angle, in [0, 360). */
	private static float nextSnap(float degrees) {
		float snapped = (MathUtils.floor(degrees / SNAP_DEGREES + 0.001f) + 1) * SNAP_DEGREES;
		return (snapped % 360f + 360f) % 360f;
	}

	private final InputListener _controlListener = new InputListener() {
		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			if (pointer != 0 || _activeControl != null) {
				return false;
			}
			_activeControl = (Control) event.getListenerActor();
			_isDragging = false;
			_dragStart.set(event.getStageX(), event.getStageY());
			_dragDirection.set(_activeControl._direction);
			_dragCenter.set(0f, 0f);
			_activeControl.getParent().localToStageCoordinates(_dragCenter);
			_startValue = currentValue(_activeControl._id);
			_lastAngle = MathUtils.atan2(_dragStart.y - _dragCenter.y, _dragStart.x - _dragCenter.x) * MathUtils.radiansToDegrees;
			_angleChange = 0f;
			onTouchDown();
			return true;
		}

		@Override
		public void touchDragged(InputEvent event, float x, float y, int pointer) {
			if (_activeControl == null || _activeControl._isButton) {
				return;
			}
			boolean isStart = !_isDragging;
			_isDragging = true;
			drag(_activeControl, event.getStageX(), event.getStageY(), isStart);
		}

		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			Control control = _activeControl;
			_activeControl = null;
			_isDragging = false;
			if (control != null && control._isButton && control.hit(x, y, true) != null && _objectRef != null) {
				tap(control);
			}
			onTouchUp();
		}
	};

	// ---------------------------------------------------------------------------------------------
	// What the handles and buttons do: the canvas makes the change. These redraw the tool.

	/** A handle or button is held. */
	protected void onTouchDown() {
		changed();
	}

	protected void onTouchUp() {
		changed();
	}

	/** Scale handle: origValue is the scale when the drag began, difVal how far it went outwards. */
	protected void onScaleDrag(IStageObject objectRef, float origValue, float difVal, boolean isStart) {
		changed();
	}

	/** Turn to the angle, the next multiple of the snap angle. */
	protected void onRotationSnap(IStageObject objectRef, float degrees) {
		changed();
	}

	/** Rotation handle: the rotation when the drag began, and the degrees turned since, counterclockwise. */
	protected void onRotationDrag(IStageObject objectRef, float previousAngle, float changeInAngle, boolean isStart) {
		changed();
	}

	protected void onSpriteLinkClick(IStageObject objectRef) {
		changed();
	}

	protected void onSpriteDragModeClick(IStageObject objectRef) {
		changed();
	}

	protected void onPushBackwardClick(IStageObject figure) {
		changed();
	}

	protected void onPushForwardClick(IStageObject figure) {
		changed();
	}

	protected void onCopyClick(IStageObject figure) {
		changed();
	}

	protected void onPasteClick(IStageObject objectRef) {
		changed();
	}

	protected void onNodeJumpToParentClick(StickNode nodeRef) {
		changed();
	}

	protected void onNodeLockClick(StickNode nodeRef) {
		changed();
	}

	protected void onNodeStaticClick(StickNode nodeRef) {
		changed();
	}

	protected void onNodeStretchyClick(StickNode nodeRef) {
		changed();
	}

	/** Length handle, dragged along the segment's outward X. */
	protected void onNodeLengthDrag(StickNode nodeRef, float originalLength, float difVal) {
		changed();
	}

	protected void onNodeThicknessDrag(StickNode nodeRef, int originalThickness, float difVal) {
		changed();
	}

	protected void onNodeCurveDrag(StickNode nodeRef, int originalCurve, float difVal, boolean isStart) {
		changed();
	}

	/** Turn the segment to the angle, the next multiple of the snap angle. */
	protected void onNodeRotationSnap(StickNode nodeRef, float degrees) {
		changed();
	}

	protected void onNodeRotationDrag(StickNode nodeRef, float originalAngle, float changeInAngle, boolean isStart) {
		changed();
	}

	/** Copy the segment: alone when segmentOnly, else with the segments below it. */
	protected void onNodeCreationCopyClick(StickNode nodeRef, boolean segmentOnly) {
		changed();
	}

	/** Paste the copied segment below the node. */
	protected void onNodeCreationPasteClick(StickNode nodeRef) {
		changed();
	}

	/** Delete the segment: alone when segmentOnly (its children move onto its parent), else with them. */
	protected void onNodeCreationDeleteClick(StickNode nodeRef, boolean segmentOnly) {
		changed();
	}

	/** A handle or button: its region centred on its place, or its off region (else dimmed) when off. */
	private class Control extends Actor {
		private final int _id;
		private final TextureRegion _region, _regionOff;
		private final Vector2 _direction = new Vector2();
		private boolean _isButton;
		private boolean _isOn = true;

		Control(int id, TextureRegion region, TextureRegion regionOff, float size) {
			_id = id;
			_region = region;
			_regionOff = regionOff;
			setSize(size * App.assetScaling, size * App.assetScaling);
			setName(NAMES[id]);
			addListener(_controlListener);
			_controls[id] = this;
		}

		Control place(float centerX, float centerY) {
			setPosition(centerX - getWidth() * 0.5f, centerY - getHeight() * 0.5f);
			return this;
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			float alpha = _isOn || _regionOff != null ? 1f : 0.45f;
			if (this == _activeControl) {
				alpha *= 0.7f;
			}
			batch.setColor(1f, 1f, 1f, alpha * parentAlpha);
			batch.draw(_isOn || _regionOff == null ? _region : _regionOff, getX(), getY(), getWidth(), getHeight());
		}
	}
}
