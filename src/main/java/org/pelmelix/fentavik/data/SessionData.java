/*
 * Keeps what an editing session knows outside the project itself. Each selection setter first
 * clears every selection field through setSelectionToNothing, so at most one of the stickfigure,
 * sprite, movieclip, text box and frame camera references is set, and _currentlySelected says
 * which one. An undoable action goes from getUserAction to the caller, which fills it in and hands
 * it to addUserAction. Undo and redo then move it between the two stacks, and free pools it once
 * neither stack holds it.
 */
package org.pelmelix.fentavik.data;

import java.util.ArrayList;
import java.util.HashMap;

import org.pelmelix.fentavik.TextfieldBox;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.animationscreen.FrameCamera;
import org.pelmelix.fentavik.animationscreen.IDrawableFigure;
import org.pelmelix.fentavik.data.useractions.DoubleUndoRedoAction;
import org.pelmelix.fentavik.data.useractions.FrameCameraProperties;
import org.pelmelix.fentavik.data.useractions.UserAction;
import org.pelmelix.fentavik.movieclip.MCNode;
import org.pelmelix.fentavik.movieclip.MCReference;
import org.pelmelix.fentavik.sprite.SpriteNode;
import org.pelmelix.fentavik.sprite.SpriteRef;
import org.pelmelix.fentavik.stickfigure.INode;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

/**
 * The state of an editing session: the selection, the screen (0 frames, 1 figure creation, 2
 * movieclip) and mode (3 plays the animation), the user's options, the copied properties and the
 * undo stack. Actions leaving the stacks are reset and handed out again by getUserAction.
 */
public class SessionData {
	private final AnimationScreen _animationScreenRef;
	private int _screen;
	private int _mode;

	private int _currentlySelected;
	private INode _selectedNode;
	private Stickfigure _selectedStickfigure;
	private SpriteRef _selectedSprite;
	private MCReference _selectedMC;
	private TextfieldBox _selectedTextfieldBox;
	private FrameCamera _selectedFrameCamera;

	private int _filtersQuality = 2;
	private boolean _axisLockingIsEnabled;
	private float _axisLockingSensitivity = 1f;
	private boolean _doubleTapForMovieclipsEnabled = true;
	private boolean _drawOnionSkinWhenMovingStage = true;
	/**
	 * Starts at 2, so every filter is shown until the user changes it.
	 */
	private int _filterShowingState = 2;
	private boolean _leftHandMode;
	private boolean _normalOnionSkin = true;
	private boolean _onlyDrawingMainNodes;
	private boolean _playFullscreen;
	private boolean _showingCreationDrawOrder;
	private boolean _showingCreationStaticNodes = true;
	private boolean _showingFigureIDs;
	private boolean _showingGuides;
	private boolean _showingNeighborNodes = true;
	private boolean _showingOutline = true;
	private boolean _showingQuickResizeTool = true;
	private boolean _showingStageBox = true;
	private boolean _neighborNodesAffectedByJoins = true;
	/**
	 * By default one previous frame and no next frame are drawn as onion skin.
	 */
	private int _numNextOnionSkinFrames;
	private int _numPrevOnionSkinFrames = 1;
	private boolean _quickMenuIsEnabled = true;
	private boolean _renderFiltersWhenDragging = true;
	private boolean _stickNodeCullingEnabled;
	private boolean _isArrowsVisible;
	private boolean _isMagnifierVisible;

	private FigureFilterProperties _copiedFigureFilterProperties;
	private FrameCameraProperties _copiedFrameCameraProperties;
	private StickfigurePropertiesBundle _copiedStickfigurePropertiesBundle;

	private final ArrayList<UserAction> _undoStack = new ArrayList<>();
	private final ArrayList<UserAction> _redoStack = new ArrayList<>();
	/**
	 * Reset actions that no stack holds, pooled under their exact runtime class. getUserAction
	 * looks them up by the Class it is given, so an action pooled under a subclass is not found
	 * when a superclass is asked for.
	 */
	private final HashMap<Class<?>, ArrayList<UserAction>> _freeActions = new HashMap<>();

