package org.pelmelix.fentavik.animationscreen.modules;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.Viewport;
import java.util.ArrayList;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.SNShapeRenderer;
import org.pelmelix.fentavik.TextfieldBox;
import org.pelmelix.fentavik.animationscreen.ArrowsWindow;
import org.pelmelix.fentavik.animationscreen.FilterBundle;
import org.pelmelix.fentavik.animationscreen.FrameCamera;
import org.pelmelix.fentavik.animationscreen.IDrawableFigure;
import org.pelmelix.fentavik.animationscreen.Magnifier;
import org.pelmelix.fentavik.animationscreen.NodeDrawTools;
import org.pelmelix.fentavik.animationscreen.QuickMenuTable;
import org.pelmelix.fentavik.data.FrameData;
import org.pelmelix.fentavik.data.IFrameData;
import org.pelmelix.fentavik.data.SessionData;
import org.pelmelix.fentavik.data.useractions.ObjectArrowPixelMoveAction;
import org.pelmelix.fentavik.data.useractions.UserAction;
import org.pelmelix.fentavik.movieclip.MCNode;
import org.pelmelix.fentavik.movieclip.MCReference;
import org.pelmelix.fentavik.sprite.SpriteNode;
import org.pelmelix.fentavik.sprite.SpriteRef;
import org.pelmelix.fentavik.stickfigure.INode;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

public class CanvasModule extends Module{

	GestureDetector _gestureDetector;
	private ClickListener _clickListener;

	//Toolset References
	private FramesModule _framesModuleRef;
	private CreateToolsModule _createToolsModuleRef;
	private AnimateToolsModule _animateToolsModuleRef;
	private MovieclipToolsModule _movieclipToolsModuleRef;

	private QuickMenuTable _quickMenuTable;

	//Rendering references:
	private FilterBundle _filterBundle;
	private SNShapeRenderer _shapeRendererRef;
	private ArrayList<IDrawableFigure> _figuresRef;
	private float _fullscreenWidth = 0, _fullscreenHeight = 0; //Size of the play fullscreen.
	private float _fullscreenX = 0, _fullscreenY = 0; //Position of the play fullscreen.
	
	//Size of the viewable canvas.
	private float _viewableCanvasWidth = 0;
	private float _viewableCanvasHeight = 0;
	private boolean _hasBeenRedrawnFlag = false;
	
	//Panning settings/data.
	private int _dragLockState = -1; //-1 is no longer checking, 0 is not locked yet, 1 is locked.
	private boolean _isDragLockHorizontal = true; //If _dragLockState == 1 (locked), this records if its horizontal or vertical locking.
	//Pixels per inch of the device, used for the drag-lock thresholds.
	private float _ppi = 0;

	// Stuff for the magnifier view.
	private Magnifier _magnifier;
	private Matrix4 _rememberedMatrix;

	// Stuff for the arrows view.
	private ArrowsWindow _arrowsWindow;

	private SessionData _sessionDataRef;

	//Center of the zoom.
	private Vector2 _zoomPosition;
	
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
	private void updateDragLockState(float downX, float downY, float x, float y) {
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
			this.removeListener(_clickListener);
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

	//MARK --- ZOOM GESTURE STUFF ---
	private float _zoom = 1; //Referring to the current zoom state.
	/**
	 * Notch 10 corresponds to the default zoom of 1.
	 */
	private int _zoomNotch = 10;
	private float _zoomGoal = 1; //Referring to the current zoom goal state. Default is 1 (i.e. "zoom normal")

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
		float zoomContribution = (float)Math.exp(
				logMinimum + 
				((float)Math.log(50) - logMinimum) / 40f *
				_zoomNotch);

		_zoomGoal = zoomContribution;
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
