/*
 * Makes undoable a segment's move in its figure's draw order. Both draw order indices are given to
 * initialize after the move, and nothing is read from the figure. Undo places the node at its
 * earlier index and redo at its later one, using the figure's drawNodeAt. Each then has the screen
 * refresh the frame.
 */
package org.pelmelix.fentavik.data.useractions;

import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.stickfigure.StickNode;

/**
 * A user action for a segment moved in its figure's draw order, initialized after the move with
 * the draw order index it had before and has after.
 */
public class StickNodeOrderChangeAction extends UserAction
{
    private AnimationScreen _animationScreenRef;

    private StickNode _stickNodeRef;
    private int _drawOrderIndexBefore;
    private int _drawOrderIndexAfter;

    public StickNodeOrderChangeAction(final AnimationScreen animationScreenRef)
    {
        this._animationScreenRef = animationScreenRef;
    }

    @Override
    public void dispose()
    {
        _animationScreenRef = null;
        _stickNodeRef = null;
    }

    @Override
    public void reset()
    {
        _stickNodeRef = null;
    }

    public void initialize(final StickNode stickNode, final int drawOrderIndexBefore, final int drawOrderIndexAfter)
    {
        this._stickNodeRef = stickNode;
        this._drawOrderIndexBefore = drawOrderIndexBefore;
        this._drawOrderIndexAfter = drawOrderIndexAfter;
    }

    @Override
    public void undo()
    {
        // The figure is looked up from the node on every call rather than stored. For example,
        // after a move from index 2 to index 5, undo calls drawNodeAt with 2 and redo calls it
        // with 5.
        _stickNodeRef.getStickfigure().drawNodeAt(_stickNodeRef, _drawOrderIndexBefore);
        _animationScreenRef.onUndoRedoFrameAction();
    }

    @Override
    public void redo()
    {
        // Redo relies on the indices given at initialize. They are not taken again from the
        // figure.
        _stickNodeRef.getStickfigure().drawNodeAt(_stickNodeRef, _drawOrderIndexAfter);
        _animationScreenRef.onUndoRedoFrameAction();
    }
}