	public SessionData(AnimationScreen animationScreenRef) {
		_animationScreenRef = animationScreenRef;
	}

	public int getScreen() {
		return _screen;
	}

	public void setScreen(int screen) {
		_screen = screen;
	}

	public int getMode() {
		return _mode;
	}

	public void setMode(int mode) {
		_mode = mode;
	}

	// ---------------------------------------------------------------------------------------------
	// Selection

	/** What is selected: 0 nothing, 1 a stickfigure, 2 a text box, 3 a frame camera, 4 a sprite, 5 a movieclip. */
	public int getCurrentlySelected() {
		return _currentlySelected;
	}

	public INode getCurrentlySelectedNode() {
		return _selectedNode;
	}

	public Stickfigure getCurrentlySelectedStickfigure() {
		return _selectedStickfigure;
	}

	public SpriteRef getCurrentlySelectedSprite() {
		return _selectedSprite;
	}

	public MCReference getCurrentlySelectedMC() {
		return _selectedMC;
	}

	public TextfieldBox getCurrentlySelectedTextfieldBox() {
		return _selectedTextfieldBox;
	}

	public void setSelectionToNothing() {
		_currentlySelected = 0;
		_selectedNode = null;
		_selectedStickfigure = null;
		_selectedSprite = null;
		_selectedMC = null;
		_selectedTextfieldBox = null;
		_selectedFrameCamera = null;
	}

	/** Selects the node and the stickfigure, sprite or movieclip it belongs to. */
	public void setSelectionToNode(INode node) {
		// SpriteNode and MCNode are tested first. Any other INode is cast to StickNode, and a node
		// of a further kind would make that cast throw ClassCastException.
		if (node instanceof SpriteNode) {
			setSelectionToSprite(((SpriteNode) node).getSpriteReference());
		} else if (node instanceof MCNode) {
			setSelectionToMC(((MCNode) node).getMCReference());
		} else {
			setSelectionToStickfigure(((StickNode) node).getStickfigure());
		}
		// Set after the figure setter, which has put the figure's main node here, so the node the
		// user actually touched replaces it.
		_selectedNode = node;
	}

	/** Selects the figure with its main node; likewise for sprites and movieclips. */
	public void setSelectionToStickfigure(Stickfigure stickfigure) {
		// Clearing first is what keeps the old selection's references from staying set beside the
		// new one.
		setSelectionToNothing();
		_currentlySelected = 1;
		_selectedStickfigure = stickfigure;
		_selectedNode = stickfigure.getMainNode();
	}

	public void setSelectionToSprite(SpriteRef sprite) {
		setSelectionToNothing();
		_currentlySelected = 4;
		_selectedSprite = sprite;
		_selectedNode = sprite.getMainNode();
	}

	public void setSelectionToMC(MCReference mc) {
		setSelectionToNothing();
		_currentlySelected = 5;
		_selectedMC = mc;
		_selectedNode = mc.getMainNode();
	}

	public void setSelectionToTextfieldBox(TextfieldBox textfieldBox) {
		setSelectionToNothing();
		_currentlySelected = 2;
		_selectedTextfieldBox = textfieldBox;
	}

	public void setSelectionToFrameCamera(FrameCamera frameCamera) {
		setSelectionToNothing();
		_currentlySelected = 3;
		_selectedFrameCamera = frameCamera;
	}

	// ---------------------------------------------------------------------------------------------
	// Options

	public boolean getAxisLockingIsEnabled() {
		return _axisLockingIsEnabled;
	}

	public void setAxisLockingIsEnabled(boolean axisLockingIsEnabled) {
		_axisLockingIsEnabled = axisLockingIsEnabled;
	}

	/** Divides the distance within which a drag locks to an axis. */
	public float getAxisLockingSensitivity() {
		return _axisLockingSensitivity;
	}

	public boolean getDoubleTapForMovieclipsEnabled() {
		return _doubleTapForMovieclipsEnabled;
	}

	public boolean getDrawOnionSkinWhenMovingStage() {
		return _drawOnionSkinWhenMovingStage;
	}

