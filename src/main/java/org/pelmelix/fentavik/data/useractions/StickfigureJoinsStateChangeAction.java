/*
 * Undoes and redoes a change to the state index a stickfigure applies to its joined stickfigures.
 * initialize must run before the change to keep the old index. undo reads the current index before
 * restoring the old one, and redo sets that saved index again. Both notify the animation screen.
 */
package org.pelmelix.fentavik.data.useractions;

import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

/**
 * A change of the state a stickfigure sets the stickfigures joined to it to. initialize, before
 * the change, takes the state index; undo takes the one after it.
 */
public class StickfigureJoinsStateChangeAction extends UserAction
{
    private AnimationScreen _animationScreenRef;

    private Stickfigure _stickfigureRef;
    private int _stateIndexBefore;
    private int _stateIndexAfter;

    public StickfigureJoinsStateChangeAction(final AnimationScreen animationScreenRef)
    {
        this._animationScreenRef = animationScreenRef;
    }

    @Override
    public void dispose()
    {
        _animationScreenRef = null;
        _stickfigureRef = null;
    }

    @Override
    public void reset()
    {
        // Only the figure reference is cleared, because the next initialize and undo overwrite
        // both indices.
        _stickfigureRef = null;
    }

    public void initialize(final Stickfigure stickfigure)
    {
        this._stickfigureRef = stickfigure;
        this._stateIndexBefore = stickfigure.getStateIndexOfJoins();
    }

    public Stickfigure getStickfigure()
    {
        return _stickfigureRef;
    }

    @Override
    public void undo()
    {
        // This is read before the restore so redo has the index the change produced, which means
        // redo relies on an undo having run first.
        _stateIndexAfter = _stickfigureRef.getStateIndexOfJoins();
        _stickfigureRef.setStateIndexOfJoins(_stateIndexBefore);
        _animationScreenRef.onUndoRedoFrameAction();
    }

    @Override
    public void redo()
    {
        _stickfigureRef.setStateIndexOfJoins(_stateIndexAfter);
        _animationScreenRef.onUndoRedoFrameAction();
    }
}
