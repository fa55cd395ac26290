/*
 * Makes a change to a movieclip's start frame undoable. initialize reads the start frame from the
 * movieclip, so it must be called before the change is made. The value after the change is read
 * only when the action is undone, and redo writes back that value.
 */
package org.pelmelix.fentavik.data.useractions;

import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.movieclip.MCReference;

/**
 * A user action for a change of the frame a movieclip starts playing from. It keeps the start
 * frame from before and after.
 *
 */
public class MCReferenceStartFrameChangeAction extends UserAction
{
    private AnimationScreen _animationScreenRef;

    private MCReference _mcReferenceRef;
    private int _startFrameBefore;
    private int _startFrameAfter;

    public MCReferenceStartFrameChangeAction(final AnimationScreen animationScreenRef)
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
        _startFrameBefore = mcReference.getStartFrameIndex();
    }

    public MCReference getMCReference()
    {
        return _mcReferenceRef;
    }

    @Override
    public void undo()
    {
        // This is read at undo time rather than at initialize, so every change made between the
        // two is included. For example, if the start frame is 2 at initialize and 7 when undo
        // runs, undo sets 2 and redo sets 7.
        _startFrameAfter = _mcReferenceRef.getStartFrameIndex();
        _mcReferenceRef.setStartFrameIndex(_startFrameBefore);
        _animationScreenRef.onUndoRedoFrameAction();
    }

    @Override
    public void redo()
    {
        // This uses the value taken by the last undo, so a redo that comes before any undo writes
        // the field's default.
        _mcReferenceRef.setStartFrameIndex(_startFrameAfter);
        _animationScreenRef.onUndoRedoFrameAction();
    }
}