	/** 0 shows no filters, 1 all but blur and glow, 2 all. */
	public int getFilterShowingState() {
		return _filterShowingState;
	}

	public int getFiltersQuality() {
		return _filtersQuality;
	}

	public void setFiltersQuality(int filtersQuality) {
		_filtersQuality = filtersQuality;
	}

	public boolean getIsLeftHandMode() {
		return _leftHandMode;
	}

	/** Whether the onion skins are drawn with the nodes of the current frame. */
	public boolean getIsNormalOnionSkin() {
		return _normalOnionSkin;
	}

	public boolean getIsOnlyDrawingMainNodes() {
		return _onlyDrawingMainNodes;
	}

	public boolean getIsPlayFullscreen() {
		return _playFullscreen;
	}

	public boolean getIsShowingCreationDrawOrder() {
		return _showingCreationDrawOrder;
	}

	public boolean getIsShowingCreationStaticNodes() {
		return _showingCreationStaticNodes;
	}

	public boolean getIsShowingFigureIDs() {
		return _showingFigureIDs;
	}

	public boolean getIsShowingGuides() {
		return _showingGuides;
	}

	public void setIsShowingGuides(boolean showingGuides) {
		_showingGuides = showingGuides;
	}

	public boolean getIsShowingNeighborNodes() {
		return _showingNeighborNodes;
	}

	public boolean getIsShowingOutline() {
		return _showingOutline;
	}

	public boolean getIsShowingQuickResizeTool() {
		return _showingQuickResizeTool;
	}

	public boolean getIsShowingStageBox() {
		return _showingStageBox;
	}

	public boolean getNeighborNodesAffectedByJoins() {
		return _neighborNodesAffectedByJoins;
	}

	public int getNumNextOnionSkinFrames() {
		return _numNextOnionSkinFrames;
	}

	public void setNumNextOnionSkinFrames(int numNextOnionSkinFrames) {
		_numNextOnionSkinFrames = numNextOnionSkinFrames;
	}

	public int getNumPrevOnionSkinFrames() {
		return _numPrevOnionSkinFrames;
	}

	public boolean getQuickMenuIsEnabled() {
		return _quickMenuIsEnabled;
	}

	public boolean getRenderFiltersWhenDragging() {
		return _renderFiltersWhenDragging;
	}

	public boolean getStickNodeCullingEnabled() {
		return _stickNodeCullingEnabled;
	}

	public void setStickNodeCullingEnabled(boolean stickNodeCullingEnabled) {
		_stickNodeCullingEnabled = stickNodeCullingEnabled;
	}

	public void setArrowsVisible(boolean isArrowsVisible) {
		_isArrowsVisible = isArrowsVisible;
	}

	public void setMagnifierVisible(boolean isMagnifierVisible) {
		_isMagnifierVisible = isMagnifierVisible;
	}

	// ---------------------------------------------------------------------------------------------
	// Copied properties, null until something is copied

	public FigureFilterProperties getCopiedFigureFilterProperties() {
		return _copiedFigureFilterProperties;
	}

	/** Copies the figure's filter values. */
	public void setCopiedFigureFilterProperties(IDrawableFigure figure) {
		// A new object filled by value, colors included through Color.set, so later edits to the
		// figure's filters do not change what was copied.
		_copiedFigureFilterProperties = new FigureFilterProperties();
		_copiedFigureFilterProperties.set(figure.getFilters());
	}

	public FrameCameraProperties getCopiedFrameCameraProperties() {
		return _copiedFrameCameraProperties;
	}

	public void setCopiedFrameCameraProperties(FrameCamera frameCamera) {
		_copiedFrameCameraProperties = new FrameCameraProperties(frameCamera);
	}

	public StickfigurePropertiesBundle getCopiedStickfigurePropertiesBundle() {
		return _copiedStickfigurePropertiesBundle;
	}

	public void setCopiedStickfigurePropertiesBundle(StickfigurePropertiesBundle bundle) {
		// Stored as given: unlike the filter values, the bundle is not copied here.
		_copiedStickfigurePropertiesBundle = bundle;
	}

