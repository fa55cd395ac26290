package org.pelmelix.fentavik.animationscreen.modules;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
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
import java.util.ArrayList;

import org.pelmelix.framework.Assets;
import org.pelmelix.framework.MyGestureListener;
import org.pelmelix.framework.SubclassedFrameBufferBuilder;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.SNShapeRenderer;
import org.pelmelix.fentavik.TextfieldBox;
import org.pelmelix.fentavik.animationscreen.ArrowsWindow;
import org.pelmelix.fentavik.animationscreen.FigureCameraLockBundle;
import org.pelmelix.fentavik.animationscreen.FilterBundle;
import org.pelmelix.fentavik.animationscreen.FrameCamera;
import org.pelmelix.fentavik.animationscreen.IDrawableFigure;
import org.pelmelix.fentavik.animationscreen.INodeChoosePrompter;
import org.pelmelix.fentavik.animationscreen.IStageObject;
import org.pelmelix.fentavik.animationscreen.Magnifier;
import org.pelmelix.fentavik.animationscreen.QuickResizeTool;
import org.pelmelix.fentavik.animationscreen.dialogs.ConvertToMcDialog;
import org.pelmelix.fentavik.data.FrameData;
import org.pelmelix.fentavik.data.IFrameData;
import org.pelmelix.fentavik.data.MCFrameData;
import org.pelmelix.fentavik.data.ProjectData;
import org.pelmelix.fentavik.data.SessionData;
import org.pelmelix.fentavik.data.useractions.DoubleUndoRedoAction;
import org.pelmelix.fentavik.data.useractions.FrameCameraChangeAction;
import org.pelmelix.fentavik.data.useractions.MCNodeChangeAction;
import org.pelmelix.fentavik.data.useractions.MCReferenceChangeAction;
import org.pelmelix.fentavik.data.useractions.PanningAction;
import org.pelmelix.fentavik.data.useractions.PolyfillAddPolynodeAction;
import org.pelmelix.fentavik.data.useractions.PolyfillConvertAnchorAction;
import org.pelmelix.fentavik.data.useractions.PolyfillDeleteAnchorAction;
import org.pelmelix.fentavik.data.useractions.PolyfillFinishAction;
import org.pelmelix.fentavik.data.useractions.SpriteChangeAction;
import org.pelmelix.fentavik.data.useractions.StickNodeAddAction;
import org.pelmelix.fentavik.data.useractions.StickNodeChangeAction;
import org.pelmelix.fentavik.data.useractions.StickfigureChangeAction;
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
import org.pelmelix.fentavik.stickfigure.Stickfigure;

/**
 * The module owns the canvas: touch, pinch and wheel input for selecting, dragging, panning and
 * zooming, plus the buffers, scissor areas and tool windows drawn over it. Drag state lives in
 * fields shared between touchDown, touchDragged and touchUp, and is reset at the end of every
 * touchUp.
 */
public class CanvasModule extends Module {
    private Rectangle _scissorBounds, _fullscreenScissorBounds, _ytShortsScissorBounds, _ytShortsFullscreenScissorBounds;
    private float _fullscreenScale = 0, _fullscreenWidth = 0, _fullscreenHeight = 0, _fullscreenX = 0, _fullscreenY = 0;

    private ArrayList<TextfieldBox> _textfieldBoxesRef; private ArrayList<IDrawableFigure> _figuresRef;
    private ArrayList<TextfieldBox> _textfieldsAboveWidescreenRef;

    private ClickListener _clickListener;
    private Actor mCanvasTouchArea;

    private ShaderProgram _textfieldBoxDFShaderRef;
    private BitmapFont _drawOrderBitmapFont;
    private GlyphLayout _glyphLayout;
    private FrameBuffer _tracingFrameBuffer, _previousOnionSkinFrameBuffer, _nextOnionSkinFrameBuffer;
    private boolean _tracingFBODirty = false, _previousOnionSkinDirty = false, _nextOnionSkinDirty = false;
    private SNShapeRenderer _shapeRendererRef;
    private FrameData _frameDataToTraceRef;

    private boolean _dragIsBeyondDeadzone = false; private long _touchDownStartMillis = 0;
    private boolean _draggedNodeIsLocked = false, _nodeDragWaitFlag = false, _textfieldDragWaitFlag = false, _frameCameraDragWaitFlag = false;
    private INode _draggedNodeRef; private TextfieldBox _draggedTextfieldRef; private Vector2 _dragOffset, _lockedNodeDragOffsetAccumulation;

    private float _zoom = 1f; private int _zoomNotch = 10; private int _initialNotchBeginZooming = 0; private float _zoomGoal = 1f;
    private Vector2 _zoomPosition;
    private Vector2 _oldZoomDragPosition;
    private Vector2 _touchZoomPointer;

    private float _ppi = 0;

    private boolean _isCreatingNode = false, _isDraggingCamera = false;

    //Accumulated pan amounts for the panning action
    private float _totalPanX = 0, _totalPanY = 0;

