/*
 * Records a movieclip's position and rotation through one of its nodes: initialize reads them
 * before the drag, undo reads the state after it and then restores the earlier one, and redo
 * applies what undo read. Both undo and redo end by telling the screen that the frame changed.
 */
package org.pelmelix.fentavik.data.useractions;

import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.movieclip.MCNode;
import org.pelmelix.fentavik.movieclip.MCReference;

/**
 * A user action for a drag of a movieclip's node, which moves the movieclip (main node) or turns
 * it (rotation node). It keeps the movieclip's position and rotation from before and after.
 *
 */
public class MCNodeChangeAction extends UserAction
{
    private AnimationScreen _animationScreenRef;

    private MCNode _mcNodeRef;
    private float _xBefore, _yBefore, _rotationBefore;
    private float _xAfter, _yAfter, _rotationAfter;

    public MCNodeChangeAction(final AnimationScreen animationScreenRef)
    {
        this._animationScreenRef = animationScreenRef;
    }

    @Override
    public void dispose()
    {
        _animationScreenRef = null;
        _mcNodeRef = null;
    }

    @Override
    public void reset()
    {
        // Keeps the screen reference so the action can be reused after another initialize; only
        // dispose drops it.
        _mcNodeRef = null;
    }

    public void initialize(final MCNode mcNode)
    {
        this._mcNodeRef = mcNode;
        MCReference mcReference = mcNode.getMCReference();
        _xBefore = mcReference.getX();
        _yBefore = mcReference.getY();
        _rotationBefore = mcReference.getRotation();
    }

    public MCNode getMcNode()
    {
        return _mcNodeRef;
    }

    @Override
    public void undo()
    {
        MCReference mcReference = _mcNodeRef.getMCReference();
        // The after values are taken here, not at the end of the drag, so they include every move
        // made up to the undo; redo relies on them.
        _xAfter = mcReference.getX();
        _yAfter = mcReference.getY();
        _rotationAfter = mcReference.getRotation();
        mcReference.setPosition(_xBefore, _yBefore);
        mcReference.userSetFigureRotation(_rotationBefore);
        _animationScreenRef.onUndoRedoFrameAction();
    }

    @Override
    public void redo()
    {
        MCReference mcReference = _mcNodeRef.getMCReference();
        mcReference.setPosition(_xAfter, _yAfter);
        mcReference.userSetFigureRotation(_rotationAfter);
        _animationScreenRef.onUndoRedoFrameAction();
    }
}
