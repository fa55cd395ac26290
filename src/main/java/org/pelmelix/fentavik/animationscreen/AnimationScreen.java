package org.pelmelix.fentavik.animationscreen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import java.util.ArrayList;
import java.util.Stack;

import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.SNShapeRenderer;
import org.pelmelix.fentavik.TextfieldBox;
import org.pelmelix.fentavik.animationscreen.dialogs.DialogWrapper;
import org.pelmelix.fentavik.animationscreen.modules.AnimateToolsModule;
import org.pelmelix.fentavik.animationscreen.modules.CanvasModule;
import org.pelmelix.fentavik.animationscreen.modules.CreateToolsModule;
import org.pelmelix.fentavik.animationscreen.modules.FramesModule;
import org.pelmelix.fentavik.animationscreen.modules.Module;
import org.pelmelix.fentavik.animationscreen.modules.MovieclipToolsModule;
import org.pelmelix.fentavik.data.FrameData;
import org.pelmelix.fentavik.data.IFrameData;
import org.pelmelix.fentavik.data.ProjectData;
import org.pelmelix.fentavik.data.SessionData;
import org.pelmelix.fentavik.data.useractions.DoubleUndoRedoAction;
import org.pelmelix.fentavik.data.useractions.FigureAddAction;
import org.pelmelix.fentavik.data.useractions.FigureDeleteAction;
import org.pelmelix.fentavik.data.useractions.FigureUnjoinAction;
import org.pelmelix.fentavik.data.useractions.UserAction;
import org.pelmelix.fentavik.movieclip.MCMovieclipSource;
import org.pelmelix.fentavik.movieclip.MCReference;
import org.pelmelix.fentavik.sprite.SpriteRef;
import org.pelmelix.fentavik.stickfigure.INode;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.StickNodeDynamic;
import org.pelmelix.fentavik.stickfigure.Stickfigure;
import org.pelmelix.framework.AppScreen;
import org.pelmelix.framework.SubclassedFrameBufferBuilder;

/**
 * The screen where a project is animated. Its stage shows the canvas at the canvas size, the tools
 * of the session's screen (0 animation, 1 create, 2 movieclip) beside it and the frames below it.
 * The modules draw themselves into the screen's frame buffer when they change, and the frame
 * buffer is shown every frame, under the dialogs. The screen holds the project, the session with
 * its selection and modes, and what was copied, and tells the modules when these change.
 */
public class AnimationScreen extends AppScreen {
	/** The width of the tools beside the canvas and the height of the frames below it, unscaled. */
	private static final float TOOLS_WIDTH = 640f, FRAMES_HEIGHT = 240f;
	/** The node icons of the node draw tools, by id; an id is its region's index. */
	private static final int NUM_NODE_ICONS = 44;

	private ProjectData _projectDataRef;
	private boolean _isPro;
	private SessionData _sessionData;

	private FrameBuffer _screenFBO;
	private Image _screenFBOImage;
	private SNShapeRenderer _shapeRenderer;
	private NodeDrawTools _nodeDrawTools;

	private CanvasModule _canvasModule;
	private FramesModule _framesModule;
	private AnimateToolsModule _animateToolsModule;
	private CreateToolsModule _createToolsModule;
	private MovieclipToolsModule _movieclipToolsModule;
	private final ArrayList<DialogWrapper> _dialogs = new ArrayList<>();

	// What was copied, each kind kept apart; figures with their layer in the frame copied from.
	private Stickfigure _copiedStickfigure;
	private int _copiedStickfigureLayer;
	private final ArrayList<IDrawableFigure> _copiedJoinedFigures = new ArrayList<>();
	private final ArrayList<Integer> _copiedJoinedNodeIndices = new ArrayList<>();
	private SpriteRef _copiedSprite;
	private int _copiedSpriteLayer;
	private MCReference _copiedMC;
	private int _copiedMCLayer;
	private TextfieldBox _copiedTextfield;
	private StickNode _copiedSegment;
	// The polyfills of the copied segment: the anchors' and their nodes' places in the order the
	// canvas lists the pasted nodes in.
	private final ArrayList<Integer> _copiedSegmentAnchorIndices = new ArrayList<>();
	private final ArrayList<ArrayList<Integer>> _copiedSegmentPolyChildren = new ArrayList<>();

