/*
 * Makes a change to a movieclip's rotation undoable. initialize reads the rotation, so it must be
 * called before the change. Undo reads the current rotation as the value after the change and then
 * restores the earlier one. Redo restores the value undo read. Both go through
 * userSetFigureRotation and then have the animation screen refresh the frame.
 */
package org.pelmelix.fentavik.data.useractions;

import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.movieclip.MCReference;

/**
 * A user action for setting a movieclip's rotation. It keeps the rotation from before and after.
 *
 */
public class MCSetRotationAction extends UserAction
{
    private AnimationScreen _animationScreenRef;

    private MCReference _mcReferenceRef;
    private float _rotationBefore;
    private float _rotationAfter;

    public MCSetRotationAction(final AnimationScreen animationScreenRef)
    {
        this._animationScreenRef = animationScreenRef;
    }

    @Override
    public void dispose()
    {
        _animationScreenRef = null;
        _mcReferenceRef = null;
    }

    @Override
    public void reset()
    {
        _mcReferenceRef = null;
    }

    public void initialize(final MCReference mcReference)
    {
        this._mcReferenceRef = mcReference;
        _rotationBefore = mcReference.getRotation();
    }

    public MCReference getMCRef()
    {
        return _mcReferenceRef;
    }

    @Override
    public void undo()
    {
        // Suppose the rotation is 30 at initialize and 75 when undo runs. Undo stores 75 and sets
        // 30, and a later redo sets 75 again.
        _rotationAfter = _mcReferenceRef.getRotation();
        _mcReferenceRef.userSetFigureRotation(_rotationBefore);
        _animationScreenRef.onUndoRedoFrameAction();
    }

    @Override
    public void redo()
    {
        _mcReferenceRef.userSetFigureRotation(_rotationAfter);
        _animationScreenRef.onUndoRedoFrameAction();
    }
}
