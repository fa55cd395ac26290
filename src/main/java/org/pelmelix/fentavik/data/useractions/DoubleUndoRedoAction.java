package org.pelmelix.fentavik.data.useractions;

import org.pelmelix.fentavik.animationscreen.AnimationScreen;

/**
 * A marker the canvas puts on the undo stack between two actions, so that one undo or redo takes
 * both: SessionData undoes and redoes the actions on either side of it together.
 */
public class DoubleUndoRedoAction extends UserAction
{
    /** The form SessionData.getUserAction makes actions with; the marker needs no screen. */
    public DoubleUndoRedoAction(final AnimationScreen animationScreenRef)
    {
    }

    @Override
    public void dispose()
    {
    }

    @Override
    public void reset()
    {
    }

    /** Nothing to undo: the marker only joins its neighbours. */
    @Override
    public void undo()
    {
    }

    @Override
    public void redo()
    {
    }
}