	public AnimationScreen(App appRef, ProjectData projectDataRef, boolean isPro) {
		super(appRef);
		_projectDataRef = projectDataRef;
		_isPro = isPro;
		_sessionData = new SessionData(this);
		// The canvas is shown at its size in world units, whatever the size of the window.
		_stageRef.setViewport(new ExtendViewport(projectDataRef.canvasWidth + TOOLS_WIDTH * App.assetScaling,
				projectDataRef.canvasHeight + FRAMES_HEIGHT * App.assetScaling));
		App.platform.setCrashlyticsKeyString("current_screen", "animation_screen");
	}

	@Override
	protected void loadAssets() {
		_assetsRef.load(App.animationMenuAtlas, TextureAtlas.class, true);
		_assetsRef.load(App.animationMenuAtlas2, TextureAtlas.class, true);
		_assetsRef.load(App.animationMenuAtlas3, TextureAtlas.class, true);
		_assetsRef.load(App.colorPickerAtlas, TextureAtlas.class, true);
		_assetsRef.load(App.fntDejavuSansCondensed, BitmapFont.class, true);
		_assetsRef.load(App.fntDejavuSansCondensedBig, BitmapFont.class, true);
		_assetsRef.load(App.fntDejavuSansCondensedInput, BitmapFont.class, true);
		_assetsRef.load(App.fntMeiryoInternational, BitmapFont.class, true);
		_assetsRef.load(App.fntDejavuSansCondensedOutline, BitmapFont.class, true);
		_assetsRef.load(App.textfieldBoxDistanceFieldShader, ShaderProgram.class, false);
	}

	@Override
	protected void unloadAssets() {
		_assetsRef.unload(App.animationMenuAtlas, true);
		_assetsRef.unload(App.animationMenuAtlas2, true);
		_assetsRef.unload(App.animationMenuAtlas3, true);
		_assetsRef.unload(App.colorPickerAtlas, true);
		_assetsRef.unload(App.fntDejavuSansCondensed, true);
		_assetsRef.unload(App.fntDejavuSansCondensedBig, true);
		_assetsRef.unload(App.fntDejavuSansCondensedInput, true);
		_assetsRef.unload(App.fntMeiryoInternational, true);
		_assetsRef.unload(App.fntDejavuSansCondensedOutline, true);
		_assetsRef.unload(App.textfieldBoxDistanceFieldShader, false);
	}

	@Override
	protected void loadingComplete() {
		Module.createStyles(_assetsRef);
		_shapeRenderer = new SNShapeRenderer();
		TextureAtlas animationMenuAtlas = _assetsRef.get(App.animationMenuAtlas, TextureAtlas.class, true);
		TextureRegion[] nodeIcons = new TextureRegion[NUM_NODE_ICONS];
		for (int i = 0; i < NUM_NODE_ICONS; i++) {
			nodeIcons[i] = animationMenuAtlas.findRegion("node", i);
		}
		_nodeDrawTools = new NodeDrawTools(_stageRef.getBatch(), nodeIcons);

		// The frame buffer covers the window, as the stage does.
		_screenFBO = SubclassedFrameBufferBuilder.createBasicExtended(Pixmap.Format.RGBA8888, Gdx.graphics.getBackBufferWidth(),
				Gdx.graphics.getBackBufferHeight(), false, false, true, true);
		TextureRegion screenFBORegion = new TextureRegion(_screenFBO.getColorBufferTexture());
		screenFBORegion.flip(false, true);
		_screenFBOImage = new Image(screenFBORegion);
		_screenFBOImage.setSize(_stageRef.getWidth(), _stageRef.getHeight());
		_screenFBOImage.setTouchable(Touchable.disabled);
		_stageRef.addActor(_screenFBOImage);

		createModules();
		_sessionData.setScreen(0);
		onSessionScreenChange();
		setSessionMode(0);
	}