    private boolean _isDraggingGuide = false, _draggingLeftGuide = false; private float _guideStartDrag = 0;

    private Vector2 _panningStartDrag, _cameraStartDrag, _cameraOffsetBeforeDragging;
    private FrameCamera _playingFrameCamera;

    private boolean _isActiveZooming = false, _isActiveDragging = false;

    private boolean _isDraggingCanvas = false;

    private boolean _justCreatedPolyfill = false, _isTouchDownOnSameNode = false;

    //Module references
    private CreateToolsModule _createToolsModuleRef; private AnimateToolsModule _animateToolsModuleRef; private MovieclipToolsModule _movieclipToolsModuleRef;
    private FramesModule _framesModuleRef;
    private ProjectData _projectDataRef; private SessionData _sessionDataRef; private Assets _assetsRef;

    private boolean _isDisposed = false;

    private QuickResizeTool _quickResizeTool;

    private TextfieldBox _watermarkText;

    //Stickfigure prompter
    private boolean _isWaitingForUserToChooseFigure = false;
    private INodeChoosePrompter _nodeChoosePrompterRef;

    //drag activation deadzone
    private float _nodeDragDeadZoneRadiusSquared = 0;

    //Per-screen zoom data
    private int _rememberedZoomNotchAnimationScreen = 0,
            _rememberedZoomNotchMovieclipScreen = 0;
    private float _rememberedZoomPositionXAnimationScreen = 0, _rememberedZoomPositionYAnimationScreen = 0,
            _rememberedZoomPositionXMovieclipScreen = 0, _rememberedZoomPositionYMovieclipScreen = 0;
    private boolean _magnifiedNodeSelected = false;

    private FilterBundle _filterBundle;

    private int _dragLockState = -1;
    private boolean _isDragLockHorizontal = true;

    private float _guidelineX = 0, _guidelineY = 0;

    private int _currentScreenForZoomData = 0;

    //Magnifier and "arrows" tool windows
    private ArrowsWindow _arrowsWindow; private Magnifier _magnifier;

    /**
     * Set on touchDown and cleared on touchUp; a zero vector outside a drag.
     */
    private Vector2 _nodeDragInitialPosition; //Node position at drag start, used as the anchor for axis-locked drags
    private float _deselectSpriteSeconds = 0; private SpriteRef _deselectSpriteRef; private boolean _flagCancelSpriteDeselection = false, _flagAllowSpriteDeselectTimer = true;

    GestureDetector _gestureDetector;

    private Matrix4 _rememberedMatrix;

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
        _watermarkText.setAlignment(16);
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

