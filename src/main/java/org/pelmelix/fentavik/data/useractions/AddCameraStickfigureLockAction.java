/*
 * Records that a figure was locked to a frame camera, so the lock can be undone and redone.
 * initialize stores the camera and figure, redo adds the lock again, and undo removes it, and both
 * then notify the animation screen. reset clears the pair while keeping the screen, and dispose
 * clears all three references.
 */
package org.pelmelix.fentavik.data.useractions;

import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.animationscreen.FrameCamera;
import org.pelmelix.fentavik.animationscreen.IDrawableFigure;

/**
 * A custom user action for when a stickfigure is locked to the camera
 *
 */
public class AddCameraStickfigureLockAction extends UserAction
{
    private AnimationScreen _animationScreenRef;

    private FrameCamera _frameCameraRef;
    private IDrawableFigure _stickfigureRef;

    public AddCameraStickfigureLockAction(final AnimationScreen animationScreenRef)
    {
        this._animationScreenRef = animationScreenRef;
    }

    @Override
    public void dispose()
    {
        _animationScreenRef = null;
        _frameCameraRef = null;
        _stickfigureRef = null;
    }

    @Override
    public void reset()
    {
        _frameCameraRef = null;
        _stickfigureRef = null;
    }

    /**
     * This must run before undo or redo, because until then both references are null.
     */
    public void initialize(final FrameCamera frameCamera, final IDrawableFigure stickfigure)
    {
        this._frameCameraRef = frameCamera;
        this._stickfigureRef = stickfigure;
    }

    @Override
    public void undo()
    {
        _frameCameraRef.removeLockedStickfigure(_stickfigureRef);
        // The screen is notified after the camera's locked figures change, for both undo and redo.
        _animationScreenRef.onUndoRedoFrameAction();
    }

    @Override
    public void redo()
    {
        _frameCameraRef.addLockedStickfigure(_stickfigureRef);
        _animationScreenRef.onUndoRedoFrameAction();
    }
}
