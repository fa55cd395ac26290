package org.pelmelix.fentavik.data.useractions;

import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.animationscreen.IDrawableFigure;
import org.pelmelix.fentavik.stickfigure.StickNode;

/**
 * An unjoin of a figure, recorded after it with the node the figure was joined to: undo joins the
 * figure to that node again, redo unjoins it.
 */
public class FigureUnjoinAction extends UserAction
{
    private AnimationScreen _animationScreenRef;

    private IDrawableFigure _figureRef;
    private StickNode _nodeRef;

    public FigureUnjoinAction(final AnimationScreen animationScreenRef)
    {
        this._animationScreenRef = animationScreenRef;
    }

    @Override
    public void dispose()
    {
        _animationScreenRef = null;
        reset();
    }

    /**
     * Keeps the screen reference so the action can be reused after another initialize; only
     * dispose drops it.
     */
    @Override
    public void reset()
    {
        _figureRef = null;
        _nodeRef = null;
    }

    public void initialize(final IDrawableFigure figure, final StickNode joinedToNode)
    {
        this._figureRef = figure;
        this._nodeRef = joinedToNode;
    }

    @Override
    public void undo()
    {
        _figureRef.joinTo(_nodeRef);
        _animationScreenRef.onUndoRedoFrameAction();
    }

    @Override
    public void redo()
    {
        _figureRef.unjoin();
        _animationScreenRef.onUndoRedoFrameAction();
    }
}
