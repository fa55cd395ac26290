package org.pelmelix.fentavik.animationscreen.modules;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Scaling;
import java.util.ArrayList;
import java.util.Stack;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.TextfieldBox;
import org.pelmelix.fentavik.animationscreen.FrameCamera;
import org.pelmelix.fentavik.animationscreen.IDrawableFigure;
import org.pelmelix.fentavik.data.FrameData;
import org.pelmelix.fentavik.data.SessionData;
import org.pelmelix.fentavik.data.useractions.DoubleUndoRedoAction;
import org.pelmelix.fentavik.data.useractions.FrameCameraChangeAction;
import org.pelmelix.fentavik.data.useractions.PolyfillRecreationAction;
import org.pelmelix.fentavik.data.useractions.StickNodeAddAction;
import org.pelmelix.fentavik.data.useractions.UserAction;
import org.pelmelix.fentavik.movieclip.MCNode;
import org.pelmelix.fentavik.movieclip.MCReference;
import org.pelmelix.fentavik.sprite.SpriteNode;
import org.pelmelix.fentavik.sprite.SpriteRef;
import org.pelmelix.fentavik.stickfigure.INode;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.StickNodeDynamic;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

/**
 * Canvas that holds the editing zoom (a notch and a centre point), keeps the displayed figures and
 * textfield boxes, and edits frame cameras, recording each edit as a user action on the session's
 * undo stack.
 */
public class CanvasModule extends Module {
	private AnimateToolsModule _animateToolsModuleRef;
	private Texture _backgroundImageRef;
	private CreateToolsModule _createToolsModuleRef;
	private ArrayList<IDrawableFigure> _figuresRef;
	private FramesModule _framesModuleRef;
	private MovieclipToolsModule _movieclipToolsModuleRef;
	private FrameCamera _playingFrameCamera;
	private ArrayList<TextfieldBox> _textfieldBoxesRef;
	private Vector2 _zoomPosition;
	private boolean _drawTweenedTextfieldBoxes = false;
	private boolean _tracingFBODirty = false;
	private boolean _previousOnionSkinDirty = false;
	private boolean _nextOnionSkinDirty = false;
	private float _zoom = 1.0f;
	private int _zoomNotch = 10;
	private float _zoomGoal = 1.0f;
	private boolean _isUsingCreationOrMovieclipBackgroundImage = false;
	private float _backgroundImageWidth = 0.0f;
	private float _backgroundImageHeight = 0.0f;
	private int _rememberedZoomNotchAnimationScreen = 0;
	private float _rememberedZoomPositionXAnimationScreen = 0.0f;
	private float _rememberedZoomPositionYAnimationScreen = 0.0f;
	private int _rememberedZoomNotchMovieclipScreen = 0;
	private float _rememberedZoomPositionXMovieclipScreen = 0.0f;
	private float _rememberedZoomPositionYMovieclipScreen = 0.0f;
	private int _currentScreenForZoomData = 0;
	private SessionData _sessionDataRef;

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
				IDrawableFigure getfigure = _figuresRef.get(i);
				if(getfigure instanceof Stickfigure){
					//This is a stickfigure
					_animationScreenRef.setSessionSelectionToStickfigure((Stickfigure) getfigure);
				} else if(getfigure instanceof SpriteRef){
					//This is a sprite!
					_animationScreenRef.setSessionSelectionToSprite((SpriteRef)getfigure);
				} else {
					//Assume that this is an MCReference if it's not a stickfigure or sprite
					_animationScreenRef.setSessionSelectionToMC((MCReference)getfigure);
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
		IDrawableFigure getfigure = null;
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
		getfigure = _figuresRef.get(fig);
		if(getfigure instanceof Stickfigure){
			//This is a stickfigure
			_animationScreenRef.setSessionSelectionToStickfigure((Stickfigure) getfigure);
		} else if(getfigure instanceof SpriteRef){
			_animationScreenRef.setSessionSelectionToSprite((SpriteRef)getfigure);
		} else {
			//Assume that this is an MCReference if it's not a stickfigure or sprite
			_animationScreenRef.setSessionSelectionToMC((MCReference)getfigure);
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
			Stickfigure getfigure = newSegment.getStickfigure();
			// Each node is inserted right after the previous one, starting after the parent, so
			// the pasted chain stays together in the figure's draw order. Example: parent P with
			// ordered nodes A, B, C gives P, A, B, C.
			for(int i = 0, n = orderedNodes.size(); i < n; i++) {
				StickNode node = orderedNodes.get(i);
				getfigure.addNodeToDrawOrderAfter(node, currentRoot);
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
			Stickfigure getfigure = newSegment.getStickfigure();
			for(int i = 0, n = orderedNodes.size(); i < n; i++) {
				StickNode node = orderedNodes.get(i);
				getfigure.addNodeToDrawOrderAfter(node, currentRoot);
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
		float scale = this.getWidth() * frameCamera.getCameraScale();
		float width = scale;
		scale = this.getHeight() * frameCamera.getCameraScale();
		float height = scale;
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
}
