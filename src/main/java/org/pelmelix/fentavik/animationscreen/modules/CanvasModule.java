package org.pelmelix.fentavik.animationscreen.modules;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.Viewport;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Stack;

import org.pelmelix.framework.Assets;
import org.pelmelix.framework.MyGestureListener;
import org.pelmelix.framework.SubclassedFrameBufferBuilder;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.SNShapeRenderer;
import org.pelmelix.fentavik.TextfieldBox;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.animationscreen.ArrowsWindow;
import org.pelmelix.fentavik.animationscreen.FigureCameraLockBundle;
import org.pelmelix.fentavik.animationscreen.FilterBundle;
import org.pelmelix.fentavik.animationscreen.FrameCamera;
import org.pelmelix.fentavik.animationscreen.IDrawableFigure;
import org.pelmelix.fentavik.animationscreen.INodeChoosePrompter;
import org.pelmelix.fentavik.animationscreen.IStageObject;
import org.pelmelix.fentavik.animationscreen.Magnifier;
import org.pelmelix.fentavik.animationscreen.NodeDrawTools;
import org.pelmelix.fentavik.animationscreen.QuickMenuTable;
import org.pelmelix.fentavik.animationscreen.QuickResizeTool;
import org.pelmelix.fentavik.animationscreen.dialogs.ConvertToMcDialog;
import org.pelmelix.fentavik.animationscreen.dialogs.PasteStickfigurePropertiesBundleDialog;
import org.pelmelix.fentavik.data.FigureFilterProperties;
import org.pelmelix.fentavik.data.FrameData;
import org.pelmelix.fentavik.data.IFrameData;
import org.pelmelix.fentavik.data.MCFrameData;
import org.pelmelix.fentavik.data.ProjectData;
import org.pelmelix.fentavik.data.SessionData;
import org.pelmelix.fentavik.data.SessionSaveData;
import org.pelmelix.fentavik.data.StickfigurePropertiesBundle;
import org.pelmelix.fentavik.data.useractions.BranchChangeAction;
import org.pelmelix.fentavik.data.useractions.BranchOrderChangeAction;
import org.pelmelix.fentavik.data.useractions.DoubleUndoRedoAction;
import org.pelmelix.fentavik.data.useractions.FigureJoinAction;
import org.pelmelix.fentavik.data.useractions.FigureOrderChangeAction;
import org.pelmelix.fentavik.data.useractions.FigureRotateAction;
import org.pelmelix.fentavik.data.useractions.FigureUnjoinAction;
import org.pelmelix.fentavik.data.useractions.FrameCameraChangeAction;
import org.pelmelix.fentavik.data.useractions.FrameCameraProperties;
import org.pelmelix.fentavik.data.useractions.FrameStickfigureOrderSetAction;
import org.pelmelix.fentavik.data.useractions.MCNodeChangeAction;
import org.pelmelix.fentavik.data.useractions.MCReferenceChangeAction;
import org.pelmelix.fentavik.data.useractions.MCReferenceFlipAction;
import org.pelmelix.fentavik.data.useractions.MCReferencePlayDuringDelayChangeAction;
import org.pelmelix.fentavik.data.useractions.MCReferencePlaymodeChangeAction;
import org.pelmelix.fentavik.data.useractions.MCReferenceStartFrameChangeAction;
import org.pelmelix.fentavik.data.useractions.MCSetRotationAction;
import org.pelmelix.fentavik.data.useractions.ObjectArrowPixelMoveAction;
import org.pelmelix.fentavik.data.useractions.PanningAction;
import org.pelmelix.fentavik.data.useractions.PolyfillAddPolynodeAction;
import org.pelmelix.fentavik.data.useractions.PolyfillConvertAnchorAction;
import org.pelmelix.fentavik.data.useractions.PolyfillDeleteAnchorAction;
import org.pelmelix.fentavik.data.useractions.PolyfillFinishAction;
import org.pelmelix.fentavik.data.useractions.PolyfillRecreationAction;
import org.pelmelix.fentavik.data.useractions.SpriteChangeAction;
import org.pelmelix.fentavik.data.useractions.StickNodeAddAction;
import org.pelmelix.fentavik.data.useractions.StickNodeChangeAction;
import org.pelmelix.fentavik.data.useractions.StickNodeFlipAction;
import org.pelmelix.fentavik.data.useractions.StickNodeOrderChangeAction;
import org.pelmelix.fentavik.data.useractions.StickNodeSplitAction;
import org.pelmelix.fentavik.data.useractions.StickfigureChangeAction;
import org.pelmelix.fentavik.data.useractions.StickfigureJoinsStateChangeAction;
import org.pelmelix.fentavik.data.useractions.TextfieldBoxChangeAction;
import org.pelmelix.fentavik.data.useractions.UserAction;
import org.pelmelix.fentavik.movieclip.MCMovieclipSource;
import org.pelmelix.fentavik.movieclip.MCNode;
import org.pelmelix.fentavik.movieclip.MCReference;
import org.pelmelix.fentavik.sprite.SpriteGroupRef;
import org.pelmelix.fentavik.sprite.SpriteNode;
import org.pelmelix.fentavik.sprite.SpriteRef;
import org.pelmelix.fentavik.stickfigure.INode;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.StickNodeDynamic;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

/**
 * Canvas module of the animation screen, sized to the project canvas. It owns the tracing and
 * onion-skin frame buffers, the gesture detector registration and several child tools, and
 * releases all of them in dispose().
 *
 * The module owns the canvas: touch, pinch and wheel input for selecting, dragging, panning and
 * zooming, plus the buffers, scissor areas and tool windows drawn over it. Drag state lives in
 * fields shared between touchDown, touchDragged and touchUp, and is reset at the end of every
 * touchUp.
 *
 * This class handles the "canvas" of the animation screen, where the stickfigures and other
 * elements are rendered. The canvas can zoom in and out, and keeps track of when its
 * onion skin and tracing image FBOs need to be redrawn.
 *
 * Renders the whole canvas into the module's frame buffer each time it is marked as needing a
 * redraw: background, onion skins, figures, textfield boxes, the editing overlays or playback
 * bars, then the quick tools on top.
 *
 * Applies user edits from the canvas to figures and records each edit on the session's undo stack
 * before changing the figure. Slider-style edits are merged: a new undo entry is pushed only when
 * the newest entry is not already a change of the same property on the same figure instance. A
 * whole drag therefore undoes in one step.
 */
public class CanvasModule extends Module {

	//==================================================================================================================
	// Variables that belong to this module.
	//==================================================================================================================

	// Debug toggle passed to the figures when drawing their limbs
	/**
	 * Static, so the setting is shared by every instance.
	 */
	public static boolean DEBUG_USE_TILDE_RENDER_AA = false;

	// ==================== REFERENCES ====================
	private ProjectData _projectDataRef;
	/**
	 * Holds the undo stack that every edit here is pushed to, and supplies the action instances.
	 */
	private SessionData _sessionDataRef;
	private SNShapeRenderer _shapeRendererRef;
	//Module references
	//Toolset References
	private AnimateToolsModule _animateToolsModuleRef;
	private MovieclipToolsModule _movieclipToolsModuleRef;
	private CreateToolsModule _createToolsModuleRef;
	/**
	 * Timeline module. It is redrawn after every transparency change and after scale changes that
	 * go through the undo path.
	 */
	private FramesModule _framesModuleRef;
	private Assets _assetsRef;
	private ClickListener _clickListener;
	// Stuff for the arrows view.
	private ArrowsWindow _arrowsWindow;

	private Rectangle _fullscreenScissorBounds;
	private Rectangle _ytShortsScissorBounds;
	private Rectangle _ytShortsFullscreenScissorBounds;
	private Actor mCanvasTouchArea;
	private ArrayList<IDrawableFigure> _figuresRef;
	private ArrayList<TextfieldBox> _textfieldBoxesRef;
	private ArrayList<TextfieldBox> _textfieldsAboveWidescreenRef;
	private INode _draggedNodeRef;
	private TextfieldBox _draggedTextfieldRef;
	private Vector2 _dragOffset;
	private boolean _drawTweenedTextfieldBoxes;
	/**
	 * The position the user has zoomed in on.  This value is used to determine the translation needed
	 * to draw the frame data so that it is zoomed.
	 */
	private Vector2 _zoomPosition;
	private Vector2 _oldZoomDragPosition;
	private GlyphLayout _glyphLayout;
	//Rendering references:
	private FilterBundle _filterBundle;
	// Magnifier tool
	private Magnifier _magnifier;
	private Vector2 _touchZoomPointer;

	private BitmapFont _drawOrderBitmapFont;
	private Vector2 _panningStartDrag;
	private Vector2 _cameraStartDrag;
	private Vector2 _cameraOffsetBeforeDragging;

	private Texture _backgroundImageRef;
	private ShaderProgram _textfieldBoxDFShaderRef;
	GestureDetector _gestureDetector;

	private FrameCamera _playingFrameCamera;

	private FrameBuffer _tracingFrameBuffer;
	// The following data is used when drawing the tracing stickfigure and filling the tracing FBO
	/**
	 * Dirty flags let the tracing and onion skin buffers be re-rendered only when their content
	 * changed, rather than on every canvas redraw.
	 */
	private boolean _tracingFBODirty = false;

	private FrameBuffer _previousOnionSkinFrameBuffer;
	private FrameBuffer _nextOnionSkinFrameBuffer;
	private boolean _previousOnionSkinDirty = false;
	private boolean _nextOnionSkinDirty = false;
	/**
	 * Set when no previous onion skin is drawn, so the buffer's old contents must not be shown.
	 */
	private boolean _flagPreviousOnionSkinBlank = false;
	private boolean _flagNextOnionSkinBlank = false;

	private Rectangle _scissorBounds;
	private TextfieldBox _watermarkText;
	private Matrix4 _rememberedMatrix;
	private Stickfigure _stickfigureToTraceRef;
	/**
	 * Null when no frame is being traced. isTracingFrame depends on this.
	 */
	private FrameData _frameDataToTraceRef;

	//Stickfigure prompter
	private INodeChoosePrompter _nodeChoosePrompterRef;
	private Vector2 _lockedNodeDragOffsetAccumulation;
	/**
	 * Set on touchDown and cleared on touchUp; a zero vector outside a drag.
	 */
	private Vector2 _nodeDragInitialPosition; //Node position at drag start, used as the anchor for axis-locked drags
	// Quick Resize Tool and Quick Menu
	private QuickMenuTable _quickMenuTable;
	private SpriteRef _deselectSpriteRef;

	private QuickResizeTool _quickResizeTool;

	private float _fullscreenScale = 0.0f;
	//Size of the play fullscreen.
	private float _fullscreenWidth = 0.0f;
	private float _fullscreenHeight = 0.0f;
	//Position of the play fullscreen.
	private float _fullscreenX = 0.0f;
	private float _fullscreenY = 0.0f;
	private boolean _dragIsBeyondDeadzone = false;
	private long _touchDownStartMillis = 0L;
	private boolean _draggedNodeIsLocked = false;
	private boolean _nodeDragWaitFlag = false;
	private boolean _textfieldDragWaitFlag = false;
	private boolean _frameCameraDragWaitFlag = false;
	// ZOOM
	/**
	 * The zoom is kept within [0.3, 50] by act; 1 means no zoom.
	 */
	private float _zoom = 1.0f; //Referring to the current zoom state.
	/**
	 * Notch 10 corresponds to the default zoom of 1.
	 */
	private int _zoomNotch = 10;
	private int _initialNotchBeginZooming = 0;
	/**
	 * The zoom level being animated towards.
	 */
	private float _zoomGoal = 1.0f; //Referring to the current zoom goal state. Default is 1 (i.e. "zoom normal")
	private boolean _isCreatingNode = false;
	private boolean _isDraggingCamera = false;
	//Accumulated pan amounts for the panning action
	private float _totalPanX = 0.0f;
	private float _totalPanY = 0.0f;
	private boolean _isDraggingGuide = false;
	private boolean _draggingLeftGuide = false;
	private float _guideStartDrag = 0.0f;
	private boolean _isActiveZooming = false;
	// Private variables used in handling drag operations
	/**
	 * Whether something on the canvas is currently being dragged; disables the other tool modules.
	 */
	private boolean _isActiveDragging = false;
	private boolean _isDraggingCanvas = false;
	private boolean _isZoomingCanvas = false;
	private boolean _justCreatedPolyfill = false;
	private boolean _isTouchDownOnSameNode = false;
	private boolean _isDisposed = false;
	private boolean _isUsingCreationOrMovieclipBackgroundImage = false;
	private float _backgroundImageWidth = 0.0f;
	private float _backgroundImageHeight = 0.0f;
	//Size of the viewable canvas.
	private float _viewableCanvasWidth = 0.0f;
	private float _viewableCanvasHeight = 0.0f;
	/**
	 * Whether the user is in the middle of choosing a figure.
	 */
	private boolean _isWaitingForUserToChooseFigure = false;
	/**
	 * While the user is choosing a figure, true if movieclips may be chosen,
	 * false if only stickfigures may be chosen.
	 */
	private boolean _isWaitingForUserToChooseFigureAllowMCs = true;
	//drag activation deadzone
	private float _nodeDragDeadZoneRadiusSquared = 0.0f;
	//Per-screen zoom data
	private int _rememberedZoomNotchAnimationScreen = 0;
	private float _rememberedZoomPositionXAnimationScreen = 0.0f;
	private float _rememberedZoomPositionYAnimationScreen = 0.0f;
	// Separate zoom level data for the movieclip screen
	private int _rememberedZoomNotchMovieclipScreen = 0;
	private float _rememberedZoomPositionXMovieclipScreen = 0.0f;
	private float _rememberedZoomPositionYMovieclipScreen = 0.0f;
	/**
	 * Whether a node is selected on the magnifier.
	 */
	private boolean _magnifiedNodeSelected = false;
	private boolean _hasBeenRedrawnFlag = false;
	private boolean _showMagnifierWhenEnterNormalMode = false;
	private boolean _showArrowsWhenEnterNormalMode = false;
	private boolean _showArrowsWhenEnterAnimationScreen = false;
	//Panning settings/data.
	private int _dragLockState = -1; //-1 is no longer checking, 0 is not locked yet, 1 is locked.
	private boolean _isDragLockHorizontal = true; //If _dragLockState == 1 (locked), this records if its horizontal or vertical locking.
	//Pixels per inch of the device, used for the drag-lock thresholds.
	private float _ppi = 0.0f;
	/**
	 * The X position of the guideline.
	 */
	private float _guidelineX = 0.0f;
	/**
	 * The Y position of the guideline.
	 */
	private float _guidelineY = 0.0f;
	private boolean _isTracingBG = false;
	// Indicates which screen data is in the zoomPosition Vector2
	private int _currentScreenForZoomData = 0;
	private float _deselectSpriteSeconds = 0.0f;
	private boolean _flagCancelSpriteDeselection = false;
	private boolean _flagAllowSpriteDeselectTimer = true;

	/**
	 * The animation screen must already supply project and session data, because both are read
	 * right after the superclass constructor runs.
	 */
	public CanvasModule(AnimationScreen animationScreenRef, FrameBuffer frameBufferRef) {
		super(animationScreenRef, frameBufferRef);
		setNeedsToBeDrawn();

		this._projectDataRef = this._animationScreenRef.getProjectData();
		this._sessionDataRef = this._animationScreenRef.getSessionData();
		
		// This needs _projectDataRef set first, and getWidth()/getHeight() below rely on this
		// size.
		this.setSize(this._projectDataRef.canvasWidth, this._projectDataRef.canvasHeight);
		
		
		// The viewable area is five times the canvas in each direction. For example, a 1280x720
		// canvas gives 6400x3600.
		this._viewableCanvasWidth = getWidth() * 5.0f;
		this._viewableCanvasHeight = getHeight() * 5.0f;

		// Fall back to an estimate when the device reports no usable PPI
		this._ppi = Gdx.graphics.getPpiY();
        if(this._ppi <= 0) {
            // For example, a screen 1920 pixels tall gives an estimated 672 PPI.
            this._ppi = Gdx.graphics.getHeight() * 0.35f;
        }


	}



	/**
	 * Each owned resource is null-checked and then nulled, so members that were never created are
	 * skipped and a second call does not dispose them again.
	 */
	@Override
	public void dispose() {
		// The flag is set before any teardown step runs.
		_isDisposed = true;

		if(_quickResizeTool != null) {
			_quickResizeTool.dispose();
			_quickResizeTool = null;
		}

		this.clear();

		if (_gestureDetector != null) {
			// The input multiplexer is static. Without removing the detector it would keep
			// receiving input and keep this module reachable after disposal.
			App.inputMultiplexer.removeProcessor(_gestureDetector);
			_gestureDetector = null;
		}

		mCanvasTouchArea = null;
		_clickListener = null;

		// Frame buffers hold GPU resources that garbage collection does not free, so they must be
		// disposed explicitly.
		if(_tracingFrameBuffer != null) {
			_tracingFrameBuffer.dispose();
			_tracingFrameBuffer = null;
		}
		
		if(_previousOnionSkinFrameBuffer != null) {
			_previousOnionSkinFrameBuffer.dispose();
			_previousOnionSkinFrameBuffer = null;
		}

		if(_nextOnionSkinFrameBuffer != null) {
			_nextOnionSkinFrameBuffer.dispose();
			_nextOnionSkinFrameBuffer = null;
		}
		// Fields ending in Ref are only nulled here and never disposed. Whatever else uses them
		// keeps working after this module is gone.
		_projectDataRef = null;
		_sessionDataRef = null;
		_shapeRendererRef = null;
		_animateToolsModuleRef = null;
		_createToolsModuleRef = null;
		_movieclipToolsModuleRef = null;
		_framesModuleRef = null;
		// The magnifier, arrows window, filter bundle, watermark text, quick menu and quick resize
		// tool are created and owned by this module, so they are disposed, not just dropped.
		if(_magnifier != null) {
			_magnifier.dispose();
			_magnifier = null;
		}

		if(_arrowsWindow != null) {
			_arrowsWindow.dispose();
			_arrowsWindow = null;
		}
		

		_fullscreenScissorBounds = null;
		_ytShortsScissorBounds = null;
		_ytShortsFullscreenScissorBounds = null;
		_figuresRef = null;
		_textfieldBoxesRef = null;
		_textfieldsAboveWidescreenRef = null;
		_draggedNodeRef = null;
		_draggedTextfieldRef = null;
		_dragOffset = null;
		_zoomPosition = null;
		_oldZoomDragPosition = null;
		_glyphLayout = null;

		if(_filterBundle != null) {
			_filterBundle.dispose();
			_filterBundle = null;
		}
		_touchZoomPointer = null;
		_drawOrderBitmapFont = null;
		_panningStartDrag = null;
		_cameraStartDrag = null;
		_cameraOffsetBeforeDragging = null;
		// The background texture and the distance-field shader are borrowed, so dropping them here
		// must not dispose them.
		_backgroundImageRef = null;
		_textfieldBoxDFShaderRef = null;
		_playingFrameCamera = null;
		_scissorBounds = null;
		if(_watermarkText != null) {
			_watermarkText.dispose();
			_watermarkText = null;
		}
		
		this._assetsRef = null;
		_rememberedMatrix = null;
		_stickfigureToTraceRef = null;
		_frameDataToTraceRef = null;
		this._nodeChoosePrompterRef = null;
		this._lockedNodeDragOffsetAccumulation = null;
		this._nodeDragInitialPosition = null;

		if(this._quickMenuTable != null) {
			this._quickMenuTable.dispose();
			this._quickMenuTable = null;
		}

		this._deselectSpriteRef = null;
		
		// The superclass is torn down last, after this module's own resources are released.
		super.dispose();
	}

    /** This method is run once upon construction of the module to initialize graphical components. */
    @Override
    public void initialize(Assets assets) {
        super.initialize(assets); _assetsRef = assets; setTouchable(Touchable.enabled);
        //Get reference to shader
        _textfieldBoxDFShaderRef = assets.get(App.textfieldBoxDistanceFieldShader, ShaderProgram.class,false);
        //Get reference to canvas font
        _drawOrderBitmapFont = assets.get(App.fntDejavuSansCondensedOutline,BitmapFont.class, true);
        //Get reference to shape renderer
        _shapeRendererRef = _animationScreenRef.getShapeRenderer();

        //Initialize drag and zoom data
        _dragOffset = new Vector2(); _lockedNodeDragOffsetAccumulation = new Vector2(); _nodeDragInitialPosition = new Vector2();
        // _zoom is set straight to the goal so the first frame is drawn at the notch zoom instead
        // of easing toward it.
        calculateZoomFromZoomNotch(); _zoom = _zoomGoal;
        _zoomPosition = new Vector2(getWidth() * 0.5f, getHeight() * 0.5f); _oldZoomDragPosition = new Vector2();

        //Cache zoom data for both screens
        _currentScreenForZoomData = 0;
        // Both screens start from the same remembered notch and centre.
        _rememberedZoomNotchAnimationScreen = _zoomNotch; _rememberedZoomPositionXAnimationScreen = _zoomPosition.x; _rememberedZoomPositionYAnimationScreen = _zoomPosition.y;
        _rememberedZoomNotchMovieclipScreen = _zoomNotch; _rememberedZoomPositionXMovieclipScreen = _zoomPosition.x; _rememberedZoomPositionYMovieclipScreen = _zoomPosition.y;

        _touchZoomPointer = new Vector2(); _glyphLayout = new GlyphLayout();

        _panningStartDrag = new Vector2(); _cameraStartDrag = new Vector2(); _cameraOffsetBeforeDragging = new Vector2(); _playingFrameCamera = new FrameCamera(null);

        //Touch devices get a small deadzone before a node drag begins
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) _nodeDragDeadZoneRadiusSquared = 0;
        else _nodeDragDeadZoneRadiusSquared = 10 * App.assetScaling * 10 * App.assetScaling;

        //Watermark setup
        _watermarkText = new TextfieldBox(_projectDataRef.getFontLoader());
        _watermarkText.setAlignment(Align.right);
        updateWatermark();

        //Guideline setup
        _guidelineX = (int)(getWidth() * 0.5f); _guidelineY = (int)(getHeight() * 0.5f);

        _rememberedMatrix = new Matrix4();

        _textfieldsAboveWidescreenRef = new ArrayList<TextfieldBox>();

        //Filter bundle setup
        _filterBundle = new FilterBundle(2, (int) Math.ceil(getWidth()), (int) Math.ceil(getHeight()), _animationScreenRef.getScreenFBO(), _animationScreenRef.getStage().getBatch(), _assetsRef, getX(), getY(), true, false);
        setFilterBundleToDefault(true);

        //Initialize magnifier and arrows tool windows
        _magnifier = new Magnifier(_sessionDataRef, _animationScreenRef, this);
        _magnifier.initialize(assets.get(App.animationMenuAtlas, TextureAtlas.class, true));
        // The magnifier and the arrows window sit on the canvas's left edge with their tops 30 *
        // assetScaling above its top edge.
        _magnifier.setPosition(getX(), getY() + getHeight() - _magnifier.getHeight() + 30 * App.assetScaling);

        _arrowsWindow = new ArrowsWindow(_sessionDataRef, _projectDataRef, _animationScreenRef, this, _animateToolsModuleRef, _movieclipToolsModuleRef);
        _arrowsWindow.initialize(assets.get(App.animationMenuAtlas, TextureAtlas.class, true));
        _arrowsWindow.setPosition(getX(), getY() + getHeight() - _arrowsWindow.getHeight() + 30 * App.assetScaling);
        _arrowsWindow.update();

        Batch b = _animationScreenRef.getStage().getBatch();

        final float WORLD_WIDTH = getStage().getViewport().getWorldWidth();
        final float WORLD_HEIGHT = getStage().getViewport().getWorldHeight();

        // This fits the canvas inside the world, letterboxed. Example: a 800x600 canvas in a
        // 1920x1080 world has 0.75 > 0.5625, so the scale is 1080/600 = 1.8, giving 1440x1080 with
        // an x offset of 240.
        if (getHeight() / getWidth() > WORLD_HEIGHT / WORLD_WIDTH) {
            //Determine the scale
            _fullscreenScale = WORLD_HEIGHT / getHeight();
        } else {
            //Determine the scale
            _fullscreenScale = (WORLD_WIDTH) / getWidth();
        }

        //Determine the dimensions
        _fullscreenWidth = getWidth() * _fullscreenScale;
        _fullscreenHeight = getHeight() * _fullscreenScale;
        //Determine the offsets
        _fullscreenX = (WORLD_WIDTH - _fullscreenWidth) / 2f;
        _fullscreenY = (WORLD_HEIGHT - _fullscreenHeight) / 2f;

        //Scissor setup
        _scissorBounds = new Rectangle();
        // The scissor rectangles are computed once, from the position, size and batch transform at
        // initialize time.
        ScissorStack.calculateScissors(getStage().getCamera(), b.getTransformMatrix(), new Rectangle(getX(),getY(),getWidth(),getHeight()), _scissorBounds);
        _fullscreenScissorBounds = new Rectangle();
        ScissorStack.calculateScissors(getStage().getCamera(), b.getTransformMatrix(), new Rectangle(_fullscreenX,_fullscreenY,_fullscreenWidth,_fullscreenHeight), _fullscreenScissorBounds);

        //YouTube Shorts scissor bounds
        float widthFromYTShorts = getHeight() * getHeight() / getWidth();
        float widthFromYTShortsFullscreen = _fullscreenHeight * getHeight() / getWidth();
        _ytShortsScissorBounds = new Rectangle();
        ScissorStack.calculateScissors(getStage().getCamera(), b.getTransformMatrix(), new Rectangle(getX() + getWidth() * 0.5f - widthFromYTShorts * 0.5f,getY(),widthFromYTShorts,getHeight()), _ytShortsScissorBounds);
        _ytShortsFullscreenScissorBounds = new Rectangle();
        ScissorStack.calculateScissors(getStage().getCamera(), b.getTransformMatrix(), new Rectangle(_fullscreenX + _fullscreenWidth * 0.5f - widthFromYTShortsFullscreen * 0.5f,_fullscreenY,widthFromYTShortsFullscreen,_fullscreenHeight), _ytShortsFullscreenScissorBounds);

        //initialize the quick resize tool
        addActor(_quickResizeTool = new QuickResizeTool(this, assets.get(App.animationMenuAtlas3, TextureAtlas.class, true), assets.get(App.fntDejavuSansCondensedOutline,BitmapFont.class, true)) {
            @Override protected void onTouchDown() {
                // While the resize tool is held, every other module is disabled, and touchUp
                // enables them again.
                _framesModuleRef.disableAll(true); _animateToolsModuleRef.disableAll(true); _movieclipToolsModuleRef.disableAll(true); _createToolsModuleRef.disableAll(true);
            }
            @Override protected void onTouchUp() {
                _framesModuleRef.disableAll(false); _animateToolsModuleRef.disableAll(false); _movieclipToolsModuleRef.disableAll(false); _createToolsModuleRef.disableAll(false);
            }

            @Override protected void onScaleDrag(IStageObject objectRef, float origValue, float difVal, boolean isStart) {
                super.onScaleDrag(objectRef, origValue, difVal, isStart);
                // A drag of 640 * assetScaling units is the full range, clamped to ±1 and then
                // times 3. Example: at scaling 1 a 320-unit drag adds 1.5 to the original scale.
                float scaleChange = MathUtils.clamp(difVal / 640f / App.assetScaling,-1,1) * 3f;
                if (objectRef instanceof TextfieldBox) {
                    setTextfieldScale(scaleChange + origValue, (TextfieldBox) objectRef,origValue,isStart);
                } else {
                    if (objectRef instanceof SpriteRef) {
                        SpriteRef sprite = (SpriteRef)objectRef;
                        // Sprites with lock state 1 or 2 are not scaled. Rotation below skips lock
                        // states 1 and 3.
                        if (sprite.getLockState() != 1 && sprite.getLockState() != 2) {
                            // Linking is forced on so the X scale drives both axes, and the
                            // sprite's own link setting is then restored.
                            boolean originalState = sprite.getScaleLinked();
                            sprite.setScaleLinked(true);
                            setSpriteScaleX(origValue + scaleChange,sprite);
                            sprite.setScaleLinked(originalState);
                        }
                    } else scaleFigureTo(scaleChange + origValue, (IDrawableFigure) objectRef,origValue,isStart);
                }
                updateMenu(_sessionDataRef.getScreen(), _animateToolsModuleRef, _movieclipToolsModuleRef, _createToolsModuleRef);
            }

            @Override protected void onRotationSnap(IStageObject objectRef, float degrees) {
                super.onRotationSnap(objectRef,degrees);
                //Rotate object
                if (objectRef instanceof TextfieldBox) {
                    rotateTextfieldTo(degrees, (TextfieldBox) objectRef);
                } else {
                    if (objectRef instanceof SpriteRef) {
                        SpriteRef sprite = (SpriteRef)objectRef;
                        if (sprite.getLockState() != 1 && sprite.getLockState() != 3) rotateSpriteTo(degrees, sprite);
                    } else rotateFigureTo(degrees,(IDrawableFigure)objectRef,objectRef.getRotation(),true);
                }
                updateMenu(_sessionDataRef.getScreen(), _animateToolsModuleRef, _movieclipToolsModuleRef, _createToolsModuleRef);
            }

            @Override protected void onRotationDrag(IStageObject objectRef,float previousAngle, float changeInAngle, boolean isStart) {
                super.onRotationDrag(objectRef,previousAngle,changeInAngle,isStart);
                //Rotate object
                if (objectRef instanceof TextfieldBox) {
                    rotateTextfieldTo(previousAngle + changeInAngle, (TextfieldBox) objectRef);
                } else {
                    if (objectRef instanceof SpriteRef) {
                        SpriteRef sprite = (SpriteRef)objectRef;
                        if (sprite.getLockState() != 1 && sprite.getLockState() != 3) rotateSpriteTo(previousAngle + changeInAngle, sprite);
                    } else rotateFigureTo(changeInAngle + previousAngle,(IDrawableFigure)objectRef,previousAngle,isStart);
                }
                updateMenu(_sessionDataRef.getScreen(), _animateToolsModuleRef, _movieclipToolsModuleRef, _createToolsModuleRef);
            }

            @Override protected void onSpriteLinkClick(IStageObject objectRef) {
                super.onSpriteLinkClick(objectRef);
                if (!(objectRef instanceof SpriteRef)) return;
                //toggle the scale link for this sprite and update the menu to reflect that
                SpriteRef sprite = (SpriteRef)objectRef;
                setSpriteScaleLinked(!sprite.getScaleLinked(),sprite);
                updateMenu(_sessionDataRef.getScreen(), _animateToolsModuleRef, _movieclipToolsModuleRef, _createToolsModuleRef);
            }
            @Override protected void onSpriteDragModeClick(IStageObject objectRef) {
                super.onSpriteDragModeClick(objectRef);
                if (!(objectRef instanceof SpriteRef)) return;
                //toggle the scale drag mode for this sprite and update the menu to reflect that
                SpriteRef sprite = (SpriteRef)objectRef;
                setSpriteScaleMode(!sprite.isDragOriginBased(),sprite);
                updateMenu(_sessionDataRef.getScreen(), _animateToolsModuleRef, _movieclipToolsModuleRef, _createToolsModuleRef);
            }

            @Override protected void onPushBackwardClick(IStageObject figure) {
                super.onPushBackwardClick(figure);
                if (figure instanceof TextfieldBox) return;

                moveFigure(-1,(IDrawableFigure)figure);
                updateMenu(_sessionDataRef.getScreen(), _animateToolsModuleRef, _movieclipToolsModuleRef, _createToolsModuleRef);
            }

            @Override protected void onPushForwardClick(IStageObject figure) {
                super.onPushForwardClick(figure);
                if (figure instanceof TextfieldBox) return;

                moveFigure(1,(IDrawableFigure)figure);
                updateMenu(_sessionDataRef.getScreen(), _animateToolsModuleRef, _movieclipToolsModuleRef, _createToolsModuleRef);
            }

            @Override protected void onCopyClick(IStageObject figure) {
                super.onCopyClick(figure);

                // Stickfigures and sprites are copied on screens 0 and 2; MCs and textfields only
                // on screen 0. Paste follows the same split.
                if (_sessionDataRef.getScreen() == 0 || _sessionDataRef.getScreen() == 2) {
                    if (figure instanceof Stickfigure) {
                        _animationScreenRef.copyStickfigure((Stickfigure)figure, false, _framesModuleRef.getCurrentFrame(), _framesModuleRef.getFramesContainer().getUID());
                    } else if (figure instanceof SpriteRef) {
                        _animationScreenRef.copySprite((SpriteRef)figure, _framesModuleRef.getCurrentFrame());
                    }
                    if (_sessionDataRef.getScreen() == 0) {
                        if (figure instanceof MCReference) {
                            _animationScreenRef.copyMC((MCReference) figure, (FrameData) _framesModuleRef.getCurrentFrame());
                        } else if (figure instanceof TextfieldBox) {
                            _animationScreenRef.copyTextfield((TextfieldBox) figure);
                        }
                    }
                }
                updateMenu(_sessionDataRef.getScreen(), _animateToolsModuleRef, _movieclipToolsModuleRef, _createToolsModuleRef);
            }

            @Override protected void onPasteClick(IStageObject objectRef) {
                super.onPasteClick(objectRef);
                if (_sessionDataRef.getScreen() == 0 || _sessionDataRef.getScreen() == 2) {
                    if (objectRef instanceof Stickfigure) {
                        _animationScreenRef.pasteStickfigure();
                    } else if (objectRef instanceof SpriteRef) {
                        _animationScreenRef.pasteSprite();
                    }
                    if (_sessionDataRef.getScreen() == 0) {
                        if (objectRef instanceof MCReference) {
                            _animationScreenRef.pasteMC();
                        } else if (objectRef instanceof TextfieldBox) {
                            _animationScreenRef.pasteTextfield();
                        }
                    }
                }
                updateMenu(_sessionDataRef.getScreen(), _animateToolsModuleRef, _movieclipToolsModuleRef, _createToolsModuleRef);
            }

            @Override protected void onNodeJumpToParentClick(StickNode nodeRef) {
                super.onNodeJumpToParentClick(nodeRef);
                // A main node has no parent to jump to. When the parent is the main node of a
                // joined figure, the selection moves to the node that figure is joined to.
                if (nodeRef == null || nodeRef.isMainNode()) return;

                StickNode parentNode = nodeRef.getParentNode();
                if (parentNode.isMainNode() && nodeRef.getStickfigure().isJoined()) parentNode = nodeRef.getStickfigure().getJoinedToNode();
                _animationScreenRef.setSessionSelectionToNode(parentNode);

                updateMenu(_sessionDataRef.getScreen(), _animateToolsModuleRef, _movieclipToolsModuleRef, _createToolsModuleRef);
            }

            @Override protected void onNodeLockClick(StickNode nodeRef) {
                super.onNodeLockClick(nodeRef);
                if (nodeRef == null) return;

                boolean targetState = nodeRef.getStickfigure().getLockedStickNode() != nodeRef;
                lockNode(nodeRef,!targetState);
                updateMenu(_sessionDataRef.getScreen(), _animateToolsModuleRef, _movieclipToolsModuleRef, _createToolsModuleRef);
            }

            @Override protected void onNodeStaticClick(StickNode nodeRef) {
                super.onNodeStaticClick(nodeRef);
                if (nodeRef == null) return;
                setStaticSegment(!nodeRef.isStatic(),nodeRef);
                updateMenu(_sessionDataRef.getScreen(), _animateToolsModuleRef, _movieclipToolsModuleRef, _createToolsModuleRef);
            }

            @Override protected void onNodeStretchyClick(StickNode nodeRef) {
                super.onNodeStretchyClick(nodeRef);
                if (nodeRef == null) return;

                setSegmentIsStretchy(!nodeRef.isStretchy(),nodeRef);
                updateMenu(_sessionDataRef.getScreen(), _animateToolsModuleRef, _movieclipToolsModuleRef, _createToolsModuleRef);
            }

            @Override protected void onNodeLengthDrag(StickNode nodeRef, float originalLength, float difVal) {
                super.onNodeLengthDrag(nodeRef,originalLength,difVal);
                if (nodeRef == null) return;

                // Same drag scaling as scale, times 200: the length changes by at most ±200 and is
                // truncated to an int.
                float lengthChange = MathUtils.clamp(difVal / 640f / App.assetScaling, -1, 1) * 200f;
                setSegmentLength((int)(originalLength + lengthChange),nodeRef);
                updateMenu(_sessionDataRef.getScreen(), _animateToolsModuleRef, _movieclipToolsModuleRef, _createToolsModuleRef);
                updateNodeProperties();
            }

            @Override protected void onNodeThicknessDrag(StickNode nodeRef, int originalThickness, float difVal) {
                super.onNodeThicknessDrag(nodeRef,originalThickness,difVal);
                if (nodeRef == null) return;

                // Thickness changes by at most ±50, truncated to an int.
                int thicknessChange = (int)(MathUtils.clamp(difVal / 640f / App.assetScaling, -1, 1) * 50f);
                setSegmentThickness(originalThickness + thicknessChange,nodeRef);
                updateMenu(_sessionDataRef.getScreen(), _animateToolsModuleRef, _movieclipToolsModuleRef, _createToolsModuleRef);
            }

            @Override protected void onNodeCurveDrag(StickNode nodeRef, int originalCurve, float difVal, boolean isStart) {
                super.onNodeCurveDrag(nodeRef,originalCurve,difVal,isStart);
                if (nodeRef == null) return;

                // The curve clamp is ±2, so the change reaches ±400. Its sign flips for node
                // angles in (0, 180] so the drag direction matches on both sides.
                int curveChange = (int)(MathUtils.clamp(difVal / 640f / App.assetScaling, -2f, 2f) * 200f);
                int newCurve = nodeRef.getAngle() > 0 && nodeRef.getAngle() <= 180 ? originalCurve - curveChange : curveChange + originalCurve;
                setShapeSegmentCurve(newCurve,nodeRef,originalCurve,isStart);
                updateMenu(_sessionDataRef.getScreen(), _animateToolsModuleRef, _movieclipToolsModuleRef, _createToolsModuleRef);
            }

            @Override protected void onNodeRotationSnap(StickNode nodeRef,float degrees) {
                super.onNodeRotationSnap(nodeRef,degrees);
                if (nodeRef == null) return;

                // -Float.MAX_VALUE is passed as the original angle for a snap, while a drag passes
                // its real starting angle.
                rotateSegmentTo(degrees,nodeRef,-Float.MAX_VALUE,true);
                updateMenu(_sessionDataRef.getScreen(), _animateToolsModuleRef, _movieclipToolsModuleRef, _createToolsModuleRef);
            }

            @Override protected void onNodeRotationDrag(StickNode nodeRef, float originalAngle, float relativeAngleAddition, boolean isStart) {
                super.onNodeRotationDrag(nodeRef,originalAngle,relativeAngleAddition,isStart);
                if (nodeRef == null) return;

                rotateSegmentTo(relativeAngleAddition + originalAngle,nodeRef,originalAngle,isStart);
                updateMenu(_sessionDataRef.getScreen(), _animateToolsModuleRef, _movieclipToolsModuleRef, _createToolsModuleRef);
            }

            @Override protected void onNodeCreationCopyClick(StickNode nodeRef, boolean segmentOnly) {
                super.onNodeCreationCopyClick(nodeRef,segmentOnly);
                if (nodeRef == null || nodeRef.isMainNode()) return;
                // Main nodes cannot be copied or deleted as segments.
                _animationScreenRef.copySegment(!segmentOnly,nodeRef);
            }

            @Override protected void onNodeCreationPasteClick(StickNode nodeRef) {
                super.onNodeCreationPasteClick(nodeRef);
                if (nodeRef == null) return;
                _animationScreenRef.pasteSegment(nodeRef, _createToolsModuleRef.isPreserveVisualAngleChecked());
            }

            @Override protected void onNodeCreationDeleteClick(StickNode nodeRef, boolean segmentOnly) {
                super.onNodeCreationDeleteClick(nodeRef,segmentOnly);
                if (nodeRef == null || nodeRef.isMainNode()) return;
                _animationScreenRef.deleteSegment(nodeRef,!segmentOnly);
            }
        });

        //Tracing frame buffer setup
        try {_tracingFrameBuffer = SubclassedFrameBufferBuilder.createBasicExtended(Pixmap.Format.RGBA8888, (int) (getWidth() * 0.5f), (int) (getHeight() * 0.5f), false, false, false, true);}
        catch (IllegalStateException e) {_tracingFrameBuffer = SubclassedFrameBufferBuilder.createBasicExtended(Pixmap.Format.RGBA4444, (int) (getWidth() * 0.5f), (int) (getHeight() * 0.5f), false, false, false, true);}

        //Previous onion-skin frame buffer setup
        try {_previousOnionSkinFrameBuffer = SubclassedFrameBufferBuilder.createBasicExtended(Pixmap.Format.RGBA4444, (int) (getWidth() * 0.5f), (int) (getHeight() * 0.5f), false, false, false, true);}
        catch (IllegalStateException e) {_previousOnionSkinFrameBuffer = SubclassedFrameBufferBuilder.createBasicExtended(Pixmap.Format.RGBA8888, (int) (getWidth() * 0.5f), (int) (getHeight() * 0.5f), false, false, false, true);}

        //Next onion-skin frame buffer setup
        try {_nextOnionSkinFrameBuffer = SubclassedFrameBufferBuilder.createBasicExtended(Pixmap.Format.RGBA4444, (int) (getWidth() * 0.5f), (int) (getHeight() * 0.5f), false, false, false, true);}
        catch (IllegalStateException e) {_nextOnionSkinFrameBuffer = SubclassedFrameBufferBuilder.createBasicExtended(Pixmap.Format.RGBA8888, (int) (getWidth() * 0.5f), (int) (getHeight() * 0.5f), false, false, false, true);}

        // The touch area is offset by minus the module position and sized to the whole stage, so
        // it catches touches outside the canvas too. That is what lets the outside-touch check
        // below deselect.
        mCanvasTouchArea = new Actor();
        mCanvasTouchArea.setPosition(-getX(),-getY());
        mCanvasTouchArea.setSize(getStage().getWidth(),getStage().getHeight());
        // Index 0 puts the touch area behind every other child.
        addActorAt(0,mCanvasTouchArea);

        //Add listener to canvas touch area
        _clickListener = new ClickListener() {
            //Execute when a finger touches the screen
            @Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Mode 3 disables all canvas touch. Only pointer 0 is handled here; second fingers
                // go to the gesture detector.
                if (_isDisposed || _sessionDataRef.getMode() == 3) return false;
                if (pointer != 0) return false;

                //Touches outside of the borders cancel the listener and may clear the selection
                if (x < getX() || y < getY() || x > getX() + getWidth() || y > getY() + getHeight()) {
                    cancel();
                    boolean deselect = _sessionDataRef.getIsLeftHandMode()
                            ? !(x > getX() + getWidth()) && !(y > getY() + getHeight())
                            : !(x < getX()) && !(y > getY() + getHeight());
                    if (deselect) _animationScreenRef.setSessionSelectionToNothing();
                    return false;
                }

                //Call the super
                if (!super.touchDown(event, x, y, pointer, button)) return false;

                //Make sure it happened on the mCanvasTouchArea
                if (event.getTarget() != mCanvasTouchArea) {
                    cancel();
                    return false;
                }

                //Update touch position to reflect relative coordinates
                x -= getX(); y -= getY();

                //Reset keyboard focus
                CanvasModule.this.getStage().setScrollFocus(CanvasModule.this); CanvasModule.this.getStage().setKeyboardFocus(null); Gdx.input.setOnscreenKeyboardVisible(false);

                //Reset activation milliseconds
                _touchDownStartMillis = System.currentTimeMillis();

                Stickfigure stickfigure = _sessionDataRef.getCurrentlySelectedStickfigure();
                MCReference MC = _sessionDataRef.getCurrentlySelectedMC();
                boolean fetchedMagnifiedNode = _magnifiedNodeSelected;
                _magnifiedNodeSelected = false;

                float zoomedX = getZoomedCanvasX(x);
                float zoomedY = getZoomedCanvasY(y);

                //If the user taps on a guide handle, start dragging that guide
                if (_sessionDataRef.getIsShowingGuides() && _sessionDataRef.getMode() != 3) {
                    // The handle radius is 64 * assetScaling, compared squared. The guide's canvas
                    // offset is multiplied by the zoom so it is in the same screen-local units as
                    // x and y.
                    float handleSizeSquared = 4096f * App.assetScaling * App.assetScaling;
                    float guideOffsetY = (zoomedY - _guidelineY) * _zoom;
                    //Handle of the horizontal guide on the left edge
                    if (x * x + guideOffsetY * guideOffsetY <= handleSizeSquared) {
                        setActiveDragging(true); _guideStartDrag = zoomedY;
                        _isDraggingGuide = true; _draggingLeftGuide = true;
                        return true;
                    }
                    float guideOffsetX = (zoomedX - _guidelineX) * _zoom;
                    //Handle of the vertical guide on the top edge
                    if (guideOffsetX * guideOffsetX + (y - getHeight()) * (y - getHeight()) <= handleSizeSquared) {
                        setActiveDragging(true);_guideStartDrag = zoomedX;
                        _isDraggingGuide = true; _draggingLeftGuide = false;
                        return true;
                    }
                    //Handle of the vertical guide on the bottom edge
                    if (guideOffsetX * guideOffsetX + y * y <= handleSizeSquared) {
                        setActiveDragging(true);_guideStartDrag = zoomedX;
                        _isDraggingGuide = true; _draggingLeftGuide = false;
                        return true;
                    }
                }

                //Handle panning movement when in panning mode
                if (_sessionDataRef.getMode() == 1) {
                    //Reset the accumulated pan amounts
                    _totalPanX = _totalPanY = 0;

                    //Set the position where the panning started
                    _panningStartDrag.set(getZoomedCanvasX(x), getZoomedCanvasY(y));

                    //Set that dragging has started
                    setActiveDragging(true);

                    //Clear the current selection
                    _animationScreenRef.setSessionSelectionToNothing();
                }
                //Handle camera when in camera mode
                else if (_sessionDataRef.getMode() == 2) {
                    FrameCamera fc = ((FrameData) _framesModuleRef.getCurrentFrame()).getFrameCamera();
                    //Determine if the user is dragging the camera or just dragging the canvas
                    float cameraX = fc.getCameraOffsetX(), cameraY = fc.getCameraOffsetY(), cameraW = getWidth() * fc.getCameraScale(),cameraH = getHeight() * fc.getCameraScale();
                    boolean userTouchedCamera = false;
                    float rotationAngleDeg = fc.getCameraRotationDeg();
                    if (rotationAngleDeg == 0) {
                        if (zoomedX > cameraX && zoomedX <= cameraX + cameraW && zoomedY > cameraY && zoomedY <= cameraY + cameraH) {
                            userTouchedCamera = true;
                        } else {
                            userTouchedCamera = false;
                        }
                    } else {
                        //If the camera is rotated, this requires a far more complex calculation
                        float area = cameraW * cameraH; final float half_w = cameraW * 0.5f; final float half_h = cameraH * 0.5f;
                        final float centerX = cameraX + cameraW * 0.5f; final float centerY = cameraY + cameraH * 0.5f;
                        float cosineTheta = MathUtils.cosDeg(rotationAngleDeg); float sineTheta = MathUtils.sinDeg(rotationAngleDeg);
                        //Bound 1
                        float x1 = centerX + (-half_w)*cosineTheta - half_h*sineTheta;
                        float y1 = centerY + (-half_w)*sineTheta + half_h*cosineTheta;
                        //Bound 2
                        float x2 = centerX + (half_w)*cosineTheta - half_h*sineTheta;
                        float y2 = centerY + (half_w)*sineTheta + half_h*cosineTheta;
                        //Bound 3
                        float x3 = centerX + (half_w)*cosineTheta - (-half_h)*sineTheta;
                        float y3 = centerY + (half_w)*sineTheta + (-half_h)*cosineTheta;
                        //Bound 4
                        float x4 = centerX + (-half_w)*cosineTheta - (-half_h)*sineTheta;
                        float y4 = centerY + (-half_w)*sineTheta + (-half_h)*cosineTheta;

                        //Using the box as 4 triangles, determine if the touch position is in one of them so we know it touched the camera
                        float vertexPt1Area = Math.abs((x1 * (y2 - zoomedY) + x2 * (zoomedY - y1) + zoomedX * (y1 - y2)) / 2.0f);
                        float vertexPt2Area = Math.abs((x2 * (y3 - zoomedY) + x3 * (zoomedY - y2) + zoomedX * (y2 - y3)) / 2.0f);
                        float vertexPt3Area = Math.abs((x3 * (y4 - zoomedY) + x4 * (zoomedY - y3) + zoomedX * (y3 - y4)) / 2.0f);
                        float vertexPt4Area = Math.abs((x4 * (y1 - zoomedY) + x1 * (zoomedY - y4) + zoomedX * (y4 - y1)) / 2.0f);
                        // Each triangle joins the touch point to one edge of the rotated camera
                        // rectangle. The four areas add up to exactly the rectangle's area only
                        // when the point is inside, and add up to more when it is outside. Each
                        // area is truncated to an int before summing, so rounding error cannot
                        // push an edge touch over the limit. Example: for a 100x50 camera touched
                        // at its centre, the triangles are 1250 each, and 4 x 1250 = 5000, which
                        // equals the area.
                        userTouchedCamera = ((int) vertexPt1Area + (int) vertexPt2Area + (int) vertexPt3Area + (int) vertexPt4Area <= area);
                    }

                    if (userTouchedCamera == true) {
                        if (!fc.isAutoCamera()) {
                            //Record the touch position
                            _cameraStartDrag.set(x, y);
                            _cameraOffsetBeforeDragging.set(fc.getCameraOffsetX(),fc.getCameraOffsetY());
                            //Begin dragging the camera
                            setActiveDragging(true);
                            _isDraggingCamera = true;
                            _frameCameraDragWaitFlag = true;
                        } else {
                            cancel();
                        }
                        _animationScreenRef.setSessionSelectionToFrameCamera(fc);
                    } else {
                        _isDraggingCamera = false; //This prevents accidental camera drags whenever user drags canvas
                        //Otherwise, let the drag handler move the canvas
                        _oldZoomDragPosition.set(x, y);
                        //Clear the current selection
                        _animationScreenRef.setSessionSelectionToNothing();
                    }

                }
                //Handle moving figures, etc
                else if (_sessionDataRef.getMode() == 0) {

                    boolean multiSelectIsStaticVisible = _sessionDataRef.getScreen() == 1 && _sessionDataRef.getIsShowingCreationStaticNodes() && !_createToolsModuleRef.userIsTestingSmartStretch();

                    //Determine if user touches a node, a sprite, an mc, or nothing...
                    SpriteRef mainSprite = _sessionDataRef.getCurrentlySelectedSprite();
                    INode joinedNode = _sessionDataRef.getCurrentlySelectedNode();
                    INode touchedNode = null;
                    //First, let the user re-grab the currently selected node (after the magnifier, or with a drawing tool in the create screen)
                    if (fetchedMagnifiedNode || !(_sessionDataRef.getScreen() != 1 || _createToolsModuleRef.getDrawTool() == 0 || _createToolsModuleRef.getDrawTool() == 8 && _createToolsModuleRef.getPolyfillState() != 0)) {
                        if (joinedNode != null) {
                            float distanceX = joinedNode.getGlobalX() - zoomedX, distanceY = joinedNode.getGlobalY() - zoomedY;
                            if (distanceX * distanceX + distanceY * distanceY <= Stickfigure.getNodeClickSizeSquaredBigger(_zoom)) {
                                touchedNode = joinedNode;
                                if (fetchedMagnifiedNode) {
                                    _magnifiedNodeSelected = true;
                                }
                            }
                        }
                    }

                    // While the magnifier is on stage it recentres on the touch, unless the touch
                    // re-grabbed the magnified node.
                    if (_magnifier.getStage() != null && !_magnifiedNodeSelected) {
                        _magnifier.setViewCenter(zoomedX,zoomedY);
                    }

                    if (touchedNode == null) {

                        //Next, check the neighbor nodes of the currently selected node if that setting is on
                        if (_sessionDataRef.getIsShowingNeighborNodes() && joinedNode instanceof StickNode && !_sessionDataRef.getIsOnlyDrawingMainNodes()) {
                            StickNode snode = (StickNode)joinedNode;
                            if (!snode.getStickfigure().isLocked()) {
                                ArrayList<INode> neighbors = snode.getNeighborNodes(_sessionDataRef.getNeighborNodesAffectedByJoins());
                                final int NUM_NEIGHBORS = neighbors.size();
                                float distanceX = 0, distanceY = 0;
                                // Neighbours are tested from last to first, and the first one
                                // inside the larger hit radius wins.
                                for (int i = NUM_NEIGHBORS - 1; i >= 0; i--) {
                                    INode nodeRef = neighbors.get(i);
                                    if (nodeRef instanceof StickNode) {
                                        snode = (StickNode)nodeRef;
                                        if (!multiSelectIsStaticVisible && snode.isStatic()) continue;//Don't select static nodes
                                        // A joined figure's main node stands for the node it is
                                        // joined to. The pair is skipped when that target is
                                        // itself the main node of a joined figure.
                                        if (snode.getStickfigure().isJoined() && snode.isMainNode()) { // follow through to the node it is joined to
                                            StickNode joinedToNode = snode.getStickfigure().getJoinedToNode();
                                            nodeRef = joinedToNode;
                                            if (joinedToNode.isMainNode() && joinedToNode.getStickfigure().isJoined()) continue; // this is a main segment joined to another main segment; we don't want either
                                        }
                                        distanceX = nodeRef.getGlobalX() - zoomedX; distanceY = nodeRef.getGlobalY() - zoomedY;
                                    } else if (nodeRef instanceof MCNode) {
                                        MCNode mainNode = ((MCNode)nodeRef).getMCReference().getMainNode();
                                        // MC node coordinates are relative to the MC's main node
                                        // and scaled by the zoom, so they are divided by _zoom
                                        // before being added.
                                        float zoomAdjustedMCNodeX = mainNode.getGlobalX() + (nodeRef.getX() / _zoom), zoomAdjustedMCNodeY = mainNode.getGlobalY() + (nodeRef.getY() / _zoom);
                                        distanceX = zoomAdjustedMCNodeX - zoomedX; distanceY = zoomAdjustedMCNodeY - zoomedY;
                                    }
                                    if (distanceX * distanceX + distanceY * distanceY <= Stickfigure.getNodeClickSizeSquaredBigger(_zoom)) {
                                        touchedNode = nodeRef;
                                        break;
                                    }
                                }
                            }
                        }

                        //Next, check for touching any node within the current selected stickfigure or movieclip
                        if (touchedNode == null) {
                            if (stickfigure != null) {
                                touchedNode = stickfigure.getSelectedNode(zoomedX, zoomedY, _zoom, multiSelectIsStaticVisible,joinedNode,_sessionDataRef.getIsOnlyDrawingMainNodes());
                            }
                            else if (MC != null) {
                                touchedNode = MC.getSelectedNode(zoomedX, zoomedY, _zoom, multiSelectIsStaticVisible,joinedNode,_sessionDataRef.getIsOnlyDrawingMainNodes());
                            }
                        } else {
                            // Clearing stickfigure here means it is only re-derived from a
                            // StickNode hit below. A sprite or MC node hit leaves it null.
                            stickfigure = null;
                        }
                        //Finally, check for touching any unselected node or joint
                        if (touchedNode == null) {
                            touchedNode = getSelectedNodeFromFigures(zoomedX,zoomedY,_zoom, multiSelectIsStaticVisible,joinedNode);
                        }
                    } else {
                        stickfigure = null;
                    }
                    //If the retrieved node was a simple stickfigure node, handle it as a stickfigure
                    if (touchedNode != null && touchedNode instanceof StickNode) stickfigure = ((StickNode)touchedNode).getStickfigure();

                    //Set when the touch was fully handled by the node logic
                    boolean nodeTouchConsumed = false;

                    //If the user touched a node
                    if (touchedNode != null) {
                        //If drawing new nodes in the create screen
                        if (_sessionDataRef.getScreen() == 1 && _createToolsModuleRef.getDrawTool() != 0) {
                            // A figure holds at most 400 nodes, including those counted by
                            // getNodeCount(true). At the limit the touch only shows the warning.
                            if (stickfigure.getNodeCount(true) < 400) {
                                StickNode parentNode = (StickNode)touchedNode;
                                int drawTool = _createToolsModuleRef.getDrawTool();
                                StickNode newNode;
                                if (drawTool == 1) {
                                    newNode = parentNode.addChildNode(0f, 0f, parentNode.getThickness(), 1);
                                } else if (drawTool == 2) {
                                    newNode = parentNode.addChildNode(0f, 0f, parentNode.getThickness(), 0);
                                } else if (drawTool == 3) {
                                    newNode = parentNode.addChildNode(0f, 0f, parentNode.getThickness(), 2);
                                } else if (drawTool == 4) {
                                    newNode = parentNode.addChildNode(0f, 0f, parentNode.getThickness(), 5);
                                } else if (drawTool == 5) {
                                    newNode = parentNode.addChildNode(0f, 0f, parentNode.getThickness(), 3);
                                } else if (drawTool == 6) {
                                    newNode = parentNode.addChildNode(0f, 0f, parentNode.getThickness(), 6);
                                } else if (drawTool == 7) {
                                    newNode = parentNode.addChildNode(0f, 0f, parentNode.getThickness(), 7);
                                } else {
                                    //Polyfill editing
                                    if (_createToolsModuleRef.getPolyfillState() == 0) {
                                        // In polyfill state 0, touching a plain node makes it an
                                        // anchor and starts editing. Touching a node that is
                                        // already an anchor is an error.
                                        if (parentNode.isPolyfillAnchor()) {
                                            _animationScreenRef.showErrorDialog(App.localize("polyfillError2Title"), App.localize("polyfillError2Info"));
                                        } else {
                                            parentNode.convertToPolyAnchor();
                                            _createToolsModuleRef.beginPolyfillEditing(parentNode);
                                            PolyfillConvertAnchorAction convertAnchorAction = _sessionDataRef.getUserAction(PolyfillConvertAnchorAction.class);
                                            convertAnchorAction.initialize(parentNode);
                                            _sessionDataRef.addUserAction(convertAnchorAction);
                                        }
                                    } else {
                                        StickNode polyfillAnchor = _createToolsModuleRef.getCurrentWorkingPolyfillAnchor();
                                        if (polyfillAnchor == parentNode) {
                                            //Touching the anchor again ends the polyfill editing
                                            _createToolsModuleRef.setDrawTool(0);
                                            // An anchor with no polynode children is removed. The
                                            // delete action is initialized while the anchor still
                                            // exists.
                                            if (polyfillAnchor.getPolynodeChildrenCount() < 1) {
                                                _animationScreenRef.showErrorDialog(App.localize("polyfillError1Title"), App.localize("polyfillError1InfoNew"));
                                                PolyfillDeleteAnchorAction deleteAnchorAction = _sessionDataRef.getUserAction(PolyfillDeleteAnchorAction.class);
                                                deleteAnchorAction.initialize(polyfillAnchor);
                                                _sessionDataRef.addUserAction(deleteAnchorAction);
                                                polyfillAnchor.deletePolyAnchor();
                                                _createToolsModuleRef.cancelPolyfillEditing();
                                            } else {
                                                // This makes touchUp skip the
                                                // deselect-on-empty-touch, so the finished polyfill
                                                // stays selected.
                                                _justCreatedPolyfill = true;
                                                _createToolsModuleRef.finishPolyfillEditing();
                                                PolyfillFinishAction finishAction = _sessionDataRef.getUserAction(PolyfillFinishAction.class);
                                                finishAction.initialize(polyfillAnchor);
                                                _sessionDataRef.addUserAction(finishAction);
                                            }
                                        } else if (!polyfillAnchor.addPolynodeChild(parentNode)) {
                                            _animationScreenRef.showErrorDialog(App.localize("polyfillError3Title"), App.localize("polyfillError3Info"));
                                        } else {
                                            PolyfillAddPolynodeAction addPolynodeAction = _sessionDataRef.getUserAction(PolyfillAddPolynodeAction.class);
                                            addPolynodeAction.initialize(parentNode, polyfillAnchor);
                                            _sessionDataRef.addUserAction(addPolynodeAction);
                                        }
                                    }
                                    newNode = null;
                                }
                                if (newNode != null) {
                                    //Start dragging the newly created node
                                    newNode.flagPositionAsDirty();
                                    newNode.setStretchy(true);
                                    _isCreatingNode = true;
                                    _animationScreenRef.setSessionSelectionToNode(newNode);
                                    _draggedNodeRef = _sessionDataRef.getCurrentlySelectedNode();
                                    _dragOffset.set(_draggedNodeRef.getGlobalX() - zoomedX, _draggedNodeRef.getGlobalY() - zoomedY);
                                    _nodeDragInitialPosition.set(newNode.getParentNode().getGlobalX(), newNode.getParentNode().getGlobalY());
                                    setActiveDragging(true);
                                    // Axis locking is armed at once for new nodes, without the
                                    // deadzone wait.
                                    _dragLockState = _sessionDataRef.getAxisLockingIsEnabled() ? 0 : -1;
                                } else {
                                    _animationScreenRef.setSessionSelectionToNode(parentNode);
                                    nodeTouchConsumed = true;
                                }
                                _createToolsModuleRef.updateNodeCount();
                            } else {
                                _animationScreenRef.showErrorDialog(App.localize("nodeLimitWarningTitle"), App.localize("nodeLimitWarningInfo1", Integer.valueOf(stickfigure.getNodeCount(true)), Integer.valueOf(400)));
                                nodeTouchConsumed = true;
                            }
                        }
                        //Otherwise select and start dragging the node
                        else {
                            // While a figure prompt is active, any node touch answers it and ends
                            // the prompt before normal selection.
                            if (_isWaitingForUserToChooseFigure) {
                                if (_nodeChoosePrompterRef != null) _nodeChoosePrompterRef.userChoseNode(touchedNode);
                                promptUserToChooseStickfigure(null,null,true);
                            }
                            _animationScreenRef.setSessionSelectionToNode(touchedNode);
                            //Start dragging node
                            _draggedNodeIsLocked = false;
                            _draggedNodeRef = _sessionDataRef.getCurrentlySelectedNode();
                            if (_draggedNodeRef instanceof StickNode) {
                                // A node is locked when its figure is locked, or when it is the
                                // main node and the figure is locked to the camera.
                                _draggedNodeIsLocked = _sessionDataRef.getCurrentlySelectedStickfigure().isLocked() || _draggedNodeRef.isMainNode() && _sessionDataRef.getCurrentlySelectedStickfigure().isLockedToCamera() != 0;
                                _dragOffset.set(_draggedNodeRef.getGlobalX() - zoomedX, _draggedNodeRef.getGlobalY() - zoomedY);
                                if (_draggedNodeRef == joinedNode) _isTouchDownOnSameNode = true;
                            } else if (_draggedNodeRef instanceof SpriteNode) {
                                _draggedNodeIsLocked = _sessionDataRef.getCurrentlySelectedSprite().isLocked() || _draggedNodeRef.isMainNode() && _sessionDataRef.getCurrentlySelectedSprite().isLockedToCamera() != 0;
                                // Main sprite nodes, and joined sprites other than the already
                                // selected one, turn off the sprite deselect timer for this
                                // gesture.
                                if (_draggedNodeRef.isMainNode() || _sessionDataRef.getCurrentlySelectedSprite().isJoined() && mainSprite != _sessionDataRef.getCurrentlySelectedSprite()) _flagAllowSpriteDeselectTimer = false; // joined sprites bypass the deselection timer
                                if (_draggedNodeRef.isMainNode()) {
                                        _dragOffset.set(_draggedNodeRef.getGlobalX() - zoomedX, _draggedNodeRef.getGlobalY() - zoomedY);
                                } else {
                                    // A non-main sprite node also starts its own drag at the exact
                                    // point under the finger.
                                    _dragOffset.set(_draggedNodeRef.getGlobalX() - zoomedX, _draggedNodeRef.getGlobalY() - zoomedY);
                                    ((SpriteNode)_draggedNodeRef).beginDrag(zoomedX + _dragOffset.x,zoomedY + _dragOffset.y);
                                }
                            } else {
                                _draggedNodeIsLocked = _sessionDataRef.getCurrentlySelectedMC().isLocked() || _draggedNodeRef.isMainNode() && _sessionDataRef.getCurrentlySelectedMC().isLockedToCamera() != 0;
                                MCNode mcnode = (MCNode)_draggedNodeRef;
                                // The MC node offset is worked out from the MC's position plus the
                                // zoom-scaled node offset, the same way it is in the neighbour
                                // test.
                                _dragOffset.set(mcnode.getMCReference().getX() + (_draggedNodeRef.getX() / _zoom) - zoomedX, mcnode.getMCReference().getY() + (_draggedNodeRef.getY() / _zoom) - zoomedY);
                            }
                            // The wait flag delays both the undo record and the movement until the
                            // finger leaves the node deadzone.
                            _nodeDragInitialPosition.set(_draggedNodeRef.getGlobalX(), _draggedNodeRef.getGlobalY()); _nodeDragWaitFlag = true;

                            //Set that dragging has started
                            setActiveDragging(true);
                        }
                    } else {
                        // A touch on empty space cancels a pending figure prompt with a null
                        // choice.
                        if (_nodeChoosePrompterRef != null) _nodeChoosePrompterRef.userChoseNode(null);
                        promptUserToChooseStickfigure(null,null, true);
                    }

                    //If the user did not touch a node, check for a textfield box touch
                    boolean textfieldTouchConsumed = false;
                    if (_draggedNodeRef == null && !nodeTouchConsumed && _sessionDataRef.getMode() == 0 && _textfieldBoxesRef != null) {
                        TextfieldBox selectedTextBox = null;
                        //See if the user touched any visible text box
                        final int NUM_TEXTFIELDBOXES = _textfieldBoxesRef.size();
                        // Textfields are tested from last to first, so the one drawn on top wins.
                        int count = NUM_TEXTFIELDBOXES - 1;
                        while (count >= 0 && selectedTextBox == null) {
                           selectedTextBox = _textfieldBoxesRef.get(count).getIsTouched(zoomedX,zoomedY);
                           count--;
                        }
                        //If a textfield box was selected...
                        if (selectedTextBox != null) {
                            //Select it!
                            _animationScreenRef.setSessionSelectionToTextFieldBox(selectedTextBox);
                            TextfieldBox currentTextfield = _sessionDataRef.getCurrentlySelectedTextfieldBox();

                            //A locked textfield box is selected but not dragged
                            if (_sessionDataRef.getCurrentlySelectedTextfieldBox().isLocked() || _sessionDataRef.getCurrentlySelectedTextfieldBox().isLockedToCamera()) {
                                textfieldTouchConsumed = true;
                            } else {
                                //Prepare to drag the textfield
                                _draggedTextfieldRef = currentTextfield;
                                _dragOffset.set(currentTextfield.getX() - zoomedX, currentTextfield.getY() - zoomedY);
                                //Set that dragging has started
                                setActiveDragging(true);
                                _textfieldDragWaitFlag = true;
                            }
                        }
                    }

                    //If nothing is being dragged, check for a sprite
                    if (_draggedNodeRef == null && _draggedTextfieldRef == null) {
                        if (!textfieldTouchConsumed && !nodeTouchConsumed) {
                            SpriteRef selectedSprite = null;
                            SpriteRef currentSprite = _sessionDataRef.getCurrentlySelectedSprite();
                            // The current sprite is tested first, then sprites joined to the
                            // selected join anchor from last to first.
                            if (currentSprite != null && currentSprite.isWithinBounds(zoomedX,zoomedY) != null) {
                                selectedSprite = currentSprite;
                            }
                            //See if a sprite joined to the selected node was touched
                            if (selectedSprite == null && joinedNode instanceof StickNode) {
                                StickNode joinedSelection = (StickNode)joinedNode;
                                if (joinedSelection.isJoinAnchor()) {
                                    final int LIMIT = joinedSelection.getJoinedFigures().size() - 1;
                                    for (int i = LIMIT; i >= 0; i--) {
                                        IDrawableFigure figure = (IDrawableFigure) joinedSelection.getJoinedFigures().get(i);
                                        if (!(figure instanceof SpriteRef)) continue;

                                        SpriteRef sprite = (SpriteRef)figure;
                                        if (sprite.isWithinBounds(zoomedX,zoomedY) != null) {
                                            _flagAllowSpriteDeselectTimer = false;
                                            selectedSprite = sprite;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (selectedSprite != null) {
                                //Select the sprite!
                                SpriteNode mainSpriteNode = (SpriteNode)selectedSprite.getMainNode();
                                _animationScreenRef.setSessionSelectionToSprite(selectedSprite);
                                // Locked, joined or camera-locked-main sprites are selected, but
                                // the drag pans the canvas instead of moving them.
                                if (selectedSprite.isLocked() || selectedSprite.isJoined() || mainSpriteNode.isMainNode() && selectedSprite.isLockedToCamera() != 0) {
                                    //Remember the touch for canvas panning
                                    _oldZoomDragPosition.set(x,y);
                                    _needsToBeDrawn = false;
                                } else {
                                    //Start dragging node
                                    _draggedNodeRef = _sessionDataRef.getCurrentlySelectedNode();
                                    _dragOffset.set(_draggedNodeRef.getGlobalX() - zoomedX, _draggedNodeRef.getGlobalY() - zoomedY);
                                    ((SpriteNode)_draggedNodeRef).beginDrag(zoomedX + _dragOffset.x,zoomedY + _dragOffset.y);
                                    _nodeDragInitialPosition.set(_draggedNodeRef.getGlobalX(), _draggedNodeRef.getGlobalY());
                                    _nodeDragWaitFlag = true;
                                    //Set that dragging has started
                                    setActiveDragging(true);
                                }
                            } else {
                                //Remember the touch for canvas panning
                                _oldZoomDragPosition.set(x,y);
                                _needsToBeDrawn = false;
                            }
                        } else {
                            // When a locked textfield or a non-dragging node consumed the touch,
                            // the listener is cancelled so no drag follows.
                            cancel();
                        }
                    }
                }

                // Every in-canvas touch that got this far is claimed, even when nothing was hit,
                // so drag and up events follow.
                return true;
            }

            //Execute when the finger lifts off the screen
            @Override public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                if (_isDisposed) return;
                if (_sessionDataRef.getMode() == 3 || pointer != 0) return;

                boolean wasDraggingGuide = _isDraggingGuide;
                if (_isDraggingGuide) {setActiveDragging(false); _isDraggingGuide = false;}

                //Update touch position to reflect relative position
                x -= getX(); y -= getY();

                //Handle panning movement when in panning mode; a guide drag was no pan
                if (_sessionDataRef.getMode() == 1 && !wasDraggingGuide) {
                    //Set that dragging is no longer active
                    setActiveDragging(false);

                    // Add a panning action
                    IFrameData currentFrame = _framesModuleRef.getCurrentFrame();
                    // One PanningAction per gesture, recording the summed pan on the current
                    // frame.
                    PanningAction panningAction = _sessionDataRef.getUserAction(PanningAction.class);
                    panningAction.initialize(currentFrame, _totalPanX, _totalPanY);
                    _sessionDataRef.addUserAction(panningAction);

                    //Notify the frames module that it needs to draw itself again
                    _framesModuleRef.setNeedsToBeDrawn();

                    //If in tracing screen, notify that the tracing FBO is dirty
                    if (_sessionDataRef.getScreen() == 2 && _frameDataToTraceRef != null) _tracingFBODirty = true;
                }
                //Handle camera when in camera mode
                else if (_sessionDataRef.getMode() == 2) {
                    if (_isDraggingCamera) {
                        //Set that dragging is no longer active
                        setActiveDragging(false);
                        _isDraggingCamera = false;
                        //Notify the frames module that it needs to draw itself again
                        _framesModuleRef.setNeedsToBeDrawn();
                    }
                }
                //Handle moving figures, etc
                else if (_sessionDataRef.getMode() == 0) {
                    //If currently creating a node...
                    if (_isCreatingNode) {
                        // The add action is recorded only when the finger lifts, once the final
                        // position of the new node is known.
                        _isCreatingNode = false;
                        if (_draggedNodeRef != null) {
                            ((StickNode)_draggedNodeRef).setStretchy(false);
                            //Define that the new node is now selected!
                            _animationScreenRef.setSessionSelectionToNode(_draggedNodeRef);

                            StickNodeAddAction stickNodeAddAction = _sessionDataRef.getUserAction(StickNodeAddAction.class);
                            stickNodeAddAction.initialize((StickNode) _draggedNodeRef);
                            _sessionDataRef.addUserAction(stickNodeAddAction);
                        }
                    }

                    SpriteRef selectedSprite = _sessionDataRef.getCurrentlySelectedSprite();

                    // The cancel flag is set on every touchUp and cleared only where the timer is
                    // armed below.
                    _flagCancelSpriteDeselection = true;
                    if (selectedSprite != null) {
                        //On a double-tap on the selected sprite, open the "convert to movieclip" dialog
                        if (getTapCount() == 2) {
                            if (_sessionDataRef.getDoubleTapForMovieclipsEnabled() && _sessionDataRef.getScreen() == 0
                                    && selectedSprite.isWithinBounds(getZoomedCanvasX(x),getZoomedCanvasY(y)) != null
                                    && _flagAllowSpriteDeselectTimer) {
                                ConvertToMcDialog dialog = new ConvertToMcDialog(_animationScreenRef) {
                                    @Override protected void onConfirm(boolean userConfirmed, String movieclipNameToUse) {
                                        if (userConfirmed) {
                                            FrameData currentFrameDataRef = (FrameData) CanvasModule.this._framesModuleRef.getCurrentFrame();
                                            FrameCamera fc = currentFrameDataRef.getFrameCamera();
                                            //Create new MC
                                            MCMovieclipSource newMCSource = new MCMovieclipSource();
                                            MCFrameData frameData = (MCFrameData) newMCSource.frames.get(0);
                                            // The figure is copied, never moved, into the new
                                            // movieclip. A SpriteGroupRef is copied as a group.
                                            SpriteRef figureToAdd = selectedSprite instanceof SpriteGroupRef ? new SpriteGroupRef((SpriteGroupRef)selectedSprite) : new SpriteRef(selectedSprite); //copy constructor
                                            float assetScale = App.assetScaling;
                                            // The copy is centred on a 1920x1080 area scaled by
                                            // assetScaling. Example: at scaling 1 it sits at (960,
                                            // 540).
                                            figureToAdd.setPosition(1920f * assetScale * 0.5f, assetScale * 1080f * 0.5f);
                                            frameData.addFigure(figureToAdd, -1, newMCSource);
                                            newMCSource.recalculateAllNextFrameStickfigureIndicesForTweening();
                                            newMCSource.setName(movieclipNameToUse);
                                            _animationScreenRef.addMovieclipToLibrary(newMCSource);

                                            //Replace old sprite with new MC
                                            int oldDrawOrder = currentFrameDataRef.getFigurePosition(selectedSprite);
                                            MCReference newMCReference = new MCReference(newMCSource,currentFrameDataRef,2);
                                            _animationScreenRef.addMC(newMCReference,oldDrawOrder,false,true, true);

                                            float initialX = selectedSprite.getX(), initialY = selectedSprite.getY();

                                            int lockState = selectedSprite.isLockedToCamera();
                                            float parallaxVal = 1;
                                            boolean figureWillRotateAndScale = false;
                                            // Parallax and rotate/scale are read from the old
                                            // sprite's camera-lock bundle before deletion, because
                                            // the new MC gets a fresh bundle.
                                            if (lockState != 0) { // record the camera lock parallax and rotate/scale values so they can be restored at the end
                                                FigureCameraLockBundle cameraLockBundle = null;
                                                ArrayList<FigureCameraLockBundle> list = fc.getLockedStickfigureBundles();
                                                int len = list.size() - 1;
                                                for (int j = len; j >= 0; j--) {
                                                    if (list.get(j).getFigureID() == selectedSprite.getID()) {
                                                        cameraLockBundle = list.get(j);
                                                        break;
                                                    }
                                                }
                                                parallaxVal = cameraLockBundle.getParallax(); // keep track of parallax
                                                figureWillRotateAndScale = cameraLockBundle.getFigureWillRotateAndScale();
                                            }
                                            Stickfigure targetJoinedFigure = null; int targetJoinedDrawOrderIndex = -1;
                                            if (selectedSprite.isJoined()) {
                                                targetJoinedFigure = selectedSprite.getJoinedToNode().getStickfigure();
                                                targetJoinedDrawOrderIndex = selectedSprite.getJoinedToNode().getDrawOrderIndex();
                                            }

                                            //Group the following steps with the ones above for undo/redo
                                            CanvasModule.this._sessionDataRef.addUserAction(CanvasModule.this._sessionDataRef.getUserAction(DoubleUndoRedoAction.class));
                                            _animationScreenRef.deleteSpriteRef(selectedSprite);

                                            if (targetJoinedFigure != null) {
                                                CanvasModule.this._sessionDataRef.addUserAction(CanvasModule.this._sessionDataRef.getUserAction(DoubleUndoRedoAction.class));
                                                // The MC is joined to the node with the same draw
                                                // order index on the figure the sprite was joined
                                                // to. A joined sprite gets no camera lock restore.
                                                CanvasModule.this.joinFigureTo(newMCReference,(StickNode) targetJoinedFigure.getNodeAtDrawOrderIndex(targetJoinedDrawOrderIndex));
                                            } else {
                                                newMCReference.setPosition(initialX, initialY);

                                                if (lockState != 0) {
                                                    CanvasModule.this._sessionDataRef.addUserAction(CanvasModule.this._sessionDataRef.getUserAction(DoubleUndoRedoAction.class));
                                                    CanvasModule.this._framesModuleRef.addFigureToCameraLock(newMCReference,false,true,true);

                                                    ArrayList<FigureCameraLockBundle> list = fc.getLockedStickfigureBundles();
                                                    int len = list.size() - 1;
                                                    FigureCameraLockBundle cameraLockBundle = null;
                                                    for (int j = len; j >= 0; j--) {
                                                        // The new bundle is found by the MC's ID, and the
                                                        // saved values are only applied when it exists.
                                                        if (list.get(j).getFigureID() == newMCReference.getID()) {
                                                            cameraLockBundle = list.get(j);
                                                            break;
                                                        }
                                                    }
                                                    if (cameraLockBundle != null) {
                                                        cameraLockBundle.setParallax(parallaxVal);
                                                        cameraLockBundle.setFigureWillRotateAndScale(figureWillRotateAndScale);
                                                        newMCReference.flagLockedToCamera(lockState);
                                                    }
                                                }
                                            }
                                            _animationScreenRef.setSessionSelectionToMC(newMCReference);
                                        }
                                    }
                                };
                                dialog.initialize();
                                _animationScreenRef.addDialogToStage(dialog);
                            }
                        //Otherwise, handle the selected sprite
                        } else if (_flagAllowSpriteDeselectTimer && getTapCount() == 1) {
                            //Start the deselection (fail to deselect) time
                            if (_nodeDragWaitFlag || selectedSprite.isJoined() || selectedSprite.isLockedToCamera() != 0) {
                                _deselectSpriteRef = selectedSprite;
                                _deselectSpriteSeconds = 0.25f;
                                _flagCancelSpriteDeselection = false;
                            }
                            else if (selectedSprite.isLocked() && _sessionDataRef.getMode() != 3) {
                                _animationScreenRef.setSessionSelectionToNothing();
                            }
                        }
                    }

                    if (_sessionDataRef.getDoubleTapForMovieclipsEnabled() && _sessionDataRef.getScreen() == 0) {

                        //A double-tap on a node of the selected stickfigure opens the "convert to movieclip" dialog
                        Stickfigure selectedFigure = _sessionDataRef.getCurrentlySelectedStickfigure();
                        if (selectedFigure != null && getTapCount() == 2) {
                            INode selectedNode = selectedFigure.getSelectedNode(getZoomedCanvasX(x),getZoomedCanvasY(y),_zoom,false,null,true);
                            if (selectedNode != null) {
                                ConvertToMcDialog dialog = new ConvertToMcDialog(_animationScreenRef) {
                                    @Override
                                    protected void onConfirm(boolean userConfirmed, String movieclipNameToUse) {

                                        if (userConfirmed) {
                                            FrameData currentFrameDataRef = (FrameData) CanvasModule.this._framesModuleRef.getCurrentFrame();
                                            FrameCamera fc = currentFrameDataRef.getFrameCamera();
                                            //Create new MC
                                            MCMovieclipSource newMCSource = new MCMovieclipSource();
                                            MCFrameData frameData = (MCFrameData) newMCSource.frames.get(0);
                                            // The locked node is released while the copy is moved,
                                            // then locked again by draw order index. Otherwise
                                            // setPosition would act with the node still locked.
                                            Stickfigure figureToAdd = new Stickfigure(selectedFigure); //copy constructor; the locked node is released while repositioning
                                            StickNode previousLockedNode = figureToAdd.getLockedStickNode();
                                            if (previousLockedNode != null) figureToAdd.unlockStickNode();
                                            float assetScale = App.assetScaling;
                                            figureToAdd.setPosition(1920f * assetScale * 0.5f, assetScale * 1080f * 0.5f);
                                            if (previousLockedNode != null) figureToAdd.lockStickNode(previousLockedNode.getDrawOrderIndex());
                                            frameData.addFigure(figureToAdd, -1, newMCSource);
                                            newMCSource.recalculateAllNextFrameStickfigureIndicesForTweening();
                                            newMCSource.setName(movieclipNameToUse);
                                            _animationScreenRef.addMovieclipToLibrary(newMCSource);

                                            //Replace old stickfigure with new MC
                                            int oldDrawOrder = currentFrameDataRef.getFigurePosition(selectedFigure);
                                            MCReference newMCReference = new MCReference(newMCSource,currentFrameDataRef,2);
                                            _animationScreenRef.addMC(newMCReference,oldDrawOrder,false,true, true);

                                            float initialX = selectedFigure.getX(), initialY = selectedFigure.getY();

                                            int lockState = selectedFigure.isLockedToCamera();
                                            float parallaxVal = 1;
                                            boolean figureWillRotateAndScale = false;
                                            if (lockState != 0) { // record the camera lock parallax and rotate/scale values so they can be restored at the end
                                                FigureCameraLockBundle cameraLockBundle = null;
                                                ArrayList<FigureCameraLockBundle> list = fc.getLockedStickfigureBundles();
                                                int len = list.size() - 1;
                                                for (int j = len; j >= 0; j--) {
                                                    if (list.get(j).getFigureID() == selectedFigure.getID()) {
                                                        cameraLockBundle = list.get(j);
                                                        break;
                                                    }
                                                }
                                                parallaxVal = cameraLockBundle.getParallax(); // keep track of parallax
                                                figureWillRotateAndScale = cameraLockBundle.getFigureWillRotateAndScale();
                                            }
                                            Stickfigure targetJoinedFigure = null; int targetJoinedDrawOrderIndex = -1;
                                            if (selectedFigure.isJoined()) {
                                                targetJoinedFigure = selectedFigure.getJoinedToNode().getStickfigure();
                                                targetJoinedDrawOrderIndex = selectedFigure.getJoinedToNode().getDrawOrderIndex();
                                            }

                                            //Group the following steps with the ones above for undo/redo
                                            CanvasModule.this._sessionDataRef.addUserAction(CanvasModule.this._sessionDataRef.getUserAction(DoubleUndoRedoAction.class));
                                            _animationScreenRef.deleteStickfigure(selectedFigure,false);

                                            if (targetJoinedFigure != null) {
                                                CanvasModule.this._sessionDataRef.addUserAction(CanvasModule.this._sessionDataRef.getUserAction(DoubleUndoRedoAction.class));
                                                CanvasModule.this.joinFigureTo(newMCReference,(StickNode)targetJoinedFigure.getNodeAtDrawOrderIndex(targetJoinedDrawOrderIndex));
                                            } else {
                                                newMCReference.setPosition(initialX, initialY);

                                                if (lockState != 0) {
                                                    CanvasModule.this._sessionDataRef.addUserAction(CanvasModule.this._sessionDataRef.getUserAction(DoubleUndoRedoAction.class));
                                                    CanvasModule.this._framesModuleRef.addFigureToCameraLock(newMCReference,false,true,true);

                                                    ArrayList<FigureCameraLockBundle> list = fc.getLockedStickfigureBundles();
                                                    int len = list.size() - 1;
                                                    FigureCameraLockBundle cameraLockBundle = null;
                                                    for (int j = len; j >= 0; j--) {
                                                        if (list.get(j).getFigureID() == newMCReference.getID()) {
                                                            cameraLockBundle = list.get(j);
                                                            break;
                                                        }
                                                    }
                                                    if (cameraLockBundle != null) {
                                                        cameraLockBundle.setParallax(parallaxVal);
                                                        cameraLockBundle.setFigureWillRotateAndScale(figureWillRotateAndScale);
                                                        newMCReference.flagLockedToCamera(lockState);
                                                    }
                                                }
                                            }

                                            _animationScreenRef.setSessionSelectionToMC(newMCReference);
                                        }
                                    }
                                };

                                dialog.initialize();
                                _animationScreenRef.addDialogToStage(dialog);
                            }
                        }
                        //A double-tap on a node of the selected MC opens it in the movieclip screen
                        MCReference selectedMc = _sessionDataRef.getCurrentlySelectedMC();
                        if (selectedMc != null && getTapCount() == 2) {
                            // The hit test uses no joined node and the final true argument, the
                            // same as the stickfigure double-tap test above.
                            INode touchedNode = selectedMc.getSelectedNode(getZoomedCanvasX(x),getZoomedCanvasY(y),_zoom,false,null,true);
                            if (touchedNode != null) {
                                // The current frame index is read before switching screens and is
                                // handed on as the frame to trace.
                                int frameIndexToTrace = _framesModuleRef.getCurrentFrameIndex();
                                //Now show in movieclip screen...
                                _animationScreenRef.setToMovieclipScreen(_projectDataRef.getLibraryMovieclip(selectedMc.getLibraryID()), selectedMc.getCurrentFrameIndex(), true);
                                _movieclipToolsModuleRef.setFrameIndexToTrace(frameIndexToTrace,true);
                                setActiveDragging(false); _draggedNodeRef = null;
                                // The drag state is cleared and the touch cancelled because the
                                // canvas now shows another screen.
                                cancel(); //end the touch event
                            }
                        }
                    }

                    //If a node was being dragged, make it the currently selected node and get rid of the drag offset
                    if (_draggedNodeRef != null) {
                        // A tap that stays inside the deadzone on the already selected node
                        // toggles the quick resize tool.
                        if (_sessionDataRef.getIsShowingQuickResizeTool() &&_isTouchDownOnSameNode && !_dragIsBeyondDeadzone) _quickResizeTool.setTemporaryToggleOn(!_quickResizeTool.getTemporaryToggleOn());
                        _animationScreenRef.setSessionSelectionToNode(_draggedNodeRef);
                        // Screen 1 does not redraw the frames module after a node drag.
                        if (_sessionDataRef.getScreen() != 1)_framesModuleRef.setNeedsToBeDrawn();

                        //If in tracing screen, notify that the tracing FBO is dirty
                        if (_sessionDataRef.getScreen() == 2 && _frameDataToTraceRef != null) _tracingFBODirty = true;
                        //Set that dragging is no longer true
                        setActiveDragging(false);
                        _draggedNodeRef = null;
                    } else if (_draggedTextfieldRef != null) {
                        _animationScreenRef.setSessionSelectionToTextFieldBox(_draggedTextfieldRef);
                        //Call for a re-draw
                        _framesModuleRef.setNeedsToBeDrawn();
                        //Set that dragging is no longer true
                        setActiveDragging(false);
                        _draggedTextfieldRef = null;
                    } else {
                        TextfieldBox selectedTextfield = _sessionDataRef.getCurrentlySelectedTextfieldBox();
                        if (selectedTextfield != null) {
                            //Determine if the user touched outside of the textfield box bounds to deselect it...
                            if (!_isDraggingCanvas) {
                                if (selectedTextfield.getIsTouched(getZoomedCanvasX(x), getZoomedCanvasY(y)) == null) _animationScreenRef.setSessionSelectionToNothing();
                            }
                        }
                        else {
                            //Otherwise, determine if a sprite was touched instead (select it if there is one)
                            if (!_isDraggingCanvas) {
                                float ux = getZoomedCanvasX(x), uy = getZoomedCanvasY(y);
                                SpriteRef currentSprite = _sessionDataRef.getCurrentlySelectedSprite();
                                SpriteRef touchedSprite = null;
                                //Cycle through figures list
                                final int NUM_FIGURES = _figuresRef.size();
                                // Sprites are tested from last to first, skipping locked ones and
                                // the current sprite, so the top one wins. The current sprite is
                                // only a fallback when it is unlocked or joined.
                                for (int i = NUM_FIGURES - 1; i >= 0; i--) {
                                    IDrawableFigure figureRef = _figuresRef.get(i);
                                    if (figureRef instanceof SpriteRef && currentSprite != figureRef && !figureRef.isLocked()) {
                                        SpriteRef grabbedSprite = ((SpriteRef)figureRef).isWithinBounds(ux,uy);
                                        if (grabbedSprite != null) {
                                            touchedSprite = grabbedSprite;
                                            break;
                                        }
                                    }
                                }
                                if (touchedSprite == null && currentSprite != null && (!currentSprite.isLocked() || currentSprite.isJoined())) {
                                    touchedSprite = currentSprite.isWithinBounds(ux,uy);
                                }
                                if (touchedSprite != null) {
                                    _animationScreenRef.setSessionSelectionToSprite(touchedSprite);
                                } else if (!_justCreatedPolyfill) {_animationScreenRef.setSessionSelectionToNothing();}
                            }
                        }
                    }
                    enableQuickResizeToolDuringDrag(true);
                }

                // This reset runs for every mode, so no drag state carries into the next touch.
                _dragLockState = -1;
                _nodeDragWaitFlag = false; _textfieldDragWaitFlag = false; _frameCameraDragWaitFlag = false;
                _lockedNodeDragOffsetAccumulation.set(0,0); _nodeDragInitialPosition.set(0,0);
                _flagAllowSpriteDeselectTimer = true;
                _draggedNodeIsLocked = false; _dragIsBeyondDeadzone = false;
                _isActiveZooming = false; _justCreatedPolyfill = false; _isTouchDownOnSameNode = false;
                // A canvas pan invalidates the tracing and onion-skin buffers, which are redrawn
                // at the new view.
                if (_isDraggingCanvas) {
                    _tracingFBODirty = true; _previousOnionSkinDirty = true; _nextOnionSkinDirty = true; _isDraggingCanvas = false;
                }
                setNeedsToBeDrawn();
            }

            @Override public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);
                if (_isDisposed) return;
                // A locked node, or a camera-locked main node, is selected on touchDown but never
                // moves; every drag event is dropped here until touchUp clears the flag.
                if (_draggedNodeIsLocked) return;
                if ((_sessionDataRef.getMode() == 3 || !isPressed())|| pointer != 0) return;

                //Update touch position to reflect relative position
                x -= getX(); y -= getY();
                float alteredTouchX = getZoomedCanvasX(x), alteredTouchY = getZoomedCanvasY(y);

                // Guide drags are handled before the deadzone check so the guide follows the
                // finger at once. It moves by the change in canvas coordinates since the previous
                // event.
                if (_isDraggingGuide) {
                    if (_draggingLeftGuide) { // horizontal guide
                        _guidelineY += alteredTouchY - _guideStartDrag;
                        _guideStartDrag = alteredTouchY;
                    } else { // vertical guide
                        _guidelineX += alteredTouchX - _guideStartDrag;
                        _guideStartDrag = alteredTouchX;
                    }
                    setNeedsToBeDrawn();
                    return;
                }
                if (!_dragIsBeyondDeadzone) {
                    //If touch moved beyond deadzone, consider it to be an intentional drag
                    float deadZoneRadiusSquared = _ppi * 0.07f * _ppi * 0.07f;
                    // Touch-down coordinates are stage coordinates, so the module position is
                    // subtracted to compare them with the local x and y.
                    float local_x_from_activation = getTouchDownX() - getX();
                    float local_y_from_activation = getTouchDownY() - getY();
                    if ((local_x_from_activation - x) * (local_x_from_activation - x) + (local_y_from_activation - y) * (local_y_from_activation - y) > deadZoneRadiusSquared) {
                        _dragIsBeyondDeadzone = true;
                    }
                    //If time since activation is less than a quarter second, consider it a prevented drag
                    else if ((System.currentTimeMillis() - _touchDownStartMillis) <= 250) {
                        return;
                    } else _dragIsBeyondDeadzone = true;
                }
                //Panning mode moves every unlocked figure
                if (!_isActiveZooming && _sessionDataRef.getMode() == 1) {
                    //Track the total pan amounts for later use by the pan action
                    float dx = alteredTouchX - _panningStartDrag.x, dy = alteredTouchY - _panningStartDrag.y;
                    // The totals are in canvas units and are stored by the PanningAction on
                    // touchUp. Each delta is measured from the previous drag position, not from
                    // touchDown.
                    _totalPanX += dx; _totalPanY += dy;
                    //If the figure is not locked, drag it
                    final int NUM_FIGURES = _figuresRef.size();
                    for (int i = NUM_FIGURES - 1; i >= 0; i--) {
                        IDrawableFigure figureInFrame = _figuresRef.get(i);
                        // Locked, joined and camera-locked figures stay put. Joined figures are
                        // left to follow whatever they are joined to.
                        if (!figureInFrame.isLocked() && !figureInFrame.isJoined() && figureInFrame.isLockedToCamera() == 0) {
                            // A stickfigure's locked node is released before moving and is not
                            // locked again afterwards.
                            if (figureInFrame instanceof Stickfigure) ((Stickfigure)figureInFrame).unlockStickNode();
                            figureInFrame.setPosition(figureInFrame.getX() + dx, figureInFrame.getY() + dy);
                        }
                    }
                    if (_textfieldBoxesRef != null) {
                        final int NUM_TEXTFIELDS = _textfieldBoxesRef.size();
                        for (int i = NUM_TEXTFIELDS - 1; i >= 0; i--) {
                            //Get a reference to the current textfield
                            TextfieldBox tfbRef = _textfieldBoxesRef.get(i);
                            //If the textfield is not locked, drag it
                            if (!tfbRef.isLocked() && !tfbRef.isLockedToCamera()) {
                                tfbRef.setPosition(tfbRef.getX() + dx, tfbRef.getY() + dy);
                            }
                        }
                    }
                    //Update the panning start position
                    _panningStartDrag.set(alteredTouchX, alteredTouchY);
                }
                else if (_sessionDataRef.getMode() == 2) {
                    if (!_isActiveZooming && _isDraggingCamera) {
                        FrameCamera fc = ((FrameData) _framesModuleRef.getCurrentFrame()).getFrameCamera();
                        // The camera state is recorded for undo on the first drag event of the
                        // gesture, before any offset change. The wait flag makes sure this happens
                        // only once.
                        if (_frameCameraDragWaitFlag) {
                            _frameCameraDragWaitFlag = false;
                            FrameCameraChangeAction fcca = _sessionDataRef.getUserAction(FrameCameraChangeAction.class);
                            fcca.initialize(fc);
                            _sessionDataRef.addUserAction(fcca);
                            _dragLockState = _sessionDataRef.getAxisLockingIsEnabled() ? 0 : -1;
                        }
                        if (!_frameCameraDragWaitFlag) {
                            // Screen pixel deltas are divided by the zoom to get canvas units.
                            // Example: at zoom 2, a 10 px finger move shifts the camera by 5.
                            float dx = (x - _cameraStartDrag.x) / _zoom, dy = (y - _cameraStartDrag.y) / _zoom;
                            //Determine if the drag is to be locked
                            updateDragLockState(x, y, getTouchDownX() - getX(), getTouchDownY() - getY());
                            //When the horizontal constraint is hit, no y-axis changes can occur
                            if (_dragLockState == 1) {
                                if (_isDragLockHorizontal) {
                                    fc.incrementOffset(dx, 0);
                                    fc.setCameraOffsetY(_cameraOffsetBeforeDragging.y);
                                }
                                else {
                                    fc.incrementOffset(0, dy);
                                    fc.setCameraOffsetX(_cameraOffsetBeforeDragging.x);
                                }
                            } else {
                                fc.incrementOffset(dx,dy);
                            }
                            // The camera is bounded after every move, including axis-locked ones.
                            boundFrameCamera(fc,true);
                            //Update the camera drag position
                            _cameraStartDrag.set(x,y);
                        }
                    } else {
                        //Panning the canvas
                        float alteredX = x, alteredY = y;
                        // Moving the finger right moves the view position left, by the screen
                        // delta divided by the zoom.
                        setZoomPosition(_zoomPosition.x + (_oldZoomDragPosition.x - alteredX) / _zoom, _zoomPosition.y + (_oldZoomDragPosition.y - alteredY) / _zoom);
                        _oldZoomDragPosition.set(alteredX, alteredY);
                        _isDraggingCanvas = true;
                        _tracingFBODirty = true; _previousOnionSkinDirty = true; _nextOnionSkinDirty = true;

                    }
                }
                //Move the dragged node or textfield if there is one, otherwise move the canvas
                else if (_sessionDataRef.getMode() == 0) {
                    if (!_isActiveZooming && _draggedNodeRef != null) {
                        //Drag the selected node around
                        if (_nodeDragWaitFlag) {
                            //Determine if the touch-drag has exceeded the small deadzone
                            float local_x_since_activation = x - (getTouchDownX() - getX());
                            float local_y_since_activation = y - (getTouchDownY() - getY());
                            // This is the node-specific deadzone (zero on desktop). Only after
                            // crossing it is an undo action recorded, so a tap that merely selects
                            // a node adds nothing to the undo stack.
                            if (local_x_since_activation * local_x_since_activation + local_y_since_activation * local_y_since_activation > _nodeDragDeadZoneRadiusSquared) {
                                _nodeDragWaitFlag = false;
                                // A non-main node records a change on the node, or for a sprite
                                // node on its sprite. A main node moves the whole figure, so the
                                // action is recorded on the figure. Axis locking is armed only for
                                // main-node drags here.
                                if (!_draggedNodeRef.isMainNode()) {
                                    if (_draggedNodeRef instanceof StickNode) {
                                        StickNodeChangeAction snca = _sessionDataRef.getUserAction(StickNodeChangeAction.class);
                                        snca.initialize((StickNode)_draggedNodeRef);
                                        _sessionDataRef.addUserAction(snca);
                                    } else if (_draggedNodeRef instanceof SpriteNode) {
                                        _flagAllowSpriteDeselectTimer = false; // dragging a sprite node skips the deselection timer
                                        SpriteChangeAction sca = _sessionDataRef.getUserAction(SpriteChangeAction.class);
                                        sca.initialize(((SpriteNode)_draggedNodeRef).getSpriteReference());
                                        _sessionDataRef.addUserAction(sca);
                                    } else {
                                        MCNodeChangeAction mca = _sessionDataRef.getUserAction(MCNodeChangeAction.class);
                                        mca.initialize((MCNode)_draggedNodeRef);
                                        _sessionDataRef.addUserAction(mca);
                                    }
                                } else {
                                    //Dragging a main node moves the whole figure, so record an action for the figure
                                    if (_draggedNodeRef instanceof StickNode) {
                                        StickfigureChangeAction stickfigureChangeAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
                                        stickfigureChangeAction.initialize(((StickNode)_draggedNodeRef).getStickfigure());
                                        _sessionDataRef.addUserAction(stickfigureChangeAction);
                                    } else if (_draggedNodeRef instanceof SpriteNode) {
                                        SpriteChangeAction spriteChangeAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
                                        spriteChangeAction.initialize(((SpriteNode)_draggedNodeRef).getSpriteReference());
                                        _sessionDataRef.addUserAction(spriteChangeAction);
                                    } else {
                                        MCReferenceChangeAction mcReferenceChangeAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
                                        // The 4 is passed through to MCReferenceChangeAction
                                        // unchanged.
                                        mcReferenceChangeAction.initialize(((MCNode)_draggedNodeRef).getMCReference(),4);
                                        _sessionDataRef.addUserAction(mcReferenceChangeAction);
                                    }
                                    _dragLockState = _sessionDataRef.getAxisLockingIsEnabled() ? 0 : -1;
                                }
                            }
                        }


                        if (!_nodeDragWaitFlag) {
                            enableQuickResizeToolDuringDrag(false);
                            //Determine if the drag is to be locked
                            updateDragLockState(x, y, getTouchDownX() - getX(), getTouchDownY() - getY());
                            float dragX = alteredTouchX, dragY = alteredTouchY;
                            // Unlike the touchDown check, this ignores the static-nodes display
                            // setting, so static nodes count as visible for any drag on screen 1
                            // that isn't a smart-stretch test.
                            boolean multiSelectIsStaticVisible = _sessionDataRef.getScreen() == 1 && !_createToolsModuleRef.userIsTestingSmartStretch();
                            Vector2 remainder = null;
                            //When the axis constraint is hit, keep the locked axis at its initial position
                            if (_dragLockState == 1) {
                                if (_isDragLockHorizontal) {
                                    // The axis-locked drag keeps the locked coordinate at the
                                    // position the node had when the drag started. That value
                                    // still includes the accumulated remainder, so the node does
                                    // not jump.
                                    remainder = _draggedNodeRef.dragTo(dragX + _dragOffset.x + _lockedNodeDragOffsetAccumulation.x, _nodeDragInitialPosition.y + _lockedNodeDragOffsetAccumulation.y, multiSelectIsStaticVisible);
                                } else {
                                    remainder = _draggedNodeRef.dragTo(_nodeDragInitialPosition.x + _lockedNodeDragOffsetAccumulation.x, dragY + _dragOffset.y + _lockedNodeDragOffsetAccumulation.y, multiSelectIsStaticVisible);
                                }
                            } else {
                                remainder = _draggedNodeRef.dragTo(dragX + _dragOffset.x + _lockedNodeDragOffsetAccumulation.x, dragY + _dragOffset.y + _lockedNodeDragOffsetAccumulation.y,multiSelectIsStaticVisible);
                            }
                            // dragTo returns the part of the requested move the node could not
                            // make. It is subtracted into the accumulation so later targets are
                            // offset by it. The accumulation is only cleared on touchUp.
                            if (remainder != null) _lockedNodeDragOffsetAccumulation.sub(remainder);
                        }
                    }
                    //Textfield drag event
                    else if (!_isActiveZooming && _draggedTextfieldRef != null) {
                        if (_textfieldDragWaitFlag) {
                            _textfieldDragWaitFlag = false;
                            TextfieldBoxChangeAction tfbca = _sessionDataRef.getUserAction(TextfieldBoxChangeAction.class);
                            tfbca.initialize(_draggedTextfieldRef);
                            _sessionDataRef.addUserAction(tfbca);
                            _dragLockState = _sessionDataRef.getAxisLockingIsEnabled() ? 0 : -1;
                        }
                        if (!_textfieldDragWaitFlag) {
                            enableQuickResizeToolDuringDrag(false);
                            //Determine if the drag is to be locked
                            updateDragLockState(x, y, getTouchDownX() - getX(), getTouchDownY() - getY());
                            float dragX = alteredTouchX, dragY = alteredTouchY;

                            //Drag the selected textfield
                            if (_dragLockState == 1) {
                                if (_isDragLockHorizontal) {
                                    // The locked axis takes its value from the touch-down point
                                    // converted through the current zoom, plus the grab offset.
                                    _draggedTextfieldRef.setPosition(dragX + _dragOffset.x, getZoomedCanvasY(getTouchDownY() - getY()) + _dragOffset.y);
                                } else {
                                    _draggedTextfieldRef.setPosition(getZoomedCanvasX(getTouchDownX() - getX()) + _dragOffset.x, dragY + _dragOffset.y);
                                }
                            } else {
                                _draggedTextfieldRef.setPosition(dragX + _dragOffset.x,dragY + _dragOffset.y);
                            }
                        }
                    }
                    //Move canvas
                    else {
                        //Panning the canvas
                        float alteredX = x, alteredY = y;
                        setZoomPosition(_zoomPosition.x + (_oldZoomDragPosition.x - alteredX) / _zoom, _zoomPosition.y + (_oldZoomDragPosition.y - alteredY) / _zoom);
                        _oldZoomDragPosition.set(alteredX, alteredY);
                        _isDraggingCanvas = true;
                        _tracingFBODirty = true; _previousOnionSkinDirty = true; _nextOnionSkinDirty = true;
                    }
                }

                //Set that the canvas needs to be updated
                setNeedsToBeDrawn();
            }
        };
        // Taps closer than 0.2 s count as one sequence; getTapCount() == 2 relies on this.
        _clickListener.setTapCountInterval(0.2f);
        mCanvasTouchArea.addListener(_clickListener);

        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            addListener(new InputListener() {
                @Override public boolean scrolled(InputEvent event, float x, float y, float amountX, float amountY) {
                    if (_isDisposed) return true;

                    // Wheel zoom is ignored during an active drag, so the drag offsets stay valid.
                    if (_sessionDataRef.getMode() == 3 || _isActiveDragging) return true;
                    // The notch moves against amountY, one notch per scroll unit.
                    _zoomNotch -= amountY;
                    calculateZoomFromZoomNotch();

                    if (_sessionDataRef.getScreen() == 0)_animateToolsModuleRef.updateZoomDisplay(_zoom);
                    else if (_sessionDataRef.getScreen() == 1)_createToolsModuleRef.updateZoomDisplay(_zoom);
                    else _movieclipToolsModuleRef.updateZoomDisplay(_zoom);
                    //Update zoom position
                    setZoomPosition(_zoomPosition.x, _zoomPosition.y);
                    setNeedsToBeDrawn();
                    return true;
                }
            });
        } else {
            // The arguments are the half tap square size, tap count interval, long press duration
            // and max fling delay. The tap square size of 0 is replaced by setTapSquareSize below.
            _gestureDetector = new GestureDetector(0,0.4f,1.1f,0.15f, new MyGestureListener() {
                @Override public boolean touchDown(float x, float y, int pointer, int button) {
                    if (_isDisposed) return false;
                    if (_animationScreenRef.hasDialogs()) return false;
                    super.touchDown(x,y,pointer,button);
                    // The notch at the first finger's touch is the base that every pinch delta is
                    // measured from.
                    _initialNotchBeginZooming = _zoomNotch;
                    return false;
                }

                @Override public boolean pinch(Vector2 initialFirstPointer, Vector2 initialSecondPointer, Vector2 firstPointer, Vector2 secondPointer) {
                    if (_isDisposed) return false;
                    if (_animationScreenRef.hasDialogs()) return false;
                    super.pinch(initialFirstPointer,initialSecondPointer,firstPointer,secondPointer);
                    // Pinch zoom is off in mode 3 and in panning mode 1.
                    if (_sessionDataRef.getMode() == 3 || _sessionDataRef.getMode() == 1) return false;
                    if (getParent() != null && getParent().getTouchable() == Touchable.disabled) return false;

                    // stageToLocal to see if the touch event started on the canvas or not...
                    _touchZoomPointer.set(initialX, initialY);
                    getStage().screenToStageCoordinates(_touchZoomPointer);
                    stageToLocalCoordinates(_touchZoomPointer);

                    // The pinch is ignored unless its starting point, converted from screen to
                    // this module's local coordinates, lies inside the canvas.
                    if (_touchZoomPointer.x < 0 || _touchZoomPointer.x > getWidth() || _touchZoomPointer.y < 0 || _touchZoomPointer.y > getHeight()) return false;


                    // This block runs once per pinch. Any node, textfield or camera drag is
                    // cancelled, and later touchDragged calls fall into canvas panning, because
                    // _isActiveZooming blocks every other drag branch until touchUp resets it.
                    if (_isActiveZooming == false) {
                        //Disregard any drag that is occuring
                        if (_draggedNodeRef != null && !_nodeDragWaitFlag) {
                            // A node still being created has no StickNodeAddAction yet, because
                            // that action is only added on touchUp. It is deleted outright and the
                            // selection is cleared.
                            if (_isCreatingNode) {
                                ((StickNode)_draggedNodeRef).delete(false);
                                _isCreatingNode = false;
                                _animationScreenRef.setSessionSelectionToNothing();
                            }
                            // Once the drag has passed its wait flag, an undo action has already
                            // been recorded for it. That action is undone here, but only if it is
                            // still on top of the undo stack and belongs to the same node or
                            // figure, so an aborted drag leaves no undo entry behind.
                            UserAction lastUserAction = _sessionDataRef.peekAtUndo();
                            if (_draggedNodeRef instanceof SpriteNode) {
                                if (lastUserAction instanceof SpriteChangeAction && ((SpriteChangeAction)lastUserAction).getSpriteRef() == ((SpriteNode)_draggedNodeRef).getSpriteReference()) {
                                    _sessionDataRef.undo(false);
                                }
                            }
                            else if (_draggedNodeRef instanceof MCNode) {
                                if (_draggedNodeRef.isMainNode()) {
                                    if (lastUserAction instanceof MCReferenceChangeAction && ((MCReferenceChangeAction)lastUserAction).getMCReference() == ((MCNode)_draggedNodeRef).getMCReference()) {
                                        _sessionDataRef.undo(false);
                                    }
                                }
                                else {
                                    if (lastUserAction instanceof MCNodeChangeAction && ((MCNodeChangeAction)lastUserAction).getMcNode() == _draggedNodeRef) {
                                        _sessionDataRef.undo(false);
                                    }
                                }
                            } else if (_draggedNodeRef instanceof StickNode) {
                                if (_draggedNodeRef.isMainNode()) {
                                    if (lastUserAction instanceof StickfigureChangeAction && ((StickfigureChangeAction)lastUserAction).getStickfigure() == ((StickNode)_draggedNodeRef).getStickfigure()) {
                                        _sessionDataRef.undo(false);
                                    }
                                }
                                else {
                                    if (lastUserAction instanceof StickNodeChangeAction && ((StickNodeChangeAction)lastUserAction).getStickNode() == _draggedNodeRef) {
                                        _sessionDataRef.undo(false);
                                    }
                                }
                            }
                        } else if (_draggedTextfieldRef != null && !_textfieldDragWaitFlag) {
                            UserAction lastUserAction = _sessionDataRef.peekAtUndo();
                            if (lastUserAction instanceof TextfieldBoxChangeAction && ((TextfieldBoxChangeAction)lastUserAction).getTextfieldBox() == _draggedTextfieldRef) {
                                _sessionDataRef.undo(false);
                            }
                        } else if (_isDraggingCamera && !_frameCameraDragWaitFlag) {
                            UserAction lastUserAction = _sessionDataRef.peekAtUndo();
                            if (lastUserAction instanceof FrameCameraChangeAction) {
                                _sessionDataRef.undo(false);
                            }
                        }
                        _isActiveZooming = true;
                        _dragLockState = -1; _draggedNodeRef = null; _draggedTextfieldRef = null; _isDraggingCamera = false;
                        _isDraggingCanvas = true; setActiveDragging(false);
                        //Start the canvas drag from the first pointer's position
                        _touchZoomPointer.set(initialFirstPointer);
                        getStage().screenToStageCoordinates(_touchZoomPointer);
                        stageToLocalCoordinates(_touchZoomPointer);
                        _oldZoomDragPosition.set(_touchZoomPointer.x,_touchZoomPointer.y);
                    }
                    // Zoom only changes when no single-finger drag is active.
                    // setActiveDragging(false) above clears that flag when a pinch starts.
                    if (_isActiveDragging == false) {
                        //Determine the difference between pointer 1 and pointer 2
                        float dx = initialFirstPointer.x - initialSecondPointer.x, dy = initialFirstPointer.y - initialSecondPointer.y;
                        float originalDistance = (float)Math.sqrt(dx * dx + dy * dy);
                        dx = firstPointer.x - secondPointer.x; dy = firstPointer.y - secondPointer.y;
                        float newDistance = (float)Math.sqrt(dx * dx + dy * dy);
                        //Determine the numerical change in zoom
                        int originalZoomNotch = _initialNotchBeginZooming;
                        // Every ppi/10 pixels of change in finger distance is one notch, measured
                        // from the notch at touchDown rather than added step by step. Example: at
                        // 320 ppi one notch is 32 px, so spreading the fingers 96 px further apart
                        // gives -96/32 = -3, and the notch rises by 3.
                        int proposedNewValue = (int)((originalDistance - newDistance) / (_ppi/10f));
                        proposedNewValue = originalZoomNotch - proposedNewValue;
                        _zoomNotch = proposedNewValue;
                        calculateZoomFromZoomNotch();
                        //Update the ui text
                        if (_sessionDataRef.getScreen() == 0)_animateToolsModuleRef.updateZoomDisplay(_zoom);
                        else if (_sessionDataRef.getScreen() == 1)_createToolsModuleRef.updateZoomDisplay(_zoom);
                        else _movieclipToolsModuleRef.updateZoomDisplay(_zoom);

                        //Rebuild the graphics used for tracing
                        _tracingFBODirty = true; _previousOnionSkinDirty = true; _nextOnionSkinDirty = true; setNeedsToBeDrawn();
                    }

                    // The method always returns false, so the pinch never consumes the event and
                    // the stage listeners still receive it.
                    return false;
                }
            });
            _gestureDetector.setTapSquareSize(100*App.assetScaling);
            // The detector is inserted at index 0 so it sees input before every other processor.
            // Its touchDown returns false, so the touch still goes on to the stage.
            App.inputMultiplexer.addProcessor(0,_gestureDetector);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (_zoom != _zoomGoal) {
            _isZoomingCanvas = true;
            // The goal is clamped to [0.3, 50] before easing, so callers may set any goal and the
            // zoom still stays within that range.
            if (_zoomGoal < 0.3f) {
                _zoomGoal = 0.3f;
            } else if (_zoomGoal > 50.0f) {
                _zoomGoal = 50.0f;
            }
            // Eases toward the goal, closing delta * 12 of the remaining gap each frame. At 60 fps
            // with zoom 1 and goal 2, one step adds (2 - 1) * (1/60) * 12 = 0.2, giving 1.2.
            _zoom += (_zoomGoal - _zoom) * delta * 12.0f;
            // Snaps once within 0.01, since the easing only approaches the goal and would
            // otherwise never settle, keeping _isZoomingCanvas and the dirty flags set forever.
            if (Math.abs(_zoom - _zoomGoal) <= 0.01f) {
                _zoom = _zoomGoal;
                if (_zoom < 0.3f) {
                    _zoom = 0.3f;
                } else if (_zoom > 50.0f) {
                    _zoom = 50.0f;
                }
                _isZoomingCanvas = false;
            }

            // Every cached layer depends on the zoom, so all three are redrawn on every frame the
            // zoom changes.
            _tracingFBODirty = true;
            _previousOnionSkinDirty = true;
            _nextOnionSkinDirty = true;

            // The tool modules show the goal rather than the eased value, so the readout jumps
            // straight to the target.
            _animateToolsModuleRef.updateZoomDisplay(_zoomGoal);
            _createToolsModuleRef.updateZoomDisplay(_zoomGoal);
            _movieclipToolsModuleRef.updateZoomDisplay(_zoomGoal);

            setNeedsToBeDrawn();
        }

        if (_deselectSpriteRef != null) {
            // Counts down from _deselectSpriteSeconds; the check runs on the first frame it
            // reaches zero or below.
            _deselectSpriteSeconds -= delta;
            if (_deselectSpriteSeconds <= 0.0f) {
                // Deselection only happens if it was not cancelled, the same sprite is still
                // selected and the mode is not 3. The pending reference is cleared either way, so
                // one timer fires at most once.
                if (!_flagCancelSpriteDeselection &&
                    _sessionDataRef.getCurrentlySelectedSprite() == _deselectSpriteRef &&
                    _sessionDataRef.getMode() != 3) {
                    _animationScreenRef.setSessionSelectionToNothing();
                }
                _deselectSpriteRef = null;
            }
        }

        // Reposition quick resize tools since the zooming affects the canvas position
        if (_sessionDataRef.getMode() != 3 && _sessionDataRef.getIsShowingQuickResizeTool()) {
            float toolX = 0.0f;
            float toolY = 0.0f;
            boolean isVisible = false;
            StickNode selectedNodeRef = null;
            // The checks run in a fixed order: stickfigure, then movieclip, then textfield, then
            // sprite. The first non-null selection decides where the tool goes.
            if (_sessionDataRef.getCurrentlySelectedStickfigure() != null) {
                Stickfigure selectedStickfigure = _sessionDataRef.getCurrentlySelectedStickfigure();
                toolX = selectedStickfigure.getX();
                toolY = selectedStickfigure.getY();

                // Show secondary tool if another resizable node is selected
                INode selectedNode = _sessionDataRef.getCurrentlySelectedNode();
                // Only a StickNode that is not the main node gets the secondary tool; the main
                // node is already at the stickfigure's position.
                if (selectedNode != null &&
                        selectedNode instanceof StickNode && !selectedNode.isMainNode()) {
                    selectedNodeRef = (StickNode) selectedNode;
                }

                isVisible = true;
            } else if (_sessionDataRef.getCurrentlySelectedMC() != null) {
                MCReference selectedMC = _sessionDataRef.getCurrentlySelectedMC();
                toolX = selectedMC.getX();
                toolY = selectedMC.getY();
                isVisible = true;
            } else if (_sessionDataRef.getCurrentlySelectedTextfieldBox() != null) {
                TextfieldBox selectedTextfieldBox = _sessionDataRef.getCurrentlySelectedTextfieldBox();
                // The tool is placed at the centre of the box. The box extends right and down from
                // (x, y), scaled by getScale().
                toolX = selectedTextfieldBox.getX() + selectedTextfieldBox.getWidth() * 0.5f * selectedTextfieldBox.getScale();
                toolY = selectedTextfieldBox.getY() - selectedTextfieldBox.getHeight() * 0.5f * selectedTextfieldBox.getScale();
                isVisible = true;
            } else if (_sessionDataRef.getCurrentlySelectedSprite() != null){
                SpriteRef selectedSprite = _sessionDataRef.getCurrentlySelectedSprite();
                toolX = selectedSprite.getX();
                toolY = selectedSprite.getY();
                isVisible = true;
            }

            if (isVisible) {
                float centerX = getWidth() * 0.5f;
                float centerY = getHeight() * 0.5f;
                float diffX = centerX - _zoomPosition.x;
                float diffY = centerY - _zoomPosition.y;

                // Screen position is centre + (world - zoom point) * zoom, written as an offset
                // added to the world value. With centre 400, zoom point 300, world 350 and zoom 2:
                // 350 + 100 + 50 * 1 = 500.
                toolX += diffX + (toolX - _zoomPosition.x) * (_zoom - 1.0f);
                toolY += diffY + (toolY - _zoomPosition.y) * (_zoom - 1.0f);

                _quickResizeTool.setMainPosition(toolX, toolY);

                if (selectedNodeRef != null) {
                    float nodeX = selectedNodeRef.getGlobalX();
                    float nodeY = selectedNodeRef.getGlobalY();

                    nodeX += diffX + (nodeX - _zoomPosition.x) * (_zoom - 1.0f);
                    nodeY += diffY + (nodeY - _zoomPosition.y) * (_zoom - 1.0f);

                    // Secondary position is relative to the main position
                    _quickResizeTool.setSecondaryPosition(nodeX - toolX, nodeY - toolY);
                }
            }
        }

        // Toggle the tilde render option on desktop with the grave/tilde key
        if (Gdx.app.getType() == Application.ApplicationType.Desktop && Gdx.input.isKeyJustPressed(Input.Keys.GRAVE)) {
            DEBUG_USE_TILDE_RENDER_AA = !DEBUG_USE_TILDE_RENDER_AA;
            setNeedsToBeDrawn();
        }
    }


    /**
     * Places the quick resize tools using the same rules as the per-frame block in act. Any change
     * to one placement should be made in both, or the tool will jump between positions.
     */
    private void repositionQuickResizeTools() {
        if (_sessionDataRef.getMode() != 3 && _sessionDataRef.getIsShowingQuickResizeTool()) {
            float toolX = 0.0f;
            float toolY = 0.0f;
            boolean isVisible = false;
            StickNode selectedNodeRef = null;
            if (_sessionDataRef.getCurrentlySelectedStickfigure() != null) {
                Stickfigure selectedStickfigure = _sessionDataRef.getCurrentlySelectedStickfigure();
                toolX = selectedStickfigure.getX();
                toolY = selectedStickfigure.getY();

                // Show secondary tool if another resizable node is selected
                INode selectedNode = _sessionDataRef.getCurrentlySelectedNode();
                if (selectedNode != null &&
                        selectedNode instanceof StickNode && !selectedNode.isMainNode()) {
                    selectedNodeRef = (StickNode) selectedNode;
                }

                isVisible = true;
            } else if (_sessionDataRef.getCurrentlySelectedMC() != null) {
                MCReference selectedMC = _sessionDataRef.getCurrentlySelectedMC();
                toolX = selectedMC.getX();
                toolY = selectedMC.getY();
                isVisible = true;
            } else if (_sessionDataRef.getCurrentlySelectedTextfieldBox() != null) {
                TextfieldBox selectedTextfieldBox = _sessionDataRef.getCurrentlySelectedTextfieldBox();
                toolX = selectedTextfieldBox.getX() + selectedTextfieldBox.getWidth() * 0.5f * selectedTextfieldBox.getScale();
                toolY = selectedTextfieldBox.getY() - selectedTextfieldBox.getHeight() * 0.5f * selectedTextfieldBox.getScale();
                isVisible = true;
            } else if (_sessionDataRef.getCurrentlySelectedSprite() != null){
                SpriteRef selectedSprite = _sessionDataRef.getCurrentlySelectedSprite();
                toolX = selectedSprite.getX();
                toolY = selectedSprite.getY();
                isVisible = true;
            }

            if (isVisible) {
                float centerX = getWidth() * 0.5f;
                float centerY = getHeight() * 0.5f;
                float diffX = centerX - _zoomPosition.x;
                float diffY = centerY - _zoomPosition.y;

                toolX += diffX + (toolX - _zoomPosition.x) * (_zoom - 1.0f);
                toolY += diffY + (toolY - _zoomPosition.y) * (_zoom - 1.0f);

                _quickResizeTool.setMainPosition(toolX, toolY);

                if (selectedNodeRef != null) {
                    float nodeX = selectedNodeRef.getGlobalX();
                    float nodeY = selectedNodeRef.getGlobalY();

                    nodeX += diffX + (nodeX - _zoomPosition.x) * (_zoom - 1.0f);
                    nodeY += diffY + (nodeY - _zoomPosition.y) * (_zoom - 1.0f);

                    // Secondary position is relative to the main position
                    _quickResizeTool.setSecondaryPosition(nodeX - toolX, nodeY - toolY);
                }
            }
        }
    }

//// CONFIG DRAWING ////
  // Draws this module to the screen
  @Override
  public void draw(Batch batch, float parentAlpha) {

    // Draw module normally
    if (_needsToBeDrawn) {

      // Preprocessing
      _needsToBeDrawn = false;
      _hasBeenRedrawnFlag = true;
      // The incoming batch is ended so the onion skin and tracing redraws below can switch frame
      // buffers with no batch open; drawing resumes after this module's buffer is bound.
      batch.end();

      // Check before doing any other operations if onion skin is supposed to be shown or not
      boolean showOnionSkin = true;
      // While panning or zooming, onion skins are dropped unless the session preference keeps
      // them; the same flag gates both the redraw and the drawing of the skins.
      if (!_sessionDataRef.getDrawOnionSkinWhenMovingStage() && (_isDraggingCanvas || _isZoomingCanvas)) {
        showOnionSkin = false;
      }

      // Redraw onion skin frame buffers if necessary
      if (_sessionDataRef.getScreen() != 1 && showOnionSkin && _sessionDataRef.getMode() != 3) {
        // The onion skin buffers are never refreshed during playback or on the creation screen,
        // because they are never drawn there.
        if (_previousOnionSkinDirty) redrawPreviousOnionSkin();
        if (_nextOnionSkinDirty) redrawNextOnionSkin();
      }

      // Redraw the traced stickfigure or frame if it's dirty
      if (_sessionDataRef.getScreen() != 0) {

        // The tracing buffer is only refreshed when tracing is on and there is a figure or frame
        // to trace.
        if (_isTracingBG && (_stickfigureToTraceRef != null || _frameDataToTraceRef != null)) {
          if (_tracingFBODirty) redrawTracedStickfigureOrFrame();
        }

      }

      // Start drawing to the fbo
      FrameBuffer.unbind();
      // Everything from here on renders into the module's own buffer; the default buffer is bound
      // again at the very end.
      _fboRef.bind();
      batch.begin();


      // Detect if we're in a YouTube Shorts project or not
      boolean isYTShortsProject = _projectDataRef.isYoutubeShorts && _sessionDataRef.getScreen() == 0;

      // When playing, set scissors and background color appropriately w.r.t. whether we're full screen, and/or a YouTube shorts project
      if (_sessionDataRef.getMode() == 3) {
        // Every branch below leaves exactly one scissor pushed, matching the single pop before the
        // final unbind.
        if (_sessionDataRef.getIsPlayFullscreen()) {
          // Fullscreen clears the entire buffer to black before scissoring, so anything outside
          // the playback area stays black.
          Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
          Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
          if (isYTShortsProject) ScissorStack.pushScissors(_ytShortsFullscreenScissorBounds);
          else ScissorStack.pushScissors(_fullscreenScissorBounds);
        } else {

          // For YouTube Shorts, clear the whole canvas area to black before scissoring to the Shorts area
          if (isYTShortsProject) {
            // This scissor is pushed and popped only to limit the black clear to the canvas; the
            // Shorts area is then scissored for the rest of the draw.
            ScissorStack.pushScissors(_scissorBounds);
            Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            ScissorStack.popScissors();
            ScissorStack.pushScissors(_ytShortsScissorBounds);
          }
          else ScissorStack.pushScissors(_scissorBounds);
        }
      } else {
        ScissorStack.pushScissors(_scissorBounds);
      }
      Color backgroundColor;
      // On the frames screen the current frame is assumed to be FrameData.
      if (_sessionDataRef.getScreen() == 0) backgroundColor = ((FrameData) _framesModuleRef.getCurrentFrame()).getBackgroundColor();
      else if (_sessionDataRef.getScreen() == 1) backgroundColor = _createToolsModuleRef.getBackgroundColor();
      else backgroundColor = _movieclipToolsModuleRef.getBackgroundColor();

      // If the quickmenu is visible, hide it for drawing
      boolean quickMenuWasVisible = false;
      // The quick tools are hidden so super.draw does not paint them beneath the figures; they are
      // drawn last, on top, and made visible again there.
      if (_quickMenuTable != null && _quickMenuTable.isVisible()) {
        _quickMenuTable.setVisible(false);
        quickMenuWasVisible = true;
      }

      // Same with quick resize tool
      boolean quickResizeWasVisible = false;
      if (_quickResizeTool.isVisible()) {
        _quickResizeTool.setVisible(false);
        quickResizeWasVisible = true;
      }

      // First draw the background color
      Gdx.gl.glClearColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, 1f);
      // The background alpha is forced to 1, so the canvas is always opaque whatever alpha the
      // stored colour has.
      Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

      // Update all the math involving the canvas drawing
      super.draw(batch, parentAlpha);
      // The canvas bounds default to the module's own bounds; fullscreen playback replaces them
      // with the precomputed fullscreen rectangle and scale.
      float widthToUse = getWidth();
      float heightToUse = getHeight();
      float positionX = getX();
      float positionY = getY();
      float scaleToUse = 1.0f;
      if (_sessionDataRef.getMode() == 3 && _sessionDataRef.getIsPlayFullscreen()) {
        widthToUse = _fullscreenWidth;
        heightToUse = _fullscreenHeight;
        positionX = _fullscreenX;
        positionY = _fullscreenY;
        scaleToUse = _fullscreenScale;
      }
      // The canvas origin is shifted so the zoom position lands at the centre, e.g. width 800 with
      // zoom position x 500 gives an origin 100 left of positionX.
      float zoomedCanvasX = positionX + (widthToUse * 0.5f - _zoomPosition.x);
      float zoomedCanvasY = positionY + (heightToUse * 0.5f - _zoomPosition.y);

      // Apply FrameCamera position if playing
      batch.end();
      // These camera values only get set during playback; the default 0 scale is never divided by
      // outside playback.
      float preWobblingScale = 0f, preCameraOffsetX = 0f, preCameraOffsetY = 0f;
      boolean wobbleWasShown = false;
      boolean modifiedCameraRotationTransformMatrix = false;
      if (_sessionDataRef.getMode() == 3) {

        if (_sessionDataRef.getScreen() == 0) {

          // Apply wobble offsets if they're in effect
          if (_playingFrameCamera.isWobbling()) {
            // The wobble seed advances by one per keyframe in total; e.g. with 3 tweened frames
            // each rendered frame adds 1/4.
            float renderedFraction = 1.0f;
            if (_projectDataRef.tweeningEnabled) renderedFraction = 1.0f / (_projectDataRef.getActualNumTweenedFrames() + 1);
            _playingFrameCamera.incrementStaticWobbleSeed(renderedFraction);
            // Wobble changes the figures and boxes themselves, so it must be undone by
            // removeAppliedWobble after all drawing; wobbleWasShown tracks that.
            _playingFrameCamera.applyWobble(_figuresRef, _textfieldBoxesRef, _drawTweenedTextfieldBoxes);
            wobbleWasShown = true;
          }

          // Store the playing camera's scale and offsets
          preWobblingScale = _playingFrameCamera.getCameraScale();
          preCameraOffsetX = _playingFrameCamera.getCameraOffsetX();
          preCameraOffsetY = _playingFrameCamera.getCameraOffsetY();

          // Apply the camera rotation, or the YouTube Shorts rotation
          float rotationDeltaDeg = -_playingFrameCamera.getCameraRotationDeg();
          // Shorts projects are always rotated, even with no camera rotation.
          if (rotationDeltaDeg != 0f || isYTShortsProject) {

            float playbackCenterX = positionX + widthToUse * 0.5f;
            float playbackCenterY = positionY + heightToUse * 0.5f;

            if (isYTShortsProject) {

              // 1. Apply a 90 degree rotation to whatever transformation we have already applied from a rotation camera effect
              // 2. Apply a scale such that the canvas is scaled down to fit portrait size on landscape canvas
              float scaleRatio = getHeight() / getWidth();
              // The rotation is composed onto the renderer's current transform. It is reset to
              // identity after the figures and boxes are drawn, so later layers are not rotated.
              _shapeRendererRef.setTransformMatrix(
                  _shapeRendererRef.getTransformMatrix()
                      .translate(playbackCenterX, playbackCenterY, 0f)
                      .rotate(0f, 0f, 1f, rotationDeltaDeg + 90f)
                      .scale(scaleRatio, scaleRatio, 1f)
                      .translate(-playbackCenterX, -playbackCenterY, 0f)
              );
            } else {

              // Rotate around the playback center
              _shapeRendererRef.setTransformMatrix(
                  _shapeRendererRef.getTransformMatrix()
                      .translate(playbackCenterX, playbackCenterY, 0.0f)
                      .rotate(0f, 0f, 1f, rotationDeltaDeg)
                      .translate(-playbackCenterX, -playbackCenterY, 0.0f)
              );
            }
            // The batch gets the same matrix, so sprites and shapes rotate together.
            batch.setTransformMatrix(_shapeRendererRef.getTransformMatrix());
            modifiedCameraRotationTransformMatrix = true;

            // The filter bundle needs the rotation too, since its filters are drawn in the rotated
            // space.
            _filterBundle.setIsUsingRotatedTransformationMatrix(true);
            _filterBundle.setTransformationRotationDeg(rotationDeltaDeg);
          }

          // Camera offsets become screen offsets. They are negated, divided by the camera scale
          // and multiplied by the playback scale, e.g. offset 100 at camera scale 2 and scale 1
          // gives -50. The camera scale must be non-zero.
          preCameraOffsetX *= -1.0f / preWobblingScale * scaleToUse;
          preCameraOffsetY *= -1.0f / preWobblingScale * scaleToUse;

        } else {

          // On the movieclip screen, use the default movieclip camera
          preWobblingScale = FrameCamera.mcDefaultInstance.getCameraScale();
          preCameraOffsetX = FrameCamera.mcDefaultInstance.getCameraOffsetX();
          preCameraOffsetY = FrameCamera.mcDefaultInstance.getCameraOffsetY();

          preCameraOffsetX *= -1.0f / preWobblingScale * scaleToUse;
          preCameraOffsetY *= -1.0f / preWobblingScale * scaleToUse;
        }

      }

      // Draw the frame's background gradient on the frames screen
      if (_sessionDataRef.getScreen() == 0) {
        FrameData frameToDraw = (FrameData) _framesModuleRef.getCurrentFrame();
        if (frameToDraw.isUsingGradient()) {
          Color gradientColor = frameToDraw.getGradientColor();
          // An expanded gradient covers the whole viewable canvas area instead of just the
          // camera-sized canvas.
          float gradientWidth = frameToDraw.isExpandedGradient() ? _viewableCanvasWidth * scaleToUse : widthToUse;
          float gradientHeight = frameToDraw.isExpandedGradient() ? _viewableCanvasHeight * scaleToUse : heightToUse;
          _shapeRendererRef.begin(SNShapeRenderer.ShapeType.Filled);

          if (_sessionDataRef.getMode() == 3) {
            // Sizes are rounded up to whole units so the gradient leaves no gap at its edges;
            // during playback they are divided by the camera scale like the figures.
            int gradientWidthInt = (int) Math.ceil(gradientWidth / preWobblingScale);
            int gradientHeightInt = (int) Math.ceil(gradientHeight / preWobblingScale);
            _shapeRendererRef.rect(zoomedCanvasX + (widthToUse - gradientWidth) * 0.5f / preWobblingScale + preCameraOffsetX, zoomedCanvasY + (heightToUse - gradientHeight) * 0.5f / preWobblingScale + preCameraOffsetY, gradientWidthInt, gradientHeightInt, backgroundColor, backgroundColor, gradientColor, gradientColor);
          } else {
            int tempBGWidth = (int) Math.ceil(gradientWidth * _zoom);
            int tempBGHeight = (int) Math.ceil(gradientHeight * _zoom);
            // When editing, the gradient is scaled by zoom about the canvas position and centred
            // on the canvas.
            _shapeRendererRef.rect((getX() + (zoomedCanvasX - getX()) * _zoom) + (getWidth() - tempBGWidth) * 0.5f, getY() + (zoomedCanvasY - getY()) * _zoom + (getHeight() - tempBGHeight) * 0.5f, tempBGWidth, tempBGHeight, backgroundColor, backgroundColor, gradientColor, gradientColor);
          }
          _shapeRendererRef.end();
        }
      }

      // Draw the background image on the creation and movieclip screens when not playing
      boolean shouldDrawBackgroundLast = false;
      boolean skipBackgroundImageDraw = false;
      float backgroundImageDrawnTransparency = 0f;
      if (_sessionDataRef.getScreen() != 0 && _isUsingCreationOrMovieclipBackgroundImage && _sessionDataRef.getMode() != 3) {

        // Detect if we're going to be showing the BG image at all based on its transparency
        if (_sessionDataRef.getScreen() == 1 || _sessionDataRef.getScreen() == 2) {
          // Only the creation and movieclip screens have a transparency setting; any other screen
          // draws the image opaque with blending disabled.
          if (_sessionDataRef.getScreen() == 1) backgroundImageDrawnTransparency = _createToolsModuleRef.getBackgroundImageTransparency();
          else backgroundImageDrawnTransparency = _movieclipToolsModuleRef.getBackgroundImageTransparency();
          batch.setColor(1.0f, 1.0f, 1.0f, backgroundImageDrawnTransparency);
          // A fully transparent image is skipped entirely, so it can never be deferred above the
          // figures either.
          if (backgroundImageDrawnTransparency <= 0f) skipBackgroundImageDraw = true;

          // Check whether the image is to be drawn above the figures instead, in which case it's drawn later
          if (!skipBackgroundImageDraw) {
            if (_sessionDataRef.getScreen() == 1) shouldDrawBackgroundLast = _createToolsModuleRef.getBackgroundImageOnTop();
            else shouldDrawBackgroundLast = _movieclipToolsModuleRef.getBackgroundImageOnTop();
            // An image set on top is skipped here and drawn after the figures and onion skins
            // instead.
            skipBackgroundImageDraw = shouldDrawBackgroundLast;
          }
        } else {
          batch.disableBlending();
          batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
        if (!skipBackgroundImageDraw) {
          batch.begin();

          // Apply the cropping and FrameCamera transform if we're playing (whether it's fullscreen or not)
          if (_sessionDataRef.getMode() == 3) {
            int tempBGWidth = (int) Math.ceil(_backgroundImageWidth * scaleToUse);
            int tempBGHeight = (int) Math.ceil(_backgroundImageHeight * scaleToUse);
            int scaledBGWidth = (int) Math.ceil(tempBGWidth / preWobblingScale);
            int scaledBGHeight = (int) Math.ceil(tempBGHeight / preWobblingScale);
            batch.draw(_backgroundImageRef, zoomedCanvasX + (widthToUse - tempBGWidth) * 0.5f / preWobblingScale + preCameraOffsetX, zoomedCanvasY + (heightToUse - tempBGHeight) * 0.5f / preWobblingScale + preCameraOffsetY, scaledBGWidth, scaledBGHeight);
          } else if (_isTracingBG) {
            // Draw the traced background with premultiplied transparency
            batch.setColor(backgroundImageDrawnTransparency, backgroundImageDrawnTransparency, backgroundImageDrawnTransparency, backgroundImageDrawnTransparency);
            batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
            // The v range 0 to 1 flips the frame buffer texture, which is stored upside down
            // relative to the batch's default mapping.
            batch.draw(_backgroundImageRef, getX(), getY(), getWidth(), getHeight(), 0.0f, 0.0f, 1.0f, 1.0f);
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
          } else {
            int tempBGWidth = (int) Math.ceil(_backgroundImageWidth * _zoom);
            int tempBGHeight = (int) Math.ceil(_backgroundImageHeight * _zoom);
            batch.draw(_backgroundImageRef, (getX() + (zoomedCanvasX - getX()) * _zoom) + (getWidth() - tempBGWidth) * 0.5f, getY() + (zoomedCanvasY - getY()) * _zoom + (getHeight() - tempBGHeight) * 0.5f, tempBGWidth, tempBGHeight);
          }
          batch.end();
          // Undoes the disableBlending from the other-screen branch above; the draw is never
          // skipped on that path, so this always runs after it.
          batch.enableBlending();
        }
      }

      // When using the normal onion skin option, the onion skins are drawn behind the figures
      if (_sessionDataRef.getIsNormalOnionSkin() && showOnionSkin && _sessionDataRef.getScreen() != 1 && _sessionDataRef.getMode() != 3) {
        // The onion skins are stored premultiplied, so the colour is an even 0.32 on every
        // channel, dimming them to 32%. They are drawn flipped like the tracing buffer.
        batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
        batch.begin();
        batch.setColor(0.32f, 0.32f, 0.32f, 0.32f);
        // Buffers flagged blank are skipped rather than drawn as empty quads.
        if (!_flagPreviousOnionSkinBlank) batch.draw(_previousOnionSkinFrameBuffer.getColorBufferTexture(), getX(), getY(), getWidth(), getHeight(), 0.0f, 0.0f, 1.0f, 1.0f);
        if (!_flagNextOnionSkinBlank) batch.draw(_nextOnionSkinFrameBuffer.getColorBufferTexture(), getX(), getY(), getWidth(), getHeight(), 0.0f, 0.0f, 1.0f, 1.0f);
        batch.end();
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
      }

      // Use SNShapeRenderer to draw all the figures, after the normal onion skins
      int numFigures = _figuresRef == null ? 0 : _figuresRef.size();
      Stickfigure currentlySelectedStickfigure = _sessionDataRef.getCurrentlySelectedStickfigure();
      INode currentlySelectedNode = _sessionDataRef.getCurrentlySelectedNode();
      MCReference mcSelected = _sessionDataRef.getCurrentlySelectedMC();
      SpriteRef spriteRefSelected = _sessionDataRef.getCurrentlySelectedSprite();
      NodeDrawTools toolsRef = _animationScreenRef.getNodeDrawTools();

      if (numFigures > 0) {

        // Validate the figures' dirty nodes before drawing
        for (int i = 0; i < numFigures; i++) {
          // Every figure's dirty nodes are validated before any figure is drawn, so limbs never
          // use stale node positions.
          _figuresRef.get(i).validateDirtyNodes();
        }

        // Start the drawing process for stick figures
        _shapeRendererRef.begin(SNShapeRenderer.ShapeType.Filled);

        // Culling is never used on the creation screen.
        boolean cullingEnabled = _sessionDataRef.getScreen() == 1 ? false : _sessionDataRef.getStickNodeCullingEnabled();
        if (cullingEnabled) {
          StickNode.CULLING_CENTER_X = getX() + getWidth() * 0.5f;
          StickNode.CULLING_CENTER_Y = getY() + getHeight() * 0.5f;
          // Culls beyond 0.75 of the canvas width from its centre, stored squared, e.g. width 800
          // gives 600 and 360000. These are static fields, so they affect every StickNode.
          StickNode.CULLING_DISTANCE_SQUARED = getWidth() * 0.75f * (getWidth() * 0.75f);
        }

        // When playing, draw the figures with the camera's offsets and scale
        if (_sessionDataRef.getMode() == 3) {

          // We already applied the rotation above... don't do it here

          float preCameraOffsetXToUse = zoomedCanvasX + preCameraOffsetX;
          float preCameraOffsetYToUse = zoomedCanvasY + preCameraOffsetY;
          // Figures are scaled by the inverse camera scale times the playback scale, e.g. camera 2
          // and fullscreen 1.5 gives 0.75.
          float scaleAdjustToUse = 1f / preWobblingScale * scaleToUse;
          for (int i = 0; i < numFigures; i++) {
            IDrawableFigure figureToCheck = _figuresRef.get(i);
            figureToCheck.drawLimbs(_shapeRendererRef, batch, _filterBundle, preCameraOffsetXToUse, preCameraOffsetYToUse, 0f, 0f, scaleAdjustToUse, false, null, DEBUG_USE_TILDE_RENDER_AA, cullingEnabled);
          }
        }
        // When not playing, just draw the figures using the zoomed canvas position for panning/zooming on stage
        else {
          boolean showOutline = _sessionDataRef.getIsShowingOutline();

          // Don't draw the filters if the user's preference is to not see them and they're dragging, zooming, or actively adjusting their currently selected node
          FilterBundle filterBundleToUse = _filterBundle;
          if (!_sessionDataRef.getRenderFiltersWhenDragging() && (_isActiveDragging || _isDraggingCanvas || _isZoomingCanvas)) filterBundleToUse = null;
          for (int i = 0; i < numFigures; i++) {
            IDrawableFigure figureToCheck = _figuresRef.get(i);
            figureToCheck.drawLimbs(_shapeRendererRef, batch, filterBundleToUse, zoomedCanvasX, zoomedCanvasY, _zoomPosition.x, _zoomPosition.y, _zoom, showOutline, currentlySelectedNode, DEBUG_USE_TILDE_RENDER_AA, cullingEnabled);
          }
        }
        _shapeRendererRef.end();

        if (_sessionDataRef.getMode() == 0) {
          // Draw the nodes, selection circles and neighboring nodes
          if (_sessionDataRef.getIsNormalOnionSkin() || _sessionDataRef.getScreen() == 1) {
            batch.begin();
            batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);

            // Decide if we're showing the static nodes or not
            boolean showStaticNodes = (_sessionDataRef.getScreen() == 1 && _sessionDataRef.getIsShowingCreationStaticNodes());

            // If we're testing SmartStretch movement, hide the fixed nodes
            if (_createToolsModuleRef.userIsTestingSmartStretch()) showStaticNodes = false;

            boolean onlyDrawMainNodes = _sessionDataRef.getIsOnlyDrawingMainNodes();
            // Draw all the nodes for each figure
            for (int i = 0; i < numFigures; i++) {

              // While waiting for the user to choose a figure, only stickfigures are shown unless movieclips are allowed
              IDrawableFigure figureToCheck = _figuresRef.get(i);
              if (_isWaitingForUserToChooseFigure && !_isWaitingForUserToChooseFigureAllowMCs && !(figureToCheck instanceof Stickfigure)) continue;

              boolean drawSelectionCircle = (figureToCheck == currentlySelectedStickfigure || figureToCheck == mcSelected || figureToCheck == spriteRefSelected);
              figureToCheck.drawNodes(toolsRef, zoomedCanvasX, zoomedCanvasY, _zoomPosition.x, _zoomPosition.y, _zoom, showStaticNodes, drawSelectionCircle, currentlySelectedNode, onlyDrawMainNodes);

            }

            // Highlight the neighboring nodes of the selected node if we're showing the neighboring nodes
            if (_createToolsModuleRef.getCurrentWorkingPolyfillAnchor() == null && _sessionDataRef.getIsShowingNeighborNodes() && !onlyDrawMainNodes && currentlySelectedNode != null) {
              boolean showNeighborsForAllSelectedNodes = _sessionDataRef.getNeighborNodesAffectedByJoins();
              if (currentlySelectedStickfigure != null && currentlySelectedNode instanceof StickNode && !currentlySelectedStickfigure.isLocked()) currentlySelectedStickfigure.highlightChildrenAndParentNodes(toolsRef, zoomedCanvasX, zoomedCanvasY, _zoomPosition.x, _zoomPosition.y, _zoom, showStaticNodes, (StickNode) currentlySelectedNode, showNeighborsForAllSelectedNodes);
              else if (spriteRefSelected != null && currentlySelectedNode instanceof SpriteNode && !spriteRefSelected.isLocked()) spriteRefSelected.highlightNodes(toolsRef, zoomedCanvasX, zoomedCanvasY, _zoomPosition.x, _zoomPosition.y, _zoom, onlyDrawMainNodes);
              else if (mcSelected != null && currentlySelectedNode instanceof MCNode && !mcSelected.isLocked()) mcSelected.highlightNodes(toolsRef, zoomedCanvasX, zoomedCanvasY, _zoomPosition.x, _zoomPosition.y, _zoom, (MCNode) currentlySelectedNode, onlyDrawMainNodes);
            }
            batch.end();
          }

          // Draw the draw order numbers if we're set to do so
          if (_sessionDataRef.getIsShowingCreationDrawOrder() && _sessionDataRef.getScreen() == 1) {
            // This begin is left open; the ID and textfield blocks reuse it through isDrawing, and
            // the batch is ended before the transform reset.
            batch.begin();
            for (int i = 0; i < numFigures; i++) {
              // We know these are all Stickfigures if we made it this far
              Stickfigure stickfigureToDraw = (Stickfigure) _figuresRef.get(i);
              stickfigureToDraw.drawDrawOrderText(_glyphLayout, _drawOrderBitmapFont, (SpriteBatch) batch, zoomedCanvasX, zoomedCanvasY, _zoomPosition.x, _zoomPosition.y, _zoom);
            }
          }
        }

        // Draw the ID of each figure next to it
        if (_sessionDataRef.getIsShowingFigureIDs() && _sessionDataRef.getScreen() != 1 && _sessionDataRef.getMode() == 0) {
          if (!batch.isDrawing()) batch.begin();
          _drawOrderBitmapFont.setColor(1f, 1f, 1f, 1f);
          for (int i = 0; i < numFigures; i++) {
            IDrawableFigure figureToUse = _figuresRef.get(i);
            // The labels follow the zoom about the zoom position, e.g. x 300, zoom position 400
            // and zoom 2 gives a shift of -100.
            float deltaX = (figureToUse.getX() - _zoomPosition.x) * (_zoom - 1f);
            float deltaY = (figureToUse.getY() - _zoomPosition.y) * (_zoom - 1f);
            float myX = figureToUse.getX() + zoomedCanvasX + deltaX + App.assetScaling * 10f;
            float myY = figureToUse.getY() + zoomedCanvasY + deltaY + App.assetScaling * 20f;
            _drawOrderBitmapFont.draw(batch, String.valueOf(figureToUse.getID()), myX, myY);
          }
        }
      }


      // Draw all the textfield boxes
      int numTextfieldBoxes = _textfieldBoxesRef == null ? 0 : _textfieldBoxesRef.size();
      if (numTextfieldBoxes > 0) {

        // Use the SpriteBatch to render this text and all of its attributes via the TextfieldBox instances themselves
        if (!batch.isDrawing()) batch.begin();
        // Textfield boxes are drawn with the distance-field text shader, which is reset before the
        // batch ends.
        batch.setShader(_textfieldBoxDFShaderRef);

        float outlineScreenX;
        float outlineScreenY;
        if (_sessionDataRef.getMode() == 3) {

          // Textfields are only collected to be drawn above the widescreen bars when the bars are shown
          boolean skipRenderTweenboxesOverWidescreenBars = !_playingFrameCamera.isWidescreen() || _projectDataRef.isYoutubeShorts;

          // Draw all of the boxes, but with modified screen coordinates when playing back the scene
          float tempScreenX = zoomedCanvasX + preCameraOffsetX;
          float tempScreenY = zoomedCanvasY + preCameraOffsetY;
          float tempScale = 1f / preWobblingScale * scaleToUse;
          for (int i = 0; i < numTextfieldBoxes; i++) {
            TextfieldBox textfieldBoxToDraw = _textfieldBoxesRef.get(i);

            // Filter a textfield to be drawn later, on a higher layer if we want to display it above the widescreen bars
            if (!skipRenderTweenboxesOverWidescreenBars && textfieldBoxToDraw.getDrawAboveWidescreenBars()) {
              // Held-back boxes are drawn after the bars and the list is cleared on every redraw.
              _textfieldsAboveWidescreenRef.add(textfieldBoxToDraw);
              continue;
            }

            // Flush what's already in the batch before drawing the box
            batch.flush();

            textfieldBoxToDraw.draw(batch, _textfieldBoxDFShaderRef, tempScreenX, tempScreenY, 0f, 0f, tempScale, _drawTweenedTextfieldBoxes);

            // Flush the box's text
            batch.flush();
          }
          // Outlines use the same origin as the text they surround.
          outlineScreenX = tempScreenX;
          outlineScreenY = tempScreenY;
        } else {
          for (int i = 0; i < numTextfieldBoxes; i++) {
            // Flush what's already in the batch before drawing the box
            batch.flush();

            TextfieldBox textfieldBoxToDraw = _textfieldBoxesRef.get(i);
            textfieldBoxToDraw.draw(batch, _textfieldBoxDFShaderRef, zoomedCanvasX, zoomedCanvasY, _zoomPosition.x, _zoomPosition.y, _zoom, _drawTweenedTextfieldBoxes);

            // Flush the box's text
            batch.flush();
          }
          outlineScreenX = zoomedCanvasX;
          outlineScreenY = zoomedCanvasY;
        }

        // Set the shader back to default and end the spritebatch
        batch.setShader(null);
        batch.end();

        // Draws the outlines of textfield boxes
        if (_sessionDataRef.getMode() == 0 && _textfieldBoxesRef != null) {
          batch.begin();
          batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);

          // Draw all of the boxes but check each of them to see if they're the currently selected/active TextfieldBox and changed the outline color
          for (int i = 0; i < numTextfieldBoxes; i++) {
            TextfieldBox textfieldBoxToDraw = _textfieldBoxesRef.get(i);
            boolean isSelected = (textfieldBoxToDraw == _sessionDataRef.getCurrentlySelectedTextfieldBox());
            textfieldBoxToDraw.drawOutline(toolsRef, outlineScreenX, outlineScreenY, _zoomPosition.x, _zoomPosition.y, _zoom, isSelected, false);
          }

          batch.end();
        }
      }

      // Ensure the spritebatch is finished if we need to finish it for whatever reason
      if (batch.isDrawing()) batch.end();

      // If FrameCameraRotation is in effect, reset the transform matrix to identity for subsequently drawn layers
      if (modifiedCameraRotationTransformMatrix) {
        // Resets the matrix the rotation was composed onto; the batch is given identity too. The
        // filter bundle is told the rotation is gone.
        _shapeRendererRef.setTransformMatrix(_shapeRendererRef.getTransformMatrix().idt());
        batch.setTransformMatrix(_shapeRendererRef.getTransformMatrix().idt());

        _filterBundle.setIsUsingRotatedTransformationMatrix(false);
        _filterBundle.setTransformationRotationDeg(0f);
      }

      // When not using the normal onion skin, onion skins are drawn in front of the figures
      if (!_sessionDataRef.getIsNormalOnionSkin() && _sessionDataRef.getScreen() != 1 && _sessionDataRef.getMode() != 3) {

        if (showOnionSkin) {
          // The front onion skins are premultiplied like the rear ones but dimmer, at 24%.
          batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
          batch.begin();
          batch.setColor(0.24f, 0.24f, 0.24f, 0.24f);
          if (!_flagPreviousOnionSkinBlank) batch.draw(_previousOnionSkinFrameBuffer.getColorBufferTexture(), getX(), getY(), getWidth(), getHeight(), 0.0f, 0.0f, 1.0f, 1.0f);
          if (!_flagNextOnionSkinBlank) batch.draw(_nextOnionSkinFrameBuffer.getColorBufferTexture(), getX(), getY(), getWidth(), getHeight(), 0.0f, 0.0f, 1.0f, 1.0f);
          batch.end();
          batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }

        // Draw the nodes, selection circles and neighboring nodes above the onion skins
        if (_sessionDataRef.getMode() == 0 && numFigures > 0) {
          // Nodes are redrawn above the front onion skins so they stay visible; static nodes are
          // never shown here.
          boolean onlyDrawMainNodes = _sessionDataRef.getIsOnlyDrawingMainNodes();
          batch.begin();
          batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
          for (int i = 0; i < numFigures; i++) {

            // While waiting for the user to choose a figure, only stickfigures are shown unless movieclips are allowed
            IDrawableFigure figureToCheck = _figuresRef.get(i);
            if (_isWaitingForUserToChooseFigure && !_isWaitingForUserToChooseFigureAllowMCs && !(figureToCheck instanceof Stickfigure)) continue;

            boolean drawSelectionCircle = (figureToCheck == currentlySelectedStickfigure || figureToCheck == mcSelected || figureToCheck == spriteRefSelected);
            figureToCheck.drawNodes(toolsRef, zoomedCanvasX, zoomedCanvasY, _zoomPosition.x, _zoomPosition.y, _zoom, false, drawSelectionCircle, currentlySelectedNode, onlyDrawMainNodes);
          }

          // Highlight the neighboring nodes of the selected node if we're showing the neighboring nodes
          if (_sessionDataRef.getIsShowingNeighborNodes() && !onlyDrawMainNodes && currentlySelectedNode != null) {
            boolean showNeighborsForAllSelectedNodes = _sessionDataRef.getNeighborNodesAffectedByJoins();

            // Decide if we're showing the static nodes or not
            boolean showStaticNodes = (_sessionDataRef.getScreen() == 1 && _sessionDataRef.getIsShowingCreationStaticNodes());

            // If we're testing SmartStretch movement, hide the fixed nodes
            if (_createToolsModuleRef.userIsTestingSmartStretch()) showStaticNodes = false;

            if (currentlySelectedStickfigure != null && currentlySelectedNode instanceof StickNode) {
              currentlySelectedStickfigure.highlightChildrenAndParentNodes(toolsRef, zoomedCanvasX, zoomedCanvasY, _zoomPosition.x, _zoomPosition.y, _zoom, showStaticNodes, (StickNode) currentlySelectedNode, showNeighborsForAllSelectedNodes);
            } else if (spriteRefSelected != null && currentlySelectedNode instanceof SpriteNode) {
              spriteRefSelected.highlightNodes(toolsRef, zoomedCanvasX, zoomedCanvasY, _zoomPosition.x, _zoomPosition.y, _zoom, onlyDrawMainNodes);
            } else if (mcSelected != null && currentlySelectedNode instanceof MCNode) {
              mcSelected.highlightNodes(toolsRef, zoomedCanvasX, zoomedCanvasY, _zoomPosition.x, _zoomPosition.y, _zoom, (MCNode) currentlySelectedNode, onlyDrawMainNodes);
            }
          }
          batch.end();
        }
      }

      // Draw the background image above the figures if it's set to be on top
      if (shouldDrawBackgroundLast) {
        // Uses the transparency and tracing mode chosen above, so it matches the behind-figures
        // path.
        batch.begin();
        if (_isTracingBG) {
          batch.setColor(backgroundImageDrawnTransparency, backgroundImageDrawnTransparency, backgroundImageDrawnTransparency, backgroundImageDrawnTransparency);
          batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
          batch.draw(_backgroundImageRef, getX(), getY(), getWidth(), getHeight(), 0.0f, 0.0f, 1.0f, 1.0f);
          batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        } else {
          batch.setColor(1.0f, 1.0f, 1.0f, backgroundImageDrawnTransparency);
          int tempBGWidth = (int) Math.ceil(_backgroundImageWidth * _zoom);
          int tempBGHeight = (int) Math.ceil(_backgroundImageHeight * _zoom);
          batch.draw(_backgroundImageRef, (getX() + (zoomedCanvasX - getX()) * _zoom) + (getWidth() - tempBGWidth) * 0.5f, getY() + (zoomedCanvasY - getY()) * _zoom + (getHeight() - tempBGHeight) * 0.5f, tempBGWidth, tempBGHeight);
        }

        batch.end();
      }

      // Draw the stage outline, camera bounds and guides when not playing
      if (_sessionDataRef.getMode() != 3) {

        // Start drawing
        if (!_shapeRendererRef.isDrawing()) _shapeRendererRef.begin(SNShapeRenderer.ShapeType.Line);

        // When on the Movieclip Creator screen, draw the pivot point for a movieclip
        if (_sessionDataRef.getScreen() == 2) {
          _shapeRendererRef.setColor(App.COLOR_DARK_GRAY);
          // Marks the movieclip pivot at the canvas centre, mapped through the zoom.
          _shapeRendererRef.x(getX() + (zoomedCanvasX - getX()) * _zoom + getWidth() * 0.5f, getY() + (zoomedCanvasY - getY()) * _zoom + getHeight() * 0.5f, App.assetScaling * 20f);
        }

        // Draw the stage box we're drawing within
        if (!(_sessionDataRef.getScreen() == 2) && _sessionDataRef.getIsShowingStageBox()) {

          // Draw an outline around the area of the currently expanded canvas
          float newCanvasWidth = getWidth() * _zoom;
          float newCanvasHeight = getHeight() * _zoom;
          // The stage outline is the canvas scaled by zoom about its centre; the +1 keeps the
          // right and top edges inside the outline.
          _shapeRendererRef.rect(getX() + (zoomedCanvasX - getX()) * _zoom + (getWidth() - newCanvasWidth) * 0.5f, getY() + (zoomedCanvasY - getY()) * _zoom + (getHeight() - newCanvasHeight) * 0.5f, newCanvasWidth + 1, newCanvasHeight + 1, Color.WHITE, Color.LIGHT_GRAY, Color.WHITE, Color.LIGHT_GRAY);
        }

        // Draw the camera's bounds on the frames and movieclip screens
        float cameraScaleToUse = 1.0f, cameraOffsetXToUse = 0.0f, cameraOffsetYToUse = 0.0f, cameraRotationDegToUse = 0f;
        FrameCamera associatedFrameCamera = null;
        if (!(_sessionDataRef.getScreen() == 1)) {
          if (_sessionDataRef.getScreen() == 0) {
            // On the frames screen the camera comes from the current frame. On the movieclip
            // screen only the preview zoom and position are used, with no rotation.
            associatedFrameCamera = ((FrameData) _framesModuleRef.getCurrentFrame()).getFrameCamera();
            cameraScaleToUse = associatedFrameCamera.getCameraScale();
            cameraOffsetXToUse = associatedFrameCamera.getCameraOffsetX();
            cameraOffsetYToUse = associatedFrameCamera.getCameraOffsetY();
            cameraRotationDegToUse = associatedFrameCamera.getCameraRotationDeg();
          } else {
            cameraScaleToUse = _movieclipToolsModuleRef.getPreviewZoom();
            cameraOffsetXToUse = _movieclipToolsModuleRef.getPreviewZoomPosition().x;
            cameraOffsetYToUse = _movieclipToolsModuleRef.getPreviewZoomPosition().y;
          }

          /*
           * In mode 2, show the full camera edge with a crosshair in the center
           * Otherwise, just create an outline to show where the camera edge currently is
           */
          float frameCameraWidth = getWidth() * cameraScaleToUse * _zoom;
          float frameCameraHeight = getHeight() * cameraScaleToUse * _zoom;
          // Maps the camera rectangle through the zoom about the canvas centre, e.g. x 0, width
          // 800, zoom 2 and no offset gives x -400 and width 1600, centred at 400.
          float frameCameraX = getX() + ((zoomedCanvasX + cameraOffsetXToUse) - getX()) * _zoom - getWidth() * (_zoom - 1) * 0.5f;
          float frameCameraY = getY() + ((zoomedCanvasY + cameraOffsetYToUse) - getY()) * _zoom - getHeight() * (_zoom - 1) * 0.5f;
          if (cameraRotationDegToUse != 0f) {
            float rotationCenterX = frameCameraX + frameCameraWidth * 0.5f;
            float rotationCenterY = frameCameraY + frameCameraHeight * 0.5f;

            // Apply a rotation matrix to the shape renderer before drawing any of the camera's lines
            _shapeRendererRef.end();
            _shapeRendererRef.setTransformMatrix(
                _shapeRendererRef.getTransformMatrix()
                    .translate(rotationCenterX, rotationCenterY, 0f)
                    .rotate(0f, 0f, 1f, cameraRotationDegToUse)
                    .translate(-rotationCenterX, -rotationCenterY, 0f)
            );
            _shapeRendererRef.begin(SNShapeRenderer.ShapeType.Line);
          }
          if (_sessionDataRef.getMode() == 2) {
            float rightX = frameCameraX + frameCameraWidth + 1f;
            float topY = frameCameraY + frameCameraHeight + 1f;
            float horizontalMidpoint = frameCameraWidth * 0.5f;
            float verticalMidpoint = frameCameraHeight * 0.5f;

            // Auto cameras are drawn in gray, other cameras in color
            if (associatedFrameCamera.isAutoCamera()) {

              Color crosshairsColor = Color.DARK_GRAY;

              // Draw the main outline rectangle
              _shapeRendererRef.setColor(crosshairsColor);
              _shapeRendererRef.rect(frameCameraX, frameCameraY, frameCameraWidth + 1f, frameCameraHeight + 1f);

              // Draw the diagonals
              _shapeRendererRef.setColor(Color.LIGHT_GRAY);
              _shapeRendererRef.line(frameCameraX, frameCameraY, rightX, topY);
              _shapeRendererRef.line(frameCameraX, topY, rightX, frameCameraY);

              // Draw crosshairs in the middle
              _shapeRendererRef.line(frameCameraX, frameCameraY + verticalMidpoint, frameCameraX + frameCameraWidth + 1f, frameCameraY + verticalMidpoint);
              _shapeRendererRef.line(frameCameraX + horizontalMidpoint, frameCameraY, frameCameraX + horizontalMidpoint, frameCameraY + frameCameraHeight + 1f);

              _shapeRendererRef.setColor(crosshairsColor);
              // The centre circle's radius is a sixteenth of the camera width.
              _shapeRendererRef.circle(frameCameraX + horizontalMidpoint, frameCameraY + verticalMidpoint, frameCameraWidth * 0.0625f);

            } else {

              // Draw the lines to demarcate the camera's edges
              _shapeRendererRef.rect(frameCameraX, frameCameraY, frameCameraWidth + 1f, frameCameraHeight + 1f, Color.RED, Color.BLUE, Color.MAGENTA, Color.GREEN);

              // Draw the diagonals
              _shapeRendererRef.line(frameCameraX, frameCameraY, rightX, topY, Color.RED, Color.MAGENTA);
              _shapeRendererRef.line(frameCameraX, topY, rightX, frameCameraY, Color.GREEN, Color.BLUE);

              // Draw crosshairs in the middle
              _shapeRendererRef.line(frameCameraX, frameCameraY + verticalMidpoint, frameCameraX + frameCameraWidth + 1f, frameCameraY + verticalMidpoint, Color.RED, Color.MAGENTA);
              _shapeRendererRef.line(frameCameraX + horizontalMidpoint, frameCameraY, frameCameraX + horizontalMidpoint, frameCameraY + frameCameraHeight + 1f, Color.BLUE, Color.GREEN);

              _shapeRendererRef.setColor(Color.DARK_GRAY);
              _shapeRendererRef.circle(frameCameraX + horizontalMidpoint, frameCameraY + verticalMidpoint, frameCameraWidth * 0.0625f);
            }

            // Draw widescreen bars as part of the preview if the setting is enabled... and as long as we're not creating a YouTube Shorts video, in which case widescreen shouldn't apply at all to the canvas
            if (associatedFrameCamera.isWidescreen() && !_projectDataRef.isYoutubeShorts) {
              // The bars are 132 units scaled by assets, camera scale and zoom.
              float barSize = App.assetScaling * 132f * cameraScaleToUse * _zoom;
              float bottomBarY = frameCameraY + barSize;
              float topBarY = topY - barSize;
              if (associatedFrameCamera.isAutoCamera()) {
                Color widescreenLinesColor = Color.DARK_GRAY;
                _shapeRendererRef.line(frameCameraX, bottomBarY, rightX, bottomBarY, widescreenLinesColor, widescreenLinesColor);
                _shapeRendererRef.line(frameCameraX, topBarY, rightX, topBarY, widescreenLinesColor, widescreenLinesColor);
              } else {
                _shapeRendererRef.line(frameCameraX, bottomBarY, rightX, bottomBarY, Color.RED, Color.BLUE);
                _shapeRendererRef.line(frameCameraX, topBarY, rightX, topBarY, Color.GREEN, Color.MAGENTA);
              }
            }
          } else {
            _shapeRendererRef.rect(frameCameraX, frameCameraY, frameCameraWidth + 1, frameCameraHeight + 1, Color.LIGHT_GRAY, Color.DARK_GRAY, Color.LIGHT_GRAY, Color.DARK_GRAY);

            // If we're doing widescreen on the frames screen, show the widescreen bar lines
            if (_sessionDataRef.getScreen() == 0 && associatedFrameCamera.isWidescreen() && !_projectDataRef.isYoutubeShorts) {
              float barSize = App.assetScaling * 132f * cameraScaleToUse * _zoom;
              float bottomBarY = frameCameraY + barSize;
              float topBarY = frameCameraHeight + frameCameraY + 1f - barSize;
              _shapeRendererRef.line(frameCameraX, bottomBarY, frameCameraWidth + frameCameraX + 1f, bottomBarY, Color.LIGHT_GRAY, Color.DARK_GRAY);
              _shapeRendererRef.line(frameCameraX, topBarY, frameCameraWidth + frameCameraX + 1f, topBarY, Color.DARK_GRAY, Color.LIGHT_GRAY);
            }
          }

          // Remove the rotation matrix after drawing the lines
          if (cameraRotationDegToUse != 0f) {
            // The identity is restored between end and begin, so the guides and later layers are
            // not rotated.
            _shapeRendererRef.end();
            _shapeRendererRef.setTransformMatrix(_shapeRendererRef.getTransformMatrix().idt());
            _shapeRendererRef.begin(SNShapeRenderer.ShapeType.Line);
          }

        }

        // Draw vertical and horizontal guides if they've been toggled
        if (_sessionDataRef.getIsShowingGuides()) {
          if (!_shapeRendererRef.isDrawing()) _shapeRendererRef.begin(SNShapeRenderer.ShapeType.Line);
          _shapeRendererRef.setColor(Color.ORANGE);

          // Draw the horizontal guide with an indicator icon
          int guidelineIconOffset = (int) (App.assetScaling * 64);
          int guideIconRadius = guidelineIconOffset / 2;
          float guideIconInset = guidelineIconOffset * 0.25f;
          float guideIconNear = guidelineIconOffset * 0.2f;
          float guideIconMid = guidelineIconOffset * 0.4f;
          float guideIconFar = guidelineIconOffset * 0.6f;
          // The int cast snaps each guide line to a whole unit.
          float guideHorizontalIconYOffset = (int) (getY() + (_guidelineY + zoomedCanvasY - getY()) * _zoom - getHeight() * (_zoom - 1) * 0.5f);
          _shapeRendererRef.line(getX() + guidelineIconOffset, guideHorizontalIconYOffset, getX() + getWidth(), guideHorizontalIconYOffset, Color.ORANGE, Color.GREEN);

          // Icon for horizontal guide
          _shapeRendererRef.circle(getX(), guideHorizontalIconYOffset, guidelineIconOffset);
          _shapeRendererRef.triangleLine(getX() + guideIconMid, guideHorizontalIconYOffset + guideIconRadius, getX() + guideIconNear, guideHorizontalIconYOffset + guideIconInset, getX() + guideIconFar, guideHorizontalIconYOffset + guideIconInset);
          _shapeRendererRef.triangleLine(getX() + guideIconMid, guideHorizontalIconYOffset - guideIconRadius, getX() + guideIconNear, guideHorizontalIconYOffset - guideIconInset, getX() + guideIconFar, guideHorizontalIconYOffset - guideIconInset);

          // Draw the vertical guide with indicator icons
          float guideVerticalIconXOffset = (int) (getX() + (_guidelineX + zoomedCanvasX - getX()) * _zoom - getWidth() * (_zoom - 1) * 0.5f);
          float guideTopY = getY() + getHeight();
          _shapeRendererRef.line(guideVerticalIconXOffset, guideTopY - guidelineIconOffset, guideVerticalIconXOffset, getY() + guidelineIconOffset, Color.GREEN, Color.ORANGE);

          // Icon for vertical guide (Bottom)
          _shapeRendererRef.circle(guideVerticalIconXOffset, getY(), guidelineIconOffset);
          _shapeRendererRef.triangleLine(guideVerticalIconXOffset + guideIconRadius, getY() + guideIconMid, guideVerticalIconXOffset + guideIconInset, getY() + guideIconNear, guideVerticalIconXOffset + guideIconInset, getY() + guideIconFar);
          _shapeRendererRef.triangleLine(guideVerticalIconXOffset - guideIconRadius, getY() + guideIconMid, guideVerticalIconXOffset - guideIconInset, getY() + guideIconNear, guideVerticalIconXOffset - guideIconInset, getY() + guideIconFar);

          // Icon for vertical guide (Top)
          _shapeRendererRef.setColor(Color.GREEN);
          _shapeRendererRef.circle(guideVerticalIconXOffset, guideTopY, guidelineIconOffset);
          _shapeRendererRef.triangleLine(guideVerticalIconXOffset + guideIconRadius, guideTopY - guideIconMid, guideVerticalIconXOffset + guideIconInset, guideTopY - guideIconNear, guideVerticalIconXOffset + guideIconInset, guideTopY - guideIconFar);
          _shapeRendererRef.triangleLine(guideVerticalIconXOffset - guideIconRadius, guideTopY - guideIconMid, guideVerticalIconXOffset - guideIconInset, guideTopY - guideIconNear, guideVerticalIconXOffset - guideIconInset, guideTopY - guideIconFar);
        }
      } else if (_sessionDataRef.getScreen() == 0 && ((FrameData) _framesModuleRef.getCurrentFrame()).getFrameCamera().isWidescreen() && !_projectDataRef.isYoutubeShorts) {
        // Draw the widescreen bars when playing back a video if enabled... and if we're not creating a Shorts video for Youtube as this setting doesn't apply
        if (!_shapeRendererRef.isDrawing()) _shapeRendererRef.begin(SNShapeRenderer.ShapeType.Filled);
        else _shapeRendererRef.set(SNShapeRenderer.ShapeType.Filled);
        // The bars overshoot the canvas edges by 2 units so no seam shows at the sides or edges.
        float barleft = positionX - 2f;
        float barWidth = widthToUse + 4f;
        float barSizeAllDone = App.assetScaling * 132f * scaleToUse;

        // Draw the widescreen bars
        _shapeRendererRef.setColor(0f, 0f, 0f, 1f);
        _shapeRendererRef.rect(barleft, positionY - 2f, barWidth, 4f + barSizeAllDone);
        _shapeRendererRef.rect(barleft, positionY + heightToUse - barSizeAllDone, barWidth, barSizeAllDone + 2f);

        // Draw the textfields that are configured to display above the widescreen bars
        int numTextfieldBoxesToRenderAboveWidescreenBars = _textfieldsAboveWidescreenRef.size();
        if (numTextfieldBoxesToRenderAboveWidescreenBars > 0) {

          // Apply rotation ONLY to be used by the textfieldboxes that need rendered now. The other Textboxes have already been drawn so we don't risk rotating them
          _shapeRendererRef.end();
          float rotationDeltaDeg = -_playingFrameCamera.getCameraRotationDeg();
          // The rotation goes on the batch only; the other boxes were already drawn and reset, so
          // they are not rotated twice.
          if (rotationDeltaDeg != 0f) {
            float rotationCenterX = positionX + widthToUse * 0.5f;
            float rotationCenterY = positionY + heightToUse * 0.5f;
            batch.setTransformMatrix(
                batch.getTransformMatrix()
                    .translate(rotationCenterX, rotationCenterY, 0.0f)
                    .rotate(0f, 0f, 1f, rotationDeltaDeg)
                    .translate(-rotationCenterX, -rotationCenterY, 0.0f)
            );
          }

          if (!batch.isDrawing()) batch.begin();
          float tempScreenX = zoomedCanvasX + preCameraOffsetX;
          float tempScreenY = zoomedCanvasY + preCameraOffsetY;
          float tempScale = 1f / preWobblingScale * scaleToUse;

          // Draw all of the boxes, but with modified screen coordinates when playing back the scene
          batch.setShader(_textfieldBoxDFShaderRef);
          for (int i = 0; i < numTextfieldBoxesToRenderAboveWidescreenBars; i++) {
            // Flush what's already in the batch before drawing the box
            batch.flush();
            TextfieldBox boxToDraw = _textfieldsAboveWidescreenRef.get(i);
            boxToDraw.draw(batch, _textfieldBoxDFShaderRef, tempScreenX, tempScreenY, 0f, 0f, tempScale, _drawTweenedTextfieldBoxes);

            // Flush the box's text
            batch.flush();
          }
          batch.setShader(null);
          batch.end();
          // The batch is reset to identity via the renderer's matrix, which is already identity
          // here.
          batch.setTransformMatrix(_shapeRendererRef.getTransformMatrix().idt());
        }
      }

      // Remove the applied wobble
      if (wobbleWasShown) _playingFrameCamera.removeAppliedWobble(_figuresRef, _textfieldBoxesRef, _drawTweenedTextfieldBoxes);

      // Make sure to end the ShapeRenderer after any layers don't need to be drawing to it anymore
      if (_shapeRendererRef.isDrawing()) _shapeRendererRef.end();

      // Clear the textfields collected to be drawn above the widescreen bars
      _textfieldsAboveWidescreenRef.clear();

      // Ensure our SpriteBatch is ready to use
      batch.begin();

      // Finally, draw the watermark if we're playing back the movie on the frames screen and it's enabled
      if (_sessionDataRef.getMode() == 3 && _projectDataRef.watermarkEnabled && _sessionDataRef.getScreen() == 0) {
        batch.setShader(_textfieldBoxDFShaderRef);
        if (_projectDataRef.isYoutubeShorts) {
          float correctedWidRatio = getHeight() / getWidth();
          // For Shorts the visible area is portrait, e.g. 720 / 1280 x 720 = 405 wide, so the
          // watermark is anchored at that area's right edge instead of the canvas edge.
          float correctedWidth = correctedWidRatio * heightToUse;
          _watermarkText.draw(batch, _textfieldBoxDFShaderRef, positionX + widthToUse * 0.5f + correctedWidth * 0.5f, positionY + heightToUse, 0f, 0f, scaleToUse, false);
        } else {
          _watermarkText.draw(batch, _textfieldBoxDFShaderRef, positionX + widthToUse, positionY + heightToUse, 0f, 0f, scaleToUse, false);
        }
        batch.setShader(null);
      }

      // If the quickmenu was hidden, draw it offset by the canvas position and restore its position
      if (quickMenuWasVisible) {
        float temp_tableX = _quickMenuTable.getX();
        float temp_tableY = _quickMenuTable.getY();
        // The tools' positions are relative to the canvas, but this draws straight into the
        // buffer, so the canvas position is added and the original position restored.
        _quickMenuTable.setPosition(getX() + temp_tableX, getY() + temp_tableY);
        _quickMenuTable.setVisible(true);
        _quickMenuTable.draw(batch, 1f);
        _quickMenuTable.setPosition(temp_tableX, temp_tableY);
        // Flushes so the tools land in this buffer before it is unbound.
        batch.flush();
      }

      // Same with quick resize tool
      if (quickResizeWasVisible) {
        float temp_tableX = _quickResizeTool.getX();
        float temp_tableY = _quickResizeTool.getY();
        _quickResizeTool.setPosition(getX() + temp_tableX, getY() + temp_tableY);
        _quickResizeTool.setVisible(true);
        _quickResizeTool.draw(batch, 1f);
        _quickResizeTool.setPosition(temp_tableX, temp_tableY);
        batch.flush();
      }

      // Finish drawing to the FBO
      ScissorStack.popScissors();
      FrameBuffer.unbind();
    }
  }

	public void setReferences(AnimateToolsModule animateToolsModule, CreateToolsModule createToolsModule,
							  MovieclipToolsModule movieclipToolsModule, FramesModule framesModule) {
		_animateToolsModuleRef = animateToolsModule;
		_createToolsModuleRef = createToolsModule;
		_movieclipToolsModuleRef = movieclipToolsModule;
		_framesModuleRef = framesModule;
	}
	// Zoom Actions
	
	/**Saves the current zoom parameters so that zoom will be the same if you return to the screen.*/
	public void rememberZoom() {
		// Only screens 0 and 2 keep a remembered zoom. On any other screen this does nothing.
		if(_currentScreenForZoomData == 0) {
			_rememberedZoomNotchAnimationScreen = _zoomNotch;
			_rememberedZoomPositionXAnimationScreen = _zoomPosition.x;
			_rememberedZoomPositionYAnimationScreen = _zoomPosition.y;
		} else if(_currentScreenForZoomData == 2) {
			_rememberedZoomNotchMovieclipScreen = _zoomNotch;
			_rememberedZoomPositionXMovieclipScreen = _zoomPosition.x;
			_rememberedZoomPositionYMovieclipScreen = _zoomPosition.y;
		}
	}
	
	/**Reset the zoom to the default notch with center of canvas
	 * at center of window
	 */
	public void resetZoom(){ this.resetZoom(false); }
	
	/**
	 *Reset zoom
	 * @param animateTo If true, zoom will be reset to memory
	 */
	public void resetZoom(boolean animateTo){
		if(animateTo){
			// Screen 0 restores the animation-screen memory. Every other screen, including 1,
			// restores the movieclip-screen memory.
			if(_sessionDataRef.getScreen() == 0){
				this.resetZoomNotch(_rememberedZoomNotchAnimationScreen, _rememberedZoomPositionXAnimationScreen,
							_rememberedZoomPositionYAnimationScreen);
			} else {
				this.resetZoomNotch(_rememberedZoomNotchMovieclipScreen, _rememberedZoomPositionXMovieclipScreen,
							_rememberedZoomPositionYMovieclipScreen);
			}
		} else {
			// Notch 10 with the canvas centre is the default view, the same notch the field starts
			// with.
			this.resetZoomNotch(10, this.getWidth() * 0.5f,
						this.getHeight() * 0.5f);
		}
	}
	
	/**Sets the zoom of the main canvas through setting the variable
	 * _zoomGoal. Can either animate to that value, or jump there immediately.
	 * @param zoom New zoom value
	 * @param x X coordinate of zoom origin
	 * @param y Y coordinate of zoom origin
	 * @param animate True if should be animated, false if should be immediate
	 */
	public void resetZoomValue(float zoom, float x, float y, boolean animate) {
		_zoomGoal = zoom;
		_zoomPosition.set(x, y);
		// When animating, only _zoomGoal moves here and _zoom keeps its current value. The display
		// below therefore shows the present zoom, not the target.
		if(!animate) _zoom = _zoomGoal;
		// The notch is derived from the goal, not from the current zoom.
		this.calculateNearestNotchFrom(_zoomGoal);
		// Screen 0 updates the animate tools, 1 the create tools, and any other the movieclip
		// tools.
		if(_sessionDataRef.getScreen() == 0) {
			_animateToolsModuleRef.updateZoomDisplay(_zoom);
		} else if(_sessionDataRef.getScreen() == 1) {
			_createToolsModuleRef.updateZoomDisplay(_zoom);
		} else {
			_movieclipToolsModuleRef.updateZoomDisplay(_zoom);
		}
		// Any zoom change marks the tracing buffer and both onion-skin buffers dirty, so they are
		// rebuilt at the new scale.
		_tracingFBODirty = true;
		_previousOnionSkinDirty = true;
		_nextOnionSkinDirty = true;
		this.setNeedsToBeDrawn();
	}
	
	/**Sets the zoom of the canvas to be zoomNotch, looking at x and y
	 *
	 * @param notch Zoom notch
	 * @param x X coordinate to look at
	 * @param y Y coordinate to look at
	 */
	public void resetZoomNotch(int notch, float x, float y) {
		_zoomNotch = notch;
		// The zoom must be recalculated from the notch before the display is updated below, or the
		// display would show the previous zoom.
		this.calculateZoomFromZoomNotch();
		_zoomPosition.set(x, y);
		if(_sessionDataRef.getScreen() == 0) {
			_animateToolsModuleRef.updateZoomDisplay(_zoom);
		} else if(_sessionDataRef.getScreen() == 1) {
			_createToolsModuleRef.updateZoomDisplay(_zoom);
		} else {
			_movieclipToolsModuleRef.updateZoomDisplay(_zoom);
		}
		_tracingFBODirty = true;
		_previousOnionSkinDirty = true;
		_nextOnionSkinDirty = true;
		this.setNeedsToBeDrawn();
	}
	
	// Main Data Setting Functions
	
	/**Updates the background image. Set to null if you need to remove it
	 *
	 * @param image New background image
	 */
	public void updateBackgroundImage(Texture image){
		// null removes the image and zeroes its size.
		if(image == null) {
			_isUsingCreationOrMovieclipBackgroundImage = false;
			_backgroundImageRef = null;
			_backgroundImageWidth = 0;
			_backgroundImageHeight = 0;
		} else {
			// Images set on screen 0 clear the creation/movieclip flag. Images set on any other
			// screen set it.
			if(_sessionDataRef.getScreen() == 0) {
				_isUsingCreationOrMovieclipBackgroundImage = false;
			} else {
				_isUsingCreationOrMovieclipBackgroundImage = true;
			}
			_backgroundImageRef = image;
			// Scaling.fit gives the largest size with the image's aspect ratio that fits the
			// canvas, and each side is then rounded up to a whole pixel. Example: a 400x200 image
			// on a 1000x800 canvas becomes 1000x500.
			Vector2 scaling = Scaling.fit.apply(_backgroundImageRef.getWidth(),
					_backgroundImageRef.getHeight(), this.getWidth(), this.getHeight());
			_backgroundImageWidth = (float) Math.ceil(scaling.x);
			_backgroundImageHeight = (float) Math.ceil(scaling.y);
		}
		this.setNeedsToBeDrawn();
	}
	
	/**Sets a ref to the current figures in the stage.
	 *
	 * @param figuresRef ArrayList reference to current figures in the stage
	 */
	public void setFigures(ArrayList<IDrawableFigure> figuresRef){
		// A selection of kind 1 or 5 is cleared before the list is swapped, so it cannot point
		// into a list that is no longer shown.
		if(_sessionDataRef.getCurrentlySelected() == 1
				|| _sessionDataRef.getCurrentlySelected() == 5){
			_animationScreenRef.setSessionSelectionToNothing();
		}
		_figuresRef = figuresRef;
	}
	
	public void setTextfieldBoxes(ArrayList<TextfieldBox> textfieldBoxesRef){
		this.setTextfieldBoxes(textfieldBoxesRef, false);
	}
	
	public void setTextfieldBoxes(ArrayList<TextfieldBox> textfieldBoxesRef,
								  boolean willAddTween){
		// The same applies to a selection of kind 2 when the textfield boxes are swapped.
		if(_sessionDataRef.getCurrentlySelected() == 2){
			_animationScreenRef.setSessionSelectionToNothing();
		}
		_textfieldBoxesRef = textfieldBoxesRef;
		_drawTweenedTextfieldBoxes = willAddTween;
	}
	
	public void setPlayingFrameCamera(FrameCamera cameraReference, FrameData dataReference){
		//Copy this frame camera into an internal camera for reference
		if(cameraReference != null) _playingFrameCamera.copyFrom(cameraReference, false);
		if(dataReference != null)_playingFrameCamera.temporarilyReferenceLockedBundles(dataReference);
	}
	
	public FrameCamera getPlayingFrameCamera(){
		return _playingFrameCamera;
	}
	
	// Selection Management
	
	/**Selects a stickfigure, typically passed from a tap on the screen so
	 * it can be selected.
	 * @param figure IDrawableFigure to be selected in the app
	 */
	public void selectFigure(IDrawableFigure figure){
		//Loop through the figures to be sure he's one of them
		for(int i = _figuresRef.size() - 1; i >= 0; i--){
			// Figures are matched by identity, so a figure not in the list leaves the selection
			// unchanged. Anything that is neither a Stickfigure nor a SpriteRef is cast to
			// MCReference, so any other figure type would throw.
			if(_figuresRef.get(i) == figure){
				if(figure instanceof Stickfigure){
					//This is a stickfigure
					_animationScreenRef.setSessionSelectionToStickfigure((Stickfigure) figure);
				} else if(figure instanceof SpriteRef){
					//This is a sprite!
					_animationScreenRef.setSessionSelectionToSprite((SpriteRef)figure);
				} else {
					//Assume that this is an MCReference if it's not a stickfigure or sprite
					_animationScreenRef.setSessionSelectionToMC((MCReference)figure);
				}
				break;
			}
		}
	}
	
	public void selectFigure(INode node){
		//Selects a specific node, but only if its figure is one of the displayed figures
		Object nodeFigure = null;
		// A node that is neither a StickNode nor an MCNode must be a SpriteNode, or the cast
		// throws.
		if(node instanceof StickNode){
			StickNode childNode = (StickNode)node;
			nodeFigure = childNode.getStickfigure();
		} else if(node instanceof MCNode){
			MCNode mcNode = (MCNode)node;
			nodeFigure = mcNode.getMCReference();
		} else {
			SpriteNode spriteNode = (SpriteNode)node;
			nodeFigure = spriteNode.getSpriteReference();
		}
		// Selection happens only when the owning figure is one of the displayed figures, compared
		// by identity.
		for(int i = _figuresRef.size() - 1; i >= 0; i--){
			if(_figuresRef.get(i) == nodeFigure){
				//The figure is in the array of displayable ones.
				_animationScreenRef.setSessionSelectionToNode(node);
				break;
			}
		}
	}
	
	public void selectFigure(int direction, IDrawableFigure selectedFig){
		//Move the selection forwards or backwards, that's all
		//If there are no characters, then make it none
		if(_figuresRef.size() == 0) return;
		// An empty list returns before any index is used.
		IDrawableFigure nextFigure = null;
		int fig = 0;
		// With a selection, the index steps by direction and wraps at either end. Example with 3
		// figures: index 2 plus 1 wraps to 0, and index 0 minus 1 wraps to 2. A selected figure
		// not found in the list counts as index 0.
		if(selectedFig != null){
			for(fig = _figuresRef.size()  -1; fig >= 0; fig--){
				if(selectedFig == _figuresRef.get(fig))break;
			}
			//Not found, start from the first figure
			if(fig < 0) fig = 0;
			//Increment the fig
			fig += direction;
			if(fig < 0){
				fig = _figuresRef.size() - 1;
			} else if(fig >= _figuresRef.size()){
				fig = 0;
			}
		} else {
			// With no selection, a negative direction picks the last figure and any other
			// direction picks the first.
			if(direction < 0){
				fig = _figuresRef.size() - 1;
			}
		}
		nextFigure = _figuresRef.get(fig);
		if(nextFigure instanceof Stickfigure){
			//This is a stickfigure
			_animationScreenRef.setSessionSelectionToStickfigure((Stickfigure) nextFigure);
		} else if(nextFigure instanceof SpriteRef){
			_animationScreenRef.setSessionSelectionToSprite((SpriteRef)nextFigure);
		} else {
			//Assume that this is an MCReference if it's not a stickfigure or sprite
			_animationScreenRef.setSessionSelectionToMC((MCReference)nextFigure);
		}
	}
	
	public void pasteSegment(StickNode copy, StickNode parent, boolean matchAngle) {
		if(parent == null || copy == null) return;
		// The cap counts the copy, its descendants and every node already in the target figure.
		// Example: a figure of 390 nodes accepts a copy with 9 descendants (400) but rejects one
		// with 10 (401).
		int totalNodeCount = copy.getDescendantCount() + 1
				+ parent.getStickfigure().getNodeCount(true);
		if(totalNodeCount <= 400) {
			float angleDifference = 0;
			if(matchAngle) {
				// The difference is brought into [0, 360). Example: a copy at 30 and a parent at
				// 300 give -270, which is stored as 90.
				angleDifference = copy.getAngle() - parent.getAngle();
				while(angleDifference < 0) angleDifference += 360;
				while(angleDifference >= 360) angleDifference -= 360;
			}
			StickNode newSegment = new StickNodeDynamic(parent.getStickfigure(),
					parent, copy, true, true);
			if(matchAngle) {
				newSegment.setLocalAngle(angleDifference);
			}
			//Update children immediately
			newSegment.flagPositionAsDirty();
			//Add all nodes in the whole chain to the node's draw order
			ArrayList<StickNode> orderedNodes = StickNode.orderNodesByRelativeDrawOrder(
					newSegment);
			//Add the first node as a child of the attached root
			parent.addChildNode(newSegment, false);
			//Add this to the real draw order, and recursively move through it
			StickNode currentRoot = parent;
			Stickfigure stickfigure = newSegment.getStickfigure();
			// Each node is inserted right after the previous one, starting after the parent, so
			// the pasted chain stays together in the figure's draw order. Example: parent P with
			// ordered nodes A, B, C gives P, A, B, C.
			for(int i = 0, n = orderedNodes.size(); i < n; i++) {
				StickNode node = orderedNodes.get(i);
				stickfigure.addNodeToDrawOrderAfter(node, currentRoot);
				currentRoot = node;
			}
			//Add this to the user actions
			StickNodeAddAction action = _sessionDataRef.getUserAction(StickNodeAddAction.class);
			action.initialize(newSegment);
			_sessionDataRef.addUserAction(action);
			// The new segment is selected only after its add action is recorded.
			_animationScreenRef.setSessionSelectionToNode(newSegment);
		} else {
			_animationScreenRef.showErrorDialog(App.localize("nodeLimitWarningTitle"),
					App.localize("nodeLimitWarningInfo2",
							parent.getStickfigure().getNodeCount(true),
							copy.getDescendantCount() + 1, 400));
		}
	}
	
	/**Pastes a segment to the current selection, recreating its poly-data.
	 * @param copy StickNode to copy as the segment
	 * @param parent StickNode that will be the parent of this segment or null if it
	 *               shouldn't be added
	 * @param matchAngle If the angle should appear the same as the copied
	 * @param copyAnchorIndices Indices of the copied nodes that are poly anchors
	 * @param polyChildren Indices of the poly children of each anchor
	 */
	public void pasteSegment(StickNode copy, StickNode parent, boolean matchAngle,
							 ArrayList<Integer> copyAnchorIndices,
							 ArrayList<ArrayList<Integer>> polyChildren) {
		if(parent == null || copy == null) return;
		// Poly nodes also count toward the cap: each anchor plus each of its poly children.
		// Example: 2 anchors with 3 and 4 children add 9.
		int polyNodeCount = copyAnchorIndices.size();
		for(int i = 0, n = polyChildren.size(); i < n; i++){
			polyNodeCount += polyChildren.get(i).size();
		}
		int totalNodeCount = copy.getDescendantCount() + polyNodeCount + 1
				+ parent.getStickfigure().getNodeCount(true);
		if(totalNodeCount <= 400) {
			float angleDifference = 0;
			if(matchAngle) {
				angleDifference = copy.getAngle() - parent.getAngle();
				while(angleDifference < 0) angleDifference += 360;
				while(angleDifference >= 360) angleDifference -= 360;
			}
			StickNode newSegment = new StickNodeDynamic(parent.getStickfigure(),
					parent, copy, true, true);
			if(matchAngle) {
				newSegment.setLocalAngle(angleDifference);
			}
			//Update children immediately
			newSegment.flagPositionAsDirty();
			//Add all nodes in the whole chain to the node's draw order
			ArrayList<StickNode> orderedNodes = StickNode.orderNodesByRelativeDrawOrder(
					newSegment);
			//Add the first node as a child of the attached root
			parent.addChildNode(newSegment, false);
			//Add this to the real draw order, and recursively move through it
			StickNode currentRoot = parent;
			Stickfigure stickfigure = newSegment.getStickfigure();
			for(int i = 0, n = orderedNodes.size(); i < n; i++) {
				StickNode node = orderedNodes.get(i);
				stickfigure.addNodeToDrawOrderAfter(node, currentRoot);
				currentRoot = node;
			}
			//If this has additional poly-data, then add it to the figure
			ArrayList<StickNode> recreatedNodes = new ArrayList<StickNode>();
			// recreatedNodes is a depth-first pre-order from newSegment. Children are pushed in
			// order and popped in reverse, so later children are visited before earlier ones.
			// copyAnchorIndices and polyChildren are positions in this list, so this order must
			// not change.
			Stack<StickNode> nodeStack = new Stack<StickNode>();
			nodeStack.add(newSegment);
			while(!nodeStack.isEmpty()){
				StickNode node = nodeStack.pop();
				recreatedNodes.add(node);
				ArrayList<StickNode> childNodes = node.getChildrenNodes();
				for(int i = 0, n = childNodes.size(); i < n; i++){
					nodeStack.add(childNodes.get(i));
				}
			}
			//Add these properties to the nodes
			for(int i = 0, n = copyAnchorIndices.size(); i < n; i++) {
				// polyChildren.get(i) belongs to copyAnchorIndices.get(i), so both lists must have
				// the same length. Every index must be below recreatedNodes.size(), or get throws.
				StickNode recreatedAnchor = recreatedNodes.get(copyAnchorIndices.get(i));
				ArrayList<Integer> childIndices = polyChildren.get(i);
				recreatedAnchor.convertToPolyAnchor();
				for(int j = 0, m = childIndices.size(); j < m; j++) {
					recreatedAnchor.addPolynodeChild(recreatedNodes.get(childIndices.get(j)));
				}
			}
			//Add this to the user actions
			StickNodeAddAction action = _sessionDataRef.getUserAction(StickNodeAddAction.class);
			action.initialize(newSegment);
			_sessionDataRef.addUserAction(action);
			
			// The undo stack receives the node add, then the DoubleUndoRedoAction, then the
			// polyfill recreation, in that order.
			DoubleUndoRedoAction macroAction = _sessionDataRef.getUserAction(DoubleUndoRedoAction.class);
			_sessionDataRef.addUserAction(macroAction);
			PolyfillRecreationAction polyfillAction = _sessionDataRef.getUserAction(PolyfillRecreationAction.class);
			polyfillAction.initialize(recreatedNodes, copyAnchorIndices, polyChildren);
			_sessionDataRef.addUserAction(polyfillAction);
			
			_animationScreenRef.setSessionSelectionToNode(newSegment);
		} else {
			_animationScreenRef.showErrorDialog(App.localize("nodeLimitWarningTitle"),
					App.localize("nodeLimitWarningInfo2",
							parent.getStickfigure().getNodeCount(true),
							copy.getDescendantCount() + polyNodeCount + 1, 400));
		}
	}
	
	public void zoomCameraTo(float zoomTo, FrameCamera camera, float changeX, float changeY, float changeRotation,
							 boolean remember) {
		if(camera == null) return;
		if(remember) {
			boolean createNew = true;
			UserAction previousAction = _sessionDataRef.peekAtUndo();
			// A new undo action is made only when the last one is not a tag 1 change of this same
			// camera, so a run of zoom steps on one camera folds into one undo entry.
			if(previousAction != null && previousAction instanceof FrameCameraChangeAction) {
				FrameCameraChangeAction frameCameraAction = (FrameCameraChangeAction) previousAction;
				if(frameCameraAction.getLastChangedProperty() == 1 &&
						frameCameraAction.getFrameCamera() == camera) {
					createNew = false;
				}
			}
			if(createNew) {
				FrameCameraChangeAction action = _sessionDataRef.getUserAction(
						FrameCameraChangeAction.class);
				action.initialize(camera, changeX, changeY, changeRotation, 1);
				_sessionDataRef.addUserAction(action);
			}
		}
		float previousZoom = camera.getCameraScale();
		camera.setCameraScale(zoomTo);
		
		// The offset moves by half the change in scaled size, so the camera zooms about its
		// centre. Example: width 1000 going from zoom 1.0 to 0.8 gives xDiff 200 and an offset
		// step of 100.
		float xDiff = this.getWidth() * previousZoom - this.getWidth() * camera.getCameraScale();
		float yDiff = this.getHeight() * previousZoom - this.getHeight() * camera.getCameraScale();
		camera.incrementOffset(xDiff * 0.5f, yDiff * 0.5f);
		
		//Bound and place the camera
		this.boundFrameCamera(camera, true);
		this.setNeedsToBeDrawn();
		if(remember){
			// Only remembered changes redraw the frames module.
			_framesModuleRef.setNeedsToBeDrawn();
		}
	}
	
	public void rotateCameraTo(float rotateTo, FrameCamera camera, float oldValue, boolean remember) {
		if(camera == null) return;
		if(remember) {
			//Check the end of the undo
			boolean createNew = true;
			UserAction previousAction = _sessionDataRef.peekAtUndo();
			// This folds the same way as zoom, using tag 2 and the value from before the rotation.
			if(previousAction != null && previousAction instanceof FrameCameraChangeAction) {
				FrameCameraChangeAction frameCameraAction = (FrameCameraChangeAction) previousAction;
				if(frameCameraAction.getLastChangedProperty() == 2 &&
						frameCameraAction.getFrameCamera() == camera) {
					createNew = false;
				}
			}
			if(createNew) {
				FrameCameraChangeAction action = _sessionDataRef.getUserAction(
						FrameCameraChangeAction.class);
				action.initialize(camera, oldValue, 2);
				_sessionDataRef.addUserAction(action);
			}
		}
		camera.setCameraRotation(rotateTo);
		
		this.setNeedsToBeDrawn();
		if(remember) {
			_framesModuleRef.setNeedsToBeDrawn();
		}
	}
	
	public void centerCamera(FrameCamera frameCamera) {
		if(frameCamera == null) return;
		FrameCameraChangeAction cameraAction = _sessionDataRef.getUserAction(
				FrameCameraChangeAction.class);
		cameraAction.initialize(frameCamera);
		_sessionDataRef.addUserAction(cameraAction);
		//Handle this through the scaling
		float width = this.getWidth() * frameCamera.getCameraScale();
		float height = this.getHeight() * frameCamera.getCameraScale();
		frameCamera.setCameraOffsetX((this.getWidth() - width) * 0.5f);
		frameCamera.setCameraOffsetY((this.getHeight() - height) * 0.5f);
		this.setNeedsToBeDrawn();
		_framesModuleRef.setNeedsToBeDrawn();
	}
	
	public void setCameraWidescreen(FrameCamera frameCamera, boolean value){
		if(frameCamera == null) return;
		// Toggles always push a new action and are never folded into the previous one.
		FrameCameraChangeAction cameraAction = _sessionDataRef.getUserAction(
				FrameCameraChangeAction.class);
		cameraAction.initialize(frameCamera);
		_sessionDataRef.addUserAction(cameraAction);
		frameCamera.setIsWidescreen(value);
		this.setNeedsToBeDrawn();
		_framesModuleRef.setNeedsToBeDrawn();
	}
	
	public void setCameraWobbleXY(FrameCamera frameCamera, boolean wobbleXY) {
		if(frameCamera == null) return;
		FrameCameraChangeAction cameraAction = _sessionDataRef.getUserAction(
				FrameCameraChangeAction.class);
		cameraAction.initialize(frameCamera);
		_sessionDataRef.addUserAction(cameraAction);
		frameCamera.setWobbleXY(wobbleXY);
		this.setNeedsToBeDrawn();
		_framesModuleRef.setNeedsToBeDrawn();
	}
	
	public void setCameraWobbleRotation(FrameCamera frameCamera, boolean wobbleRotation) {
		if(frameCamera == null) return;
		FrameCameraChangeAction cameraAction = _sessionDataRef.getUserAction(
				FrameCameraChangeAction.class);
		cameraAction.initialize(frameCamera);
		_sessionDataRef.addUserAction(cameraAction);
		frameCamera.setWobbleRotation(wobbleRotation);
		this.setNeedsToBeDrawn();
		_framesModuleRef.setNeedsToBeDrawn();
	}
	
	public void setCameraWobbleXYIntensity(FrameCamera frameCamera, int wobbleXYIntensity) {
		if(frameCamera == null) return;
		boolean createNew = true;
		UserAction previousAction = _sessionDataRef.peekAtUndo();
		// Intensity and speed changes fold like zoom, with tag 4 for XY intensity, 5 for rotation
		// intensity and 3 for speed. These do not redraw the frames module.
		if(previousAction != null && previousAction instanceof FrameCameraChangeAction) {
			FrameCameraChangeAction action = (FrameCameraChangeAction) previousAction;
			if(action.getLastChangedProperty() == 4 &&
					action.getFrameCamera() == frameCamera) {
				createNew = false;
			}
		}
		if(createNew) {
			FrameCameraChangeAction action = _sessionDataRef.getUserAction(
					FrameCameraChangeAction.class);
			action.initialize(frameCamera, 4);
			_sessionDataRef.addUserAction(action);
		}
		frameCamera.setWobbleXYIntensity(wobbleXYIntensity);
		this.setNeedsToBeDrawn();
	}
	
	/**Sets the intensity of the camera's rotation wobble
	 *
	 * @param wobbleIntensity New intensity
	 */
	public void setCameraWobbleRotationIntensity(FrameCamera frameCamera, float wobbleIntensity) {
		if(frameCamera == null) return;
		boolean createNew = true;
		UserAction previousAction = _sessionDataRef.peekAtUndo();
		if(previousAction != null && previousAction instanceof FrameCameraChangeAction) {
			FrameCameraChangeAction action = (FrameCameraChangeAction) previousAction;
			if(action.getLastChangedProperty() == 5 &&
					action.getFrameCamera() == frameCamera) {
				createNew = false;
			}
		}
		if(createNew) {
			FrameCameraChangeAction action = _sessionDataRef.getUserAction(
					FrameCameraChangeAction.class);
			action.initialize(frameCamera, 5);
			_sessionDataRef.addUserAction(action);
		}
		
		frameCamera.setWobbleRotationIntensity(wobbleIntensity);
		this.setNeedsToBeDrawn();
	}
	
	public void setCameraWobbleSpeed(FrameCamera frameCamera, float wobbleSpeed) {
		if(frameCamera == null) return;
		boolean createNew = true;
		UserAction previousAction = _sessionDataRef.peekAtUndo();
		if(previousAction != null && previousAction instanceof FrameCameraChangeAction) {
			FrameCameraChangeAction action = (FrameCameraChangeAction) previousAction;
			if(action.getLastChangedProperty() == 3 &&
					action.getFrameCamera() == frameCamera) {
				createNew = false;
			}
		}
		if(createNew) {
			FrameCameraChangeAction action = _sessionDataRef.getUserAction(
					FrameCameraChangeAction.class);
			action.initialize(frameCamera, 3);
			_sessionDataRef.addUserAction(action);
		}
		frameCamera.setWobbleSpeed(wobbleSpeed);
		this.setNeedsToBeDrawn();
	}
	
	public void setCameraWobbleScale(FrameCamera frameCamera, boolean wobbleScale) {
		if(frameCamera == null) return;
		FrameCameraChangeAction cameraAction = _sessionDataRef.getUserAction(
				FrameCameraChangeAction.class);
		cameraAction.initialize(frameCamera);
		_sessionDataRef.addUserAction(cameraAction);
		frameCamera.setWobbleScale(wobbleScale);
		this.setNeedsToBeDrawn();
		_framesModuleRef.setNeedsToBeDrawn();
	}

	public void copyCameraWobbleProperties(FrameCamera frameCamera) {
		if (frameCamera == null) return;

		_sessionDataRef.setCopiedFrameCameraProperties(frameCamera);
	}

	/**
	 * No-op until camera properties have been copied.
	 */
	public void pasteCameraWobbleProperties(FrameCamera frameCamera) {
		FrameCameraProperties copiedProperties = _sessionDataRef.getCopiedFrameCameraProperties();
		if (frameCamera == null || copiedProperties == null) return;

		FrameCameraChangeAction userAction = _sessionDataRef.getUserAction(FrameCameraChangeAction.class);
		userAction.initialize(frameCamera);
		_sessionDataRef.addUserAction(userAction);

		frameCamera.setWobbleProperties(copiedProperties);

		_animateToolsModuleRef.setNeedsToBeDrawn();
	}

	/**
	 * The layering position stored is the figure's index in the current frame at copy time.
	 * Pasting reuses that index.
	 */
	public void copyStickfigurePropertiesBundle(Stickfigure stickfigure) {
		if (stickfigure == null) return;

		StickfigurePropertiesBundle copiedBundle = new StickfigurePropertiesBundle(stickfigure);

		IFrameData currentFrame = _framesModuleRef.getCurrentFrame();
		int figurePosition = currentFrame.getFigurePosition(stickfigure);
		copiedBundle.setStickfigureLayeringPosition(figurePosition);

		_sessionDataRef.setCopiedStickfigurePropertiesBundle(copiedBundle);
	}

	/**
	 * Nothing changes here. The dialog is given this module and the bundle, and the choice of what
	 * to paste is made there.
	 */
	public void pasteStickfigurePropertiesBundle(Stickfigure target) {
		StickfigurePropertiesBundle copiedBundle = _sessionDataRef.getCopiedStickfigurePropertiesBundle();
		if (target == null || copiedBundle == null) return;

		PasteStickfigurePropertiesBundleDialog dialog = new PasteStickfigurePropertiesBundleDialog(_animationScreenRef, this);
		dialog.initialize(copiedBundle, target);
		_animationScreenRef.addDialogToStage(dialog);
	}

	/**
	 * Applies a copied bundle after the user picks options in the paste dialog. Does nothing if
	 * the target or bundle is null.
	 */
	public void actuallyPasteStickfigurePropertiesBundle(Stickfigure target,
														 StickfigurePropertiesBundle copiedBundle,
														 boolean pasteColor,
														 boolean pasteJointRotation,
														 boolean pasteSegmentSettings,
														 boolean pasteFigureRotation,
														 boolean pasteFigureFlip,
														 boolean pasteLayeringPosition,
														 boolean resetNodeBranches)
	{
		if (target == null || copiedBundle == null) return;

		StickfigureChangeAction stickfigureChangeAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
		stickfigureChangeAction.initialize(target);
		// Every later action in this paste is preceded by its own DoubleUndoRedoAction. Keep that
		// pairing if another recorded step is added here.
		_sessionDataRef.addUserAction(stickfigureChangeAction);

		if (pasteLayeringPosition) {
			IFrameData currentFrame = _framesModuleRef.getCurrentFrame();
			int curFigurePosition = currentFrame.getFigurePosition(target);
			int desiredFigurePosition = copiedBundle.getStickfigureLayeringPosition();
			// Reorders only if the target is in this frame (position >= 0), is not already at the
			// copied position, and the copied position fits this frame's figure count. The copy
			// may come from a frame with more figures, e.g. copied at 5 into a frame of 3.
			if (curFigurePosition >= 0 && curFigurePosition != desiredFigurePosition && desiredFigurePosition < currentFrame.getDrawableFigures().size()) {
				DoubleUndoRedoAction doubleUndoRedoAction = _sessionDataRef.getUserAction(DoubleUndoRedoAction.class);
				_sessionDataRef.addUserAction(doubleUndoRedoAction);

				FrameStickfigureOrderSetAction frameStickfigureSetAction = _sessionDataRef.getUserAction(FrameStickfigureOrderSetAction.class);
				frameStickfigureSetAction.initialize(currentFrame);
				_sessionDataRef.addUserAction(frameStickfigureSetAction);

				currentFrame.setFigureOrder(target, desiredFigurePosition);

				_framesModuleRef.setNeedsToBeDrawn();
			}
		}

		if (resetNodeBranches) {
			DoubleUndoRedoAction doubleUndoRedoAction = _sessionDataRef.getUserAction(DoubleUndoRedoAction.class);
			_sessionDataRef.addUserAction(doubleUndoRedoAction);

			BranchChangeAction branchChangeAction = _sessionDataRef.getUserAction(BranchChangeAction.class);
			branchChangeAction.initialize(target.getMainNode(), 0);
			_sessionDataRef.addUserAction(branchChangeAction);
		}

		// Read before pastePropertiesBundle, which may overwrite the rotation. The rotate action
		// below needs the value from before the paste.
		float targetBeforeRotation = target.getRotation();

		// resetNodeBranches is also passed here, after the BranchChangeAction above was
		// initialized on the unchanged main node.
		target.pastePropertiesBundle(copiedBundle, pasteColor, pasteJointRotation, pasteSegmentSettings, pasteFigureRotation, pasteFigureFlip, resetNodeBranches);

		if(pasteFigureRotation) {
			DoubleUndoRedoAction doubleUndoRedoAction = _sessionDataRef.getUserAction(DoubleUndoRedoAction.class);
			_sessionDataRef.addUserAction(doubleUndoRedoAction);

			FigureRotateAction figureRotateAction = _sessionDataRef.getUserAction(FigureRotateAction.class);
			figureRotateAction.initialize(target, targetBeforeRotation);
			_sessionDataRef.addUserAction(figureRotateAction);
		}

		setNeedsToBeDrawn();
		_framesModuleRef.setNeedsToBeDrawn();
		_animateToolsModuleRef.updateStickfigureTools();
		_movieclipToolsModuleRef.updateStickfigureTools();
	}

	public void centerFigure(IDrawableFigure figure) {
		if(figure == null) return;
		// Joined figures and figures with any nonzero camera lock are never re-centered.
		if(figure.isJoined()) return;
		if(figure.isLockedToCamera() != 0) return;

		if (figure instanceof Stickfigure) {
			StickfigureChangeAction userAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
			userAction.initialize((Stickfigure) figure);
			_sessionDataRef.addUserAction(userAction);
		} else if (figure instanceof SpriteRef) {
			SpriteChangeAction userAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
			userAction.initialize((SpriteRef) figure);
			_sessionDataRef.addUserAction(userAction);
		} else {
			MCReferenceChangeAction userAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
			userAction.initialize((MCReference) figure);
			_sessionDataRef.addUserAction(userAction);
		}

		// Centers on the module's own width and height. For example, 800x600 places the figure at
		// (400, 300).
		figure.setPosition(getWidth() * 0.5f, getHeight() * 0.5f);
		// Flag the main node's position as dirty after setPosition so it is recomputed.
		figure.getMainNode().flagPositionAsDirty();
		setNeedsToBeDrawn();
		if (_sessionDataRef.getScreen() != 1) {
			_framesModuleRef.setNeedsToBeDrawn();
		}
	}

	public void setLimbType(int type, StickNode node) {
		// Returns early when the type is unchanged, so no empty undo step is pushed.
		if(node == null || node.getLimbType() == type) return;
		setNeedsToBeDrawn();
		StickNodeChangeAction userAction = _sessionDataRef.getUserAction(StickNodeChangeAction.class);
		userAction.initialize(node);
		_sessionDataRef.addUserAction(userAction);
		node.setLimbType(type);
		// On screen 1 the node must also react to the segment type change.
		if (_sessionDataRef.getScreen() == 1) {
			node.polynodeOnSegmentTypeChange();
		}
	}

	public void setShapeSegmentCirculization(boolean circulization, StickNode node) {
		if (node == null) return;

		setNeedsToBeDrawn();

		StickNodeChangeAction userAction = _sessionDataRef.getUserAction(StickNodeChangeAction.class);
		userAction.initialize(node);
		_sessionDataRef.addUserAction(userAction);
		node.setSegmentCurveCirculization(circulization);
	}

	public void setShapeSegmentCurvePolyfillPrecision(short newPrecisionLevel, StickNode node) {
		if (node == null) return;

		setNeedsToBeDrawn();

		StickNodeChangeAction userAction = _sessionDataRef.getUserAction(StickNodeChangeAction.class);
		userAction.initialize(node);
		_sessionDataRef.addUserAction(userAction);
		node.setSegmentCurvePolyfillPrecision(newPrecisionLevel);
	}

	public void setShapeSegmentCurve(int deg, StickNode node, int originalCurve, boolean registerChange) {
		if (node == null) return;

		if(registerChange) {
			UserAction lastUserAction = _sessionDataRef.peekAtUndo();

			// Reuse the last undo action if it already tracks this property of the same node
			boolean needsNewUserAction = true;
			if(lastUserAction != null && lastUserAction instanceof StickNodeChangeAction) {
				StickNodeChangeAction stickNodeChangeAction = (StickNodeChangeAction) lastUserAction;

				// Property 7 marks a segment-curve change. Repeated calls on the same node extend
				// the existing undo step instead of adding one per call.
				if(stickNodeChangeAction.getLastChangedProperty() == 7 && stickNodeChangeAction.getStickNode() == node) {
					needsNewUserAction = false;
				}
			}

			if (needsNewUserAction) {
				StickNodeChangeAction userAction = _sessionDataRef.getUserAction(StickNodeChangeAction.class);
				// -9999999 or lower means no start value was supplied, so the one-argument form
				// reads the value from the node.
				if (originalCurve > -9999999) {
					userAction.initialize(node, originalCurve, 7);
				} else {
					userAction.initialize(node, 7);
				}
				_sessionDataRef.addUserAction(userAction);
			}
		}

		setNeedsToBeDrawn();
		node.setSegmentCurve(deg);
		// Without registerChange, the curve changes with no undo step and no frames-module redraw.
		if(registerChange && _sessionDataRef.getScreen() != 1) {
			_framesModuleRef.setNeedsToBeDrawn();
		}
	}

	public void setShapeIsHalfArc(boolean isHalfArc, StickNode stickNode) {
		// The main node has no segment shape, so half-arc is never set on it.
		if(stickNode == null || stickNode.isMainNode()) return;
		setNeedsToBeDrawn();

		StickNodeChangeAction userAction = _sessionDataRef.getUserAction(StickNodeChangeAction.class);
		userAction.initialize(stickNode);
		_sessionDataRef.addUserAction(userAction);

		stickNode.setHalfArc(isHalfArc);
	}

	public void setShapeIsRightTriangle(boolean isRightTriangle, StickNode stickNode) {
		if (stickNode == null || stickNode.isMainNode()) return;

		setNeedsToBeDrawn();

		StickNodeChangeAction userAction = _sessionDataRef.getUserAction(StickNodeChangeAction.class);
		userAction.initialize(stickNode);
		_sessionDataRef.addUserAction(userAction);

		// Setting a right triangle always writes 1, so turning it on clears a previous flip (-1).
		stickNode.setRightTriangleDirection((short)(isRightTriangle ? 1 : 0));
	}

	public void setShapeIsFlippedTriangle(boolean isFlippedTriangle, StickNode stickNode) {
		// Flipping applies only to a node that already has a right-triangle direction. The
		// direction toggles between 1 and -1.
		if(stickNode == null || stickNode.isMainNode() || stickNode.getRightTriangleDirection() == 0) return;

		setNeedsToBeDrawn();

		StickNodeChangeAction userAction = _sessionDataRef.getUserAction(StickNodeChangeAction.class);
		userAction.initialize(stickNode);
		_sessionDataRef.addUserAction(userAction);

		stickNode.setRightTriangleDirection((short)(isFlippedTriangle ? -1 : 1));
	}

	public void setShapeIsUpsideDownTriangle(boolean isUpsideDownTriangle, StickNode stickNode) {
		if(stickNode == null || stickNode.isMainNode()) return;

		setNeedsToBeDrawn();

		StickNodeChangeAction userAction = _sessionDataRef.getUserAction(StickNodeChangeAction.class);
		userAction.initialize(stickNode);
		_sessionDataRef.addUserAction(userAction);

		stickNode.setTriangleUpsideDown(isUpsideDownTriangle);
	}

	public void setShapeTrapezoidRatio(float ratio, StickNode node) {
		if (node == null) return;

		UserAction lastUserAction = _sessionDataRef.peekAtUndo();

		boolean needsNewUserAction = true;
		if(lastUserAction != null && lastUserAction instanceof StickNodeChangeAction) {
			StickNodeChangeAction stickNodeChangeAction = (StickNodeChangeAction) lastUserAction;

			// Property 4 marks a trapezoid-ratio change. This is merged with the last undo step
			// the same way as the segment curve.
			if(stickNodeChangeAction.getLastChangedProperty() == 4 && stickNodeChangeAction.getStickNode() == node) {
				needsNewUserAction = false;
			}
		}

		if(needsNewUserAction) {
			StickNodeChangeAction userAction = _sessionDataRef.getUserAction(StickNodeChangeAction.class);
			userAction.initialize(node, 4);
			_sessionDataRef.addUserAction(userAction);
		}

		setNeedsToBeDrawn();
		node.setTrapezoidTopThicknessRatio(ratio);
		if(_sessionDataRef.getScreen() != 1) {
			_framesModuleRef.setNeedsToBeDrawn();
		}
	}

	public void setShapeNumPolygonVertices(short numVertices, StickNode stickNode) {
		if (stickNode == null) return;

		boolean needsNewUserAction = true;
		UserAction lastUserAction = _sessionDataRef.peekAtUndo();
		if (lastUserAction != null && lastUserAction instanceof StickNodeChangeAction) {
			StickNodeChangeAction stickNodeChangeAction = (StickNodeChangeAction) lastUserAction;
			// Property 5 marks a polygon-vertex-count change. This is merged with the last undo
			// step for the same node.
			if (stickNodeChangeAction.getLastChangedProperty() == 5 &&
					stickNodeChangeAction.getStickNode() == stickNode) {
				needsNewUserAction = false;
			}
		}

		if (needsNewUserAction) {
			StickNodeChangeAction userAction = _sessionDataRef.getUserAction(StickNodeChangeAction.class);
			userAction.initialize(stickNode, 5);
			_sessionDataRef.addUserAction(userAction);
		}

		setNeedsToBeDrawn();
		stickNode.setNumPolygonVertices(numVertices);
	}

	public void flipFigureX(IDrawableFigure figure) {
		if(figure == null)
			return;

		// Sprites are recorded with a full SpriteChangeAction. Stickfigures and MCReferences use
		// flip actions with true for X.
		if (figure instanceof Stickfigure) {
			StickNodeFlipAction userAction = _sessionDataRef.getUserAction(StickNodeFlipAction.class);
			userAction.initialize(((Stickfigure) figure).getMainNode(), true);
			_sessionDataRef.addUserAction(userAction);
		} else if (figure instanceof SpriteRef) {
			SpriteChangeAction userAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
			userAction.initialize((SpriteRef) figure);
			_sessionDataRef.addUserAction(userAction);
		} else {
			MCReferenceFlipAction userAction = _sessionDataRef.getUserAction(MCReferenceFlipAction.class);
			userAction.initialize((MCReference) figure, true);
			_sessionDataRef.addUserAction(userAction);
		}

		figure.flipX();

		setNeedsToBeDrawn();
		if(_sessionDataRef.getScreen() != 1) {
			_framesModuleRef.getCurrentFrame().onFigureFlippedX(figure);
			_framesModuleRef.setNeedsToBeDrawn();
		}
	}

	public void flipFigureY(IDrawableFigure figure) {
		if(figure == null)
			return;

		// Same as flipFigureX, with false marking the Y axis.
		if (figure instanceof Stickfigure) {
			StickNodeFlipAction userAction = _sessionDataRef.getUserAction(StickNodeFlipAction.class);
			userAction.initialize(((Stickfigure) figure).getMainNode(), false);
			_sessionDataRef.addUserAction(userAction);
		} else if (figure instanceof SpriteRef) {
			SpriteChangeAction userAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
			userAction.initialize((SpriteRef) figure);
			_sessionDataRef.addUserAction(userAction);
		} else {
			MCReferenceFlipAction userAction = _sessionDataRef.getUserAction(MCReferenceFlipAction.class);
			userAction.initialize((MCReference) figure, false);
			_sessionDataRef.addUserAction(userAction);
		}

		figure.flipY();

		setNeedsToBeDrawn();
		if(_sessionDataRef.getScreen() != 1) {
			_framesModuleRef.getCurrentFrame().onFigureFlippedY(figure);
			_framesModuleRef.setNeedsToBeDrawn();
		}
	}

	public void flipSegmentX(StickNode stickNode) {
		// The main node has no segment to flip.
		if(stickNode == null || stickNode.isMainNode()) return;

		StickNodeFlipAction userAction = _sessionDataRef.getUserAction(StickNodeFlipAction.class);
		userAction.initialize(stickNode, true);
		_sessionDataRef.addUserAction(userAction);

		stickNode.flipX();

		setNeedsToBeDrawn();
		if(_sessionDataRef.getScreen() != 1) {
			// The frame is told which segment flipped by figure ID and draw-order index, not by
			// node reference.
			_framesModuleRef.getCurrentFrame().onStickNodeFlippedX(stickNode.getStickfigure().getID(), stickNode.getDrawOrderIndex());
			_framesModuleRef.setNeedsToBeDrawn();
		}
	}
	public void flipSegmentY(StickNode stickNode) {
		if(stickNode == null || stickNode.isMainNode()) return;

		StickNodeFlipAction userAction = _sessionDataRef.getUserAction(StickNodeFlipAction.class);
		userAction.initialize(stickNode, false);
		_sessionDataRef.addUserAction(userAction);

		stickNode.flipY();

		setNeedsToBeDrawn();
		if(_sessionDataRef.getScreen() != 1) {
			_framesModuleRef.getCurrentFrame().onStickNodeFlippedY(stickNode.getStickfigure().getID(), stickNode.getDrawOrderIndex());
			_framesModuleRef.setNeedsToBeDrawn();
		}
	}

	public void lockNode(StickNode node, boolean unlock) {
		// The main node cannot be locked or unlocked.
		if(node == null || node.isMainNode()) return;

		Stickfigure stickfigure = node.getStickfigure();

		StickfigureChangeAction userAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
		userAction.initialize(stickfigure, 0);
		_sessionDataRef.addUserAction(userAction);

		if(unlock)
			stickfigure.unlockStickNode();
		else
			stickfigure.lockStickNode(node.getDrawOrderIndex());

		// The quick resize tool shows node properties, so it must be refreshed after the lock
		// changes.
		_quickResizeTool.updateNodeProperties();

		setNeedsToBeDrawn();
	}

	public void moveFigure(int direction, IDrawableFigure figure) {
		// With fewer than two figures there is nothing to reorder.
		if(figure == null || _figuresRef.size() <= 1)
			return;
		int currentPosition = 0;
		for(int i = _figuresRef.size() - 1; i >= 0; --i) {
			if(figure == _figuresRef.get(i)) {
				currentPosition = i;
				break;
			}
		}

		// direction is expected to be -1 or 1. A move past either end is ignored.
		if((currentPosition == 0 && direction == -1) || (currentPosition == _figuresRef.size() - 1 && direction == 1))
			return;

		int targetPosition;
		if(direction < 0) {
			targetPosition = currentPosition - 1;
		} else {
			targetPosition = currentPosition + 1;
		}
		setNeedsToBeDrawn();
		// Unlike the other commands, the swap happens before the action is initialized. The action
		// is given both positions explicitly.
		_framesModuleRef.getCurrentFrame().swapFigures(currentPosition, targetPosition);
		_framesModuleRef.setNeedsToBeDrawn();

		FigureOrderChangeAction userAction = _sessionDataRef.getUserAction(FigureOrderChangeAction.class);
		userAction.initialize(_framesModuleRef.getCurrentFrame(), currentPosition, targetPosition, figure);
		_sessionDataRef.addUserAction(userAction);
	}

	public void setPushJoinedFigures(boolean value, Stickfigure stickfigure) {
		if(stickfigure == null)
			return;

		StickfigureChangeAction userAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
		userAction.initialize(stickfigure);
		_sessionDataRef.addUserAction(userAction);

		stickfigure.setPushJoinedFigures(value);
	}
	public void usePolyfillColor(boolean value, StickNode stickNode) {
		if(stickNode == null) return;

		StickNodeChangeAction userAction = _sessionDataRef.getUserAction(StickNodeChangeAction.class);
		userAction.initialize(stickNode);
		_sessionDataRef.addUserAction(userAction);
		stickNode.setUsePolyfillColor(value);
		setNeedsToBeDrawn();
		if(_sessionDataRef.getScreen() != 1) {
			// The current frame is notified of node color changes, including toggling polyfill
			// use.
			_framesModuleRef.getCurrentFrame().onStickNodeColorModified(stickNode);
			_framesModuleRef.setNeedsToBeDrawn();
		}
	}
	public void setPolyfillColor(Color color, StickNode stickNode) {
		if(stickNode == null || color == null) return;

		StickNodeChangeAction userAction = _sessionDataRef.getUserAction(StickNodeChangeAction.class);
		userAction.initialize(stickNode);
		_sessionDataRef.addUserAction(userAction);
		stickNode.setPolyfillColor(color);
		setNeedsToBeDrawn();
		if(_sessionDataRef.getScreen() != 1) {
			_framesModuleRef.getCurrentFrame().onStickNodeColorModified(stickNode);
			_framesModuleRef.setNeedsToBeDrawn();
		}
	}

	public void setStickfigureColor(Color color, Stickfigure stickfigure) {
		if(stickfigure == null || color == null) return;

		StickfigureChangeAction userAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
		userAction.initialize(stickfigure);
		_sessionDataRef.addUserAction(userAction);
		stickfigure.setColor(color);
		setNeedsToBeDrawn();
		if(_sessionDataRef.getScreen() != 1) {
			_framesModuleRef.setNeedsToBeDrawn();
		}
	}

	public void rotateFigureTo(float value, IDrawableFigure selectedFigureRef, float originalRotation, boolean finalMovement) {
		if(selectedFigureRef == null)
			return;

		int isLockedToCamera = selectedFigureRef.isLockedToCamera();
		// Only lock value 2 blocks rotation. Other nonzero lock values still rotate.
		if(isLockedToCamera == 2) return; // locked
		if(finalMovement) {
			UserAction lastUserAction = _sessionDataRef.peekAtUndo();
			boolean needsNewUserAction = true;
			// Only final movements are recorded. A run of final movements on one figure keeps the
			// first action and its originalRotation, so one undo returns to the rotation before
			// the run.
			if(lastUserAction != null && lastUserAction instanceof FigureRotateAction) {
				if((((FigureRotateAction) lastUserAction).getFigure() == selectedFigureRef)) { // if we're currently on a figureRotate action of the same figure, reuse it
					needsNewUserAction = false;
				}
			}
			if(needsNewUserAction) {
				FigureRotateAction userAction = _sessionDataRef.getUserAction(FigureRotateAction.class);
				userAction.initialize(selectedFigureRef, originalRotation);
				_sessionDataRef.addUserAction(userAction);
			}
		}

		// Non-final movements rotate the figure without touching undo history or the frames
		// module.
		selectedFigureRef.userSetFigureRotation(value);

		setNeedsToBeDrawn();

		if(_sessionDataRef.getScreen() != 1 && finalMovement) {
			_framesModuleRef.setNeedsToBeDrawn();
		}
	}

	// Rotates the given MCRef to rotation
	public void rotateMCTo(float rotation, MCReference source)
	{
		if (source == null)
			return;

		// A lock state of 2 leaves the MCRef untouched, with no undo entry, no rotation and no
		// redraw. Only rotation and scaling check this; every other setter here applies regardless
		// of lock state.
		if (source.isLockedToCamera() == 2)
			return;

		// Record the action for undo purposes, making sure the most recent undo item isn't already a rotate action for that MCRef
		UserAction topUndoAction = _sessionDataRef.peekAtUndo();
		boolean recordRotateAction;
		if (topUndoAction == null || !(topUndoAction instanceof MCSetRotationAction))
			recordRotateAction = true;
		else
			recordRotateAction = ((MCSetRotationAction) topUndoAction).getMCRef() != source;

		if (recordRotateAction)
		{
			MCSetRotationAction setRotationAction = _sessionDataRef.getUserAction(MCSetRotationAction.class);
			// Keep this above userSetFigureRotation so that anything the action reads from the
			// MCRef is the state before this rotation.
			setRotationAction.initialize(source);
			_sessionDataRef.addUserAction(setRotationAction);
		}

		source.userSetFigureRotation(rotation);
		setNeedsToBeDrawn();
	}

	/**
	 * Scales a stickfigure or MCRef. With addToUndoStack false, the scale is applied with no undo
	 * entry and no timeline redraw. When previousValue is above -99999, it is handed to the action
	 * as the earlier size.
	 */
	public void scaleFigureTo(float scale, IDrawableFigure figure, float previousValue, boolean addToUndoStack)
	{
		if (figure == null)
			return;

		if (figure.isLockedToCamera() == 2)
			return;

		if (addToUndoStack)
		{
			// Record the action for undo purposes, unless the latest undo item already is a size change of the same figure
			UserAction topUndoAction = _sessionDataRef.peekAtUndo();
			boolean recordScaleAction;
			if (figure instanceof Stickfigure)
			{
				if (topUndoAction == null || !(topUndoAction instanceof StickfigureChangeAction))
					recordScaleAction = true;
				else
				{
					// Skip recording if the latest undo item changed the size of the same stickfigure
					StickfigureChangeAction stickfigureChangeAction = (StickfigureChangeAction) topUndoAction;
					// Property id 1 is the size change. It must match the id passed to initialize
					// below, or consecutive size changes stop merging.
					recordScaleAction = stickfigureChangeAction.getLastChangedProperty() != 1
							|| stickfigureChangeAction.getStickfigure() != figure;
				}

				if (recordScaleAction)
				{
					// Initialized before setScale below, so any state the action reads from the
					// figure predates this change. The same ordering holds in every setter of this
					// class.
					StickfigureChangeAction stickfigureChangeAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
					// Callers pass -99999 or less when no earlier size is known; the action is
					// then initialized from the figure alone.
					if (previousValue > -99999f)
						stickfigureChangeAction.initialize((Stickfigure) figure, previousValue, 1);
					else
						stickfigureChangeAction.initialize((Stickfigure) figure, 1);
					_sessionDataRef.addUserAction(stickfigureChangeAction);
				}
			}
			else if (figure instanceof MCReference)
			{
				if (topUndoAction == null || !(topUndoAction instanceof MCReferenceChangeAction))
					recordScaleAction = true;
				else
				{
					// Skip recording if the latest undo item changed the size of the same MCRef
					MCReferenceChangeAction mcRefChangeAction = (MCReferenceChangeAction) topUndoAction;
					recordScaleAction = mcRefChangeAction.getLastChangedProperty() != 1
							|| mcRefChangeAction.getMCReference() != figure;
				}

				if (recordScaleAction)
				{
					MCReferenceChangeAction mcRefChangeAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
					if (previousValue > -99999f)
						mcRefChangeAction.initialize((MCReference) figure, previousValue, 1);
					else
						mcRefChangeAction.initialize((MCReference) figure, 1);
					_sessionDataRef.addUserAction(mcRefChangeAction);
				}
			}
		}

		// This runs for every figure type, so a SpriteRef is scaled even though neither branch
		// above records an undo entry for it.
		figure.setScale(scale);

		setNeedsToBeDrawn();
		// The timeline is redrawn only for changes that went through the undo path, and only when
		// the session screen is not 1.
		if (addToUndoStack && _sessionDataRef.getScreen() != 1)
		{
			_framesModuleRef.setNeedsToBeDrawn();
		}
	}



	// Sets whether or not the figure should draw itself with its own filters or use the parent filters
	public void setFigureUseJoinParentFilters(boolean useJoinSettings, IDrawableFigure figure)
	{
		if (figure == null)
			return;

		// On/off settings push an entry on every call without merging, so each switch is its own
		// undo step.
		if (figure instanceof Stickfigure)
		{
			StickfigureChangeAction stickfigureChangeAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
			stickfigureChangeAction.initialize((Stickfigure) figure);
			_sessionDataRef.addUserAction(stickfigureChangeAction);
		}
		else if (figure instanceof SpriteRef){
			SpriteChangeAction spriteChangeAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
			spriteChangeAction.initialize((SpriteRef) figure);
			_sessionDataRef.addUserAction(spriteChangeAction);
		}
		else
		{
			// Any figure that is neither Stickfigure nor SpriteRef is cast to MCReference. Another
			// IDrawableFigure implementation throws ClassCastException here and in the last branch
			// of every setter below.
			MCReferenceChangeAction mcRefChangeAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
			mcRefChangeAction.initialize((MCReference) figure);
			_sessionDataRef.addUserAction(mcRefChangeAction);
		}

		figure.setUseJoinParentFilters(useJoinSettings);
		setNeedsToBeDrawn();
	}

	// Sets the transparency of a figure.
	public void setFigureTransparencyTo(float transparency, IDrawableFigure figure)
	{
		if (figure == null)
			return;

		// Record the action for undo purposes, unless the latest undo item already is a transparency change of the same figure
		boolean recordTransparencyAction;
		UserAction topUndoAction = _sessionDataRef.peekAtUndo();
		if (figure instanceof Stickfigure)
		{
			if (topUndoAction == null || !(topUndoAction instanceof StickfigureChangeAction))
				recordTransparencyAction = true;
			else
			{
				StickfigureChangeAction stickfigureChangeAction = (StickfigureChangeAction) topUndoAction;
				// The != compares references, so only the very same stickfigure instance merges
				// with the previous entry.
				recordTransparencyAction = stickfigureChangeAction.getLastChangedProperty() != 2
						|| stickfigureChangeAction.getStickfigure() != figure;
			}

			if (recordTransparencyAction)
			{
				StickfigureChangeAction stickfigureChangeAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
				// Property id 2 marks transparency on all three action types, matching the
				// comparisons above.
				stickfigureChangeAction.initialize((Stickfigure) figure, 2);
				_sessionDataRef.addUserAction(stickfigureChangeAction);
			}
		}
		else if (figure instanceof SpriteRef)
		{
			if (topUndoAction == null || !(topUndoAction instanceof SpriteChangeAction))
				recordTransparencyAction = true;
			else
			{
				SpriteChangeAction spriteChangeAction = (SpriteChangeAction) topUndoAction;
				recordTransparencyAction = spriteChangeAction.getLastChangedProperty() != 2 || spriteChangeAction.getSpriteRef() != figure;
			}

			if (recordTransparencyAction)
			{
				SpriteChangeAction spriteChangeAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
				spriteChangeAction.initialize((SpriteRef) figure, 2);
				_sessionDataRef.addUserAction(spriteChangeAction);
			}
		}
		else
		{
			if (topUndoAction == null || !(topUndoAction instanceof MCReferenceChangeAction))
				recordTransparencyAction = true;
			else
			{
				MCReferenceChangeAction mcRefChangeAction = (MCReferenceChangeAction) topUndoAction;
				recordTransparencyAction = mcRefChangeAction.getLastChangedProperty() != 2 || mcRefChangeAction.getMCReference() != figure;
			}

			if (recordTransparencyAction)
			{
				MCReferenceChangeAction mcRefChangeAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
				mcRefChangeAction.initialize((MCReference) figure, 2);
				_sessionDataRef.addUserAction(mcRefChangeAction);
			}
		}

		figure.setTransparency(transparency);

		// Redraw both the canvas and the timeline
		setNeedsToBeDrawn();
		// Transparency is the only property whose every change also redraws the timeline.
		_framesModuleRef.setNeedsToBeDrawn();
	}

	public void setFigureBlurTo(float blur, IDrawableFigure figure)
	{
		if (figure == null)
			return;

		// Record the action for undo purposes, unless the latest undo item already is a blur change of the same figure
		UserAction topUndoAction = _sessionDataRef.peekAtUndo();
		boolean recordBlurAction;
		if (figure instanceof Stickfigure)
		{
			if (topUndoAction == null || !(topUndoAction instanceof StickfigureChangeAction))
				recordBlurAction = true;
			else
			{
				StickfigureChangeAction stickfigureChangeAction = (StickfigureChangeAction) topUndoAction;
				// Property id 3 marks blur on all three action types.
				recordBlurAction = stickfigureChangeAction.getLastChangedProperty() != 3
						|| stickfigureChangeAction.getStickfigure() != figure;
			}

			if (recordBlurAction)
			{
				StickfigureChangeAction stickfigureChangeAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
				stickfigureChangeAction.initialize((Stickfigure) figure, 3);
				_sessionDataRef.addUserAction(stickfigureChangeAction);
			}
		}
		else if (figure instanceof SpriteRef)
		{
			if (topUndoAction == null || !(topUndoAction instanceof SpriteChangeAction))
				recordBlurAction = true;
			else
			{
				SpriteChangeAction spriteChangeAction = (SpriteChangeAction) topUndoAction;
				recordBlurAction = spriteChangeAction.getLastChangedProperty() != 3 || spriteChangeAction.getSpriteRef() != figure;
			}

			if (recordBlurAction)
			{
				SpriteChangeAction spriteChangeAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
				spriteChangeAction.initialize((SpriteRef) figure, 3);
				_sessionDataRef.addUserAction(spriteChangeAction);
			}
		}
		else
		{
			if (topUndoAction == null || !(topUndoAction instanceof MCReferenceChangeAction))
				recordBlurAction = true;
			else
			{
				MCReferenceChangeAction mcRefChangeAction = (MCReferenceChangeAction) topUndoAction;
				recordBlurAction = mcRefChangeAction.getLastChangedProperty() != 3 || mcRefChangeAction.getMCReference() != figure;
			}

			// Record if it's a different property or MCReference
			if (recordBlurAction)
			{
				MCReferenceChangeAction mcRefChangeAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
				mcRefChangeAction.initialize((MCReference) figure, 3);
				_sessionDataRef.addUserAction(mcRefChangeAction);
			}
		}

		figure.setBlur(blur);
		setNeedsToBeDrawn();
	}

	public void setFigureMotionBlurEnabled(boolean enabled, IDrawableFigure figure)
	{
		if (figure == null)
			return;

		// Always record the action for undo purposes
		if (figure instanceof Stickfigure)
		{
			StickfigureChangeAction stickfigureChangeAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
			stickfigureChangeAction.initialize((Stickfigure) figure);
			_sessionDataRef.addUserAction(stickfigureChangeAction);
		}
		else if (figure instanceof SpriteRef){
			SpriteChangeAction spriteChangeAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
			spriteChangeAction.initialize((SpriteRef) figure);
			_sessionDataRef.addUserAction(spriteChangeAction);
		}
		else
		{
			MCReferenceChangeAction mcRefChangeAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
			mcRefChangeAction.initialize((MCReference) figure);
			_sessionDataRef.addUserAction(mcRefChangeAction);
		}

		figure.setMotionBlur(enabled);
		setNeedsToBeDrawn();
	}

	public void setFigureMotionBlurAngle(int angle, IDrawableFigure figure)
	{
		if (figure == null)
			return;

		// The motion blur angle property id differs per figure type
		UserAction topUndoAction = _sessionDataRef.peekAtUndo();
		boolean recordMotionBlurAngleAction;
		if (figure instanceof Stickfigure)
		{
			if (topUndoAction == null || !(topUndoAction instanceof StickfigureChangeAction))
				recordMotionBlurAngleAction = true;
			else
			{
				StickfigureChangeAction stickfigureChangeAction = (StickfigureChangeAction) topUndoAction;
				// The motion blur angle id is 13 here, 18 for sprites and 15 for MCRefs. Each
				// comparison must use the same id as the initialize call in its own branch.
				// Otherwise every step of a drag pushes a new undo entry, or a drag merges into an
				// entry of another property.
				recordMotionBlurAngleAction = stickfigureChangeAction.getLastChangedProperty() != 13
						|| stickfigureChangeAction.getStickfigure() != figure;
			}

			if (recordMotionBlurAngleAction)
			{
				StickfigureChangeAction stickfigureChangeAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
				stickfigureChangeAction.initialize((Stickfigure) figure, 13);
				_sessionDataRef.addUserAction(stickfigureChangeAction);
			}
		}
		else if (figure instanceof SpriteRef)
		{
			if (topUndoAction == null || !(topUndoAction instanceof SpriteChangeAction))
				recordMotionBlurAngleAction = true;
			else
			{
				SpriteChangeAction spriteChangeAction = (SpriteChangeAction) topUndoAction;
				recordMotionBlurAngleAction = spriteChangeAction.getLastChangedProperty() != 18 || spriteChangeAction.getSpriteRef() != figure;
			}

			if (recordMotionBlurAngleAction)
			{
				SpriteChangeAction spriteChangeAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
				spriteChangeAction.initialize((SpriteRef) figure, 18);
				_sessionDataRef.addUserAction(spriteChangeAction);
			}
		}
		else
		{
			if (topUndoAction == null || !(topUndoAction instanceof MCReferenceChangeAction))
				recordMotionBlurAngleAction = true;
			else
			{
				MCReferenceChangeAction mcRefChangeAction = (MCReferenceChangeAction) topUndoAction;
				recordMotionBlurAngleAction = mcRefChangeAction.getLastChangedProperty() != 15 || mcRefChangeAction.getMCReference() != figure;
			}

			// Record if it's a different property or MCReference
			if (recordMotionBlurAngleAction)
			{
				MCReferenceChangeAction mcRefChangeAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
				mcRefChangeAction.initialize((MCReference) figure, 15);
				_sessionDataRef.addUserAction(mcRefChangeAction);
			}
		}

		figure.setMotionBlurAngle(angle);
		setNeedsToBeDrawn();
	}

	public void setFigureMotionBlurIsOmniDirectional(boolean value, IDrawableFigure figure)
	{
		if (figure == null)
			return;

		// Always record the action for undo purposes
		if (figure instanceof Stickfigure)
		{
			StickfigureChangeAction stickfigureChangeAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
			stickfigureChangeAction.initialize((Stickfigure) figure);
			_sessionDataRef.addUserAction(stickfigureChangeAction);
		}
		else if (figure instanceof SpriteRef)
		{
			SpriteChangeAction spriteChangeAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
			spriteChangeAction.initialize((SpriteRef) figure);
			_sessionDataRef.addUserAction(spriteChangeAction);
		}
		else
		{
			MCReferenceChangeAction mcRefChangeAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
			mcRefChangeAction.initialize((MCReference) figure);
			_sessionDataRef.addUserAction(mcRefChangeAction);
		}

		figure.setMotionBlurIsOneDirection(!value);
		setNeedsToBeDrawn();
	}

	public void setFigureSaturationTo(float saturation, IDrawableFigure figure)
	{
		if (figure == null)
			return;

		// Record the action for undo purposes, unless the latest undo item already is a saturation change of the same figure
		UserAction topUndoAction = _sessionDataRef.peekAtUndo();
		boolean recordSaturationAction;
		if (figure instanceof Stickfigure)
		{
			if (topUndoAction == null || !(topUndoAction instanceof StickfigureChangeAction))
				recordSaturationAction = true;
			else
			{
				StickfigureChangeAction stickfigureChangeAction = (StickfigureChangeAction) topUndoAction;
				// Property id 4 marks saturation on all three action types.
				recordSaturationAction = stickfigureChangeAction.getLastChangedProperty() != 4
						|| stickfigureChangeAction.getStickfigure() != figure;
			}

			if (recordSaturationAction)
			{
				StickfigureChangeAction stickfigureChangeAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
				stickfigureChangeAction.initialize((Stickfigure) figure, 4);
				_sessionDataRef.addUserAction(stickfigureChangeAction);
			}
		}
		else if (figure instanceof SpriteRef){
			if (topUndoAction == null || !(topUndoAction instanceof SpriteChangeAction))
				recordSaturationAction = true;
			else
			{
				SpriteChangeAction spriteChangeAction = (SpriteChangeAction) topUndoAction;
				recordSaturationAction = spriteChangeAction.getLastChangedProperty() != 4 || spriteChangeAction.getSpriteRef() != figure;
			}

			if (recordSaturationAction)
			{
				SpriteChangeAction spriteChangeAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
				spriteChangeAction.initialize((SpriteRef) figure, 4);
				_sessionDataRef.addUserAction(spriteChangeAction);
			}
		}
		else
		{
			if (topUndoAction == null || !(topUndoAction instanceof MCReferenceChangeAction))
				recordSaturationAction = true;
			else
			{
				MCReferenceChangeAction mcRefChangeAction = (MCReferenceChangeAction) topUndoAction;
				recordSaturationAction = mcRefChangeAction.getLastChangedProperty() != 4 || mcRefChangeAction.getMCReference() != figure;
			}

			if (recordSaturationAction)
			{
				MCReferenceChangeAction mcRefChangeAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
				mcRefChangeAction.initialize((MCReference) figure, 4);
				_sessionDataRef.addUserAction(mcRefChangeAction);
			}
		}

		figure.setSaturation(saturation);
		setNeedsToBeDrawn();
	}

	public void setFigurePixelationTo(int pixelation, IDrawableFigure figure)
	{
		if (figure == null)
			return;

		// Record the action for undo purposes, unless the latest undo item already is a pixelation change of the same figure
		UserAction topUndoAction = _sessionDataRef.peekAtUndo();
		boolean recordPixelationAction;
		if (figure instanceof Stickfigure)
		{
			if (topUndoAction == null || !(topUndoAction instanceof StickfigureChangeAction))
				recordPixelationAction = true;
			else
			{
				StickfigureChangeAction stickfigureChangeAction = (StickfigureChangeAction) topUndoAction;
				recordPixelationAction = stickfigureChangeAction.getLastChangedProperty() != 14
						|| stickfigureChangeAction.getStickfigure() != figure;
			}

			if (recordPixelationAction)
			{
				StickfigureChangeAction stickfigureChangeAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
				stickfigureChangeAction.initialize((Stickfigure) figure, 14);
				_sessionDataRef.addUserAction(stickfigureChangeAction);
			}
		}
		else if (figure instanceof SpriteRef){
			if (topUndoAction == null || !(topUndoAction instanceof SpriteChangeAction))
				recordPixelationAction = true;
			else
			{
				SpriteChangeAction spriteChangeAction = (SpriteChangeAction) topUndoAction;
				// Pixelation uses 19 for sprites, 14 for stickfigures and 16 for MCRefs, while
				// blur, saturation, tint amount and glow share one id across all three action
				// types.
				recordPixelationAction = spriteChangeAction.getLastChangedProperty() != 19 || spriteChangeAction.getSpriteRef() != figure;
			}

			if (recordPixelationAction)
			{
				SpriteChangeAction spriteChangeAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
				spriteChangeAction.initialize((SpriteRef) figure, 19);
				_sessionDataRef.addUserAction(spriteChangeAction);
			}
		}
		else
		{
			if (topUndoAction == null || !(topUndoAction instanceof MCReferenceChangeAction))
				recordPixelationAction = true;
			else
			{
				MCReferenceChangeAction mcRefChangeAction = (MCReferenceChangeAction) topUndoAction;
				recordPixelationAction = mcRefChangeAction.getLastChangedProperty() != 16 || mcRefChangeAction.getMCReference() != figure;
			}

			if (recordPixelationAction)
			{
				MCReferenceChangeAction mcRefChangeAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
				mcRefChangeAction.initialize((MCReference) figure, 16);
				_sessionDataRef.addUserAction(mcRefChangeAction);
			}
		}

		figure.setPixelation(pixelation);
		setNeedsToBeDrawn();
	}

	public void setFigureTintColor(Color color, IDrawableFigure figure)
	{
		// A null color returns before anything is recorded, so no undo entry is pushed without a
		// change.
		if (figure == null || color == null)
			return;

		// Always record the action for undo purposes
		if (figure instanceof Stickfigure)
		{
			StickfigureChangeAction stickfigureChangeAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
			stickfigureChangeAction.initialize((Stickfigure) figure);
			_sessionDataRef.addUserAction(stickfigureChangeAction);
		}
		else if (figure instanceof SpriteRef){
			SpriteChangeAction spriteChangeAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
			spriteChangeAction.initialize((SpriteRef) figure);
			_sessionDataRef.addUserAction(spriteChangeAction);
		}
		else
		{
			MCReferenceChangeAction mcRefChangeAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
			mcRefChangeAction.initialize((MCReference) figure);
			_sessionDataRef.addUserAction(mcRefChangeAction);
		}

		figure.setTintColor(color);
		setNeedsToBeDrawn();
	}

	public void setFigureTintAmountTo(float amount, IDrawableFigure figure)
	{
		if (figure == null)
			return;

		// Record the action for undo purposes, unless the latest undo item already is a tint amount change of the same figure
		UserAction topUndoAction = _sessionDataRef.peekAtUndo();
		boolean recordTintAmountAction;
		if (figure instanceof Stickfigure)
		{
			if (topUndoAction == null || !(topUndoAction instanceof StickfigureChangeAction))
				recordTintAmountAction = true;
			else
			{
				StickfigureChangeAction stickfigureChangeAction = (StickfigureChangeAction) topUndoAction;
				// Property id 5 marks tint amount on all three action types.
				recordTintAmountAction = stickfigureChangeAction.getLastChangedProperty() != 5
						|| stickfigureChangeAction.getStickfigure() != figure;
			}

			if (recordTintAmountAction)
			{
				StickfigureChangeAction stickfigureChangeAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
				stickfigureChangeAction.initialize((Stickfigure) figure, 5);
				_sessionDataRef.addUserAction(stickfigureChangeAction);
			}
		}
		else if (figure instanceof SpriteRef){
			if (topUndoAction == null || !(topUndoAction instanceof SpriteChangeAction))
				recordTintAmountAction = true;
			else
			{
				SpriteChangeAction spriteChangeAction = (SpriteChangeAction) topUndoAction;
				recordTintAmountAction = spriteChangeAction.getLastChangedProperty() != 5 || spriteChangeAction.getSpriteRef() != figure;
			}

			if (recordTintAmountAction)
			{
				SpriteChangeAction spriteChangeAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
				spriteChangeAction.initialize((SpriteRef) figure, 5);
				_sessionDataRef.addUserAction(spriteChangeAction);
			}
		}
		else
		{
			if (topUndoAction == null || !(topUndoAction instanceof MCReferenceChangeAction))
				recordTintAmountAction = true;
			else
			{
				MCReferenceChangeAction mcRefChangeAction = (MCReferenceChangeAction) topUndoAction;
				recordTintAmountAction = mcRefChangeAction.getLastChangedProperty() != 5 || mcRefChangeAction.getMCReference() != figure;
			}

			if (recordTintAmountAction)
			{
				MCReferenceChangeAction mcRefChangeAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
				mcRefChangeAction.initialize((MCReference) figure, 5);
				_sessionDataRef.addUserAction(mcRefChangeAction);
			}
		}

		figure.setTintAmount(amount);
		setNeedsToBeDrawn();
	}

	public void setFigureGlowColor(Color color, IDrawableFigure figure)
	{
		// As with tint, a null color leaves both the undo stack and the figure unchanged.
		if (figure == null || color == null)
			return;

		// Always record the action for undo purposes
		if (figure instanceof Stickfigure)
		{
			StickfigureChangeAction stickfigureChangeAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
			stickfigureChangeAction.initialize((Stickfigure) figure);
			_sessionDataRef.addUserAction(stickfigureChangeAction);
		}
		else if (figure instanceof SpriteRef){
			SpriteChangeAction spriteChangeAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
			spriteChangeAction.initialize((SpriteRef) figure);
			_sessionDataRef.addUserAction(spriteChangeAction);
		}
		else
		{
			MCReferenceChangeAction mcRefChangeAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
			mcRefChangeAction.initialize((MCReference) figure);
			_sessionDataRef.addUserAction(mcRefChangeAction);
		}

		figure.setGlowColor(color);
		setNeedsToBeDrawn();
	}

	public void setFigureGlowTo(float glow, IDrawableFigure figure)
	{
		if (figure == null)
			return;

		// Record the action for undo purposes, unless the latest undo item already is a glow change of the same figure
		UserAction topUndoAction = _sessionDataRef.peekAtUndo();
		boolean recordGlowAction;
		if (figure instanceof Stickfigure)
		{
			if (topUndoAction == null || !(topUndoAction instanceof StickfigureChangeAction))
				recordGlowAction = true;
			else
			{
				StickfigureChangeAction stickfigureChangeAction = (StickfigureChangeAction) topUndoAction;
				// Property id 6 marks glow on all three action types.
				recordGlowAction = stickfigureChangeAction.getLastChangedProperty() != 6
						|| stickfigureChangeAction.getStickfigure() != figure;
			}

			if (recordGlowAction)
			{
				StickfigureChangeAction stickfigureChangeAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
				stickfigureChangeAction.initialize((Stickfigure) figure, 6);
				_sessionDataRef.addUserAction(stickfigureChangeAction);
			}
		}
		else if (figure instanceof SpriteRef){
			if (topUndoAction == null || !(topUndoAction instanceof SpriteChangeAction))
				recordGlowAction = true;
			else
			{
				SpriteChangeAction spriteChangeAction = (SpriteChangeAction) topUndoAction;
				recordGlowAction = spriteChangeAction.getLastChangedProperty() != 6 || spriteChangeAction.getSpriteRef() != figure;
			}

			if (recordGlowAction)
			{
				SpriteChangeAction spriteChangeAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
				spriteChangeAction.initialize((SpriteRef) figure, 6);
				_sessionDataRef.addUserAction(spriteChangeAction);
			}
		}
		else
		{
			if (topUndoAction == null || !(topUndoAction instanceof MCReferenceChangeAction))
				recordGlowAction = true;
			else
			{
				MCReferenceChangeAction mcRefChangeAction = (MCReferenceChangeAction) topUndoAction;
				recordGlowAction = mcRefChangeAction.getLastChangedProperty() != 6 || mcRefChangeAction.getMCReference() != figure;
			}

			if (recordGlowAction)
			{
				MCReferenceChangeAction mcRefChangeAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
				mcRefChangeAction.initialize((MCReference) figure, 6);
				_sessionDataRef.addUserAction(mcRefChangeAction);
			}
		}

		figure.setGlow(glow);
		setNeedsToBeDrawn();
	}

    //==================================================================================================================
    // Methods that belong to this module: Properties.
    //==================================================================================================================

    /**
     * Set a figure's glow intensity. Consecutive changes to the same property of the same figure
     * are recorded as a single undo action.
     */
    public void setFigureGlowIntensityTo (float intensity, IDrawableFigure figure) {
        // A null figure is ignored, so no undo entry is recorded and no redraw happens.
        if (figure == null) return;

        // Stays true unless the top of the undo stack already covers this same property on this
        // same figure. In that case the new value is applied without a new undo entry.
        boolean shouldRecord = true;
        // This only peeks, so the stack is not changed. An empty stack or a different action type
        // simply leads to a new entry.
        UserAction previousAction = _sessionDataRef.peekAtUndo();
        // The figure type decides which action class and which property code are used. The three
        // branches must stay in step with one another.
        if (figure instanceof Stickfigure) {
            if (previousAction != null && previousAction instanceof StickfigureChangeAction) {
                StickfigureChangeAction previousChange = (StickfigureChangeAction) previousAction;
                // Matching uses the property code and reference identity of the figure. For
                // example, three glow calls in a row on one stickfigure leave one undo entry,
                // while a glow call on a second figure in between starts a new one.
                if (previousChange.getLastChangedProperty() == 7
                        && previousChange.getStickfigure() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                // The action is initialized and pushed before the setter runs, so anything it
                // reads from the figure reflects the value before this change.
                StickfigureChangeAction currentAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
                currentAction.initialize((Stickfigure) figure, 7);
                _sessionDataRef.addUserAction(currentAction);
            }
        } else if (figure instanceof SpriteRef) {
            if (previousAction != null && previousAction instanceof SpriteChangeAction) {
                SpriteChangeAction previousChange = (SpriteChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 7
                        && previousChange.getSpriteRef() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                SpriteChangeAction currentAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
                currentAction.initialize((SpriteRef) figure, 7);
                _sessionDataRef.addUserAction(currentAction);
            }
        } else {
            // Any figure that is neither a Stickfigure nor a SpriteRef is treated as an
            // MCReference. Another implementation of IDrawableFigure would fail the cast below
            // with a ClassCastException.
            if (previousAction != null && previousAction instanceof MCReferenceChangeAction) {
                MCReferenceChangeAction previousChange = (MCReferenceChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 7
                        && previousChange.getMCReference() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                MCReferenceChangeAction currentAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
                currentAction.initialize((MCReference) figure, 7);
                _sessionDataRef.addUserAction(currentAction);
            }
        }
        // Applied even when recording was skipped. Only the undo entry is merged, never the change
        // itself.
        figure.setGlowIntensity(intensity);

        // Each change asks for a redraw so the new value shows on the canvas.
        setNeedsToBeDrawn();
    }

    /** Set a figure's outline color. */
    public void setFigureOutlineColor (Color color, IDrawableFigure figure) {
        if (figure == null) return;
        // A null color is ignored before anything is recorded, so no empty undo entry is left
        // behind.
        if (color == null) return;

        // Colour changes are not merged. Every call pushes its own undo action, using the
        // initialize overload that takes no property code.
        if (figure instanceof Stickfigure) {
            StickfigureChangeAction action = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
            action.initialize((Stickfigure) figure);
            _sessionDataRef.addUserAction(action);
        } else if (figure instanceof SpriteRef) {
            SpriteChangeAction action = _sessionDataRef.getUserAction(SpriteChangeAction.class);
            action.initialize((SpriteRef) figure);
            _sessionDataRef.addUserAction(action);
        } else {
            MCReferenceChangeAction action = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
            action.initialize((MCReference) figure);
            _sessionDataRef.addUserAction(action);
        }
        figure.setOutlineColor(color);

        setNeedsToBeDrawn();
    }

    /** Set a figure's outline opacity. */
    public void setFigureOutlineAlphaTo (float outlineAlpha, IDrawableFigure figure) {
        if (figure == null) return;

        // Same merging rule as the glow setter, but the property code here differs by figure type.
        // It is 15 for Stickfigure, 20 for SpriteRef and 17 for MCReference.
        boolean shouldRecord = true;
        UserAction previousAction = _sessionDataRef.peekAtUndo();
        if (figure instanceof Stickfigure) {
            // Unlike some sibling setters there is no explicit null check. instanceof is false for
            // null, so the behaviour is the same.
            if (previousAction instanceof StickfigureChangeAction) {
                StickfigureChangeAction previousChange = (StickfigureChangeAction) previousAction;
                // Each code compared here must match the one passed to initialize in the same
                // branch. Otherwise merging never triggers, or it triggers against the wrong
                // property.
                if (previousChange.getLastChangedProperty() == 15
                        && previousChange.getStickfigure() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                StickfigureChangeAction currentAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
                currentAction.initialize((Stickfigure) figure, 15);
                _sessionDataRef.addUserAction(currentAction);
            }
        } else if (figure instanceof SpriteRef) {
            if (previousAction instanceof SpriteChangeAction) {
                SpriteChangeAction previousChange = (SpriteChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 20
                        && previousChange.getSpriteRef() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                SpriteChangeAction currentAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
                currentAction.initialize((SpriteRef) figure, 20);
                _sessionDataRef.addUserAction(currentAction);
            }
        } else {
            if (previousAction instanceof MCReferenceChangeAction) {
                MCReferenceChangeAction previousChange = (MCReferenceChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 17
                        && previousChange.getMCReference() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                MCReferenceChangeAction currentAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
                currentAction.initialize((MCReference) figure, 17);
                _sessionDataRef.addUserAction(currentAction);
            }
        }
        figure.setOutlineAlpha(outlineAlpha);

        setNeedsToBeDrawn();
    }

    /** Set a figure's outline thickness. */
    public void setFigureOutlineThicknessTo (float outlineThickness, IDrawableFigure figure) {
        if (figure == null) return;

        // Merged like the other sliders. The codes are 16 for Stickfigure, 21 for SpriteRef and 18
        // for MCReference.
        boolean shouldRecord = true;
        UserAction previousAction = _sessionDataRef.peekAtUndo();
        if (figure instanceof Stickfigure) {
            if (previousAction instanceof StickfigureChangeAction) {
                StickfigureChangeAction previousChange = (StickfigureChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 16
                        && previousChange.getStickfigure() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                StickfigureChangeAction currentAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
                currentAction.initialize((Stickfigure) figure, 16);
                _sessionDataRef.addUserAction(currentAction);
            }
        } else if (figure instanceof SpriteRef) {
            if (previousAction instanceof SpriteChangeAction) {
                SpriteChangeAction previousChange = (SpriteChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 21
                        && previousChange.getSpriteRef() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                SpriteChangeAction currentAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
                currentAction.initialize((SpriteRef) figure, 21);
                _sessionDataRef.addUserAction(currentAction);
            }
        } else {
            if (previousAction instanceof MCReferenceChangeAction) {
                MCReferenceChangeAction previousChange = (MCReferenceChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 18
                        && previousChange.getMCReference() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                MCReferenceChangeAction currentAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
                currentAction.initialize((MCReference) figure, 18);
                _sessionDataRef.addUserAction(currentAction);
            }
        }
        figure.setOutlineThickness(outlineThickness);

        setNeedsToBeDrawn();
    }

    /** Modify the visual hue of a figure on the canvas. */
    public void setFigureHueShiftTo (float hueShift, IDrawableFigure figure) {
        if (figure == null) return;

        // Merged like the glow setter. Stickfigure and SpriteRef share code 8 here, while
        // MCReference uses 10.
        boolean shouldRecord = true;
        UserAction previousAction = _sessionDataRef.peekAtUndo();
        if (figure instanceof Stickfigure) {
            if (previousAction != null && previousAction instanceof StickfigureChangeAction) {
                StickfigureChangeAction previousChange = (StickfigureChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 8
                        && previousChange.getStickfigure() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                StickfigureChangeAction currentAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
                currentAction.initialize((Stickfigure)figure, 8);
                _sessionDataRef.addUserAction(currentAction);
            }
        } else if (figure instanceof SpriteRef) {
            if (previousAction != null && previousAction instanceof SpriteChangeAction) {
                SpriteChangeAction previousChange = (SpriteChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 8
                        && previousChange.getSpriteRef() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                SpriteChangeAction currentAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
                currentAction.initialize((SpriteRef) figure, 8);
                _sessionDataRef.addUserAction(currentAction);
            }
        } else { //Movieclip
            if (previousAction != null && previousAction instanceof MCReferenceChangeAction) {
                MCReferenceChangeAction previousChange = (MCReferenceChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 10
                        && previousChange.getMCReference() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                MCReferenceChangeAction currentAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
                currentAction.initialize((MCReference) figure, 10);
                _sessionDataRef.addUserAction(currentAction);
            }
        }

        figure.setHueShift(hueShift);

        setNeedsToBeDrawn();
    }

    /** Toggle whether or not a figure should have its colors inverted. */
    public void invertFigureColor (boolean invert, IDrawableFigure figure) {
        if (figure == null) return;

        // Toggling inversion is never merged. Every call records a new undo action, even if the
        // flag already has the requested value.
        if (figure instanceof Stickfigure) {
            StickfigureChangeAction action = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
            action.initialize((Stickfigure) figure);
            _sessionDataRef.addUserAction(action);
        } else if (figure instanceof SpriteRef) {
            SpriteChangeAction action = _sessionDataRef.getUserAction(SpriteChangeAction.class);
            action.initialize((SpriteRef) figure);
            _sessionDataRef.addUserAction(action);
        } else {
            MCReferenceChangeAction action = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
            action.initialize((MCReference) figure);
            _sessionDataRef.addUserAction(action);
        }
        figure.setInvertedColor(invert);

        setNeedsToBeDrawn();
    }

    /** Modify the drop shadow color of a figure. */
    public void setFigureDropShadowColor (Color color, IDrawableFigure figure) {
        if (figure == null) return;

        // Not merged with earlier actions, so each colour pick is its own undo step. The color is
        // passed through as given, with no null check in this method.
        if (figure instanceof Stickfigure) {
            StickfigureChangeAction action = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
            action.initialize((Stickfigure) figure);
            _sessionDataRef.addUserAction(action);
        } else if (figure instanceof SpriteRef) {
            SpriteChangeAction action = _sessionDataRef.getUserAction(SpriteChangeAction.class);
            action.initialize((SpriteRef) figure);
            _sessionDataRef.addUserAction(action);
        } else {
            MCReferenceChangeAction action = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
            action.initialize((MCReference) figure);
            _sessionDataRef.addUserAction(action);
        }
        figure.setDsColor(color);

        setNeedsToBeDrawn();
    }

    /** Modify the drop shadow opacity of a figure. */
    public void setFigureDropShadowAlphaTo (float dsAlpha, IDrawableFigure figure) {
        if (figure == null) return;

        // Merged like the glow setter. Stickfigure and SpriteRef share code 9, while MCReference
        // uses 11.
        boolean shouldRecord = true;
        UserAction previousAction = _sessionDataRef.peekAtUndo();
        if (figure instanceof Stickfigure) {
            if (previousAction != null && previousAction instanceof StickfigureChangeAction) {
                StickfigureChangeAction previousChange = (StickfigureChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 9
                        && previousChange.getStickfigure() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                StickfigureChangeAction currentAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
                currentAction.initialize((Stickfigure) figure, 9);
                _sessionDataRef.addUserAction(currentAction);
            }
        } else if (figure instanceof SpriteRef) {
            if (previousAction != null && previousAction instanceof SpriteChangeAction) {
                SpriteChangeAction previousChange = (SpriteChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 9
                        && previousChange.getSpriteRef() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                SpriteChangeAction currentAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
                currentAction.initialize((SpriteRef)figure, 9);
                _sessionDataRef.addUserAction(currentAction);
            }
        } else { //Movieclip
            if (previousAction != null && previousAction instanceof MCReferenceChangeAction) {
                MCReferenceChangeAction previousChange = (MCReferenceChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 11
                        && previousChange.getMCReference() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                MCReferenceChangeAction currentAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
                currentAction.initialize((MCReference) figure, 11);
                _sessionDataRef.addUserAction(currentAction);
            }
        }

        figure.setDsAlpha(dsAlpha);

        setNeedsToBeDrawn();
    }

    /** Set the distance of a figure's drop shadow. */
    public void setFigureDropShadowDistanceTo (int dsDistance, IDrawableFigure figure) {
        if (figure == null) return;

        // Merged like the glow setter. Stickfigure and SpriteRef share code 10, while MCReference
        // uses 12.
        boolean shouldRecord = true;
        UserAction previousAction = _sessionDataRef.peekAtUndo();
        if (figure instanceof Stickfigure) {
            if (previousAction != null && previousAction instanceof StickfigureChangeAction) {
                StickfigureChangeAction previousChange = (StickfigureChangeAction) previousAction;
                // Code 10 here is a different property from code 10 in the hue-shift MCReference
                // branch. Codes only mean something within one action class.
                if (previousChange.getLastChangedProperty() == 10
                        && previousChange.getStickfigure() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                StickfigureChangeAction currentAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
                currentAction.initialize((Stickfigure) figure, 10);
                _sessionDataRef.addUserAction(currentAction);
            }
        } else if (figure instanceof SpriteRef) {
            if (previousAction != null && previousAction instanceof SpriteChangeAction) {
                SpriteChangeAction previousChange = (SpriteChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 10
                        && previousChange.getSpriteRef() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                SpriteChangeAction currentAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
                currentAction.initialize((SpriteRef) figure, 10);
                _sessionDataRef.addUserAction(currentAction);
            }
        } else { //Movieclip
            if (previousAction != null && previousAction instanceof MCReferenceChangeAction) {
                MCReferenceChangeAction previousChange = (MCReferenceChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 12
                        && previousChange.getMCReference() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                MCReferenceChangeAction currentAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
                currentAction.initialize((MCReference) figure, 12);
                _sessionDataRef.addUserAction(currentAction);
            }
        }
        figure.setDsDistance(dsDistance);

        setNeedsToBeDrawn();
    }

    /** Set the angle of a figure's drop shadow. */
    public void setFigureDropShadowAngleTo (int dsAngle, IDrawableFigure figure) {
        if (figure == null) return;

        // Merged like the glow setter. Stickfigure and SpriteRef share code 11, while MCReference
        // uses 13.
        boolean shouldRecord = true;
        UserAction previousAction = _sessionDataRef.peekAtUndo();
        if (figure instanceof Stickfigure) {
            if (previousAction != null && previousAction instanceof StickfigureChangeAction) {
                StickfigureChangeAction previousChange = (StickfigureChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 11
                        && previousChange.getStickfigure() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                StickfigureChangeAction currentAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
                currentAction.initialize((Stickfigure) figure, 11);
                _sessionDataRef.addUserAction(currentAction);
            }
        } else if (figure instanceof SpriteRef) {
            if (previousAction != null && previousAction instanceof SpriteChangeAction) {
                SpriteChangeAction previousChange = (SpriteChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 11
                        && previousChange.getSpriteRef() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                SpriteChangeAction currentAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
                currentAction.initialize((SpriteRef) figure, 11);
                _sessionDataRef.addUserAction(currentAction);
            }
        } else { //Movieclip
            if (previousAction != null && previousAction instanceof MCReferenceChangeAction) {
                MCReferenceChangeAction previousChange = (MCReferenceChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 13
                        && previousChange.getMCReference() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                MCReferenceChangeAction currentAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
                currentAction.initialize((MCReference) figure, 13);
                _sessionDataRef.addUserAction(currentAction);
            }
        }
        figure.setDsAngle(dsAngle);

        setNeedsToBeDrawn();
    }

    /** Modify the drop shadow bluriness of a figure. */
    public void setFigureDropShadowBlurTo (float dsBlur, IDrawableFigure figure) {
        if (figure == null) return;

        // Merged like the glow setter. Stickfigure and SpriteRef share code 12, while MCReference
        // uses 14.
        boolean shouldRecord = true;
        UserAction previousAction = _sessionDataRef.peekAtUndo();
        if (figure instanceof Stickfigure) {
            if (previousAction != null && previousAction instanceof StickfigureChangeAction) {
                StickfigureChangeAction previousChange = (StickfigureChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 12
                        && previousChange.getStickfigure() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                StickfigureChangeAction currentAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
                currentAction.initialize((Stickfigure) figure, 12);
                _sessionDataRef.addUserAction(currentAction);
            }
        } else if (figure instanceof SpriteRef) {
            if (previousAction != null && previousAction instanceof SpriteChangeAction) {
                SpriteChangeAction previousChange = (SpriteChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 12
                        && previousChange.getSpriteRef() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                SpriteChangeAction currentAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
                currentAction.initialize((SpriteRef) figure, 12);
                _sessionDataRef.addUserAction(currentAction);
            }
        } else { //Movieclip
            if (previousAction != null && previousAction instanceof MCReferenceChangeAction) {
                MCReferenceChangeAction previousChange = (MCReferenceChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 14
                        && previousChange.getMCReference() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                MCReferenceChangeAction currentAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
                currentAction.initialize((MCReference) figure, 14);
                _sessionDataRef.addUserAction(currentAction);
            }
        }
        figure.setDsBlur(dsBlur);

        setNeedsToBeDrawn();
    }

    /** Clear the graphical filter values of a figure. */
    public void clearFigureFilters (IDrawableFigure figure) {
        if (figure == null) return;

        // Recorded as one undo action, so clearing all filters can be undone in a single step.
        if (figure instanceof Stickfigure) {
            StickfigureChangeAction action = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
            action.initialize((Stickfigure) figure);
            _sessionDataRef.addUserAction(action);
        } else if (figure instanceof SpriteRef) {
            SpriteChangeAction action = _sessionDataRef.getUserAction(SpriteChangeAction.class);
            action.initialize((SpriteRef) figure);
            _sessionDataRef.addUserAction(action);
        } else {
            MCReferenceChangeAction action = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
            action.initialize((MCReference) figure);
            _sessionDataRef.addUserAction(action);
        }
        // Passing null is how this module clears all filter values at once.
        figure.setFilters(null);

        setNeedsToBeDrawn();
    }

    /** Copy the graphical filter values of a figure. */
    public void copyFigureFilters (IDrawableFigure figure) {
        if (figure == null) return;

        // Copying leaves the figure unchanged. For that reason no undo action is recorded and no
        // redraw is requested.
        _sessionDataRef.setCopiedFigureFilterProperties(figure);
    }

    /** Paste the graphical filter values onto a figure. */
    public void pasteFigureFilters (IDrawableFigure figure) {
        if (figure == null) return;

        // If nothing has been copied yet, return before recording, so pasting with an empty
        // clipboard leaves no undo entry.
        FigureFilterProperties filterProperties = _sessionDataRef.getCopiedFigureFilterProperties();
        if (filterProperties == null) return;

        // One undo action covers the whole paste, however many filter values it changes.
        if (figure instanceof Stickfigure) {
            StickfigureChangeAction action = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
            action.initialize((Stickfigure) figure);
            _sessionDataRef.addUserAction(action);
        } else if (figure instanceof SpriteRef) {
            SpriteChangeAction action = _sessionDataRef.getUserAction(SpriteChangeAction.class);
            action.initialize((SpriteRef) figure);
            _sessionDataRef.addUserAction(action);
        } else {
            MCReferenceChangeAction action = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
            action.initialize((MCReference) figure);
            _sessionDataRef.addUserAction(action);
        }
        // The same copied properties object is handed to every figure it is pasted onto.
        figure.setFilters(filterProperties);

        setNeedsToBeDrawn();
    }

    //==================================================================================================================
    // Methods that belong to this module.
    //==================================================================================================================

    /** Toggle the locked state of a figure. */
    public void lockFigure (boolean locked, IDrawableFigure figure) {
        // This check comes before the null check, so a SpriteRef always throws an
        // IllegalStateException rather than being quietly ignored.
        if (figure instanceof SpriteRef) {
            throw new IllegalStateException("Sprites cannot be locked like this.");
        }
        if (figure == null) return;

        // Tells the selection step below whether to select as a stickfigure or as an MCReference.
        boolean isFigureStickfigure = figure instanceof Stickfigure;
        if (isFigureStickfigure) {
            StickfigureChangeAction action = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
            action.initialize((Stickfigure) figure);
            _sessionDataRef.addUserAction(action);
        } else if (figure instanceof MCReference) {
            MCReferenceChangeAction action = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
            action.initialize((MCReference) figure);
            _sessionDataRef.addUserAction(action);
        }
        figure.setLocked(locked);

        // Only locking changes the selection, which is moved to the figure just locked. Unlocking
        // leaves the current selection as it is.
        if (locked) {
            if (isFigureStickfigure) {
                _animationScreenRef.setSessionSelectionToStickfigure((Stickfigure) figure);
            } else {
                _animationScreenRef.setSessionSelectionToMC((MCReference) figure);
            }
        }

        setNeedsToBeDrawn();
    }

    // Sets whether the figure is visible in the onion skin
    public void setFigureVisibleInOnionSkin(boolean isVisible, IDrawableFigure figure) {
        // A null figure is ignored: nothing is recorded and no redraw is requested. Every other
        // setter here has the same early return.
        if (figure == null) {
            return;
        }

        // The type test is kept in a local so the selection step below can reuse it.
        boolean isFigureStickfigure = figure instanceof Stickfigure;
        if (isFigureStickfigure) {
            StickfigureChangeAction action = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
            action.initialize((Stickfigure) figure);
            _sessionDataRef.addUserAction(action);
        } else if (figure instanceof MCReference) {
            MCReferenceChangeAction action = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
            action.initialize((MCReference) figure);
            _sessionDataRef.addUserAction(action);
        } else if (figure instanceof SpriteRef) {
            SpriteChangeAction action = _sessionDataRef.getUserAction(SpriteChangeAction.class);
            action.initialize((SpriteRef)figure);
            _sessionDataRef.addUserAction(action);
        }
        // A figure of none of the three types still gets its visibility changed, but no undo
        // action is recorded for it.
        figure.setVisibleInOnionSkin(isVisible);

        // A figure made visible in the onion skin also becomes the session selection.
        if (isVisible) {
            if (isFigureStickfigure) {
                _animationScreenRef.setSessionSelectionToStickfigure((Stickfigure) figure);
            } else if (figure instanceof MCReference) {
                _animationScreenRef.setSessionSelectionToMC((MCReference) figure);
            } else if (figure instanceof SpriteRef) {
                _animationScreenRef.setSessionSelectionToSprite((SpriteRef)figure);
            }
        }

        setNeedsToBeDrawn();
    }

    // Sets whether the figure persists, recording the change for undo
    public void persistFigure(boolean shouldPersist, IDrawableFigure figure) {
        if (figure == null) {
            return;
        }

        if (figure instanceof Stickfigure) {
            StickfigureChangeAction action = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
            action.initialize((Stickfigure) figure);
            _sessionDataRef.addUserAction(action);
        } else if (figure instanceof SpriteRef){
            SpriteChangeAction action = _sessionDataRef.getUserAction(SpriteChangeAction.class);
            action.initialize((SpriteRef)figure);
            _sessionDataRef.addUserAction(action);
        } else {
            MCReferenceChangeAction action = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
            action.initialize((MCReference) figure);
            _sessionDataRef.addUserAction(action);
        }
        // Unlike the onion-skin setter, this requests no redraw after the change.
        figure.setPersist(shouldPersist);
    }

    public void setMCPlaymode(int newPlaymode, MCReference drawableFigure) {
        if (drawableFigure == null) {
            return;
        }
        // The old playmode must be read before the setter runs, because the action stores the old
        // and new values explicitly. Playmode changes are never merged, so each call adds its own
        // undo step.
        int oldPlaymode = drawableFigure.getPlaymode();
        drawableFigure.setPlaymode(newPlaymode);
        MCReferencePlaymodeChangeAction action = _sessionDataRef.getUserAction( MCReferencePlaymodeChangeAction.class);
        action.initialize(drawableFigure, oldPlaymode, newPlaymode);
        _sessionDataRef.addUserAction(action);

        // The frames module is redrawn as well as this one, and the onion skin is flagged dirty.
        _framesModuleRef.setNeedsToBeDrawn();
        setNeedsToBeDrawn();
        // Playmode and play-during-delay changes also flag the onion skin dirty. The volume and
        // current-frame setters do not.
        flagOnionSkinDirty();
    }

    public void setMCPlayDuringDelay(boolean isPlayDuringDelay, MCReference drawableFigure) {
        if (drawableFigure == null) {
            return;
        }
        // Like playmode, this reads the old flag before changing it and records both values. Each
        // call adds a separate action.
        boolean oldIsPlayDuringDelay = drawableFigure.getPlayDuringDelay();
        drawableFigure.setPlayDuringDelay(isPlayDuringDelay);

        MCReferencePlayDuringDelayChangeAction action = _sessionDataRef.getUserAction( MCReferencePlayDuringDelayChangeAction.class);
        action.initialize(drawableFigure, oldIsPlayDuringDelay, isPlayDuringDelay);
        _sessionDataRef.addUserAction(action);

        _framesModuleRef.setNeedsToBeDrawn();
        setNeedsToBeDrawn();
        flagOnionSkinDirty();
    }

    public void setMCVolumeScale(float newVolumeScale, MCReference drawableFigure) {
        if (drawableFigure == null) {
            return;
        }
        // Repeated changes of the same property on the same figure share one undo action
        boolean shouldStoreUserAction = true;
        // Only the top of the undo stack is checked, and the clip is compared by identity, not by
        // equality. For example, volume steps 0.5, 0.7 and 0.9 on one clip give one undo step
        // under property 9. Any other action pushed in between starts a new one.
        UserAction currentTopUndoAction = _sessionDataRef.peekAtUndo();
        if (currentTopUndoAction != null && currentTopUndoAction instanceof MCReferenceChangeAction) {
            MCReferenceChangeAction mcReferenceChangeAction = (MCReferenceChangeAction) currentTopUndoAction;
            shouldStoreUserAction = !(mcReferenceChangeAction.getLastChangedProperty() == 9 && mcReferenceChangeAction.getMCReference() == drawableFigure);
        }
        if (shouldStoreUserAction) {
            MCReferenceChangeAction mcReferenceChangeAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
            mcReferenceChangeAction.initialize(drawableFigure, 9);
            _sessionDataRef.addUserAction(mcReferenceChangeAction);
        }
        // In the merged setters, the action is pushed before the value changes. Only setMCPlaymode
        // and setMCPlayDuringDelay pass the old and new values themselves.
        drawableFigure.setVolumeScale(newVolumeScale);
        // Volume changes redraw both modules but leave the onion skin as it is.
        _framesModuleRef.setNeedsToBeDrawn();
        setNeedsToBeDrawn();
    }

    public void setMCStartFrameIndex(int newStartFrameIndex, MCReference drawableFigure) {
        if (drawableFigure == null) {
            return;
        }
        int playmode = drawableFigure.getPlaymode();
        // The start frame is only set when the playmode is not 0. With playmode 0 the call does
        // nothing at all: no action is recorded and no redraw is requested. setMCCurrentFrameIndex
        // covers the opposite case.
        if (playmode != 0) {
            boolean shouldStoreUserAction = true;
            UserAction currentTopUndoAction = _sessionDataRef.peekAtUndo();
            // Any start-frame action on top for the same clip absorbs this edit. Unlike the other
            // merges in this class, no property code is compared here.
            if (currentTopUndoAction != null && currentTopUndoAction instanceof MCReferenceStartFrameChangeAction) {
                MCReferenceStartFrameChangeAction mCReferenceStartFrameChangeAction = (MCReferenceStartFrameChangeAction) currentTopUndoAction;
                shouldStoreUserAction = !(mCReferenceStartFrameChangeAction.getMCReference() == drawableFigure);
            }

            if (shouldStoreUserAction) {
                MCReferenceStartFrameChangeAction mCReferenceStartFrameChangeAction = _sessionDataRef.getUserAction(MCReferenceStartFrameChangeAction.class);
                mCReferenceStartFrameChangeAction.initialize(drawableFigure);
                _sessionDataRef.addUserAction(mCReferenceStartFrameChangeAction);
            }

            drawableFigure.setStartFrameIndex(newStartFrameIndex);
            _framesModuleRef.setNeedsToBeDrawn();
            setNeedsToBeDrawn();
            flagOnionSkinDirty();
        }
    }

    public void setMCCurrentFrameIndex(int newCurrentFrameIndex, MCReference drawableFigure) {
        if (drawableFigure == null) {
            return;
        }
        int playmode = drawableFigure.getPlaymode();
        // The current frame is only set when the playmode is 0. In every other playmode the call
        // is silently ignored, so the two frame-index setters never both apply to the same clip.
        if (playmode == 0) {
            boolean shouldStoreUserAction = true;
            UserAction currentTopUndoAction = _sessionDataRef.peekAtUndo();
            if (currentTopUndoAction != null && currentTopUndoAction instanceof MCReferenceChangeAction) {
                MCReferenceChangeAction mcReferenceChangeAction = (MCReferenceChangeAction) currentTopUndoAction;
                // This merges with a top MCReferenceChangeAction for property 8 on the same clip.
                // Other property codes or other clips get a new action.
                shouldStoreUserAction = !(mcReferenceChangeAction.getLastChangedProperty() == 8 && mcReferenceChangeAction.getMCReference() == drawableFigure);
            }
            if (shouldStoreUserAction) {
                MCReferenceChangeAction mcReferenceChangeAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
                mcReferenceChangeAction.initialize(drawableFigure, 8);
                _sessionDataRef.addUserAction(mcReferenceChangeAction);
            }

            drawableFigure.setCurrentFrameIndex(newCurrentFrameIndex);

            _framesModuleRef.setNeedsToBeDrawn();
            setNeedsToBeDrawn();
        }
    }

    public void setSpriteGroupStateIndex(int newStateIndex, SpriteGroupRef spriteGroupRef) {
        if (spriteGroupRef == null) {
            return;
        }
        boolean shouldStoreUserAction = true;
        UserAction currentTopUndoAction = _sessionDataRef.peekAtUndo();

        if (currentTopUndoAction != null && currentTopUndoAction instanceof SpriteChangeAction) {
            SpriteChangeAction spriteChangeAction = (SpriteChangeAction)currentTopUndoAction;
            // The top action is reused only for property 14 on this same group. A
            // SpriteChangeAction for any other property or sprite leads to a new action.
            shouldStoreUserAction = !(spriteChangeAction.getLastChangedProperty() == 14 && spriteChangeAction.getSpriteRef() == spriteGroupRef);

        }

        if (shouldStoreUserAction) {
            SpriteChangeAction spriteChangeAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
            spriteChangeAction.initialize(spriteGroupRef, 14);
            _sessionDataRef.addUserAction(spriteChangeAction);
        }

        // The state index is passed through unchanged; any range rule is up to setStateIndex.
        spriteGroupRef.setStateIndex(newStateIndex);

        _framesModuleRef.setNeedsToBeDrawn();
        setNeedsToBeDrawn();
    }

    public void setSpriteScaleMode(boolean isFigureScaleMode, SpriteRef spriteRef) {
        if (spriteRef == null) {
            return;
        }

        SpriteChangeAction spriteChangeAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
        spriteChangeAction.initialize(spriteRef);
        _sessionDataRef.addUserAction(spriteChangeAction);

        // The scale-mode and scale-link toggles also refresh _quickResizeTool. The numeric sprite
        // setters below do not.
        spriteRef.setDragType(isFigureScaleMode);
        _quickResizeTool.updateSpriteProperties();
        setNeedsToBeDrawn();
    }

    public void setSpriteScaleLinked(boolean isScaleLinked, SpriteRef spriteRef) {
        if (spriteRef == null) {
            return;
        }

        SpriteChangeAction spriteChangeAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
        spriteChangeAction.initialize(spriteRef);
        _sessionDataRef.addUserAction(spriteChangeAction);

        spriteRef.setScaleLinked(isScaleLinked);
        _quickResizeTool.updateSpriteProperties();
        setNeedsToBeDrawn();
    }

    public void setSpriteScaleX(float newScaleX, SpriteRef spriteRef) {
        if (spriteRef == null) {
            return;
        }
        // Scale and rotation are ignored entirely while isLockedToCamera() returns 2, and no undo
        // action is recorded either. The origin setters have no such check and still apply.
        if (spriteRef.isLockedToCamera() == 2) {
            return;
        }

        boolean shouldStoreUserAction = true;
        UserAction currentTopUndoAction = _sessionDataRef.peekAtUndo();

        if (currentTopUndoAction != null && currentTopUndoAction instanceof SpriteChangeAction) {
            SpriteChangeAction spriteChangeAction = (SpriteChangeAction)currentTopUndoAction;
            // Consecutive scale X edits on the same sprite share one action under property 1.
            // Alternating between X and Y breaks the run, because the top action then carries 17
            // instead of 1, so each switch adds a new undo step.
            shouldStoreUserAction = !(spriteChangeAction.getLastChangedProperty() == 1 && spriteChangeAction.getSpriteRef() == spriteRef);

        }

        if (shouldStoreUserAction) {
            SpriteChangeAction spriteChangeAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
            spriteChangeAction.initialize(spriteRef, 1);
            _sessionDataRef.addUserAction(spriteChangeAction);
        }

        spriteRef.setScaleX(newScaleX);

        _framesModuleRef.setNeedsToBeDrawn();
        setNeedsToBeDrawn();
    }

    public void setSpriteScaleY(float newScaleY, SpriteRef spriteRef) {
        if (spriteRef == null) {
            return;
        }
        if (spriteRef.isLockedToCamera() == 2) {
            return;
        }

        boolean shouldStoreUserAction = true;
        UserAction currentTopUndoAction = _sessionDataRef.peekAtUndo();

        if (currentTopUndoAction != null && currentTopUndoAction instanceof SpriteChangeAction) {
            SpriteChangeAction spriteChangeAction = (SpriteChangeAction)currentTopUndoAction;
            shouldStoreUserAction = !(spriteChangeAction.getLastChangedProperty() == 17 && spriteChangeAction.getSpriteRef() == spriteRef);

        }

        if (shouldStoreUserAction) {
            SpriteChangeAction spriteChangeAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
            spriteChangeAction.initialize(spriteRef, 17);
            _sessionDataRef.addUserAction(spriteChangeAction);
        }

        spriteRef.setScaleY(newScaleY);

        _framesModuleRef.setNeedsToBeDrawn();
        setNeedsToBeDrawn();
    }

    public void rotateSpriteTo(float rotateAngle, SpriteRef spriteRef) {
        if (spriteRef == null) {
            return;
        }
        if (spriteRef.isLockedToCamera() == 2) {
            return;
        }

        boolean shouldStoreUserAction = true;
        UserAction currentTopUndoAction = _sessionDataRef.peekAtUndo();
        if (currentTopUndoAction != null && currentTopUndoAction instanceof SpriteChangeAction) {
            SpriteChangeAction spriteChangeAction = (SpriteChangeAction)currentTopUndoAction;
            // Rotation merges under property 13, on the same sprite only.
            shouldStoreUserAction = !(spriteChangeAction.getLastChangedProperty() == 13 && spriteChangeAction.getSpriteRef() == spriteRef);
        }

        if (shouldStoreUserAction) {
            SpriteChangeAction spriteChangeAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
            spriteChangeAction.initialize(spriteRef, 13);
            _sessionDataRef.addUserAction(spriteChangeAction);
        }

        spriteRef.userSetFigureRotation(rotateAngle);
        _framesModuleRef.setNeedsToBeDrawn();
        setNeedsToBeDrawn();
    }

    public void setSpriteOriginX(float newOriginX, SpriteRef spriteRef) {
        if (spriteRef == null) {
            return;
        }
        boolean shouldStoreUserAction = true;
        UserAction currentTopUndoAction = _sessionDataRef.peekAtUndo();

        if (currentTopUndoAction != null && currentTopUndoAction instanceof SpriteChangeAction) {
            SpriteChangeAction spriteChangeAction = (SpriteChangeAction)currentTopUndoAction;
            // Origin X merges under property 15 and origin Y under property 16, each per sprite by
            // identity.
            shouldStoreUserAction = !(spriteChangeAction.getLastChangedProperty() == 15 && spriteChangeAction.getSpriteRef() == spriteRef);
        }

        if (shouldStoreUserAction) {
            SpriteChangeAction spriteChangeAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
            spriteChangeAction.initialize(spriteRef, 15);
            _sessionDataRef.addUserAction(spriteChangeAction);
        }

        spriteRef.setNormalizedOriginX(newOriginX);

        _framesModuleRef.setNeedsToBeDrawn();
        setNeedsToBeDrawn();
    }

    public void setSpriteOriginY(float newOriginY, SpriteRef spriteRef) {
        if (spriteRef == null) {
            return;
        }
        boolean shouldStoreUserAction = true;
        UserAction currentTopUndoAction = _sessionDataRef.peekAtUndo();
        if (currentTopUndoAction != null && currentTopUndoAction instanceof SpriteChangeAction) {
            SpriteChangeAction spriteChangeAction = (SpriteChangeAction)currentTopUndoAction;
            shouldStoreUserAction = !(spriteChangeAction.getLastChangedProperty() == 16 && spriteChangeAction.getSpriteRef() == spriteRef);
        }

        if (shouldStoreUserAction) {
            SpriteChangeAction spriteChangeAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
            spriteChangeAction.initialize(spriteRef, 16);
            _sessionDataRef.addUserAction(spriteChangeAction);
        }

        spriteRef.setNormalizedOriginY(newOriginY);
        _framesModuleRef.setNeedsToBeDrawn();
        setNeedsToBeDrawn();
    }

    public void toggleSpriteSmartStretchState(SpriteRef spriteRef) {
        if (spriteRef == null) {
            return;
        }

        // Toggles and on/off setters always push a fresh action, so every click is its own undo
        // step.
        SpriteChangeAction spriteChangeAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
        spriteChangeAction.initialize(spriteRef);
        _sessionDataRef.addUserAction(spriteChangeAction);

        spriteRef.toggleSmartStretchState();
        _framesModuleRef.setNeedsToBeDrawn();
        setNeedsToBeDrawn();
    }

    public void toggleSpriteLockState(SpriteRef spriteRef) {
        if (spriteRef == null) {
            return;
        }
        SpriteChangeAction spriteChangeAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
        spriteChangeAction.initialize(spriteRef);
        _sessionDataRef.addUserAction(spriteChangeAction);

        spriteRef.toggleLockState();
        _framesModuleRef.setNeedsToBeDrawn();
        setNeedsToBeDrawn();
    }

    public void tweenStickfigureColors(boolean isEnabled, Stickfigure stickfigure) {
        if (stickfigure == null) {
            return;
        }

        // The tween flags only change stored state. Neither tween setter requests a redraw.
        StickfigureChangeAction stickfigureChangeAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
        stickfigureChangeAction.initialize(stickfigure);
        _sessionDataRef.addUserAction(stickfigureChangeAction);

        stickfigure.setTweenColors(isEnabled);
    }

    public void setStickfigureTweenEnabled(boolean isEnabled, Stickfigure stickfigure) {
        if (stickfigure == null) {
            return;
        }

        StickfigureChangeAction stickfigureChangeAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
        stickfigureChangeAction.initialize(stickfigure);
        _sessionDataRef.addUserAction(stickfigureChangeAction);

        stickfigure.setTweenEnabled(isEnabled);
    }

    public void useSegmentColor(boolean useColor, StickNode stickNode) {
        // The main node is excluded from all segment edits. For it these calls return without
        // recording anything or redrawing.
        if (stickNode == null || stickNode.isMainNode()) { return; }
        StickNodeChangeAction stickNodeChangeAction = _sessionDataRef.getUserAction( StickNodeChangeAction.class);
        stickNodeChangeAction.initialize( stickNode );
        _sessionDataRef.addUserAction(stickNodeChangeAction);

        stickNode.useSegmentColor(useColor);
        setNeedsToBeDrawn();

        // On every screen other than 1, the current frame is told about the color change and the
        // frames module redraws. On screen 1 only this module redraws.
        if (_sessionDataRef.getScreen() != 1) {
            _framesModuleRef.getCurrentFrame().onStickNodeColorModified( stickNode );
            _framesModuleRef.setNeedsToBeDrawn();
        }
    }

    public void setSegmentColor(Color newColor, StickNode stickNode) {
        if (stickNode == null || stickNode.isMainNode()) { return; }
        StickNodeChangeAction stickNodeChangeAction = _sessionDataRef.getUserAction( StickNodeChangeAction.class);
        stickNodeChangeAction.initialize( stickNode );
        _sessionDataRef.addUserAction(stickNodeChangeAction);
        stickNode.setColor(newColor);
        setNeedsToBeDrawn();

        if (_sessionDataRef.getScreen() != 1) {
            _framesModuleRef.getCurrentFrame().onStickNodeColorModified( stickNode );
            _framesModuleRef.setNeedsToBeDrawn();
        }
    }

    public void useSegmentGradient(boolean useGradient, StickNode stickNode) {
        if (stickNode == null || stickNode.isMainNode()) { return; }
        StickNodeChangeAction stickNodeChangeAction = _sessionDataRef.getUserAction( StickNodeChangeAction.class);
        stickNodeChangeAction.initialize( stickNode );
        _sessionDataRef.addUserAction(stickNodeChangeAction);
        stickNode.useGradient(useGradient);
        setNeedsToBeDrawn();

        if (_sessionDataRef.getScreen() != 1) {
            _framesModuleRef.getCurrentFrame().onStickNodeColorModified( stickNode );
            _framesModuleRef.setNeedsToBeDrawn();
        }
    }

    public void setSegmentGradient(Color newGradientColor, StickNode stickNode) {
        if (stickNode == null || stickNode.isMainNode()) { return; }
        StickNodeChangeAction stickNodeChangeAction = _sessionDataRef.getUserAction( StickNodeChangeAction.class);
        stickNodeChangeAction.initialize( stickNode );
        _sessionDataRef.addUserAction(stickNodeChangeAction);
        stickNode.setGradientColor(newGradientColor);
        setNeedsToBeDrawn();

        if (_sessionDataRef.getScreen() != 1) {
            _framesModuleRef.getCurrentFrame().onStickNodeColorModified( stickNode );
            _framesModuleRef.setNeedsToBeDrawn();
        }
    }

    public void reverseSegmentGradient(boolean isGradientReversed, StickNode stickNode) {
        if (stickNode == null || stickNode.isMainNode()) { return; }
        StickNodeChangeAction stickNodeChangeAction = _sessionDataRef.getUserAction( StickNodeChangeAction.class);
        stickNodeChangeAction.initialize( stickNode );
        _sessionDataRef.addUserAction(stickNodeChangeAction);
        stickNode.setReverseGradient(isGradientReversed);
        setNeedsToBeDrawn();

        if (_sessionDataRef.getScreen() != 1) {
            _framesModuleRef.getCurrentFrame().onStickNodeColorModified( stickNode );
            _framesModuleRef.setNeedsToBeDrawn();
        }
    }

    public void setGradientMode(short newGradientMode, StickNode stickNode) {
        if (stickNode == null || stickNode.isMainNode()) { return; }
        StickNodeChangeAction stickNodeChangeAction = _sessionDataRef.getUserAction( StickNodeChangeAction.class);
        stickNodeChangeAction.initialize( stickNode );
        _sessionDataRef.addUserAction(stickNodeChangeAction);
        stickNode.setGradientMode(newGradientMode);
        setNeedsToBeDrawn();
        // Gradient mode redraws the frames module off screen 1 but, unlike the color edits, does
        // not notify the current frame.
        if (_sessionDataRef.getScreen() != 1) {
            _framesModuleRef.setNeedsToBeDrawn();
        }
    }

    public void useCircleOutline(boolean isUsingOutline, StickNode stickNode) {
        if (stickNode == null || stickNode.isMainNode()) { return; }
        StickNodeChangeAction stickNodeChangeAction = _sessionDataRef.getUserAction( StickNodeChangeAction.class);
        stickNodeChangeAction.initialize( stickNode );
        _sessionDataRef.addUserAction(stickNodeChangeAction);
        stickNode.setUseCircleOutline(isUsingOutline);
        setNeedsToBeDrawn();

        if (_sessionDataRef.getScreen() != 1) {
            _framesModuleRef.getCurrentFrame().onStickNodeColorModified( stickNode );
            _framesModuleRef.setNeedsToBeDrawn();
        }
    }

    public void setCircleOutlineColor(Color newCircleOutlineColor, StickNode stickNode) {
        if (stickNode == null || stickNode.isMainNode()) { return; }
        StickNodeChangeAction stickNodeChangeAction = _sessionDataRef.getUserAction( StickNodeChangeAction.class);
        stickNodeChangeAction.initialize( stickNode );
        _sessionDataRef.addUserAction(stickNodeChangeAction);
        stickNode.setCircleOutlineColor(newCircleOutlineColor);
        setNeedsToBeDrawn();

        if (_sessionDataRef.getScreen() != 1) {
            _framesModuleRef.getCurrentFrame().onStickNodeColorModified( stickNode );
            _framesModuleRef.setNeedsToBeDrawn();
        }
    }

    public void setCircleIsHollow(boolean isHollow, StickNode stickNode) {
        if (stickNode == null || stickNode.isMainNode()) { return; }
        StickNodeChangeAction stickNodeChangeAction = _sessionDataRef.getUserAction( StickNodeChangeAction.class);
        stickNodeChangeAction.initialize( stickNode );
        _sessionDataRef.addUserAction(stickNodeChangeAction);
        stickNode.setCircleIsHollow(isHollow);
        setNeedsToBeDrawn();

        if (_sessionDataRef.getScreen() != 1) {
            _framesModuleRef.getCurrentFrame().onStickNodeColorModified( stickNode );
            _framesModuleRef.setNeedsToBeDrawn();
        }
    }

    public void useSegmentScale(boolean toggleState, StickNode stickNode) {
        if (stickNode == null || stickNode.isMainNode()) { return; }
        StickNodeChangeAction stickNodeChangeAction = _sessionDataRef.getUserAction( StickNodeChangeAction.class);
        stickNodeChangeAction.initialize( stickNode );
        _sessionDataRef.addUserAction(stickNodeChangeAction);
        stickNode.useSegmentScale(toggleState);
        setNeedsToBeDrawn();
        // Segment scale toggling redraws the frames module off screen 1 without notifying the
        // current frame.
        if (_sessionDataRef.getScreen() != 1) {
            _framesModuleRef.setNeedsToBeDrawn();
        }
    }

    public void scaleSegmentTo(float newScale, StickNode stickNode) {
        if (stickNode == null || stickNode.isMainNode()) { return; }
        boolean shouldStoreUserAction = true;
        UserAction currentTopUndoAction = _sessionDataRef.peekAtUndo();
        if (currentTopUndoAction != null && currentTopUndoAction instanceof StickNodeChangeAction) {
            StickNodeChangeAction stickNodeChangeAction = (StickNodeChangeAction) currentTopUndoAction;
            // Node scale merges under property 1 and thickness under property 2, per node by
            // identity. These codes belong to StickNodeChangeAction and are only compared against
            // that type. setSpriteScaleX uses the same number 1 within SpriteChangeAction.
            shouldStoreUserAction = !(stickNodeChangeAction.getLastChangedProperty() == 1 && stickNodeChangeAction.getStickNode() == stickNode);
        }

        if (shouldStoreUserAction) {
            StickNodeChangeAction stickNodeChangeAction = _sessionDataRef.getUserAction(StickNodeChangeAction.class);
            stickNodeChangeAction.initialize(stickNode, 1);
            _sessionDataRef.addUserAction(stickNodeChangeAction);
        }
        stickNode.setScale(newScale);
        setNeedsToBeDrawn();
        if (_sessionDataRef.getScreen() != 1) {
            _framesModuleRef.setNeedsToBeDrawn();
        }
    }

    public void setSegmentThickness(int newThickness, StickNode stickNode) {
        if (stickNode == null || stickNode.isMainNode()) { return; }
        boolean shouldStoreUserAction = true;
        UserAction currentTopUndoAction = _sessionDataRef.peekAtUndo();
        if (currentTopUndoAction != null && currentTopUndoAction instanceof StickNodeChangeAction) {
            StickNodeChangeAction stickNodeChangeAction = (StickNodeChangeAction) currentTopUndoAction;
            shouldStoreUserAction = !(stickNodeChangeAction.getLastChangedProperty() == 2 && stickNodeChangeAction.getStickNode() == stickNode);
        }
        if (shouldStoreUserAction) {
            StickNodeChangeAction stickNodeChangeAction = _sessionDataRef.getUserAction(StickNodeChangeAction.class);
            stickNodeChangeAction.initialize(stickNode, 2);
            _sessionDataRef.addUserAction(stickNodeChangeAction);
        }
        stickNode.setThickness(newThickness);
        setNeedsToBeDrawn();

        if (_sessionDataRef.getScreen() != 1) {
            _framesModuleRef.setNeedsToBeDrawn();
        }
    }

    // --------------------------------------------------------

    /** Reset a segment's width back to its default */
    public void resetSegmentThickness(StickNode segment) {
        if (segment != null && !segment.isMainNode()) {
            StickNodeChangeAction action = _sessionDataRef.getUserAction(StickNodeChangeAction.class);
            // The action is initialized before the change, so what it records from the segment is
            // the state before the reset.
            action.initialize(segment);
            _sessionDataRef.addUserAction(action);
            segment.resetThickness();
            setNeedsToBeDrawn();
            if (_sessionDataRef.getScreen() != 1)
                _framesModuleRef.setNeedsToBeDrawn();
        }
    }

    /** Rotate a segment to the specified angle */
    public void rotateSegmentTo(float degrees, StickNode segment, float oldDegreesValIfReturningToPrevAngle, boolean canUndo) {
        if (segment != null && !segment.isMainNode()) {
            // When canUndo is false nothing is pushed and the frames module is not redrawn. Only
            // this canvas repaints.
            if (canUndo) {
                boolean needToAddUndo = true;
                UserAction action = _sessionDataRef.peekAtUndo();
                // Consecutive rotations of the same segment share one undo entry. If the newest
                // undo is a StickNodeChangeAction for this segment with last property 3, no entry
                // is added, so a whole drag undoes in one step.
                if (action != null && action instanceof StickNodeChangeAction) {
                    StickNodeChangeAction changeAction = (StickNodeChangeAction) action;
                    if (changeAction.getLastChangedProperty() == 3 &&
                            changeAction.getStickNode() == segment) {
                        needToAddUndo = false;
                    }
                }

                if (needToAddUndo) {
                    StickNodeChangeAction newAction = _sessionDataRef.getUserAction(StickNodeChangeAction.class);
                    // Values above -9999999f are taken as a supplied prior angle for the undo
                    // entry. Anything at or below it makes the action record the segment as it is
                    // now.
                    if (oldDegreesValIfReturningToPrevAngle > -9999999f)
                        newAction.initialize(segment, oldDegreesValIfReturningToPrevAngle, 3);
                    else
                        newAction.initialize(segment, 3);

                    _sessionDataRef.addUserAction(newAction);
                }
            }

            segment.userSetSegmentRotation(degrees);

            setNeedsToBeDrawn();
            if (_sessionDataRef.getScreen() != 1 && canUndo)
                _framesModuleRef.setNeedsToBeDrawn();
        }
    }

    // --------------------------------------------------------
    // Segment drawing/movement properties
    // --------------------------------------------------------

    /** Set if segment is stretchy logical property */
    public void setSegmentIsStretchy(boolean isStretchy, StickNode segment) {
        if (segment != null && !segment.isMainNode()) {
            // Recorded before the flag changes. The quick resize tool is then refreshed so its
            // display matches the new stretchy state.
            StickNodeChangeAction action = _sessionDataRef.getUserAction(StickNodeChangeAction.class);
            action.initialize(segment);
            _sessionDataRef.addUserAction(action);

            segment.setStretchy(isStretchy);
            _quickResizeTool.updateNodeProperties();
            setNeedsToBeDrawn();
        }
    }

    /** Set whether this segment is a smart stretch-point */
    public void setSegmentIsSmartStretch(boolean isSmartStretch, StickNode segment) {
        if (segment != null && !segment.isMainNode()) {
            // This undo entry is never merged, so each toggle is its own step.
            StickNodeChangeAction action = _sessionDataRef.getUserAction(StickNodeChangeAction.class);
            action.initialize(segment);
            _sessionDataRef.addUserAction(action);

            segment.setSmartStretch(isSmartStretch);
        }
    }

    /** Set if smart stretching should not be applied to this segment */
    public void setSegmentDoNotApplySmartStretch(boolean doNotApplySS, StickNode segment) {
        if (segment != null && !segment.isMainNode()) {
            StickNodeChangeAction action = _sessionDataRef.getUserAction(StickNodeChangeAction.class);
            action.initialize(segment);
            _sessionDataRef.addUserAction(action);

            segment.setDoNotApplySmartStretch(doNotApplySS);
        }
    }

    /** Set segment drawn length */
    public void setSegmentLength(int length, StickNode segment) {
        if (segment != null && !segment.isMainNode()) {
            boolean needToAddUndo = true;
            UserAction action = _sessionDataRef.peekAtUndo();
            if (action != null && action instanceof StickNodeChangeAction) {
                StickNodeChangeAction changeAction = (StickNodeChangeAction) action;
                // Same merging as rotation, keyed on property 6. Repeated length changes to one
                // segment collapse into a single undo entry.
                if (changeAction.getLastChangedProperty() == 6 &&
                        changeAction.getStickNode() == segment) {
                    needToAddUndo = false;
                }
            }

            if (needToAddUndo) {
                StickNodeChangeAction newAction = _sessionDataRef.getUserAction(StickNodeChangeAction.class);
                newAction.initialize(segment, 6);
                _sessionDataRef.addUserAction(newAction);
            }

            // The second argument is true only when the screen is 1 and the create tools are not
            // testing smart stretch.
            segment.setLength(length, _sessionDataRef.getScreen() == 1 && !_createToolsModuleRef.userIsTestingSmartStretch());
            setNeedsToBeDrawn();
            if (_sessionDataRef.getScreen() != 1)
                _framesModuleRef.setNeedsToBeDrawn();
        }
    }

    /** Reset drawn length of a segment */
    public void resetSegmentLength(StickNode segment, boolean lockResize) {
        if (segment != null && !segment.isMainNode()) {
            // The undo snapshot is taken before resetLength so undo restores the previous length.
            StickNodeChangeAction action = _sessionDataRef.getUserAction(StickNodeChangeAction.class);
            action.initialize(segment);
            _sessionDataRef.addUserAction(action);

            segment.resetLength();
            setNeedsToBeDrawn();
            if (_sessionDataRef.getScreen() != 1)
                _framesModuleRef.setNeedsToBeDrawn();
        }
    }

    /** Set if segment is static */
    public void setStaticSegment(boolean isStatic, StickNode segment) {
        if (segment != null && !segment.isMainNode()) {
            // Recorded before the static flag changes, then the quick resize tool is refreshed.
            StickNodeChangeAction action = _sessionDataRef.getUserAction(StickNodeChangeAction.class);
            action.initialize(segment);
            _sessionDataRef.addUserAction(action);

            segment.setStatic(isStatic);
            _quickResizeTool.updateNodeProperties();
            setNeedsToBeDrawn();
        }
    }

    /**
     * Apply a modification to all segments in a branch
     */
    public void applyBranchModification(StickNode branch, int modProperty, Object modValue) {
        // Branch modifications only apply when the screen is 1. On any other screen the call does
        // nothing and records no undo.
        if (_sessionDataRef.getScreen() != 1) {
            return;
        }

        boolean needToAddUndo = true;

        // Consecutive changes of the same property on the same branch share one undo entry
        UserAction action = _sessionDataRef.peekAtUndo();
        if (action != null && action instanceof BranchChangeAction) {
            BranchChangeAction changeAction = (BranchChangeAction) action;
            // Merging only happens for the pairs 10→1, 11→2 and 12→3 on the same branch. Any other
            // modProperty always adds a new entry.
            if (changeAction.getBranch() == branch &&
                    ((changeAction.getLastChangedProperty() == 1 && modProperty == 10) ||
                    (changeAction.getLastChangedProperty() == 2 && modProperty == 11) ||
                    (changeAction.getLastChangedProperty() == 3 && modProperty == 12))) {
                needToAddUndo = false;
            }
        }

        if (needToAddUndo) {
            // Create undo log for this modification and apply
            int modPropertyForUndo = 0;
            if (modProperty == 10) {
                modPropertyForUndo = 1;
            } else if (modProperty == 11) {
                modPropertyForUndo = 2;
            } else if (modProperty == 12) {
                modPropertyForUndo = 3;
            }

            BranchChangeAction branchChangeAction = _sessionDataRef.getUserAction(BranchChangeAction.class);
            branchChangeAction.initialize(branch, modPropertyForUndo);
            _sessionDataRef.addUserAction(branchChangeAction);
        }

        // branch is dereferenced without a null check, so callers must pass a node.
        branch.applyBranchModification(modProperty, modValue);
        setNeedsToBeDrawn();
    }

    // --------------------------------------------------------
    // Prompt user to choose a figure
    // --------------------------------------------------------

    /**
     * Start waiting for the user to choose a figure, or stop waiting when the prompter is null
     */
    public void promptUserToChooseStickfigure(INodeChoosePrompter nodeChoosePrompter, String promptMessage, boolean allowMovieclips) {
        // A null prompter ends the wait. The flag, the MC setting and the prompter reference are
        // all overwritten on every call.
        _isWaitingForUserToChooseFigure = (nodeChoosePrompter != null);
        _isWaitingForUserToChooseFigureAllowMCs = allowMovieclips;
        _nodeChoosePrompterRef = nodeChoosePrompter;

        // A null message is replaced so the tool modules never receive null.
        if (promptMessage == null)
            promptMessage = "";

        // While waiting, the tool, frame, magnifier and arrow controls are disabled so the only
        // input left is picking a figure on the canvas. The else branch re-enables them all.
        if (_isWaitingForUserToChooseFigure) {
            _animationScreenRef.setSessionMode(0);
            hideQuickMenu(false);

            _animateToolsModuleRef.userChoosingFigure(true, promptMessage);
            _animateToolsModuleRef.disableAll(true);
            _movieclipToolsModuleRef.userChoosingFigure(true, promptMessage);
            _movieclipToolsModuleRef.disableAll(true);

            _framesModuleRef.disableAll(true);

            _magnifier.setEnabled(false);
            _arrowsWindow.setEnabled(false);
            setNeedsToBeDrawn();
        } else {
            if (_sessionDataRef.getQuickMenuIsEnabled())
                showQuickMenu();

            _animateToolsModuleRef.userChoosingFigure(false, promptMessage);
            _animateToolsModuleRef.disableAll(false);
            _movieclipToolsModuleRef.userChoosingFigure(false, promptMessage);
            _movieclipToolsModuleRef.disableAll(false);

            _framesModuleRef.disableAll(false);

            _magnifier.setEnabled(true);
            _arrowsWindow.setEnabled(true);
        }
    }

    /** Join a figure to the specified node */
    public void joinFigureTo(IDrawableFigure fig, StickNode branch) {
        // The position is read before joinTo, which may move the figure. The undo entry stores
        // both the old and the new position.
        float oldX = fig.getX();
        float oldY = fig.getY();

        // A figure with any non-zero camera lock is refused before a join is attempted. No undo is
        // recorded in that case.
        if (fig.isLockedToCamera() != 0) {
            _animationScreenRef.showErrorDialog(App.localize("cantJoinTitleFix"),
                    App.localize("cantJoinInfo2Fix"));
        } else if (fig.joinTo(branch)){
            // Provide the option for undo
            FigureJoinAction action = _sessionDataRef.getUserAction(FigureJoinAction.class);
            action.initialize(fig, oldX, oldY, fig.getX(), fig.getY(), branch);
            _sessionDataRef.addUserAction(action);

            // Notified only after a successful join. fig must be non-null, since there is no
            // guard.
            _framesModuleRef.getCurrentFrame().onFigureJoined(fig, branch);
        } else {
            _animationScreenRef.showErrorDialog(App.localize("cantJoinTitleFix"),
                    App.localize("cantJoinInfo"));
        }
    }

    /** Unjoin a figure from the node it is joined to */
    public void unjoinFigure(IDrawableFigure fig, boolean immediatelyShowProperties) {
        if (fig == null)
            return;
        // Read before unjoin() so the undo entry names the node the figure was joined to.
        StickNode joinedToBranch = fig.getJoinedToNode();

        if (fig instanceof SpriteRef) {
            // For sprite, we need to make sure we properly handle smart stretch upon unjoin
            SpriteRef sprite = (SpriteRef) fig;
            // Only smart-stretched sprites get a sprite snapshot. The DoubleUndoRedoAction pushed
            // next sits between that snapshot and the unjoin entry, tying the two together.
            if (sprite.getSmartStretchState() != 0) {
                SpriteChangeAction action = _sessionDataRef.getUserAction(SpriteChangeAction.class);
                action.initialize(sprite);
                _sessionDataRef.addUserAction(action);

                // Now create a double undo for the unjoin operation
                _sessionDataRef.addUserAction(_sessionDataRef.getUserAction(DoubleUndoRedoAction.class));
            }
        }

        // The unjoin happens before its undo action is initialized, after the sprite snapshot
        // taken above.
        fig.unjoin();

        FigureUnjoinAction action = _sessionDataRef.getUserAction(FigureUnjoinAction.class);
        action.initialize(fig, joinedToBranch);
        _sessionDataRef.addUserAction(action);

        _framesModuleRef.getCurrentFrame().onFigureUnjoined(fig);
        // Selection is only switched for the three figure types handled here. Other figure types
        // keep the current selection.
        if (immediatelyShowProperties) {
            if (fig instanceof Stickfigure) {
                _animationScreenRef.setSessionSelectionToStickfigure((Stickfigure)fig);
            } else if (fig instanceof MCReference) {
                _animationScreenRef.setSessionSelectionToMC((MCReference) fig);
            } else if (fig instanceof SpriteRef) {
                _animationScreenRef.setSessionSelectionToSprite((SpriteRef) fig);
            }
        }

        setNeedsToBeDrawn();
    }

    /** Set whether a stickfigure scales the stickfigures joined to it */
    public void setStickfigureScaleJoinedStickfigures(boolean newState, Stickfigure stickfigure) {
        if (stickfigure == null)
            return;

        // Recorded before the setting changes. No redraw is requested here.
        StickfigureChangeAction action = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
        action.initialize(stickfigure);
        _sessionDataRef.addUserAction(action);

        stickfigure.setScaleJoinedStickfigures(newState);
    }

    /** Flip which state of joined Stickfigures a figure is synced to */
    public void setStickfigureStateIndexOfJoins(int stateIndex, Stickfigure stickfigure) {
        if (stickfigure == null)
            return;

        UserAction action = _sessionDataRef.peekAtUndo();

        boolean newUndo = true;
        // instanceof is false for null, so an empty undo stack starts a new entry. Repeated
        // changes on the same stickfigure merge whatever index is chosen.
        if (action instanceof StickfigureJoinsStateChangeAction) {
            StickfigureJoinsStateChangeAction joinsStateChangeAction = (StickfigureJoinsStateChangeAction)action;

            if (joinsStateChangeAction.getStickfigure() == stickfigure)
                newUndo = false;
        }

        if (newUndo) {
            StickfigureJoinsStateChangeAction newAction = _sessionDataRef.getUserAction(StickfigureJoinsStateChangeAction.class);
            newAction.initialize(stickfigure);
            _sessionDataRef.addUserAction(newAction);
        }

        stickfigure.setStateIndexOfJoins(stateIndex);

        // Both the canvas and the frames module are redrawn, on every screen.
        setNeedsToBeDrawn();
        _framesModuleRef.setNeedsToBeDrawn();
    }

    /** Flip if a stickfigure sets Stickfigures joined to it to particular states */
    public void setStickfigureDoesSetJoinsState(boolean newVal, Stickfigure stickfigure) {
        if (stickfigure == null)
            return;

        StickfigureChangeAction action = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
        action.initialize(stickfigure);
        _sessionDataRef.addUserAction(action);

        stickfigure.setStateOfJoins(newVal);
        setNeedsToBeDrawn();
        _framesModuleRef.setNeedsToBeDrawn();
    }

    /**
     * Push the drawing order of a segment back
     */
    public void pushSegmentBack(StickNode segment) {
        if (segment != null && !segment.isMainNode()) {
            // The index is read before the move so the undo entry can restore it.
            int startInd = segment.getDrawOrderIndex();
            // The undo entry and redraw happen only when the stickfigure reports the order
            // actually changed. A segment already at the limit leaves history untouched.
            if (segment.getStickfigure().pushSegmentBack(segment)) {
                setNeedsToBeDrawn();

                StickNodeOrderChangeAction action = _sessionDataRef.getUserAction(StickNodeOrderChangeAction.class);
                action.initialize(segment, startInd, segment.getDrawOrderIndex());
                _sessionDataRef.addUserAction(action);
            }
        }
    }

    /**
     * Push the drawing order of a segment forward
     */
    public void pushSegmentForward(StickNode segment) {
        if (segment != null && !segment.isMainNode()) {
            int startInd = segment.getDrawOrderIndex();
            if (segment.getStickfigure().pushSegmentForward(segment)) {
                setNeedsToBeDrawn();

                StickNodeOrderChangeAction action = _sessionDataRef.getUserAction(StickNodeOrderChangeAction.class);
                action.initialize(segment, startInd, segment.getDrawOrderIndex());
                _sessionDataRef.addUserAction(action);
            }
        }
    }

    /**
     * Send a segment to the back of every segment
     */
    public void sendSegmentToBack(StickNode segment) {
        if (segment != null && !segment.isMainNode()) {
            // Same pattern as pushSegmentBack: capture the start index, then record only on a
            // reported change.
            int startInd = segment.getDrawOrderIndex();
            if (segment.getStickfigure().sendSegmentToBack(segment)) {
                setNeedsToBeDrawn();

                StickNodeOrderChangeAction action = _sessionDataRef.getUserAction(StickNodeOrderChangeAction.class);
                action.initialize(segment, startInd, segment.getDrawOrderIndex());
                _sessionDataRef.addUserAction(action);
            }
        }
    }

    /**
     * Send the segment to the front
     */
    public void sendSegmentToFront(StickNode segment) {
        if (segment != null && !segment.isMainNode()) {
            int startInd = segment.getDrawOrderIndex();
            if (segment.getStickfigure().sendSegmentToFront(segment)) {
                setNeedsToBeDrawn();

                StickNodeOrderChangeAction action = _sessionDataRef.getUserAction(StickNodeOrderChangeAction.class);
                action.initialize(segment, startInd, segment.getDrawOrderIndex());
                _sessionDataRef.addUserAction(action);
            }
        }
    }

    /**
     * Push the drawing order of a branch back
     */
    public void pushBranchBack(StickNode segment) {
        if (segment != null && !segment.isMainNode()) {
            BranchOrderChangeAction action = _sessionDataRef.getUserAction(BranchOrderChangeAction.class);
            // The action snapshots the figure's draw orders here, before the move. It is the basis
            // of the before/after comparison below.
            action.initialize(segment.getStickfigure(), this);

            segment.getStickfigure().pushBranchBack(segment);

            // Only record an undo if the draw order actually changed
            ArrayList<Integer> newOrders = new ArrayList<>(400);
            segment.getStickfigure().getAllNodeDrawOrderIndices(newOrders);
            // When nothing moved, the fetched action is never added and no undo entry appears.
            if (!newOrders.equals(action.getDrawOrdersBeforeList())) {
                _sessionDataRef.addUserAction(action);
                setNeedsToBeDrawn();
            }
        }
    }

    /**
     * Push the drawing order of a branch forward
     */
    public void pushBranchForward(StickNode segment) {
        if (segment != null && !segment.isMainNode()) {
            BranchOrderChangeAction action = _sessionDataRef.getUserAction(BranchOrderChangeAction.class);
            // Same snapshot-move-compare sequence as pushBranchBack.
            action.initialize(segment.getStickfigure(), this);

            segment.getStickfigure().pushBranchForward(segment);

            ArrayList<Integer> newOrders = new ArrayList<>(400);
            segment.getStickfigure().getAllNodeDrawOrderIndices(newOrders);
            if (!newOrders.equals(action.getDrawOrdersBeforeList())) {
                _sessionDataRef.addUserAction(action);
                setNeedsToBeDrawn();
            }
            setNeedsToBeDrawn();
        }
    }

    /**
     * Send a branch to the back
     */
    public void sendBranchToBack(StickNode segment) {
        if (segment != null && !segment.isMainNode()) {
            BranchOrderChangeAction action = _sessionDataRef.getUserAction(BranchOrderChangeAction.class);
            // Snapshot taken before sendBranchToBack so the comparison sees the prior order.
            action.initialize(segment.getStickfigure(), this);

            segment.getStickfigure().sendBranchToBack(segment);

            ArrayList<Integer> newOrders = new ArrayList<>(400);
            segment.getStickfigure().getAllNodeDrawOrderIndices(newOrders);
            if (!newOrders.equals(action.getDrawOrdersBeforeList())) {
                _sessionDataRef.addUserAction(action);
                setNeedsToBeDrawn();
            }
            setNeedsToBeDrawn();
        }
    }

    /**
     * Send a branch to the front
     */
    public void sendBranchToFront(StickNode segment) {
        if (segment != null && !segment.isMainNode()) {
            BranchOrderChangeAction action = _sessionDataRef.getUserAction(BranchOrderChangeAction.class);
            // Snapshot taken before sendBranchToFront so the comparison sees the prior order.
            action.initialize(segment.getStickfigure(), this);

            segment.getStickfigure().sendBranchToFront(segment);

            ArrayList<Integer> newOrders = new ArrayList<>(400);
            segment.getStickfigure().getAllNodeDrawOrderIndices(newOrders);
            if (!newOrders.equals(action.getDrawOrdersBeforeList())) {
                _sessionDataRef.addUserAction(action);
                setNeedsToBeDrawn();
            }
            setNeedsToBeDrawn();
        }
    }

    /**
     * Splits the segment of the node into several segments.
     *
     * @param node     The node to split.
     * @param newNodes The number of new nodes to create.
     */
    public void splitSegment(StickNode node, int newNodes) {
        // Main nodes and null are ignored, because only a segment with a parent can be split.
        if (node != null && !node.isMainNode()) {
            // First, check if the amount of nodes it would create is over the limit.
            // If so, abort with a warning dialog.
            if (node.getStickfigure().getNodeCount(true) + newNodes > 400) {
                _animationScreenRef.showErrorDialog(
                        App.localize("nodeLimitWarningTitle"),
                        App.localize("nodeLimitWarningInfo1", node.getStickfigure().getNodeCount(true),
                                400));
                return;

            }

            // Create the node(s) and redefine this node's parent/child relationship.
            StickNode parent = node.getParentNode();
            StickNode newNode = null;
            StickNode firstNewNode = null;
            StickNode currentParent = parent;

            // The global position, angle and length are read before any relinking, because the
            // changes below alter them.
            float oldX = node.getGlobalX();
            float oldY = node.getGlobalY();
            float oldNodeAngle = node.getAngle();
            float oldNodeLength = node.getLength();
            // Stored lengths exclude the figure scale and, when segment scale is used, the node's
            // own scale, so the sampled distances are divided by this.
            float scaleFactor = node.getStickfigure().getScale() * (node.isUsingSegmentScale() ? node.getScale()
                    : 1);
            // Only limb types 0 and 1 with a non-zero curve take the curve-sampling path.
            // Everything else is split into straight, equal pieces.
            boolean nodeIsCurved = ((node.getLimbType() == 0
                    || node.getLimbType() == 1)
                    && Math.abs(node.getSegmentCurve()) > 0);

            // The undo action is initialized from the node before anything is changed, so it
            // captures the original state. This happens after the limit check, so an aborted split
            // records nothing.
            StickNodeSplitAction action =
                    _sessionDataRef.getUserAction(StickNodeSplitAction.class);
            action.initialize(node);
            _sessionDataRef.addUserAction(action);

            if (nodeIsCurved) {
                // The curved segment is split along points sampled from its bezier curve,
                // so that the new segments keep the shape of the curve.
                FloatArray bezierPoints = node.getPointsForSplittingCurve(newNodes * 2 + 1);

                Vector2 newLocalPoint = new Vector2();
                Vector2 localPoint = new Vector2();

                int bezierLength = bezierPoints.size;
                int pointIndex = 0;
                StickNode stopAtNode = node;
                // Each pass builds one segment, chained from the previous one, so newNodes + 1
                // segments in all replace the old one, and the original node is always the last.
                while (pointIndex < bezierLength) {
                    // Calculate the new node's length, angle, and curve.
                    // pointIndex + 2 is the x of the next point.
                    boolean isLastOne = (pointIndex + 2 == bezierLength);
                    localPoint.set(bezierPoints.get(pointIndex), bezierPoints.get(pointIndex + 1));
                    if (isLastOne) {
                        // The last segment ends at the node's old global position, so the tip of
                        // the split segment does not move.
                        newLocalPoint.set(oldX, oldY);
                    } else {
                        newLocalPoint.set(bezierPoints.get(pointIndex + 2), bezierPoints.get(pointIndex + 3));
                    }

                    float nodeGlobalX = currentParent.getGlobalX();
                    float nodeGlobalY = currentParent.getGlobalY();
                    // This is the distance from the chain's current end to the sample point,
                    // converted back to an unscaled length. For example, a distance of 60 with
                    // assetScaling 2 and scaleFactor 1.5 gives a stored length of 20.
                    float newNodeLength = (float) Math.sqrt((newLocalPoint.x - nodeGlobalX)
                            * (newLocalPoint.x - nodeGlobalX)
                            + (newLocalPoint.y - nodeGlobalY) * (newLocalPoint.y - nodeGlobalY))
                            / App.assetScaling / scaleFactor;
                    float newNodeAngle = (float) Math.atan2(newLocalPoint.y - nodeGlobalY, newLocalPoint.x
                            - nodeGlobalX) * MathUtils.radiansToDegrees;
                    float newLocalNodeAngle = newNodeAngle - currentParent.getAngle();
                    // This is the angle between the segment's direction and the line from the
                    // inner sample point back to the parent, converted from degrees to radians for
                    // tan.
                    float curveAngle = (float) Math.atan2(currentParent.getGlobalY() - localPoint.y,
                            currentParent.getGlobalX()
                                    - localPoint.x) * MathUtils.radiansToDegrees - newNodeAngle;
                    curveAngle *= MathUtils.degreesToRadians;
                    // The curve is half the segment length times the tangent of that angle,
                    // truncated to an int. For example, a length of 40 at 45 degrees gives 20.
                    int newNodeCurve = (int) (0.5f * newNodeLength * Math.tan(curveAngle));

                    if (isLastOne) {
                        // The last pass reuses the original node instead of creating one, so that
                        // node keeps its children and its identity for selection and undo.
                        newNode = stopAtNode;
                    } else {
                        newNode = new StickNodeDynamic(node.getStickfigure(), currentParent, node, false, true);
                    }

                    newNode.setLength(newNodeLength, true);
                    newNode.setLocalAngle(newLocalNodeAngle);
                    newNode.setSegmentCurve(newNodeCurve);

                    if (isLastOne) {
                        // Reparenting changes this node's global angle, so each child's local
                        // angle is shifted by the difference to keep its global angle. For
                        // example, an old angle of 30 and a new one of 50 turn a child's local 10
                        // into -10.
                        node.changeParentNode(currentParent);
                        float angleDifferenceFromOldNodeAngleToNewNode = newNode.getAngle() - oldNodeAngle;
                        for (int index = node.getChildrenNodes().size() - 1; index >= 0;
                             --index) {
                            StickNode childNode = node.getChildrenNodes().get(index);
                            childNode.setLocalAngle(childNode.getLocalAngle()
                                    - angleDifferenceFromOldNodeAngleToNewNode);
                        }
                    } else {
                        currentParent.addChildNode(newNode, false);
                        // New segments go into the draw order just before the original node, so
                        // they are drawn behind it.
                        newNode.getStickfigure().addNodeToDrawOrderBefore(newNode, node);
                    }

                    // The first created segment marks the start of the inserted branch for the
                    // undo action and the polyfill update.
                    if (pointIndex == 0) {
                        firstNewNode = newNode;
                    }

                    // Each segment consumes two points, which is four floats.
                    pointIndex += 4;
                    currentParent = newNode;
                }
            } else {
                // For non-curved nodes, just split it evenly.
                float newNodesLength = oldNodeLength / (newNodes + 1);

                for (int i = 0; i < newNodes; i++) {
                    newNode = new StickNodeDynamic(node.getStickfigure(), currentParent, node, false, true);
                    newNode.setLength(newNodesLength, true);
                    newNode.setLocalAngle(0f);
                    // Only the first new segment takes the old local angle. The later ones and the
                    // original node get 0, so the chain keeps the old direction and the tip stays
                    // in place.
                    if (i == 0) {
                        newNode.setLocalAngle(node.getLocalAngle());
                    } else {
                        newNode.setLocalAngle(0f);
                    }
                    currentParent.addChildNode(newNode, false);

                    // Change draw order of new node to be behind old node.
                    newNode.getStickfigure().addNodeToDrawOrderBefore(newNode, node);
                    if (i == 0) {
                        firstNewNode = newNode;
                    }
                    currentParent = newNode;
                }

                // Finally, change the node's length and make it a subnode of the newly created nodes.
                node.setLength(newNodesLength, true);
                node.setLocalAngle(0f);
                // The original node becomes the end of the new chain. If newNodes is 0, newNode is
                // still null here.
                node.changeParentNode(newNode);
            }

            action.setNewBranch(firstNewNode);

            // Update any polyfill affected by the split. The count already holds the new nodes.
            if (node.getStickfigure().getNodeCount(true) <= 400) {
                node.getStickfigure().checkIfPolyfillAffectedBySplit(node, parent, firstNewNode);
            }

            // Finally, select the node, update node count, and redraw.
            _animationScreenRef.setSessionSelectionToNode(node);
            _createToolsModuleRef.updateNodeCount();
            setNeedsToBeDrawn();
        }
    }

    /**
     * Sets the font for the selected Textfield Box.
     *
     * @param fontID       The font ID.
     * @param textfieldBox The textfield to set the font for.
     */
    public void setTextfieldFont(int fontID, TextfieldBox textfieldBox) {
        if (textfieldBox == null) {
            return;
        }

        // The action is recorded before the font changes, so it holds the previous state. Unlike
        // text, scale, rotation and alpha, each call here adds its own undo step.
        TextfieldBoxChangeAction action =
                _sessionDataRef.getUserAction(TextfieldBoxChangeAction.class);
        action.initialize(textfieldBox);
        _sessionDataRef.addUserAction(action);

        textfieldBox.setFontID(fontID, false);
        setNeedsToBeDrawn();
        _framesModuleRef.setNeedsToBeDrawn();
    }

    /**
     * Sets the text for the selected Textfield Box.
     *
     * @param text         The text.
     * @param textfieldBox The textfield to set the text for.
     */
    public void setTextfieldText(String text, TextfieldBox textfieldBox) {
        if (textfieldBox == null) {
            return;
        }

        // If the top undo action is already a property 1 change to this same box, it is reused.
        // This way, consecutive text edits undo as one step instead of one step per edit.
        boolean createNewAction = true;
        UserAction action = _sessionDataRef.peekAtUndo();
        if (action != null && action instanceof TextfieldBoxChangeAction) {
            TextfieldBoxChangeAction tfAction = (TextfieldBoxChangeAction) action;
            if (tfAction.getLastChangedProperty() == 1
                    && tfAction.getTextfieldBox() == textfieldBox) {
                createNewAction = false;
            }
        }

        if (createNewAction) {
            TextfieldBoxChangeAction newAction =
                    _sessionDataRef.getUserAction(TextfieldBoxChangeAction.class);
            newAction.initialize(textfieldBox, 1);
            _sessionDataRef.addUserAction(newAction);
        }

        textfieldBox.setText(text);

        // Refresh the items locked to the frame camera.
        FrameData frame = (FrameData) _framesModuleRef.getCurrentFrame();
        frame.getFrameCamera().updateLocked(false, true);

        setNeedsToBeDrawn();
        _framesModuleRef.setNeedsToBeDrawn();
    }

    /**
     * Copies the trimmed text of the Textfield Box to the clipboard.
     *
     * @param textfieldBox The textfield to copy text for.
     */
    public void copyTextfieldText(TextfieldBox textfieldBox) {
        if (textfieldBox == null) {
            return;
        }

        String text = textfieldBox.getText();
        // Whitespace-only text leaves the clipboard unchanged.
        if (text != null && text.length() > 0) {
            text = text.trim();
            if (text.length() <= 0) {
                return;
            }

            // Set the clipboard contents.
            Gdx.app.getClipboard().setContents(text);
        }
    }

    /**
     * Pastes the clipboard contents into the Textfield Box.
     *
     * @param textfieldBox The textfield to set the text for.
     */
    public void pasteTextfieldText(TextfieldBox textfieldBox) {
        if (textfieldBox == null) {
            return;
        }

        String clipboardContents = Gdx.app.getClipboard().getContents();
        // A null or empty clipboard leaves the text unchanged. Otherwise the whole text is
        // replaced through setTextfieldText, so the change merges with a preceding text edit on
        // undo.
        if (clipboardContents != null && clipboardContents.length() > 0) {
            setTextfieldText(clipboardContents, textfieldBox);
        }
    }

    /**
     * Sets the align for the selected Textfield Box.
     *
     * @param align        The align.
     * @param textfieldBox The textfield to set the align for.
     */
    public void setTextfieldAlign(int align, TextfieldBox textfieldBox) {
        if (textfieldBox == null) {
            return;
        }

        TextfieldBoxChangeAction action =
                _sessionDataRef.getUserAction(TextfieldBoxChangeAction.class);
        action.initialize(textfieldBox);
        _sessionDataRef.addUserAction(action);

        textfieldBox.setAlignment(align);
        setNeedsToBeDrawn();
        _framesModuleRef.setNeedsToBeDrawn();
    }

    /**
     * Sets the scale for the selected Textfield Box.
     *
     * @param scale           The scale.
     * @param textfieldBox    The textfield to set the scale for.
     * @param scaleBeforeDrag Used for undo/redo. Ignored unless greater than -99999; otherwise
     *                        it is the scale of the textbox before dragging started.
     * @param createUserAction True if this should create a user action.
     */
    public void setTextfieldScale(float scale, TextfieldBox textfieldBox, float scaleBeforeDrag,
                                  boolean createUserAction) {
        if (textfieldBox == null) {
            return;
        }

        // Boxes locked to the camera are not scaled here, and no undo action is recorded for them.
        if (textfieldBox.isLockedToCamera()) {
            return;
        }

        if (createUserAction) {
            boolean createNewAction = true;
            UserAction action = _sessionDataRef.peekAtUndo();
            if (action != null && action instanceof TextfieldBoxChangeAction) {
                TextfieldBoxChangeAction tfAction = (TextfieldBoxChangeAction) action;
                // Consecutive property 2 changes to the same box share one undo step.
                if (tfAction.getLastChangedProperty() == 2
                        && tfAction.getTextfieldBox() == textfieldBox) {
                    createNewAction = false;
                }
            }

            if (createNewAction) {
                TextfieldBoxChangeAction newAction =
                        _sessionDataRef.getUserAction(TextfieldBoxChangeAction.class);
                // Values above the -99999 sentinel are used as the starting scale, so undo returns
                // to the scale from before the drag rather than a mid-drag value.
                if (scaleBeforeDrag > -99999) {
                    newAction.initialize(textfieldBox, scaleBeforeDrag, 2);
                } else {
                    newAction.initialize(textfieldBox, 2);
                }

                _sessionDataRef.addUserAction(newAction);
            }
        }

        textfieldBox.setScale(scale);
        setNeedsToBeDrawn();
        // Calls that record no action refresh only the canvas, not the frames module.
        if (createUserAction) {
            _framesModuleRef.setNeedsToBeDrawn();
        }
    }

    /**
     * Sets the rotation for the textfield box.
     *
     * @param rotation     The rotation angle in degrees.
     * @param textfieldBox The textfield to set the rotation for.
     */
    public void rotateTextfieldTo(float rotation, TextfieldBox textfieldBox) {
        if (textfieldBox == null) {
            return;
        }

        // Boxes locked to the camera are not rotated here.
        if (textfieldBox.isLockedToCamera()) {
            return;
        }

        boolean createNewAction = true;
        UserAction action = _sessionDataRef.peekAtUndo();
        if (action != null && action instanceof TextfieldBoxChangeAction) {
            TextfieldBoxChangeAction tfAction = (TextfieldBoxChangeAction) action;
            // Consecutive property 3 changes to the same box share one undo step.
            if (tfAction.getLastChangedProperty() == 3
                    && tfAction.getTextfieldBox() == textfieldBox) {
                createNewAction = false;
            }
        }

        if (createNewAction) {
            TextfieldBoxChangeAction newAction =
                    _sessionDataRef.getUserAction(TextfieldBoxChangeAction.class);
            newAction.initialize(textfieldBox, 3);
            _sessionDataRef.addUserAction(newAction);
        }

        textfieldBox.userSetFigureRotation(rotation);
        setNeedsToBeDrawn();
    }

    /**
     * Sets the text color for the selected Textfield Box.
     *
     * @param color        The color object.
     * @param textfieldBox The textfield to set the color for.
     */
    public void setTextfieldColor(Color color, TextfieldBox textfieldBox) {
        if (textfieldBox == null) {
            return;
        }

        TextfieldBoxChangeAction action =
                _sessionDataRef.getUserAction(TextfieldBoxChangeAction.class);
        action.initialize(textfieldBox);
        _sessionDataRef.addUserAction(action);

        textfieldBox.setColor(color);
        setNeedsToBeDrawn();
        _framesModuleRef.setNeedsToBeDrawn();
    }

    /**
     * Sets the transparency/alpha value of the selected Textfield Box.
     *
     * @param alpha        The alpha.
     * @param textfieldBox The textfield to set the transparency for.
     */
    public void setTextfieldTransparencyTo(float alpha, TextfieldBox textfieldBox) {
        if (textfieldBox == null) {
            return;
        }

        boolean createNewAction = true;
        UserAction action = _sessionDataRef.peekAtUndo();
        if (action != null && action instanceof TextfieldBoxChangeAction) {
            TextfieldBoxChangeAction tfAction = (TextfieldBoxChangeAction) action;
            // Consecutive property 4 changes to the same box share one undo step.
            if (tfAction.getLastChangedProperty() == 4
                    && tfAction.getTextfieldBox() == textfieldBox) {
                createNewAction = false;
            }
        }

        if (createNewAction) {
            TextfieldBoxChangeAction newAction =
                    _sessionDataRef.getUserAction(TextfieldBoxChangeAction.class);
            newAction.initialize(textfieldBox, 4);
            _sessionDataRef.addUserAction(newAction);
        }

        textfieldBox.setAlpha(alpha);
        setNeedsToBeDrawn();
    }

    /**
     * Sets whether the textfield box has a shadow.
     *
     * @param hasShadow    True if the textfield should have a shadow, false if not.
     * @param textfieldBox The textfield to set the shadow for.
     */
    public void setTextfieldHasShadow(boolean hasShadow, TextfieldBox textfieldBox) {
        if (textfieldBox == null) {
            return;
        }

        TextfieldBoxChangeAction action =
                _sessionDataRef.getUserAction(TextfieldBoxChangeAction.class);
        action.initialize(textfieldBox);
        _sessionDataRef.addUserAction(action);

        textfieldBox.setHasShadow(hasShadow);
        setNeedsToBeDrawn();
        _framesModuleRef.setNeedsToBeDrawn();
    }

    /**
     * Sets whether the textfield box is drawn above the widescreen bars.
     *
     * @param drawAboveWidescreenBars True if the textfield should render above the widescreen bars, false if not.
     * @param textfieldBox            The textfield to set this for.
     */
    public void setTextfieldDrawAboveWidescreenBars(boolean drawAboveWidescreenBars, TextfieldBox textfieldBox) {
        if (textfieldBox == null) {
            return;
        }

        TextfieldBoxChangeAction action =
                _sessionDataRef.getUserAction(TextfieldBoxChangeAction.class);
        action.initialize(textfieldBox);
        _sessionDataRef.addUserAction(action);

        textfieldBox.setDrawAboveWidescreenBars(drawAboveWidescreenBars);
        setNeedsToBeDrawn();
        _framesModuleRef.setNeedsToBeDrawn();
    }

    /**
     * Sets whether the textfield box is locked.
     *
     * @param isLocked     True if the textfield should be locked, false if not.
     * @param textfieldBox The textfield to set the lock for.
     */
    public void setTextfieldLocked(boolean isLocked, TextfieldBox textfieldBox) {
        if (textfieldBox == null) {
            return;
        }

        TextfieldBoxChangeAction action =
                _sessionDataRef.getUserAction(TextfieldBoxChangeAction.class);
        action.initialize(textfieldBox);
        _sessionDataRef.addUserAction(action);

        textfieldBox.setLocked(isLocked);
        setNeedsToBeDrawn();
        _framesModuleRef.setNeedsToBeDrawn();
    }

    /**
     * Sets the textfield's shadow color.
     *
     * @param shadowColor  The shadow color.
     * @param textfieldBox The textfield to set the shadow color for.
     */
    public void setTextfieldShadowColor(Color shadowColor, TextfieldBox textfieldBox) {
        if (textfieldBox == null) {
            return;
        }

        TextfieldBoxChangeAction action =
                _sessionDataRef.getUserAction(TextfieldBoxChangeAction.class);
        action.initialize(textfieldBox);
        _sessionDataRef.addUserAction(action);

        textfieldBox.setShadowColor(shadowColor);
        setNeedsToBeDrawn();
        _framesModuleRef.setNeedsToBeDrawn();
    }

    /**
     * Selects the last figure in the list.
     */
    public void selectLastFigure() {
        if (_figuresRef.size() == 0) {
            return;
        }

        IDrawableFigure figure = _figuresRef.get(_figuresRef.size() - 1);
        if (figure instanceof Stickfigure) {
            _animationScreenRef.setSessionSelectionToStickfigure((Stickfigure) figure);
        } else if (figure instanceof SpriteRef) {
            _animationScreenRef.setSessionSelectionToSprite((SpriteRef) figure);
        } else {
            _animationScreenRef.setSessionSelectionToMC((MCReference) figure);
        }

        setNeedsToBeDrawn();
    }

    /**
     * Selects the last textfield in the list.
     */
    public void selectLastTextfield() {
        if (_textfieldBoxesRef == null || _textfieldBoxesRef.size() == 0) {
            return;
        }

        TextfieldBox textfieldBox = _textfieldBoxesRef.get(_textfieldBoxesRef.size() - 1);
        _animationScreenRef.setSessionSelectionToTextFieldBox(textfieldBox);

        setNeedsToBeDrawn();
    }

    /**
     * Given the global coordinates of a position, returns a node selected at this position
     * within a click's reach at the zoom.
     *
     * @param globalX      The x position.
     * @param globalY      The y position.
     * @param zoom         The canvas zoom the click's reach is measured at.
     * @param currentNode  The node selected now; it is kept when nodes overlap.
     * @return The selected node, or null if no node is selected.
     */
    public INode getSelectedNodeFromFigures(float globalX, float globalY, float zoom,
                                            INode currentNode) {
        // Static nodes are searched only when screen 1 is showing creation static nodes.
        return getSelectedNodeFromFigures(globalX, globalY, zoom, _sessionDataRef.getScreen() ==
                        1 && _sessionDataRef.getIsShowingCreationStaticNodes(),
                currentNode);
    }

    /**
     * Given the global coordinates of a position, returns a node selected at this position
     * within a click's reach at the zoom.
     *
     * @param globalX           The x position.
     * @param globalY           The y position.
     * @param zoom              The canvas zoom the click's reach is measured at.
     * @param includeStaticNode True if static nodes should be included in search.
     * @param currentNode       The node selected now; it is kept when nodes overlap.
     * @return The selected node, or null if no node is selected.
     */
    private INode getSelectedNodeFromFigures(float globalX, float globalY, float zoom, boolean includeStaticNode,
                                             INode currentNode) {
        INode node = null;
        boolean onlyMainNodes = _sessionDataRef.getIsOnlyDrawingMainNodes();

        // The search runs from the end of the list, so later figures win when nodes overlap. The
        // first hit is returned, and null is returned if no figure has a node in range.
        for (int i = _figuresRef.size() - 1; i >= 0; --i) {
            IDrawableFigure figure = _figuresRef.get(i);
            // While the user is choosing a figure and movieclips are not allowed, every figure
            // that is not a Stickfigure is skipped.
            if (_isWaitingForUserToChooseFigure && !_isWaitingForUserToChooseFigureAllowMCs
                    && !(figure instanceof Stickfigure)) {
                continue;
            }

            node = figure.getSelectedNode(globalX, globalY, zoom, includeStaticNode, currentNode,
                    onlyMainNodes);
            if (node != null) {
                return node;
            }
        }

        return node;
    }

    /**
     * Sets whether a node is selected on the magnifier.
     */
    public void setMagnifiedNodeSelected(boolean isSelected) {
        this._magnifiedNodeSelected = isSelected;
    }

    /**
     * Given a global X position, returns the corresponding X position on the zoomed canvas.
     *
     * @param globalX The global X position.
     * @return The canvas X position.
     */
    public float getZoomedCanvasX(float globalX) {
        // For example, a width of 800, zoom 2 and zoomPosition.x of 400 map globalX 0 to 200 and
        // globalX 800 to 600. _zoom must not be 0.
        return _zoomPosition.x - (getWidth() / _zoom * 0.5f) + (globalX / _zoom);
    }

    /**
     * Given a global Y position, returns the corresponding Y position on the zoomed canvas.
     *
     * @param globalY The global Y position.
     * @return The canvas Y position.
     */
    public float getZoomedCanvasY(float globalY) {
        return _zoomPosition.y - (getHeight() / _zoom * 0.5f) + (globalY / _zoom);
    }

    /**
     * Writes the properties of the session, specific to this module, that need to be serialized out.
     *
     * @param os The output stream to write data to.
     * @throws IOException If an error occurs.
     */
    public void writeSessionData(OutputStream os) throws IOException {
        // The write order must match the order the session reader expects. Positions are divided
        // by assetScaling so the saved values do not depend on it, while zoom is written as is.
        App.writeFloatToOutputStream(_guidelineX / App.assetScaling, os);
        App.writeFloatToOutputStream(_guidelineY / App.assetScaling, os);
        App.writeFloatToOutputStream(_zoom, os);
        App.writeFloatToOutputStream(_zoomPosition.x / App.assetScaling, os);
        App.writeFloatToOutputStream(_zoomPosition.y / App.assetScaling, os);
        App.writeIntToOutputStream(_sessionDataRef.getFiltersQuality(), os);
    }

    /**
     * Reads the session data specific to this module from the specified session.
     *
     * @param data The session data.
     */
    public void readSessionSaveData(SessionSaveData data) {
        if (data != null) {

            // Saves older than version 251 lack these values, so the current state is kept.
            if (data.version < 251) {
                return;
            }

            _guidelineX = data.guidelineX;
            _guidelineY = data.guidelineY;

            // Guidelines are always applied, but zoom, pan and filter quality are applied only
            // once the project is fully opened.
            if (data.projectIsFullyOpened) {
                _zoom = data.zoom;
                // The goal is set equal to the zoom so that no zoom animation starts.
                _zoomGoal = _zoom;
                calculateNearestNotchFrom(_zoomGoal);
                _animateToolsModuleRef.updateZoomDisplay(_zoomGoal);
                // This must come after _zoom is set, because the bounds depend on it.
                setZoomPosition(data.zoomPositionX, data.zoomPositionY);
                _sessionDataRef.setFiltersQuality(data.uvQuality);
                onFiltersQualityChanged();
            }
        }
    }

    /**
     * Sets whether something is being dragged, which disables the tool modules of the current screen.
     *
     * @param isActive True if something is being dragged, or false if not.
     */
    private void setActiveDragging(boolean isActive) {
        this._isActiveDragging = isActive;
        // Screen 0 uses the animate tools, screen 2 the movieclip tools, and every other screen
        // only the create tools. The frames module is not disabled on the creation screen.
        if (_sessionDataRef.getScreen() == 0) {
            _animateToolsModuleRef.disableAll(isActive);
            _framesModuleRef.disableAll(isActive);
        } else if (_sessionDataRef.getScreen() == 2) {
            _movieclipToolsModuleRef.disableAll(isActive);
            _framesModuleRef.disableAll(isActive);
        } else {
            _createToolsModuleRef.disableAll(isActive);
        }
    }

    /**
     * Sets the zoom position for the canvas, bounded to the allowed area.
     *
     * @param x The x component of the zoom position to pan to.
     * @param y The y component of the zoom position to pan to.
     */
    private void setZoomPosition(float x, float y) {
        float xCenterOffset = (getWidth() / _zoom) * 0.5f;
        float yCenterOffset = (getHeight() / _zoom) * 0.5f;

        // The center is kept so the view stays between -2 and +3 canvas sizes. For example, a
        // width of 800 at zoom 1 gives an offset of 400, so x ranges from -1200 to 2000.
        if (x < -(getWidth() * 2f - xCenterOffset)) {
            x = -(getWidth() * 2f - xCenterOffset);
        } else if (x > (getWidth() * 3f - xCenterOffset)) {
            x = (getWidth() * 3f - xCenterOffset);
        }
        if (y < -(getHeight() * 2f - yCenterOffset)) {
            y = -(getHeight() * 2f - yCenterOffset);
        } else if (y > (getHeight() * 3f - yCenterOffset)) {
            y = (getHeight() * 3f - yCenterOffset);
        }

        // If our zoom is equal to 1, then snap to the center position if it's nearby.
        if (_zoom == 1f) {
            if (Math.abs(x - getWidth() * 0.5f) <= (10f * App.assetScaling)
                    && Math.abs(y - getHeight() * 0.5f) <= (10f * App.assetScaling)) {
                x = getWidth() * 0.5f;
                y = getHeight() * 0.5f;
            }
        }

        _zoomPosition.set(x, y);
    }

    /**
     * Bounds the frame camera position so that it stays within the allowed area.
     *
     * @param frameCamera    The frame camera to bound.
     * @param lockedToCenter Whether the camera should snap to its default position when near it.
     */
    private void boundFrameCamera(FrameCamera frameCamera, boolean lockedToCenter) {
        float cameraOffsetX = frameCamera.getCameraOffsetX();
        float cameraOffsetY = frameCamera.getCameraOffsetY();
        float cameraZoom = frameCamera.getCameraScale();
        float viewWidth = getWidth();
        float viewHeight = getHeight();

        // Bound the camera position.
        float scaledWidth = viewWidth * cameraZoom;
        float scaledHeight = viewHeight * cameraZoom;

        // The offset is kept between -2 widths and 3 widths minus the scaled view. For example, a
        // width of 800 at scale 1 allows -1600 to 1600.
        if (cameraOffsetX < -(getWidth() * 2f)) {
            frameCamera.setCameraOffsetX(-(getWidth() * 2f));
        } else if (cameraOffsetX > (getWidth() * 3f - scaledWidth)) {
            frameCamera.setCameraOffsetX(getWidth() * 3f - scaledWidth);
        }
        if (cameraOffsetY < -(getHeight() * 2f)) {
            frameCamera.setCameraOffsetY(-(getHeight() * 2f));
        } else if (cameraOffsetY > (getHeight() * 3f - scaledHeight)) {
            frameCamera.setCameraOffsetY(getHeight() * 3f - scaledHeight);
        }

        // Snap position to default if it's nearby.
        if (lockedToCenter) {
            // Snapping applies only when the scale is within 0.01 of 1 and both offsets are within
            // 5 * assetScaling of 0.
            if (Math.abs(cameraZoom - 1f) <= 0.01f) {
                if (Math.abs(frameCamera.getCameraOffsetX()) <= (5f * App.assetScaling)
                        && Math.abs(frameCamera.getCameraOffsetY()) <= (5f * App.assetScaling)) {
                    frameCamera.setCameraOffsetX(0f);
                    frameCamera.setCameraOffsetY(0f);
                }
            }
        }
    }

    /**
     * Next frame render, will update tracing FBO.
     */
    public void flagTracingFBODirty() {
        _tracingFBODirty = true;
        setNeedsToBeDrawn();
    }

    /**
     * Returns whether we're tracing the frame or not.
     */
    public boolean isTracingFrame() {
        return _frameDataToTraceRef != null;
    }

    /**
     * Next frame render, will update previous and next onion FBOs.
     */
    public void flagOnionSkinDirty() {
        _previousOnionSkinDirty = true;
        _nextOnionSkinDirty = true;
        setNeedsToBeDrawn();
    }

    /**
     * Renders the previous onion skin FBO.
     */
    private void redrawPreviousOnionSkin() {
        // The dirty flag is cleared even when nothing is drawn, so the check is not repeated every
        // render.
        _previousOnionSkinDirty = false;
        int numPrevOnionSkin = _sessionDataRef.getNumPrevOnionSkinFrames();
        // Nothing is drawn when no previous frames are requested or on the first frame. The blank
        // flag then marks the buffer's contents as unused.
        if (numPrevOnionSkin > 0 && _framesModuleRef.getCurrentFrameIndex() > 0) {
            redrawOnionSkin(false, numPrevOnionSkin, _previousOnionSkinFrameBuffer);
            _flagPreviousOnionSkinBlank = false;
        } else {
            _flagPreviousOnionSkinBlank = true;
        }
    }

	/**
	 * Redraw FBO for the next onion skin frames
	 */
	private void redrawNextOnionSkin() {
		// The dirty flag is cleared first, so it is cleared on the blank path too, and the FBO is
		// not redrawn until something marks it dirty again.
		this._nextOnionSkinDirty = false;
	
		int numNextFrames = this._sessionDataRef.getNumNextOnionSkinFrames();
		
		// Leave the FBO blank if no next frames are shown
		// OR if we're currently viewing the last frame
		if (numNextFrames<=0 || 
		_framesModuleRef.getCurrentFrameIndex()>=_framesModuleRef.getFramesContainer().frames.size()-1) {
			// The FBO is neither cleared nor drawn here. Only this flag marks its old contents as
			// blank.
			this._flagNextOnionSkinBlank = true;
			return;
		}
		else{
			redrawOnionSkin(true, numNextFrames, _nextOnionSkinFrameBuffer);
			_flagNextOnionSkinBlank = false;
		}
	}
	
	/**
	 * Draws up to numberOfSteps frames before or after the current one into frameBuffer, starting
	 * with the farthest. Both renderers get the batch's projection back at the end, so they are
	 * expected to share the same projection on entry.
	 */
	private void redrawOnionSkin(boolean drawNextSteps, int numberOfSteps, FrameBuffer frameBuffer){

		// Matrix4.scale changes the matrix in place, and the getter returns the renderer's own
		// matrix. The original must be copied here so it can be restored afterwards.
		_rememberedMatrix.set(_filterBundle.batch.getProjectionMatrix());
		// This maps world units onto the FBO size. For example, a world width of 1280 and an FBO
		// width of 640 gives 1280/640*0.5 = 1.0.
		float scaleX = this.getStage().getViewport().getWorldWidth()/frameBuffer.getWidth() * 0.5f;
		float scaleY = this.getStage().getViewport().getWorldHeight()/frameBuffer.getHeight() * 0.5f;

		_shapeRendererRef.setProjectionMatrix(_shapeRendererRef.getProjectionMatrix().scale(scaleX, scaleY, 1f));
		_filterBundle.batch.setProjectionMatrix(_filterBundle.batch.getProjectionMatrix().scale(scaleX, scaleY, 1f));
		Batch batchRef = _filterBundle.batch;
		
		frameBuffer.begin();					
		Gdx.gl.glClearColor(0, 0, 0, 0);
		Gdx.gl.glClear(GL30.GL_COLOR_BUFFER_BIT);
		
		
		// This shifts the drawing so the zoom position lands in the middle of the canvas. For
		// example, a width of 800 and a zoomPosition.x of 300 gives an offset of 100.
		float cameraOffsetX = this.getWidth()*0.5f - _zoomPosition.x;
		float cameraOffsetY = this.getHeight()*0.5f - _zoomPosition.y;

		// Iterate through the NEXT or PREV frames, starting with the farthest one.
		// Draw each frame's figures, textfield box outlines and camera rectangle
		
		int frameIndexStart = _framesModuleRef.getCurrentFrameIndex();
		
		ArrayList<IFrameData> projectFrames = _framesModuleRef.getFramesContainer().frames;
		
		while (numberOfSteps > 0){
			// The farthest frame comes first. For example, with current index 5 and 3 next steps,
			// the order is 8, 7, 6.
			int frameIndex = drawNextSteps ? frameIndexStart+numberOfSteps : frameIndexStart-numberOfSteps;
			numberOfSteps--;
			
			// The counter is decremented before this skip, so indices outside the frame list never
			// stall the loop.
			if (frameIndex < 0 || frameIndex >= projectFrames.size()) continue;

			// ============ Step 1 of 2: Draw the objects in this frame (not the outline of the frame camera) ===========

			IFrameData frameData = projectFrames.get(frameIndex);
			ArrayList<IDrawableFigure> drawableFigures = frameData.getDrawableFigures();
			
			NodeDrawTools nodeDrawTools = _animationScreenRef.getNodeDrawTools();
			
			// Draw into the onion skin FBO
			this._filterBundle.setDefaultFBO(frameBuffer, 0, 0, false, true);
			_shapeRendererRef.begin(SNShapeRenderer.ShapeType.Filled);
			
			// Skip filters while dragging unless they are set to render when dragging
			FilterBundle filterBundleToUse = this._filterBundle;
			if (_sessionDataRef.getRenderFiltersWhenDragging() == false && (_isActiveDragging || _isDraggingCanvas || this._isZoomingCanvas)){
				filterBundleToUse = null;
			}
			int numOfFigures = drawableFigures.size();
			for (int i=0; i<numOfFigures; i++) {
				if (drawableFigures.get(i).isVisibleInOnionSkin()) {
					drawableFigures.get(i).drawLimbs(_shapeRendererRef, batchRef, filterBundleToUse, cameraOffsetX, cameraOffsetY, _zoomPosition.x, _zoomPosition.y, _zoom, false, null, false, false);
				}
			}
			_shapeRendererRef.end();
			
			// Switch back to the main screen FBO
			_filterBundle.setDefaultFBO(_animationScreenRef.getScreenFBO(), this.getX(), this.getY(), true, true);
	
			// Only FrameData carries text boxes and a frame camera. Other IFrameData kinds
			// contribute their figures only.
			if (frameData instanceof FrameData) {
				FrameData frameDataRef = (FrameData)frameData;
				
				// Draw the TextfieldBoxes
				ArrayList<TextfieldBox> tempTextfieldBoxes = frameDataRef.getTextfieldBoxes();
				// A null text box list counts as empty.
				int numberTextBoxes = tempTextfieldBoxes == null ? 0 : tempTextfieldBoxes.size();
				if (numberTextBoxes > 0){
					
					batchRef.begin();
					batchRef.setColor(1f, 1f, 1f, 1f);
					
					for (int j=0; j<numberTextBoxes; j++){
						
						TextfieldBox t = tempTextfieldBoxes.get(j);
						t.drawOutline(nodeDrawTools, cameraOffsetX, cameraOffsetY, _zoomPosition.x, _zoomPosition.y, _zoom, false, true);
						
					}
					
					batchRef.end();
				}
				
				
				// ============ Step 2 of 2: Render the frame camera as an onion skin rectangle ===========================
						
						FrameCamera frameCamera = frameDataRef.getFrameCamera();

						float frameCamAngle = frameCamera.getCameraRotationDeg();
						float frameCamScale = frameCamera.getCameraScale();
						float frameCamRectLeft = frameCamera.getCameraOffsetX();
						float frameCamRectTop = frameCamera.getCameraOffsetY();
						
						// Scale the frame camera dimensions by the frame camera scale and the canvas zoom level
						float w = this.getWidth()*frameCamScale*_zoom;
						float h = this.getHeight()*frameCamScale*_zoom;
						
						// This applies the zoom about the canvas centre. For example, zoom 2,
						// width 800 and a left edge plus offset of 0 gives 0*2 - 800*1*0.5 = -400.
						frameCamRectLeft = (frameCamRectLeft+cameraOffsetX)*_zoom - this.getWidth()*(_zoom-1f)*0.5f;
						frameCamRectTop  = (frameCamRectTop+cameraOffsetY)*_zoom - this.getHeight()*(_zoom-1f)*0.5f;
						
						if (frameCamAngle!=0){
							// Rotate around the center of the camera rectangle
							float tX = frameCamRectLeft + w*0.5f;
							float tY = frameCamRectTop + h*0.5f;
							// The translate-rotate-translate turns the rectangle about its own
							// centre. The matrix is reset to identity only when the angle is
							// non-zero, so it is assumed to be identity on entry.
							_shapeRendererRef.setTransformMatrix(_shapeRendererRef.getTransformMatrix().translate(tX, tY, 0f).rotate(0, 0, 1, frameCamAngle).translate(-tX, -tY, 0f));
						}
						

						// Draw the camera outline with GL_ONE/GL_ZERO blending, then revert to the usual blending.
						Gdx.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ZERO);
						
						_shapeRendererRef.begin(SNShapeRenderer.ShapeType.Line);
						_shapeRendererRef.setColor(1,1,1,1);
						Color grayColor = App.COLOR_CAM_ONIONSKIN_GRAY;
						Color redColor = App.COLOR_CAM_ONIONSKIN_RED;
						_shapeRendererRef.rect(
								frameCamRectLeft, 
								frameCamRectTop, 
								w + 1f, 
								h + 1f, grayColor, redColor, grayColor, redColor);
							_shapeRendererRef.end();
							
							
						// Standard alpha blending is set explicitly, not restored from saved
						// state, so any other blend mode in use before this call is lost.
						Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
							
						if (frameCamAngle!=0){
							_shapeRendererRef.setTransformMatrix(_shapeRendererRef.getTransformMatrix().idt());
						}
				} // end if frameData is FrameData
			
		}

		// Both projections are restored before the FBO ends, undoing the in-place scaling above.
		_filterBundle.batch.setProjectionMatrix(_rememberedMatrix);
		_shapeRendererRef.setProjectionMatrix(_rememberedMatrix);
		
	
		frameBuffer.end();
	}
	
	

	/** 
	 * Redraws the _tracingFrameBuffer with the stickfigure or frame being traced.
	 * */
	private void redrawTracedStickfigureOrFrame() {
		// Make sure we actually have a stickfigure or frame to trace
		if (_stickfigureToTraceRef == null && _frameDataToTraceRef == null) return;
		
		NodeDrawTools nodeDrawTools = _animationScreenRef.getNodeDrawTools();

		// The flag is cleared only after the null check. With nothing to trace, it stays dirty.
		_tracingFBODirty = false;
		
		// Unlike the onion skins, this remembers the shape renderer's projection and gives that
		// matrix back to both renderers.
		_rememberedMatrix.set(_shapeRendererRef.getProjectionMatrix());
		float scaleX = this.getStage().getViewport().getWorldWidth()/_tracingFrameBuffer.getWidth() * 0.5f;
		float scaleY = this.getStage().getViewport().getWorldHeight()/_tracingFrameBuffer.getHeight() * 0.5f;

		_shapeRendererRef.setProjectionMatrix(_shapeRendererRef.getProjectionMatrix().scale(scaleX, scaleY, 1f));
		_filterBundle.batch.setProjectionMatrix(_filterBundle.batch.getProjectionMatrix().scale(scaleX, scaleY, 1f));
		Batch batchRef = _filterBundle.batch;
		
		_tracingFrameBuffer.begin();
		
		Gdx.gl.glClearColor(0, 0, 0, 0);
		Gdx.gl.glClear(GL30.GL_COLOR_BUFFER_BIT);
		
		if (_stickfigureToTraceRef != null){
			// This path uses a different offset from the frame path below. For example, a width of
			// 800, zoom 1 and a zoomPosition.x of 400 gives 400 here, while the frame path gives
			// 0.
			float cameraOffsetX = this.getWidth() + this.getWidth()*0.5f*(_zoom-1f) - _zoomPosition.x;
			float cameraOffsetY = this.getHeight() + this.getHeight()*0.5f*(_zoom-1f) - _zoomPosition.y;
			
			// No filters are applied to a traced stickfigure
			_shapeRendererRef.begin(SNShapeRenderer.ShapeType.Filled);

			
			// The traced stickfigure is drawn with no filters, and it does not redirect the filter
			// bundle's default FBO.
			_stickfigureToTraceRef.drawLimbs(
					_shapeRendererRef,
					batchRef,
					null, 
					cameraOffsetX, cameraOffsetY, 
					_zoomPosition.x, _zoomPosition.y,
					_zoom, 
					false,
					null,
					false,
					false
					);
			_shapeRendererRef.end();
			
			// Draw Nodes
			batchRef.begin();
			batchRef.setColor(1,1,1,1);
			_stickfigureToTraceRef.drawNodes(
					nodeDrawTools,
					cameraOffsetX, cameraOffsetY, 
					_zoomPosition.x, _zoomPosition.y,
				_zoom, 
				false,
				false,
				null,
				false
			);
			batchRef.end();
			
		
		}
		else{
			// Trace the figures in the frame data.
			ArrayList<IDrawableFigure> drawableFigures = this._frameDataToTraceRef.getDrawableFigures();

			float cameraOffsetX = this.getWidth()*0.5f - _zoomPosition.x;
			float cameraOffsetY = this.getHeight()*0.5f - _zoomPosition.y;
			
			// Draw into the tracing FBO
			this._filterBundle.setDefaultFBO(_tracingFrameBuffer, 0, 0, false, true);
			
			_shapeRendererRef.begin(SNShapeRenderer.ShapeType.Filled);
			
			for (int j=0, s=drawableFigures.size(); j<s; j++) {
				IDrawableFigure d = drawableFigures.get(j);
				d.drawLimbs(_shapeRendererRef, batchRef, this._filterBundle, cameraOffsetX, cameraOffsetY,
						_zoomPosition.x, _zoomPosition.y,
						_zoom, false, null, false, false);
			}
			_shapeRendererRef.end();
			
			// Draw the nodes
			
			batchRef.begin();
			
			batchRef.setColor(1, 1, 1, 1);
			for (int j=0, s=drawableFigures.size(); j<s; j++) {
				IDrawableFigure figure = drawableFigures.get(j);
				figure.drawNodes(nodeDrawTools, cameraOffsetX, cameraOffsetY,
						_zoomPosition.x, _zoomPosition.y,
						_zoom, false, false, null, false);
			}
			batchRef.end();
		
			// Reset to the screen FBO
			this._filterBundle.setDefaultFBO(_animationScreenRef.getScreenFBO(), this.getX(), this.getY(), true, true);
		}
		
		
		_shapeRendererRef.setProjectionMatrix(_rememberedMatrix);
		_filterBundle.batch.setProjectionMatrix(_rememberedMatrix);
		
		
				
		_tracingFrameBuffer.end();
	}
	
	// ================== GETTERS SETTERS =================
	
	public void setTracingStickfigure(Stickfigure stick){
		if (stick != null){
			// The frame trace must be cleared before setting the flag, because clearing it sets
			// _isTracingBG to false. The recursion ends because the null branch calls neither
			// setter.
			setTracingFrameData(null);
			_isTracingBG = true;
			this._stickfigureToTraceRef = stick;
		}
		else{
			_isTracingBG = false;
			_stickfigureToTraceRef = null;
		}
		
		this._tracingFBODirty = true;
		setNeedsToBeDrawn();
	}
	public void setTracingFrameData(FrameData frame){
		if (frame != null){
			// Mirrors setTracingStickfigure: the other trace is cleared first, then the flag is
			// set. Only one of the two trace references is ever non-null after either setter.
			setTracingStickfigure(null);
			_isTracingBG = true;
			this._frameDataToTraceRef = frame;
		}
		else{
			_isTracingBG = false;
			_frameDataToTraceRef = null;
		}
		
		this._tracingFBODirty = true;
		setNeedsToBeDrawn();
	}
	
	public FrameBuffer getTracingFBO(){
		return _tracingFrameBuffer;
	}
	
	/**
	 * Updates the watermark text's content, color and position.
	 */
	public void updateWatermark(){
		_watermarkText.setText(_projectDataRef.watermarkText);
		_watermarkText.setColor(_projectDataRef.watermarkColor);
		// This places the watermark left of and below the origin by its own size plus a margin.
		// For example, assetScaling 1 and a width of 200 gives x = -232.
		_watermarkText.setPosition(
				-_watermarkText.getWidth() - 32*App.assetScaling, 
				-_watermarkText.getHeight() - 16*App.assetScaling);
		
		setNeedsToBeDrawn();
	}
	
	
	
	public void onFilterShowingStateChanged(){
		if (this._filterBundle != null){
			// State 0 shows no filters, state 2 shows all filters
			this._filterBundle.setEnabled(_sessionDataRef.getFilterShowingState() != 0);
			this._filterBundle.setBlurEnabled(_sessionDataRef.getFilterShowingState() == 2);
			this._filterBundle.setGlowEnabled(_sessionDataRef.getFilterShowingState() == 2);
		}
		
		// All three FBOs hold filtered drawings, so every one must be redrawn.
		this._tracingFBODirty = true;
		this._previousOnionSkinDirty = true;
		this._nextOnionSkinDirty = true;
		
		
		
		setNeedsToBeDrawn();
	}
	public void onFiltersQualityChanged(){
		if (this._filterBundle != null)
			this._filterBundle.setUVQuality(_sessionDataRef.getFiltersQuality());
		
		this._tracingFBODirty = true;
		this._previousOnionSkinDirty = true;
		this._nextOnionSkinDirty = true;
		
		
		
		setNeedsToBeDrawn();
	}
	
	public void enableQuickResizeTool(boolean enabled){
		_quickResizeTool.setEnabled(enabled);
		setNeedsToBeDrawn();
	}
	
	public void enableQuickResizeToolDuringDrag(boolean enabled){
		_quickResizeTool.setEnabledDuringDrag(enabled);
		setNeedsToBeDrawn();
	}
	
	/** Show the Quick Resize Tool for an object. If the object is null, just hide it.  */
	public void showQuickResizeTool(IStageObject objectWithinView, INode node){
		
		if (objectWithinView == null){
			_quickResizeTool.hide();
		}
		else {
			if (objectWithinView instanceof TextfieldBox && ((TextfieldBox)objectWithinView).isLockedToCamera()){
				// Textfield boxes locked to camera can't be resized
				_quickResizeTool.hide();
				return;
			}
			
			// When the session has the tool switched off, this returns without hiding it.
			if (_sessionDataRef.getIsShowingQuickResizeTool() == false) return;
			
			// Now show it!
			repositionQuickResizeTools();
			this._quickResizeTool.show(objectWithinView, _sessionDataRef.getScreen(), node);
		}
	}
	
	
	
	public void onSessionScreenChange() {
		
		if (this._quickMenuTable!=null)
			this._quickMenuTable.update();
		this._arrowsWindow.update();
		showQuickResizeTool(null, null);
		
		// The zoom must be remembered before _currentScreenForZoomData changes, so it is stored
		// under the screen being left.
		rememberZoom();
		
		_currentScreenForZoomData = _sessionDataRef.getScreen();
		
		if (_sessionDataRef.getScreen() == 0){
			resetZoom(true);
			// The zoom snaps straight to its goal on a screen change, so no zoom transition runs.
			_zoom = _zoomGoal;
			
			// Update the zoom level display
			this._animateToolsModuleRef.updateZoomDisplay(_zoom);
			// Entering the animation screen resets the remembered movieclip zoom to notch 10,
			// centred on the canvas.
			_rememberedZoomNotchMovieclipScreen = 10;
			_rememberedZoomPositionXMovieclipScreen = this.getWidth()*0.5f;
			_rememberedZoomPositionYMovieclipScreen = this.getHeight()*0.5f;
			
			if (this._showArrowsWhenEnterAnimationScreen){
				this._showArrowsWhenEnterAnimationScreen = false;
				showArrows();
			}
		}
		else if (_sessionDataRef.getScreen() == 1){
			resetZoom();
			_zoom = _zoomGoal;

			// Update the zoom level display
			this._createToolsModuleRef.updateZoomDisplay(_zoom);
			
			// Hide the arrows, and show them again when returning to the animation screen
			if (this._arrowsWindow.getStage() != null){
				this._showArrowsWhenEnterAnimationScreen = true;
				hideArrows();
			}
			
			showQuickResizeTool(null, null);
		}
		else if (_sessionDataRef.getScreen() == 2){
			resetZoom(true);
			_zoom = _zoomGoal;
			
			// Update the zoom level display
			this._movieclipToolsModuleRef.updateZoomDisplay(_zoom);
		}
		
		
		_tracingFBODirty = true;
		_previousOnionSkinDirty = true;
		_nextOnionSkinDirty = true;
		
		_magnifier.reset();
		
		// The trace references are cleared directly, bypassing the setters, so this does not call
		// setNeedsToBeDrawn.
		_isTracingBG = false;
		_stickfigureToTraceRef = null;
		_frameDataToTraceRef = null;
		
	}
	
	
	
	public void onSessionModeChange(){
		
		if (_quickMenuTable!=null){
			_quickMenuTable.update();
		}
		this._arrowsWindow.update();
		
		showQuickResizeTool(null, null);
		
		int mode = _sessionDataRef.getMode();	
		
		// Mode 3 is playback
		if (mode == 3){
			_zoomNotch = 10;
			calculateZoomFromZoomNotch();
			
			if (this._sessionDataRef.getIsPlayFullscreen() == true){
				// Fullscreen playback centres on the fullscreen size instead of the canvas size.
				this._zoomPosition.set(this._fullscreenWidth*0.5f, this._fullscreenHeight*0.5f);
				this.setFilterBundleToDefault(false);
			}
			else{
				this._zoomPosition.set(this.getWidth()*0.5f, this.getHeight()*0.5f);
			}
			
			if (this._sessionDataRef.getScreen() == 0)
				this._animateToolsModuleRef.updateZoomDisplay(this._zoom);
			else
				this._movieclipToolsModuleRef.updateZoomDisplay(this._zoom);
			
			// The magnifier and arrows are remembered as shown, but they are restored only on
			// entering mode 0, not on any other non-playback mode.
			if (_magnifier.getStage() != null){
				_showMagnifierWhenEnterNormalMode = true;
				hideMagnifier();
			}
			
			if (this._arrowsWindow.getStage() != null){
				this._showArrowsWhenEnterNormalMode = true;
				hideArrows();
			}
			
			if (_quickMenuTable != null){
				hideQuickMenu(false);
			}
		}
		
		// Disable the Magnifier in playback mode
		if (mode == 3){
			_magnifier.setEnabled(false);
		}
		else{
			_magnifier.setEnabled(true);
		}
		// Mode 0 is normal mode
		if (mode == 0){
			
			if (_showMagnifierWhenEnterNormalMode){
				_showMagnifierWhenEnterNormalMode = false;
				showMagnifier();
			}
			
			if (this._showArrowsWhenEnterNormalMode){
				this._showArrowsWhenEnterNormalMode = false;				
				showArrows();
			}
			
			if (_sessionDataRef.getQuickMenuIsEnabled()){
				showQuickMenu();
			}
		}
	}
	
	public void onSessionSelectionChange(){
		
		if (_quickMenuTable!=null){
			_quickMenuTable.update();
		}
		this._arrowsWindow.update();
		
		// While a touch is held, the resize tool stays hidden. It is shown again for the selection
		// once the touch is released.
		if (Gdx.input.isTouched()){
			showQuickResizeTool(null, null);
		}
		else{
			if (_sessionDataRef.getIsShowingQuickResizeTool() && this._isTouchDownOnSameNode==false){
				_quickResizeTool.setTemporaryToggleOn(true);
			}
			
			// Setup the quick resize tool
			if (_sessionDataRef.getCurrentlySelectedStickfigure() != null){
				showQuickResizeTool(_sessionDataRef.getCurrentlySelectedStickfigure(), _sessionDataRef.getCurrentlySelectedNode());
			}
			else if (_sessionDataRef.getCurrentlySelectedMC() != null){
				showQuickResizeTool(_sessionDataRef.getCurrentlySelectedMC(), _sessionDataRef.getCurrentlySelectedNode());
			}
			else if (_sessionDataRef.getCurrentlySelectedSprite() != null){
				showQuickResizeTool(_sessionDataRef.getCurrentlySelectedSprite(), null);
			}
			else if (_sessionDataRef.getCurrentlySelectedTextfieldBox() != null){
				showQuickResizeTool(_sessionDataRef.getCurrentlySelectedTextfieldBox(), null);
			}
			else{
				showQuickResizeTool(null, null);
			}
		}
	}
	
	
	
	public void showQuickMenu(){
		Actor quickMenuActor = this._quickMenuTable;
		if (quickMenuActor!=null){
			if (quickMenuActor.isVisible() == false){
				this._quickMenuTable.setVisible(true);
				setNeedsToBeDrawn();
			}
		}
		else{
			// The quick menu is created on the first call only. Later calls just make it visible
			// again.
			_quickMenuTable = new QuickMenuTable(_animationScreenRef, this);
			_quickMenuTable.initialize(0, getHeight());
			this.addActor(_quickMenuTable);

			setNeedsToBeDrawn();
		}
	}

	/**
	 * Can be used to remove the quickMenuTable from the screen or hide it.
	 * 
	 * @param willRemove (boolean) If we should dispose and remove it, or just hide it.
	 */
	public void hideQuickMenu(boolean willRemove) {
		if(_quickMenuTable == null) {
			return;
		}

		// The table is disposed before it is detached, and the reference is then nulled so later
		// calls return early.
		if(willRemove) {
			_quickMenuTable.dispose();
			_quickMenuTable.remove();
			_quickMenuTable = null;
			setNeedsToBeDrawn();
		} else {
			_quickMenuTable.setVisible(false);
			setNeedsToBeDrawn();
		}
	}

	public void showMagnifier() {
		// The magnifier is added only once. The session visibility flag is set even if it is
		// already shown.
		if (_magnifier.getStage() == null) {
			getStage().addActor(_magnifier);
		}

		_sessionDataRef.setMagnifierVisible(true);
	}

	public void hideMagnifier() {
		if (_magnifier.getStage() != null) {
			_magnifier.remove();
		}

		_sessionDataRef.setMagnifierVisible(false);
	}

	public void showArrows() {
		if (_arrowsWindow.getStage() == null) {
			getStage().addActor(_arrowsWindow);
		}

		_sessionDataRef.setArrowsVisible(true);
	}

	public void hideArrows() {
		if (_arrowsWindow.getStage() != null) {
			_arrowsWindow.remove();
		}

		_sessionDataRef.setArrowsVisible(false);
	}

	/**
	 * Arrow nudges of the same target in a row are merged into a single undo action, so one undo
	 * reverts the whole run. Mode 3 ignores arrows. Example: with assetScaling 1.5, a delta of 1
	 * moves 3 units.
	 */
	public void userArrowMove(float xDelta, float yDelta) {
		int mode = _sessionDataRef.getMode();
		if (mode == 3) {
			return;
		}

		// Scale this move proportional to the screen resolution
		xDelta *= App.assetScaling * 2;
		yDelta *= App.assetScaling * 2;

		if (mode == 2) {
			FrameCamera frameCamera = ((FrameData) _framesModuleRef.getCurrentFrame()).getFrameCamera();
			// An auto camera's position is not moved by hand. After the offset change,
			// boundFrameCamera keeps the camera inside its limits.
			if (frameCamera == null || frameCamera.isAutoCamera()) {
				return;
			}

			boolean createNewUserAction = true;
			UserAction lastUndoAction = _sessionDataRef.peekAtUndo();
			if (lastUndoAction != null && lastUndoAction instanceof ObjectArrowPixelMoveAction) {
				if (((ObjectArrowPixelMoveAction) lastUndoAction).getCamera() == frameCamera) {
					createNewUserAction = false;
				}
			}

			// Figure out if we should create a new user action for this move
			if (createNewUserAction) {
				ObjectArrowPixelMoveAction moveAction = _sessionDataRef.getUserAction(ObjectArrowPixelMoveAction.class);
				moveAction.initialize(frameCamera);
				_sessionDataRef.addUserAction(moveAction);
			}

			// Move the camera's origin
			frameCamera.incrementOffset(xDelta, yDelta);
			boundFrameCamera(frameCamera, false);

			setNeedsToBeDrawn();
			_framesModuleRef.setNeedsToBeDrawn();
		} else if (mode == 1) {
			IFrameData currentFrame = _framesModuleRef.getCurrentFrame();
			ArrayList<IDrawableFigure> figures = currentFrame.getDrawableFigures();
			ArrayList<TextfieldBox> tfBoxes = (currentFrame instanceof FrameData) ? ((FrameData) currentFrame).getTextfieldBoxes() : null;

			if(figures.size() > 0 || (tfBoxes != null && tfBoxes.size() > 0)) {
				boolean createNewUserAction = true;
				UserAction lastUndoAction = _sessionDataRef.peekAtUndo();
				ObjectArrowPixelMoveAction moveAction = null;
				if (lastUndoAction != null && lastUndoAction instanceof ObjectArrowPixelMoveAction) {
					createNewUserAction = false;
					moveAction = (ObjectArrowPixelMoveAction)lastUndoAction;

					// The undo action is reused only if it panned this exact list instance. A
					// different frame's list starts a new action.
					if(moveAction.getPannedFigures() != figures) {
						createNewUserAction = true;
					}
				}

				if(createNewUserAction) {
					moveAction = _sessionDataRef.getUserAction(ObjectArrowPixelMoveAction.class);
					moveAction.initialize(figures, tfBoxes);
					_sessionDataRef.addUserAction(moveAction);
				} else {
					moveAction.panningNeedsAfterProperties();
				}

				IDrawableFigure figure;
				for (int i = figures.size() - 1; i >= 0; i--) {
					figure = figures.get(i);
					// Joined figures are skipped because they follow the figure they are joined
					// to. Camera-locked items stay put relative to the camera.
					if(figure.isLocked() == false && figure.isJoined() == false && figure.isLockedToCamera() == 0) {
						if(figure instanceof Stickfigure) {
							((Stickfigure)figure).unlockStickNode();
						}
						figure.setPosition(figure.getX() + xDelta,
								figure.getY() + yDelta);
					}
				}

				if(tfBoxes != null) {
					TextfieldBox tfBox;
					for (int i = tfBoxes.size() - 1; i >= 0; i--) {
						tfBox = tfBoxes.get(i);
						if(tfBox.isLocked() == false && tfBox.isLockedToCamera() == false) {
							tfBox.setPosition(tfBox.getX() + xDelta,
									tfBox.getY() + yDelta);
						}
					}
				}

				setNeedsToBeDrawn();
				_framesModuleRef.setNeedsToBeDrawn();
			}
		} else if (mode == 0) {
			IDrawableFigure figure = _sessionDataRef.getCurrentlySelectedStickfigure();
			SpriteRef sprite = _sessionDataRef.getCurrentlySelectedSprite();
			MCReference mcRef = _sessionDataRef.getCurrentlySelectedMC();
			TextfieldBox tfBox = _sessionDataRef.getCurrentlySelectedTextfieldBox();
			// Selection priority is stickfigure, then sprite, then movieclip. A textfield box
			// moves only when none of those is selected.
			IDrawableFigure object = figure != null ? figure : sprite;
			if(object == null) {
				object = mcRef;
			}

			if(object != null) {
				// Find the root object
				while(object != null && object.isJoined()) {
					object = object.getJoinedToNode().getStickfigure();
				}

				if(object != null && object.isLocked() == false && object.isLockedToCamera() == 0) {
					boolean createNewUserAction = true;
					UserAction lastUndoAction = _sessionDataRef.peekAtUndo();
					if (lastUndoAction != null && lastUndoAction instanceof ObjectArrowPixelMoveAction) {
						if (((ObjectArrowPixelMoveAction) lastUndoAction).getFigure() == object) {
							createNewUserAction = false;
						}
					}

					if(createNewUserAction) {
						ObjectArrowPixelMoveAction moveAction = _sessionDataRef.getUserAction(ObjectArrowPixelMoveAction.class);
						moveAction.initialize(object);
						_sessionDataRef.addUserAction(moveAction);
					}

					if(object instanceof Stickfigure) {
						((Stickfigure)object).unlockStickNode();
					}
					object.setPosition(object.getX() + xDelta,
							object.getY() + yDelta);

					setNeedsToBeDrawn();
					_framesModuleRef.setNeedsToBeDrawn();
				}
			} else if(tfBox != null && tfBox.isLocked() == false && tfBox.isLockedToCamera() == false) {
				boolean createNewUserAction = true;
				UserAction lastUndoAction = _sessionDataRef.peekAtUndo();
				if (lastUndoAction != null && lastUndoAction instanceof ObjectArrowPixelMoveAction) {
					if (((ObjectArrowPixelMoveAction) lastUndoAction).getTextfield() == tfBox) {
						createNewUserAction = false;
					}
				}

				if(createNewUserAction) {
					ObjectArrowPixelMoveAction moveAction = _sessionDataRef.getUserAction(ObjectArrowPixelMoveAction.class);
					moveAction.initialize(tfBox);
					_sessionDataRef.addUserAction(moveAction);
				}

				// Move the textfield box
				tfBox.setPosition(tfBox.getX() + xDelta,
						tfBox.getY() + yDelta);

				setNeedsToBeDrawn();
				_framesModuleRef.setNeedsToBeDrawn();
			}
		}
	}
	
	/**
	 * Read-and-clear, so each redraw is reported to only one caller.
	 */
	public boolean getAndConsumeRedrawnFlag() {
		boolean flag = _hasBeenRedrawnFlag;
		_hasBeenRedrawnFlag = false;
		return flag;
	}
	
	public void renderMagnifierView(Batch batch, FrameBuffer magnifierFB, Viewport magnifierViewport, float magnifierWidth, float magnifierHeight, float figureScaleFactor) {

		// Any framebuffer already bound is released before the magnifier buffer is bound, so
		// drawing goes only into magnifierFB.
		FrameBuffer.unbind();
		magnifierFB.bind();
		
		// The batch transform is overwritten with the shape renderer's below, so it is saved here
		// and restored at the end of the method.
		_rememberedMatrix.set(batch.getTransformMatrix());

		magnifierViewport.apply(false);
		_shapeRendererRef.setProjectionMatrix(magnifierViewport.getCamera().combined);
		batch.setProjectionMatrix(_shapeRendererRef.getProjectionMatrix());
		batch.setTransformMatrix(_shapeRendererRef.getTransformMatrix());

		//Begin...
		Color color;
		if(_sessionDataRef.getScreen() == 0) {
			color = ((FrameData)_framesModuleRef.getCurrentFrame()).getBackgroundColor();
		} else if(_sessionDataRef.getScreen() == 1) {
			color = _createToolsModuleRef.getBackgroundColor();
		} else {
			//MC:
			color = _movieclipToolsModuleRef.getBackgroundColor();
		}
		Gdx.gl.glClearColor(color.r, color.g, color.b, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		//Origin of the drawing, centered on the magnifier buffer.
		float rootX = magnifierFB.getWidth() * 0.5f - magnifierWidth;
		float rootY = magnifierFB.getHeight() * 0.5f - magnifierHeight;

		_shapeRendererRef.begin(SNShapeRenderer.ShapeType.Filled);

		//Start with the background gradient, if necessary.
		if(_sessionDataRef.getScreen() == 0) {
			FrameData fData = (FrameData)_framesModuleRef.getCurrentFrame();
			if(fData.isUsingGradient()) {
				Color beginColor = fData.getGradientColor();
				Color endColor = beginColor;
				float width, height;
				if(fData.isExpandedGradient()) {
					width = _viewableCanvasWidth;
					height = _viewableCanvasHeight;
				} else {
					//Covers the size of the canvas (not panned)
					width = getWidth();
					height = getHeight();
				}
				// An expanded gradient is wider than the canvas, so it is shifted left by half the
				// extra width. With a canvas width of 800 and a viewable width of 4000, the shift
				// is 1600 * figureScaleFactor. That matches getViewableCanvasMinWidth() = -1600.
				float x = magnifierFB.getWidth() * 0.5f - (magnifierWidth * figureScaleFactor) - ((width - getWidth()) * 0.5f * figureScaleFactor);
				float y = magnifierFB.getHeight() * 0.5f - (magnifierHeight * figureScaleFactor) - ((height - getHeight()) * 0.5f * figureScaleFactor);
				// The first two corner colors are the background and the last two are the gradient
				// color, so the fill blends from one into the other.
				_shapeRendererRef.rect(x, y, width * figureScaleFactor, height * figureScaleFactor, color, color, beginColor, endColor);
			}
		}

		int stickfigureCount = _figuresRef == null ? 0 : _figuresRef.size();

		Stickfigure selectedStickfigure = _sessionDataRef.getCurrentlySelectedStickfigure(); //May be null.
		INode selectedNode = _sessionDataRef.getCurrentlySelectedNode();
		MCReference selectedMC = _sessionDataRef.getCurrentlySelectedMC();
		SpriteRef selectedSprite = _sessionDataRef.getCurrentlySelectedSprite();
		NodeDrawTools nodeDrawTools = _animationScreenRef.getNodeDrawTools();

		if(stickfigureCount > 0) {
			//Update dirty nodes.
			for(int i = 0; i < stickfigureCount; i++) {
				_figuresRef.get(i).validateDirtyNodes();
			}

			boolean isBlackAndWhiteShowing = _sessionDataRef.getScreen() == 1 || _sessionDataRef.getIsShowingOutline();

			// Set up limb culling around the center of the magnifier buffer.
			StickNode.CULLING_CENTER_X = magnifierFB.getWidth() * 0.5f;
			StickNode.CULLING_CENTER_Y = magnifierFB.getHeight() * 0.5f;
			StickNode.CULLING_DISTANCE_SQUARED = magnifierFB.getWidth() * 0.75f * (magnifierFB.getWidth() * 0.75f);

			//Draw each stickfigure's limbs.
			for(int i = 0; i < stickfigureCount; i++) {
				_figuresRef.get(i).drawLimbs(_shapeRendererRef, 
						batch, 
						null,
						rootX, 
						rootY, 
						magnifierWidth, 
						magnifierHeight, 
						figureScaleFactor, 
						isBlackAndWhiteShowing, 
						selectedNode,
						false,
						true);
			} //End stickfigure drawing loop. Limb drawing buffered up.

			// The shape renderer is ended before batch.begin(), so the two are never drawing at
			// the same time.
			_shapeRendererRef.end();

			boolean showNodes = _magnifier.getIsShowingNodes();

			if (_sessionDataRef.getScreen() == 1 && _sessionDataRef.getIsOnlyDrawingMainNodes()) {
				// don't show nodes for the create screen when only showing main nodes
				showNodes = false;
			}

			//Draw nodes only if we are in mode 0 and we want to see them (showNodes)
			if(_sessionDataRef.getMode() == 0 && showNodes) {
				//Begin batch operation for drawing the nodes now...
				batch.begin();

				//White color for the nodes:
				batch.setColor(1, 1, 1, 1); //Set batch color.

				boolean isShowingStaticNodes = false; //Represents static nodes made for specific hierarchy nodes.
				if(_sessionDataRef.getScreen() == 1 && _sessionDataRef.getIsShowingCreationStaticNodes()
						&& _createToolsModuleRef.userIsTestingSmartStretch() == false) {
					isShowingStaticNodes = true;
				}

				//Draw nodes for each stickfigure, highlighting the type that the selected node is.
				for(int i = 0; i < stickfigureCount; i++) {
					IDrawableFigure figure = _figuresRef.get(i);

					//Draw the nodes for the current stickfigure, sending the selected node to highlight it.
					figure.drawNodes(nodeDrawTools, 
							rootX, 
							rootY, 
							magnifierWidth, 
							magnifierHeight,
							figureScaleFactor,
							isShowingStaticNodes, //Will be false if not in creation mode.
							figure == selectedStickfigure || figure == selectedMC,
							selectedNode,
							false);
				}
				if(_sessionDataRef.getIsShowingNeighborNodes() && selectedNode != null) {
					boolean affectedByJoins = _sessionDataRef.getNeighborNodesAffectedByJoins();
					boolean showMainNodes = _sessionDataRef.getIsOnlyDrawingMainNodes();
					if(selectedStickfigure != null && selectedNode instanceof StickNode) {
						selectedStickfigure.highlightChildrenAndParentNodes(nodeDrawTools, 
								rootX, 
								rootY, 
								magnifierWidth, 
								magnifierHeight,
								figureScaleFactor,
								isShowingStaticNodes, 
								(StickNode)selectedNode,
								affectedByJoins);
					}
					//Sprites too, if we have one selected.
					if(selectedSprite != null && selectedNode instanceof SpriteNode) {
						selectedSprite.highlightNodes(nodeDrawTools, 
								rootX, 
								rootY, 
								magnifierWidth, 
								magnifierHeight,
								figureScaleFactor,
								showMainNodes);
					} else if(selectedMC != null && selectedNode instanceof MCNode) {
						selectedMC.highlightNodes(nodeDrawTools, 
								rootX, 
								rootY, 
								magnifierWidth, 
								magnifierHeight,
								figureScaleFactor,
								(MCNode)selectedNode,
								showMainNodes);
					}
				}
				//Finished with all of the node drawing, so end the batch operation.
				batch.end();
			}
		}

		// Covers the path with no figures, where the Filled pass begun above was never ended.
		if(_shapeRendererRef.isDrawing()) {
			_shapeRendererRef.end();
		}

		//Reset the framebuffer,
		FrameBuffer.unbind();
		getStage().getViewport().apply(false);
		_shapeRendererRef.setProjectionMatrix(getStage().getViewport().getCamera().combined);
		batch.setProjectionMatrix(_shapeRendererRef.getProjectionMatrix());
		batch.setTransformMatrix(_rememberedMatrix);
	}

	/**
	 * Entering fullscreen changes the filter area only in mode 3, while leaving fullscreen always
	 * resets it to the canvas.
	 */
	public void onPlayFullscreenChange() {
		if(_sessionDataRef.getIsPlayFullscreen()) {
			//We've entered playmode fullscreen.
			if(_sessionDataRef.getMode() == 3) {
				//Center the zoom on the fullscreen.
				_zoomPosition.set(_fullscreenWidth * 0.5f, _fullscreenHeight * 0.5f);
				setFilterBundleToDefault(false); //Alternative scaling.
			}
		} else {
			//We've exited fullscreen.
			if(_sessionDataRef.getMode() == 3) {
				//Center the zoom on the canvas.
				_zoomPosition.set(getWidth() * 0.5f, getHeight() * 0.5f);
			}
			setFilterBundleToDefault(true); //Not alternative scaling
		}
	}

	/**
	 * The viewable canvas starts two canvas widths to the left of and below the canvas origin.
	 */
	public float getViewableCanvasMinWidth() { return -getWidth() * 2; }
	public float getViewableCanvasMinHeight() { return -getHeight() * 2; }

	public float getViewableCanvasMaxWidth() { return _viewableCanvasWidth - getWidth() * 2; }
	public float getViewableCanvasMaxHeight() { return _viewableCanvasHeight - getHeight() * 2; }

	public float getZoomPositionX() {
		return _zoomPosition.x;
	}
	public float getZoomPositionY() {
		return _zoomPosition.y;
	}

	/*
	 * Handles locking the axis during movement of the canvas to make it easier to pan up or down.
	 */
	private void updateDragLockState(float x, float y, float downX, float downY) {
		float ppi3rd = _ppi / 3f;
		if(_dragLockState == 1) { //If it is locked:
			float lockFactor = 0.5f / _sessionDataRef.getAxisLockingSensitivity();
			//If locked, are we still in bounds?
			if(_isDragLockHorizontal) { //horizontal
				if(Math.abs(y - downY) > ppi3rd * lockFactor) {
					//We moved beyond the bounds of the dragging area, so we should no longer be locked.
					_dragLockState = -1;
				}
				//Otherwise, we're all good.
			} else {
				if(Math.abs(x - downX) > ppi3rd * lockFactor) {
					//We moved beyond the bounds of the dragging area, so we should no longer be locked.
					_dragLockState = -1;
				}
			}
		} else if(_dragLockState == 0) { //If it is not locked:
			float diffX = x - downX;
			float diffY = y - downY;
			// Squared distance is compared against a squared radius of one third of an inch, which
			// avoids a square root.
			if((diffX * diffX + diffY * diffY) > ppi3rd * ppi3rd) {
				//User moved out of boundary, so we can check for a lock:
				float lockFactor = 0.15f / _sessionDataRef.getAxisLockingSensitivity();
				// The vertical lock is tested first, so if both drifts fall under the threshold
				// (possible at low sensitivity) the vertical lock wins.
				if(Math.abs(diffX) < ppi3rd * lockFactor) {
					_dragLockState = 1;
					_isDragLockHorizontal = false;
				} else if(Math.abs(diffY) < ppi3rd * lockFactor) {
					_dragLockState = 1;
					_isDragLockHorizontal = true;
				} else {
					//We couldn't lock it, so it no longer checks
					_dragLockState = -1;
				}
			}
		}
	}
	
	@Override
	public void clearListeners () {
		super.clearListeners();
		
		if(_gestureDetector != null) {
			// The gesture is cancelled before the detector is removed, so no half-finished gesture
			// remains. Nulling the references makes a second call a no-op.
			_gestureDetector.cancel();
			App.inputMultiplexer.removeProcessor(_gestureDetector);
			_gestureDetector = null;
		}
		
		if(_clickListener != null) {
			mCanvasTouchArea.removeListener(_clickListener);
			_clickListener.cancel();
			_clickListener = null;
		}
	}

	/*
	 * Handles the zoom events when user presses on the + or - zoom buttons.
	 */
	public void onZoomButtonClick(int direction) {
		//Adjust the zoom notch depending on what was clicked:
		_zoomNotch = _zoomNotch + direction;
		calculateZoomFromZoomNotch();

		//Update the zoom display of the current screen's tools.
		if(_sessionDataRef.getScreen() == 0) {
			_animateToolsModuleRef.updateZoomDisplay(_zoom);
		} else if(_sessionDataRef.getScreen() == 1) {
			_createToolsModuleRef.updateZoomDisplay(_zoom);
		} else {
			_movieclipToolsModuleRef.updateZoomDisplay(_zoom);
		}

		setZoomPosition(_zoomPosition.x, _zoomPosition.y); //Adjust the pan at the determined coordinates.

		//Draw:
		setNeedsToBeDrawn();
	}

	/*
	 * Sets the FilterBundle to cover either this canvas or the play fullscreen area.
	 */
	private void setFilterBundleToDefault(boolean fullScaling) {
		if(fullScaling) {
			_filterBundle.setScaleValues(getX(), 
					getY(),
					(int)Math.ceil(getWidth()),
					(int)Math.ceil(getHeight())); 
		} else {
			_filterBundle.setScaleValues(_fullscreenX, 
					_fullscreenY, 
					(int)Math.ceil(_fullscreenWidth), 
					(int)Math.ceil(_fullscreenHeight));
		}

		setNeedsToBeDrawn();
	}

	/**
	 * Notch 10 is pinned to exactly 1 because the curve alone gives exp(ln0.3 + 10 * 0.1279) ≈
	 * 1.078, which rounds to 1.1. Out-of-range notches are clamped to 0..40 and written back, so
	 * repeated button presses past an end do not accumulate. Notch 0 gives 0.3 and notch 40 gives
	 * 50.
	 */
	private void calculateZoomFromZoomNotch() {
		if(_zoomNotch == 10) {
			_zoomGoal = 1;
			return;
		} else {
			if(_zoomNotch < 0)
				_zoomNotch = 0;
			else if(_zoomNotch > 40)
				_zoomNotch = 40;
		}
		//Logarithmic scaling function over notches 0 to 40, zoom 0.3 to 50:
		float logMinimum = (float)Math.log(0.3f);
		_zoomGoal = (float)Math.exp(
				logMinimum + 
				((float)Math.log(50) - logMinimum) / 40f *
				_zoomNotch);
		if(_zoomGoal < 0.3f)
			_zoomGoal = 0.3f;
		else if(_zoomGoal > 50f)
			_zoomGoal = 50f;
		//Round it to the nearest tenth:
		_zoomGoal = Math.round(_zoomGoal * 10) / 10f;
	}
	
	/**
	 * Inverse of calculateZoomFromZoomNotch. Zoom 1 is special-cased to notch 10 because the
	 * formula alone gives round((0 + 1.204) / 0.1279) = round(9.41) = 9. The result is clamped to
	 * 0..40.
	 */
	private void calculateNearestNotchFrom(float zoomGoal) {
		if(zoomGoal == 1) {
			_zoomNotch = 10;
			return;
		}
		//Inverse of the logarithmic scaling, rounded to the nearest notch.
		float logMinimum = (float)Math.log(0.3f);
		float notchStep = ((float)Math.log(50) - logMinimum) / 40f;
		_zoomNotch = (int)Math.round((Math.log(zoomGoal) - logMinimum) / notchStep);
		if(_zoomNotch < 0)
			_zoomNotch = 0;
		else if(_zoomNotch > 40)	
			_zoomNotch = 40;
	}
}
