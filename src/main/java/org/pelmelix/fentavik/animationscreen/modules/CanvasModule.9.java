package org.pelmelix.fentavik.animationscreen.modules;
import com.badlogic.gdx.graphics.Color;
import org.pelmelix.fentavik.animationscreen.IDrawableFigure;
import org.pelmelix.fentavik.animationscreen.QuickResizeTool;
import org.pelmelix.fentavik.data.SessionData;
import org.pelmelix.fentavik.data.useractions.MCReferenceChangeAction;
import org.pelmelix.fentavik.data.useractions.MCReferencePlayDuringDelayChangeAction;
import org.pelmelix.fentavik.data.useractions.MCReferencePlaymodeChangeAction;
import org.pelmelix.fentavik.data.useractions.MCReferenceStartFrameChangeAction;
import org.pelmelix.fentavik.data.useractions.SpriteChangeAction;
import org.pelmelix.fentavik.data.useractions.StickNodeChangeAction;
import org.pelmelix.fentavik.data.useractions.StickfigureChangeAction;
import org.pelmelix.fentavik.data.useractions.UserAction;
import org.pelmelix.fentavik.movieclip.MCReference;
import org.pelmelix.fentavik.sprite.SpriteGroupRef;
import org.pelmelix.fentavik.sprite.SpriteRef;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

/**
 * This class applies property edits from the canvas to stickfigures, movie clip references,
 * sprites and stick nodes. Each edit is recorded as an undo action in the session data, and the
 * affected modules are flagged for redraw.
 */
public class CanvasModule extends Module {

    private FramesModule _framesModuleRef;
    private QuickResizeTool _quickResizeTool;
    private SessionData _sessionDataRef;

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
        int oldPlaymode = drawableFigure.getPlaymode();
        // The current frame is only set when the playmode is 0. In every other playmode the call
        // is silently ignored, so the two frame-index setters never both apply to the same clip.
        if (oldPlaymode == 0) {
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
        spriteChangeAction.initialize((SpriteRef)spriteRef);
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
        spriteChangeAction.initialize((SpriteRef)spriteRef);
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
        spriteChangeAction.initialize((SpriteRef)spriteRef);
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
        spriteChangeAction.initialize((SpriteRef)spriteRef);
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
}