	/**
	 * Makes the modules, joins them to each other, lays them out and puts them on the stage. The
	 * canvas takes the area left of the tools, above the frames; it is put on the stage first, so
	 * that the other modules take the touches over it.
	 */
	private void createModules() {
		_canvasModule = new CanvasModule(this, _screenFBO);
		_framesModule = new FramesModule(this, _screenFBO);
		_animateToolsModule = new AnimateToolsModule(this, _screenFBO);
		_createToolsModule = new CreateToolsModule(this, _screenFBO);
		_movieclipToolsModule = new MovieclipToolsModule(this, _screenFBO);

		_animateToolsModule.setReferences(_framesModule);
		_canvasModule.setReferences(_animateToolsModule, _createToolsModule, _movieclipToolsModule, _framesModule);

		float canvasWidth = _projectDataRef.canvasWidth, canvasHeight = _projectDataRef.canvasHeight;
		float framesHeight = _stageRef.getHeight() - canvasHeight;
		_canvasModule.setPosition(0f, framesHeight);
		_framesModule.setBounds(0f, 0f, _stageRef.getWidth(), framesHeight);
		_animateToolsModule.setBounds(canvasWidth, framesHeight, _stageRef.getWidth() - canvasWidth, canvasHeight);
		_createToolsModule.setBounds(canvasWidth, 0f, _stageRef.getWidth() - canvasWidth, _stageRef.getHeight());
		_movieclipToolsModule.setBounds(canvasWidth, framesHeight, _stageRef.getWidth() - canvasWidth, canvasHeight);

		addModule(_canvasModule);
		addModule(_framesModule);
		addModule(_animateToolsModule);
		addModule(_createToolsModule);
		addModule(_movieclipToolsModule);
		_framesModule.setFramesContainer(_projectDataRef, 0);
	}

	/** Puts the module on the stage under the frame buffer that shows it, and initializes it. */
	private void addModule(Module module) {
		_stageRef.getRoot().addActorBefore(_screenFBOImage, module);
		module.initialize(_assetsRef);
	}

	@Override
	public void update(float deltaTime) {
		super.update(deltaTime);
		if (_screenState == STATE_RUNNING) {
			_stageRef.act(deltaTime);
			// Dialogs that have hidden are done with.
			for (int i = _dialogs.size() - 1; i >= 0; i--) {
				if (_dialogs.get(i).getStage() == null) {
					_dialogs.remove(i).dispose();
				}
			}
		}
	}

	@Override
	public void draw() {
		if (_screenState == STATE_RUNNING) {
			// The modules draw shapes in the stage's coordinates, as the batch draws.
			_shapeRenderer.setProjectionMatrix(_stageRef.getCamera().combined);
			_stageRef.draw();
		}
	}

	@Override
	public void dispose() {
		if (_framesModule != null) {
			for (int i = 0; i < _dialogs.size(); i++) {
				_dialogs.get(i).dispose();
			}
			_dialogs.clear();
			_canvasModule.dispose();
			_framesModule.dispose();
			_animateToolsModule.dispose();
			_createToolsModule.dispose();
			_movieclipToolsModule.dispose();
			_framesModule = null;
			_screenFBO.dispose();
			_shapeRenderer.dispose();
			Module.disposeStyles();
		}
		super.dispose();
	}

	// ---------------------------------------------------------------------------------------------
	// What the modules draw with

	public ProjectData getProjectData() {
		return _projectDataRef;
	}

	public SessionData getSessionData() {
		return _sessionData;
	}

	public Stage getStage() {
		return _stageRef;
	}

	/** The frame buffer the modules draw into, the size of the window. */
	public FrameBuffer getScreenFBO() {
		return _screenFBO;
	}

	public SNShapeRenderer getShapeRenderer() {
		return _shapeRenderer;
	}

	public NodeDrawTools getNodeDrawTools() {
		return _nodeDrawTools;
	}

	// ---------------------------------------------------------------------------------------------
	// Dialogs

	public void addDialogToStage(DialogWrapper dialog) {
		_dialogs.add(dialog);
		dialog.show(_stageRef);
	}

	/** Whether a dialog is showing. */
	public boolean hasDialogs() {
		for (int i = 0; i < _dialogs.size(); i++) {
			if (_dialogs.get(i).getStage() != null) {
				return true;
			}
		}
		return false;
	}

	public void showErrorDialog(String title, String message) {
		DialogWrapper dialog = new DialogWrapper(this);
		dialog.initialize(title);
		Label messageLabel = new Label(message, Module.getWindowLabelStyle());
		messageLabel.setWrap(true);
		messageLabel.setAlignment(Align.center);
		dialog.addContent(messageLabel).width(dialog.getMaxDialogWidth());
		dialog.addButton(dialog.createTextButton(App.localize("okay")), null);
		addDialogToStage(dialog);
	}

	// ---------------------------------------------------------------------------------------------
	// Session: screen, mode and selection

