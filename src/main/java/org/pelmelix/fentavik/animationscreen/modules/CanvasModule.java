package org.pelmelix.fentavik.animationscreen.modules;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import java.util.ArrayList;

import org.pelmelix.framework.Assets;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.SNShapeRenderer;
import org.pelmelix.fentavik.TextfieldBox;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.animationscreen.ArrowsWindow;
import org.pelmelix.fentavik.animationscreen.FilterBundle;
import org.pelmelix.fentavik.animationscreen.FrameCamera;
import org.pelmelix.fentavik.animationscreen.IDrawableFigure;
import org.pelmelix.fentavik.animationscreen.INodeChoosePrompter;
import org.pelmelix.fentavik.animationscreen.Magnifier;
import org.pelmelix.fentavik.animationscreen.QuickMenuTable;
import org.pelmelix.fentavik.animationscreen.QuickResizeTool;
import org.pelmelix.fentavik.data.FrameData;
import org.pelmelix.fentavik.data.ProjectData;
import org.pelmelix.fentavik.data.SessionData;
import org.pelmelix.fentavik.sprite.SpriteRef;
import org.pelmelix.fentavik.stickfigure.INode;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

/**
 * Canvas module of the animation screen, sized to the project canvas. It owns the tracing and
 * onion-skin frame buffers, the gesture detector registration and several child tools, and
 * releases all of them in dispose().
 */
public class CanvasModule extends Module {

	/**
	 * Static, so the setting is shared by every instance.
	 */
	public static boolean DEBUG_USE_TILDE_RENDER_AA = false;
	private ProjectData _projectDataRef;
	private SessionData _sessionDataRef;
	private SNShapeRenderer _shapeRendererRef;
	private AnimateToolsModule _animateToolsModuleRef;
	private MovieclipToolsModule _movieclipToolsModuleRef;
	private CreateToolsModule _createToolsModuleRef;
	private FramesModule _framesModuleRef;
	private Assets _assetsRef;
	private ClickListener _clickListener;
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
	private Vector2 _zoomPosition;
	private Vector2 _oldZoomDragPosition;
	private GlyphLayout _glyphLayout;
	private FilterBundle _filterBundle;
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
	private boolean _tracingFBODirty = false;

	private FrameBuffer _previousOnionSkinFrameBuffer;
	private FrameBuffer _nextOnionSkinFrameBuffer;
	private boolean _previousOnionSkinDirty = false;
	private boolean _nextOnionSkinDirty = false;
	private boolean _flagPreviousOnionSkinBlank = false;
	private boolean _flagNextOnionSkinBlank = false;

	private Rectangle _scissorBounds;
	private TextfieldBox _watermarkText;
	private Matrix4 _rememberedMatrix;
	private Stickfigure _stickfigureToTraceRef;
	private FrameData _frameDataToTraceRef;

	private INodeChoosePrompter _nodeChoosePrompterRef;
	private Vector2 _lockedNodeDragOffsetAccumulation;
	private Vector2 _nodeDragInitialPosition;
	private QuickMenuTable _quickMenuTable;
	private SpriteRef _deselectSpriteRef;

	private QuickResizeTool _quickResizeTool;

	private float _fullscreenScale = 0.0f;
	private float _fullscreenWidth = 0.0f;
	private float _fullscreenHeight = 0.0f;
	private float _fullscreenX = 0.0f;
	private float _fullscreenY = 0.0f;
	private boolean _dragIsBeyondDeadzone = false;
	private long _touchDownStartMillis = 0L;
	private boolean _draggedNodeIsLocked = false;
	private boolean _nodeDragWaitFlag = false;
	private boolean _textfieldDragWaitFlag = false;
	private boolean _frameCameraDragWaitFlag = false;
	private float _zoom = 1.0f;
	private int _zoomNotch = 10;
	private int _initialNotchBeginZooming = 0;
	private float _zoomGoal = 1.0f;
	private boolean _isCreatingNode = false;
	private boolean _isDraggingCamera = false;
	private float _totalPanX = 0.0f;
	private float _totalPanY = 0.0f;
	private boolean _isDraggingGuide = false;
	private boolean _draggingLeftGuide = false;
	private float _guideStartDrag = 0.0f;
	private boolean _isActiveZooming = false;
	private boolean _isActiveDragging = false;
	private boolean _isDraggingCanvas = false;
	private boolean _isZoomingCanvas = false;
	private boolean _justCreatedPolyfill = false;
	private boolean _isTouchDownOnSameNode = false;
	private boolean _isDisposed = false;
	private boolean _isUsingCreationOrMovieclipBackgroundImage = false;
	private float _backgroundImageWidth = 0.0f;
	private float _backgroundImageHeight = 0.0f;
	private float _viewableCanvasWidth = 0.0f;
	private float _viewableCanvasHeight = 0.0f;
	private boolean _isWaitingForUserToChooseFigure = false;
	private boolean _isWaitingForUserToChooseFigureAllowMCs = true;
	private float _nodeDragDeadZoneRadiusSquared = 0.0f;
	private int _rememberedZoomNotchAnimationScreen = 0;
	private float _rememberedZoomPositionXAnimationScreen = 0.0f;
	private float _rememberedZoomPositionYAnimationScreen = 0.0f;
	private int _rememberedZoomNotchMovieclipScreen = 0;
	private float _rememberedZoomPositionXMovieclipScreen = 0.0f;
	private float _rememberedZoomPositionYMovieclipScreen = 0.0f;
	private boolean _magnifiedNodeSelected = false;
	private boolean _hasBeenRedrawnFlag = false;
	private boolean _showMagnifierWhenEnterNormalMode = false;
	private boolean _showArrowsWhenEnterNormalMode = false;
	private boolean _showArrowsWhenEnterAnimationScreen = false;
	private int _dragLockState = -1;
	private boolean _isDragLockHorizontal = true;
	private float _ppi = 0.0f;
	private float _guidelineX = 0.0f;
	private float _guidelineY = 0.0f;
	private boolean _isTracingBG = false;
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



}