            @Override protected void onScaleDrag(IStageObject objectRef, float origValue, float difVal, boolean isMCCenterPoint) {
                super.onScaleDrag(objectRef, origValue, difVal, isMCCenterPoint);
                // A drag of 640 * assetScaling units is the full range, clamped to ±1 and then
                // times 3. Example: at scaling 1 a 320-unit drag adds 1.5 to the original scale.
                float scaleChange = MathUtils.clamp(difVal / 640f / App.assetScaling,-1,1) * 3f;
                if (objectRef instanceof TextfieldBox) {
                    setTextfieldScale(scaleChange + origValue, (TextfieldBox) objectRef,origValue,isMCCenterPoint);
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
                    } else scaleFigureTo(scaleChange + origValue, (IDrawableFigure) objectRef,origValue,isMCCenterPoint);
                }
                updateMenu(_sessionDataRef.getScreen(), _animateToolsModuleRef, _movieclipToolsModuleRef, _createToolsModuleRef);
            }

            @Override protected void onRotationSnap(IStageObject objectRef, float degreesToAdd) {
                super.onRotationSnap(objectRef,degreesToAdd);
                //Rotate object
                if (objectRef instanceof TextfieldBox) {
                    rotateTextfieldTo(degreesToAdd, (TextfieldBox) objectRef);
                } else {
                    if (objectRef instanceof SpriteRef) {
                        SpriteRef sprite = (SpriteRef)objectRef;
                        if (sprite.getLockState() != 1 && sprite.getLockState() != 3) rotateSpriteTo(degreesToAdd, sprite);
                    } else rotateFigureTo(degreesToAdd,(IDrawableFigure)objectRef,objectRef.getRotation(),true);
                }
                updateMenu(_sessionDataRef.getScreen(), _animateToolsModuleRef, _movieclipToolsModuleRef, _createToolsModuleRef);
            }

            @Override protected void onRotationDrag(IStageObject objectRef,float previousAngle, float changeInAngle, boolean isMCCenterPoint) {
                super.onRotationDrag(objectRef,previousAngle,changeInAngle,isMCCenterPoint);
                //Rotate object
                if (objectRef instanceof TextfieldBox) {
                    rotateTextfieldTo(previousAngle + changeInAngle, (TextfieldBox) objectRef);
                } else {
                    if (objectRef instanceof SpriteRef) {
                        SpriteRef sprite = (SpriteRef)objectRef;
                        if (sprite.getLockState() != 1 && sprite.getLockState() != 3) rotateSpriteTo(previousAngle + changeInAngle, sprite);
                    } else rotateFigureTo(changeInAngle + previousAngle,(IDrawableFigure)objectRef,previousAngle,isMCCenterPoint);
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
                super.onSpriteLinkClick(objectRef);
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
                super.onNodeLockClick(nodeRef);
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

            @Override protected void onNodeRotationSnap(StickNode nodeRef,float relativeAngleAddition) {
                super.onNodeRotationSnap(nodeRef,relativeAngleAddition);
                if (nodeRef == null) return;

                // -Float.MAX_VALUE is passed as the original angle for a snap, while a drag passes
                // its real starting angle.
                rotateSegmentTo(relativeAngleAddition,nodeRef,-Float.MAX_VALUE,true);
                updateMenu(_sessionDataRef.getScreen(), _animateToolsModuleRef, _movieclipToolsModuleRef, _createToolsModuleRef);
            }

            @Override protected void onNodeRotationDrag(StickNode nodeRef, float originalAngle, float relativeAngleAddition, boolean isStart) {
                super.onNodeRotationDrag(nodeRef,originalAngle,relativeAngleAddition,isStart);
                if (nodeRef == null) return;

                rotateSegmentTo(relativeAngleAddition + originalAngle,nodeRef,originalAngle,isStart);
                updateMenu(_sessionDataRef.getScreen(), _animateToolsModuleRef, _movieclipToolsModuleRef, _createToolsModuleRef);
            }

            @Override protected void onNodeCreationCopyClick(StickNode nodeRef, boolean moveStickfigure) {
                super.onNodeCreationCopyClick(nodeRef,moveStickfigure);
                if (nodeRef == null || nodeRef.isMainNode()) return;
                // Main nodes cannot be copied or deleted as segments.
                _animationScreenRef.copySegment(!moveStickfigure,nodeRef);
            }

            @Override protected void onNodeCreationPasteClick(StickNode nodeRef) {
                super.onNodeCreationPasteClick(nodeRef);
                if (nodeRef == null) return;
                _animationScreenRef.pasteSegment(nodeRef, _createToolsModuleRef.isPreserveVisualAngleChecked());
            }

            @Override protected void onNodeCreationDeleteClick(StickNode nodeRef, boolean moveStickfigure) {
                super.onNodeCreationDeleteClick(nodeRef,moveStickfigure);
                if (nodeRef == null || nodeRef.isMainNode()) return;
                _animationScreenRef.deleteSegment(nodeRef,!moveStickfigure);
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
                    float cameraX = fc.getCameraOffsetX(), cameraY = fc.getCameraOffsetY(), _cameraW = getWidth() * fc.getCameraScale(),_cameraH = getHeight() * fc.getCameraScale();
                    boolean userTouchedCamera = false;
                    float rotationAngleDeg = fc.getCameraRotationDeg();
                    if (rotationAngleDeg == 0) {
                        if (zoomedX > cameraX && zoomedX <= cameraX + _cameraW && zoomedY > cameraY && zoomedY <= cameraY + _cameraH) {
                            userTouchedCamera = true;
                        } else {
                            userTouchedCamera = false;
                        }
                    } else {
                        //If the camera is rotated, this requires a far more complex calculation
                        float area = _cameraW * _cameraH; final float half_w = _cameraW * 0.5f; final float half_h = _cameraH * 0.5f;
                        final float centerX = cameraX + _cameraW * 0.5f; final float centerY = cameraY + _cameraH * 0.5f;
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

                if (_isDraggingGuide) {setActiveDragging(false); _isDraggingGuide = false;}

                //Update touch position to reflect relative position
                x -= getX(); y -= getY();

                //Handle panning movement when in panning mode
                if (_sessionDataRef.getMode() == 1) {
                    //Set that dragging is no longer active
                    setActiveDragging(false);

                    // Add a panning action
                    IFrameData val1 = _framesModuleRef.getCurrentFrame();
                    // One PanningAction per gesture, recording the summed pan on the current
                    // frame.
                    PanningAction val2 = _sessionDataRef.getUserAction(PanningAction.class);
                    val2.initialize(val1, _totalPanX, _totalPanY);
                    _sessionDataRef.addUserAction(val2);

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
                                SpriteRef lockedSprite = null;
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
                                            lockedSprite = grabbedSprite;
                                            break;
                                        }
                                    }
                                }
                                if (lockedSprite == null && currentSprite != null && (!currentSprite.isLocked() || currentSprite.isJoined())) {
                                    lockedSprite = currentSprite.isWithinBounds(ux,uy);
                                }
                                SpriteRef targetSprite = lockedSprite;
                                if (targetSprite != null) {
                                    _animationScreenRef.setSessionSelectionToSprite(targetSprite);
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

}