	/**
	 * Shows the modules of the session's screen: the frames on the animation and movieclip screens.
	 * The canvas shows the current frame.
	 */
	private void onSessionScreenChange() {
		int screen = _sessionData.getScreen();
		_animateToolsModule.setVisible(screen == 0);
		_createToolsModule.setVisible(screen == 1);
		_movieclipToolsModule.setVisible(screen == 2);
		_framesModule.setVisible(screen != 1);
		// The frame buffer still shows the modules of the screen left until it is cleared.
		_screenFBO.begin();
		Gdx.gl.glClearColor(0f, 0f, 0f, 0f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		_screenFBO.end();
		_framesModule.setNeedsToBeDrawn();
		_animateToolsModule.setNeedsToBeDrawn();
		_createToolsModule.setNeedsToBeDrawn();
		_movieclipToolsModule.setNeedsToBeDrawn();
		showCurrentFrameOnCanvas();
		_canvasModule.onSessionScreenChange();
	}

	/** Hands the canvas the figures and text boxes of the current frame. */
	private void showCurrentFrameOnCanvas() {
		IFrameData frame = _framesModule.getCurrentFrame();
		_canvasModule.setFigures(frame.getDrawableFigures());
		_canvasModule.setTextfieldBoxes(frame instanceof FrameData ? ((FrameData) frame).getTextfieldBoxes() : null);
		_canvasModule.flagOnionSkinDirty();
	}

	/** Opens the movieclip on the movieclip screen at the frame, deselecting what the screen left showed if asked. */
	public void setToMovieclipScreen(MCMovieclipSource movieclip, int frameIndex, boolean deselect) {
		if (deselect) {
			setSessionSelectionToNothing();
		}
		_framesModule.setFramesContainer(movieclip, frameIndex);
		_sessionData.setScreen(2);
		onSessionScreenChange();
	}

	/** The mode: 0 edits figures, 1 pans the frame, 2 edits the camera, 3 plays. */
	public void setSessionMode(int mode) {
		_sessionData.setMode(mode);
		_canvasModule.onSessionModeChange();
		_canvasModule.setNeedsToBeDrawn();
	}

	/** The frames module changed the current frame, whose figures the old selection is not of. */
	public void onCurrentFrameChange() {
		setSessionSelectionToNothing();
		showCurrentFrameOnCanvas();
	}

	private void onSessionSelectionChange() {
		_animateToolsModule.updateStickfigureTools();
		_movieclipToolsModule.updateStickfigureTools();
		_createToolsModule.updateNodeCount();
		_canvasModule.onSessionSelectionChange();
		_canvasModule.setNeedsToBeDrawn();
	}

	public void setSessionSelectionToNothing() {
		_sessionData.setSelectionToNothing();
		onSessionSelectionChange();
	}

	public void setSessionSelectionToNode(INode node) {
		_sessionData.setSelectionToNode(node);
		onSessionSelectionChange();
	}

	public void setSessionSelectionToStickfigure(Stickfigure stickfigure) {
		_sessionData.setSelectionToStickfigure(stickfigure);
		onSessionSelectionChange();
	}

	public void setSessionSelectionToSprite(SpriteRef sprite) {
		_sessionData.setSelectionToSprite(sprite);
		onSessionSelectionChange();
	}

	public void setSessionSelectionToMC(MCReference mc) {
		_sessionData.setSelectionToMC(mc);
		onSessionSelectionChange();
	}

	public void setSessionSelectionToTextFieldBox(TextfieldBox textfieldBox) {
		_sessionData.setSelectionToTextfieldBox(textfieldBox);
		onSessionSelectionChange();
	}

	public void setSessionSelectionToFrameCamera(FrameCamera frameCamera) {
		_sessionData.setSelectionToFrameCamera(frameCamera);
		onSessionSelectionChange();
	}

	// ---------------------------------------------------------------------------------------------
	// Copy and paste

	/**
	 * Copies the stickfigure with the ID, and its layer in the frame. With its joined figures,
	 * the figures of the frame joined to it are copied too, to be pasted joined to the copy.
	 * Copies pasted into other frames keep the ID, so they tween as one figure.
	 */
	public void copyStickfigure(Stickfigure stickfigure, boolean withJoinedFigures, IFrameData frameData, int copyID) {
		_copiedStickfigure = new Stickfigure(stickfigure);
		_copiedStickfigure.setID(copyID);
		_copiedStickfigureLayer = frameData.getFigurePosition(stickfigure);
		_copiedJoinedFigures.clear();
		_copiedJoinedNodeIndices.clear();
		if (withJoinedFigures) {
			ArrayList<IDrawableFigure> figures = frameData.getDrawableFigures();
			for (int i = 0; i < figures.size(); i++) {
				IDrawableFigure figure = figures.get(i);
				if (figure.isJoined() && figure.getJoinedToNode().getStickfigure() == stickfigure) {
					_copiedJoinedFigures.add(IFrameData.copyFigure(figure));
					_copiedJoinedNodeIndices.add(figure.getJoinedToNode().getDrawOrderIndex());
				}
			}
		}
	}

	public void copySprite(SpriteRef sprite, IFrameData frameData) {
		_copiedSprite = (SpriteRef) IFrameData.copyFigure(sprite);
		_copiedSpriteLayer = frameData.getFigurePosition(sprite);
	}

	public void copyMC(MCReference mc, FrameData frameData) {
		_copiedMC = new MCReference(mc);
		_copiedMCLayer = frameData.getFigurePosition(mc);
	}

	public void copyTextfield(TextfieldBox textfieldBox) {
		_copiedTextfield = new TextfieldBox(_projectDataRef.getFontLoader());
		_copiedTextfield.copyFrom(textfieldBox);
	}

	/**
	 * Copies the segment, alone or with the segments below it, and the polyfills whose anchor and
	 * nodes are all among the copied ones.
	 */
	public void copySegment(boolean withChildren, StickNode node) {
		_copiedSegment = new StickNodeDynamic(node.getStickfigure(), node.getParentNode(), node, withChildren, true);
		_copiedSegmentAnchorIndices.clear();
		_copiedSegmentPolyChildren.clear();
		// The canvas lists the pasted nodes depth first, the last child first.
		ArrayList<StickNode> nodes = new ArrayList<>();
		Stack<StickNode> nodeStack = new Stack<>();
		nodeStack.add(node);
		while (!nodeStack.isEmpty()) {
			StickNode copiedNode = nodeStack.pop();
			nodes.add(copiedNode);
			if (withChildren) {
				nodeStack.addAll(copiedNode.getChildrenNodes());
			}
		}
		for (int i = 0; i < nodes.size(); i++) {
			if (nodes.get(i).isPolyfillAnchor()) {
				ArrayList<Integer> polyChildren = new ArrayList<>();
				ArrayList<StickNode> polynodes = nodes.get(i).getPolynodeChildren();
				for (int j = 0; j < polynodes.size() && nodes.contains(polynodes.get(j)); j++) {
					polyChildren.add(nodes.indexOf(polynodes.get(j)));
				}
				if (polyChildren.size() == polynodes.size()) {
					_copiedSegmentAnchorIndices.add(i);
					_copiedSegmentPolyChildren.add(polyChildren);
				}
			}
		}
	}

	/** Adds a copy of the copied stickfigure, and of its joined figures, to the current frame and selects it. */
	public void pasteStickfigure() {
		if (_copiedStickfigure == null) {
			return;
		}
		Stickfigure stickfigure = (Stickfigure) pasteFigure(_copiedStickfigure, _copiedStickfigureLayer, false);
		IFrameData frame = _framesModule.getCurrentFrame();
		for (int i = 0; i < _copiedJoinedFigures.size(); i++) {
			IDrawableFigure joinedFigure = pasteFigure(_copiedJoinedFigures.get(i), -1, true);
			StickNode node = stickfigure.getNodeAtDrawOrderIndex(_copiedJoinedNodeIndices.get(i));
			joinedFigure.joinTo(node);
			frame.onFigureJoined(joinedFigure, node);
		}
		setSessionSelectionToStickfigure(stickfigure);
	}

	public void pasteSprite() {
		if (_copiedSprite != null) {
			setSessionSelectionToSprite((SpriteRef) pasteFigure(_copiedSprite, _copiedSpriteLayer, false));
		}
	}

	public void pasteMC() {
		if (_copiedMC != null) {
			setSessionSelectionToMC((MCReference) pasteFigure(_copiedMC, _copiedMCLayer, false));
		}
	}

	public void pasteTextfield() {
		if (_copiedTextfield != null) {
			TextfieldBox textfieldBox = new TextfieldBox(_projectDataRef.getFontLoader());
			textfieldBox.copyFrom(_copiedTextfield);
			((FrameData) _framesModule.getCurrentFrame()).getTextfieldBoxes().add(textfieldBox);
			recordAdd(textfieldBox, false);
			setSessionSelectionToTextFieldBox(textfieldBox);
			_framesModule.setNeedsToBeDrawn();
		}
	}

	/**
	 * Adds a copy of the figure to the current frame, at the layer if the frame has it, else on
	 * top. It keeps the copied ID unless a figure of the frame has it. The add is recorded for
	 * undo, as one with the action before it when joinToPrevious.
	 */
	private IDrawableFigure pasteFigure(IDrawableFigure copied, int layer, boolean joinToPrevious) {
		IFrameData frame = _framesModule.getCurrentFrame();
		IDrawableFigure figure = IFrameData.copyFigure(copied);
		frame.addFigure(figure, copied.getID(), _framesModule.getFramesContainer());
		if (layer >= 0 && layer < frame.getDrawableFigures().size()) {
			frame.setFigureOrder(figure, layer);
		}
		recordAdd(figure, joinToPrevious);
		_framesModule.setNeedsToBeDrawn();
		return figure;
	}

	/**
	 * Adds a copy of the copied segment, with its polyfills, below the parent node and selects it,
	 * unless the figure would have more nodes than it may; the canvas records it for undo. Keeping
	 * the visual angle, the copy points where the segment pointed; else it keeps its angle to its
	 * parent.
	 */
	public void pasteSegment(StickNode parent, boolean keepVisualAngle) {
		if (_copiedSegmentAnchorIndices.isEmpty()) {
			_canvasModule.pasteSegment(_copiedSegment, parent, keepVisualAngle);
		} else {
			_canvasModule.pasteSegment(_copiedSegment, parent, keepVisualAngle, _copiedSegmentAnchorIndices, _copiedSegmentPolyChildren);
		}
		_framesModule.setNeedsToBeDrawn();
	}

	// ---------------------------------------------------------------------------------------------
	// Adding and deleting

	public void addMovieclipToLibrary(MCMovieclipSource movieclip) {
		_projectDataRef.addMovieclipToLibrary(movieclip);
	}

	/**
	 * Adds the movieclip to the current frame at the draw order position, or on top for -1.
	 *
	 * @param select Whether it is selected.
	 * @param updateTools Whether the animation tools show the selection again.
	 * @param redraw Whether the frames are redrawn.
	 */
	public void addMC(MCReference mc, int drawOrder, boolean select, boolean updateTools, boolean redraw) {
		IFrameData frame = _framesModule.getCurrentFrame();
		frame.addFigure(mc, mc.getID(), _framesModule.getFramesContainer());
		if (drawOrder >= 0) {
			frame.setFigureOrder(mc, drawOrder);
		}
		recordAdd(mc, false);
		if (select) {
			setSessionSelectionToMC(mc);
		}
		if (updateTools) {
			_animateToolsModule.updateStickfigureTools();
		}
		if (redraw) {
			_framesModule.setNeedsToBeDrawn();
		}
	}

	/**
	 * Deletes the stickfigure from the current frame. The figures joined to it are deleted with
	 * it, or else unjoined where they are. One undo takes all of it back.
	 */
	public void deleteStickfigure(Stickfigure stickfigure, boolean deleteJoinedFigures) {
		deleteFigure(stickfigure, deleteJoinedFigures, false);
	}

	public void deleteSpriteRef(SpriteRef sprite) {
		deleteFigure(sprite, false, false);
	}

	/** Deletes the figure, recording each step for undo, as one with the action before it when joinToPrevious. */
	private void deleteFigure(IDrawableFigure figure, boolean deleteJoinedFigures, boolean joinToPrevious) {
		IFrameData frame = _framesModule.getCurrentFrame();
		if (figure instanceof Stickfigure) {
			ArrayList<StickNode> joinAnchors = new ArrayList<>(((Stickfigure) figure).getJoinAnchorNodes());
			for (int i = 0; i < joinAnchors.size(); i++) {
				ArrayList<IDrawableFigure> joinedFigures = new ArrayList<>(joinAnchors.get(i).getJoinedFigures());
				for (int j = 0; j < joinedFigures.size(); j++) {
					IDrawableFigure joinedFigure = joinedFigures.get(j);
					if (!deleteJoinedFigures) {
						joinedFigure.unjoin();
						frame.onFigureUnjoined(joinedFigure);
						FigureUnjoinAction unjoinAction = _sessionData.getUserAction(FigureUnjoinAction.class);
						unjoinAction.initialize(joinedFigure, joinAnchors.get(i));
						addUserAction(unjoinAction, joinToPrevious);
					} else {
						deleteFigure(joinedFigure, true, joinToPrevious);
					}
					joinToPrevious = true;
				}
			}
		}
		// The action's first redo takes the figure out of the frame, unlocked from its camera and
		// unjoined, and deselects it.
		FigureDeleteAction deleteAction = _sessionData.getUserAction(FigureDeleteAction.class);
		deleteAction.initialize(frame, figure);
		deleteAction.redo();
		addUserAction(deleteAction, joinToPrevious);
	}

	/** Records the add of the figure or text box to the current frame for undo. */
	private void recordAdd(IStageObject object, boolean joinToPrevious) {
		FigureAddAction addAction = _sessionData.getUserAction(FigureAddAction.class);
		addAction.initialize(_framesModule.getCurrentFrame(), object);
		addUserAction(addAction, joinToPrevious);
	}

	/** Puts the action on the undo stack, joined to the one before it by a DoubleUndoRedoAction when joinToPrevious. */
	private void addUserAction(UserAction action, boolean joinToPrevious) {
		if (joinToPrevious) {
			_sessionData.addUserAction(_sessionData.getUserAction(DoubleUndoRedoAction.class));
		}
		_sessionData.addUserAction(action);
	}

	/** Deletes the segment with the segments below it, or else moves them onto its parent; the parent is selected. */
	public void deleteSegment(StickNode node, boolean deleteChildren) {
		StickNode parent = node.getParentNode();
		node.delete(deleteChildren);
		setSessionSelectionToNode(parent);
		_framesModule.setNeedsToBeDrawn();
	}

	/**
	 * Called by undo and redo of an action that changed the frame, so the views show it again. A
	 * selected node that was taken out of its figure is no longer selected.
	 */
	public void onUndoRedoFrameAction() {
		// Before the screen has loaded, it has nothing to show again.
		if (_framesModule == null) {
			return;
		}
		INode node = _sessionData.getCurrentlySelectedNode();
		if (node instanceof StickNode && !isInItsFigure((StickNode) node)) {
			_sessionData.setSelectionToNothing();
		}
		_framesModule.setNeedsToBeDrawn();
		_canvasModule.setNeedsToBeDrawn();
		onSessionSelectionChange();
	}

	/** Whether the node hangs, through its parents, from its figure's main node. */
	private static boolean isInItsFigure(StickNode node) {
		while (node.getParentNode() != null) {
			if (!node.getParentNode().getChildrenNodes().contains(node)) {
				return false;
			}
			node = node.getParentNode();
		}
		return node == node.getStickfigure().getMainNode();
	}

	// ---------------------------------------------------------------------------------------------
	// Stick node undo and redo (StickNodeFlipAction, the polyfill actions)

	/**
	 * The node's figure changed by undo or redo: the views show it again. With select, the node
	 * is to become the selection too, once the screen holds the session's selection.
	 */
	public void updateActor(StickNode node, boolean select) {
		onUndoRedoFrameAction();
	}

	/**
	 * Undo or redo flipped the node's branch along X (isFlipX) or Y. As the canvas does after a
	 * flip, the current frame's tweened copy is flipped the same way; the create screen has none.
	 */
	public void notifyFlipped(StickNode node, boolean isFlipX) {
		if (_sessionData.getScreen() == 1 || _framesModule == null) {
			return;
		}
		IFrameData frame = _framesModule.getCurrentFrame();
		if (node.isMainNode()) {
			if (isFlipX) {
				frame.onFigureFlippedX(node.getStickfigure());
			} else {
				frame.onFigureFlippedY(node.getStickfigure());
			}
		} else if (isFlipX) {
			frame.onStickNodeFlippedX(node.getStickfigure().getID(), node.getDrawOrderIndex());
		} else {
			frame.onStickNodeFlippedY(node.getStickfigure().getID(), node.getDrawOrderIndex());
		}
		_framesModule.setNeedsToBeDrawn();
	}

	/**
	 * Undo or redo changed which polyfill is being edited: the anchor's, or none when null. The
	 * create tools are to begin or end their polyfill editing to match, once the screen holds them.
	 */
	public void onUndoRedoPolyfillEditing(StickNode anchor) {
		onUndoRedoFrameAction();
	}
}