	// ---------------------------------------------------------------------------------------------
	// Undo stack

	/** An action of the type to initialize and add: one that left the stacks, or a new one. */
	public <T extends UserAction> T getUserAction(Class<T> type) {
		ArrayList<UserAction> free = _freeActions.get(type);
		if (free != null && !free.isEmpty()) {
			// Taken from the end, so the list never shifts its elements.
			return type.cast(free.remove(free.size() - 1));
		}
		try {
			// getConstructor finds only public constructors, and the one needed takes exactly one
			// AnimationScreen. Any failure to find or run it, including an exception thrown by the
			// constructor, becomes an IllegalArgumentException with the cause kept.
			return type.getConstructor(AnimationScreen.class).newInstance(_animationScreenRef);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(type.getName() + " needs a public constructor taking the AnimationScreen", e);
		}
	}

	/** Puts a done action on the undo stack; the actions that could be redone are dropped. */
	public void addUserAction(UserAction action) {
		// A new action makes the undone branch unreachable, so each redo action is reset and
		// pooled. Nothing here caps the undo stack, so it keeps growing.
		_undoStack.add(action);
		for (int i = 0; i < _redoStack.size(); i++) {
			free(_redoStack.get(i));
		}
		_redoStack.clear();
	}

	/** The action that undo would undo, or null. */
	public UserAction peekAtUndo() {
		// Undo also uses this to see whether the action below the one just undone is a
		// DoubleUndoRedoAction.
		return _undoStack.isEmpty() ? null : _undoStack.get(_undoStack.size() - 1);
	}

	/**
	 * Undoes the last action, and with it the actions that DoubleUndoRedoActions join to it. With
	 * allowRedo they can be redone; else they are dropped.
	 */
	public void undo(boolean allowRedo) {
		UserAction action;
		// A DoubleUndoRedoAction ties the action below it and the one above it into one step. With
		// the undo stack [X, P, D, Q], where D is the joining action, the first pass undoes Q and
		// goes on because D is now on top. The second pass undoes D and goes on because D itself
		// is joining. The third undoes P and stops, because neither P nor X is joining, so X
		// remains.
		do {
			// Checked on every pass, since a chain can run off the bottom. With [D] alone, D is
			// undone, the loop goes on because D is joining, and the next pass returns on the
			// empty stack. An empty stack at the start makes undo do nothing.
			if (_undoStack.isEmpty()) {
				return;
			}
			action = _undoStack.remove(_undoStack.size() - 1);
			action.undo();
			if (allowRedo) {
				// Pushed in undo order, so the earlier example leaves the redo stack as [Q, D, P]
				// with P on top, ready for redo to replay it first.
				_redoStack.add(action);
			} else {
				// Without allowRedo the action is reset and pooled at once, and the chain cannot
				// be redone.
				free(action);
			}
		} while (action instanceof DoubleUndoRedoAction || peekAtUndo() instanceof DoubleUndoRedoAction);
	}

	/** Redoes the last action undone, with the actions joined to it. */
	public void redo() {
		UserAction action;
		// Mirrors undo. With the redo stack [Q, D, P], the first pass redoes P and goes on because
		// D is now on top. The next redoes D and goes on because D is joining. Then Q is redone
		// and the loop stops on the empty stack, leaving the undo stack as [X, P, D, Q] again.
		do {
			if (_redoStack.isEmpty()) {
				return;
			}
			action = _redoStack.remove(_redoStack.size() - 1);
			action.redo();
			_undoStack.add(action);
		} while (action instanceof DoubleUndoRedoAction || !_redoStack.isEmpty() && _redoStack.get(_redoStack.size() - 1) instanceof DoubleUndoRedoAction);
	}

	private void free(UserAction action) {
		// Reset before pooling, so getUserAction hands out an action with no data from its last
		// use. The pool key is the runtime class, not the type asked for when the action was
		// obtained.
		action.reset();
		_freeActions.computeIfAbsent(action.getClass(), type -> new ArrayList<>()).add(action);
	}
}
