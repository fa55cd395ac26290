package org.pelmelix.fentavik.animationscreen.modules;

import java.util.ArrayList;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.ArrowsWindow;
import org.pelmelix.fentavik.animationscreen.IDrawableFigure;
import org.pelmelix.fentavik.animationscreen.INodeChoosePrompter;
import org.pelmelix.fentavik.animationscreen.Magnifier;
import org.pelmelix.fentavik.animationscreen.QuickResizeTool;
import org.pelmelix.fentavik.data.SessionData;
import org.pelmelix.fentavik.data.useractions.BranchChangeAction;
import org.pelmelix.fentavik.data.useractions.BranchOrderChangeAction;
import org.pelmelix.fentavik.data.useractions.DoubleUndoRedoAction;
import org.pelmelix.fentavik.data.useractions.FigureJoinAction;
import org.pelmelix.fentavik.data.useractions.FigureUnjoinAction;
import org.pelmelix.fentavik.data.useractions.SpriteChangeAction;
import org.pelmelix.fentavik.data.useractions.StickNodeChangeAction;
import org.pelmelix.fentavik.data.useractions.StickNodeOrderChangeAction;
import org.pelmelix.fentavik.data.useractions.StickfigureChangeAction;
import org.pelmelix.fentavik.data.useractions.StickfigureJoinsStateChangeAction;
import org.pelmelix.fentavik.data.useractions.UserAction;
import org.pelmelix.fentavik.movieclip.MCReference;
import org.pelmelix.fentavik.sprite.SpriteRef;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

/**
 * Canvas-side editing of segments, branches and figure joins. Nearly every edit pushes an undo
 * action from _sessionDataRef before changing the model, then marks this module (and often the
 * frames module) for redraw.
 */
public class CanvasModule extends Module {

    private AnimateToolsModule _animateToolsModuleRef;
    private ArrowsWindow _arrowsWindow;
    private CreateToolsModule _createToolsModuleRef;
    private FramesModule _framesModuleRef;
    private MovieclipToolsModule _movieclipToolsModuleRef;
    private QuickResizeTool _quickResizeTool;

    private boolean _isWaitingForUserToChooseFigure = false;
    private boolean _isWaitingForUserToChooseFigureAllowMCs = true;
    private INodeChoosePrompter _nodeChoosePrompterRef;

    private SessionData _sessionDataRef;

    private Magnifier _magnifier;

    // --------------------------------------------------------

    /** Reset a segment's width back to its default */
    public void resetSegmentThickness(StickNode segment) {
        if (segment != null && !segment.isMainNode()) {
            StickNodeChangeAction action = (StickNodeChangeAction)_sessionDataRef.getUserAction(StickNodeChangeAction.class);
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
                    StickNodeChangeAction newAction = (StickNodeChangeAction) _sessionDataRef.getUserAction(StickNodeChangeAction.class);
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
            StickNodeChangeAction action = (StickNodeChangeAction) _sessionDataRef.getUserAction(StickNodeChangeAction.class);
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
            StickNodeChangeAction action = (StickNodeChangeAction) _sessionDataRef.getUserAction(StickNodeChangeAction.class);
            action.initialize(segment);
            _sessionDataRef.addUserAction(action);

            segment.setSmartStretch(isSmartStretch);
        }
    }

    /** Set if smart stretching should not be applied to this segment */
    public void setSegmentDoNotApplySmartStretch(boolean doNotApplySS, StickNode segment) {
        if (segment != null && !segment.isMainNode()) {
            StickNodeChangeAction action = (StickNodeChangeAction) _sessionDataRef.getUserAction(StickNodeChangeAction.class);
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
                StickNodeChangeAction newAction = (StickNodeChangeAction) _sessionDataRef.getUserAction(StickNodeChangeAction.class);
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
            StickNodeChangeAction action = (StickNodeChangeAction) _sessionDataRef.getUserAction(StickNodeChangeAction.class);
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
            StickNodeChangeAction action = (StickNodeChangeAction) _sessionDataRef.getUserAction(StickNodeChangeAction.class);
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

            BranchChangeAction branchChangeAction = (BranchChangeAction) _sessionDataRef.getUserAction(BranchChangeAction.class);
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
            FigureJoinAction action = (FigureJoinAction) _sessionDataRef.getUserAction(FigureJoinAction.class);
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
                SpriteChangeAction action = (SpriteChangeAction) _sessionDataRef.getUserAction(SpriteChangeAction.class);
                action.initialize(sprite);
                _sessionDataRef.addUserAction(action);

                // Now create a double undo for the unjoin operation
                _sessionDataRef.addUserAction(_sessionDataRef.getUserAction(DoubleUndoRedoAction.class));
            }
        }

        // The unjoin happens before its undo action is initialized, after the sprite snapshot
        // taken above.
        fig.unjoin();

        FigureUnjoinAction action = (FigureUnjoinAction)_sessionDataRef.getUserAction(FigureUnjoinAction.class);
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
        StickfigureChangeAction action = (StickfigureChangeAction)_sessionDataRef.getUserAction(StickfigureChangeAction.class);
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
            StickfigureJoinsStateChangeAction newAction = (StickfigureJoinsStateChangeAction)_sessionDataRef.getUserAction(StickfigureJoinsStateChangeAction.class);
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

        StickfigureChangeAction action = (StickfigureChangeAction)_sessionDataRef.getUserAction(StickfigureChangeAction.class);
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

                StickNodeOrderChangeAction action = (StickNodeOrderChangeAction)_sessionDataRef.getUserAction(StickNodeOrderChangeAction.class);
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

                StickNodeOrderChangeAction action = (StickNodeOrderChangeAction)_sessionDataRef.getUserAction(StickNodeOrderChangeAction.class);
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

                StickNodeOrderChangeAction action = (StickNodeOrderChangeAction)_sessionDataRef.getUserAction(StickNodeOrderChangeAction.class);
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

                StickNodeOrderChangeAction action = (StickNodeOrderChangeAction)_sessionDataRef.getUserAction(StickNodeOrderChangeAction.class);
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
            BranchOrderChangeAction action = (BranchOrderChangeAction)_sessionDataRef.getUserAction(BranchOrderChangeAction.class);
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
            BranchOrderChangeAction action = (BranchOrderChangeAction)_sessionDataRef.getUserAction(BranchOrderChangeAction.class);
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
            BranchOrderChangeAction action = (BranchOrderChangeAction)_sessionDataRef.getUserAction(BranchOrderChangeAction.class);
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
            BranchOrderChangeAction action = (BranchOrderChangeAction)_sessionDataRef.getUserAction(BranchOrderChangeAction.class);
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
}
