package org.pelmelix.fentavik.animationscreen.modules;
import com.badlogic.gdx.graphics.Color;
import java.util.ArrayList;
import org.pelmelix.fentavik.animationscreen.FrameCamera;
import org.pelmelix.fentavik.animationscreen.IDrawableFigure;
import org.pelmelix.fentavik.animationscreen.QuickResizeTool;
import org.pelmelix.fentavik.animationscreen.dialogs.PasteStickfigurePropertiesBundleDialog;
import org.pelmelix.fentavik.data.IFrameData;
import org.pelmelix.fentavik.data.SessionData;
import org.pelmelix.fentavik.data.StickfigurePropertiesBundle;
import org.pelmelix.fentavik.data.useractions.BranchChangeAction;
import org.pelmelix.fentavik.data.useractions.DoubleUndoRedoAction;
import org.pelmelix.fentavik.data.useractions.FigureOrderChangeAction;
import org.pelmelix.fentavik.data.useractions.FigureRotateAction;
import org.pelmelix.fentavik.data.useractions.FrameCameraChangeAction;
import org.pelmelix.fentavik.data.useractions.FrameCameraProperties;
import org.pelmelix.fentavik.data.useractions.FrameStickfigureOrderSetAction;
import org.pelmelix.fentavik.data.useractions.MCReferenceChangeAction;
import org.pelmelix.fentavik.data.useractions.MCReferenceFlipAction;
import org.pelmelix.fentavik.data.useractions.SpriteChangeAction;
import org.pelmelix.fentavik.data.useractions.StickNodeChangeAction;
import org.pelmelix.fentavik.data.useractions.StickNodeFlipAction;
import org.pelmelix.fentavik.data.useractions.StickfigureChangeAction;
import org.pelmelix.fentavik.data.useractions.UserAction;
import org.pelmelix.fentavik.movieclip.MCReference;
import org.pelmelix.fentavik.sprite.SpriteRef;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

/**
 * Canvas-side editing commands. Each change that should be undoable pushes a user action from the
 * session before the figure or node is modified. The frames module is redrawn only when the
 * session screen is not 1.
 */
public class CanvasModule extends Module {

	private SessionData _sessionDataRef;
	private ArrayList<IDrawableFigure> _figuresRef;
	private QuickResizeTool _quickResizeTool;

	private FramesModule _framesModuleRef;
	private AnimateToolsModule _animateToolsModuleRef;
	private MovieclipToolsModule _movieclipToolsModuleRef;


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

	public void setShapeSegmentCurve(int deg, StickNode node, int temp, boolean registerChange) {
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
				if (temp > -9999999) {
					userAction.initialize(node, temp, 7);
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
}
