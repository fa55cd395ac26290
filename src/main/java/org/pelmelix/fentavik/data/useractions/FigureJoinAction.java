package org.pelmelix.fentavik.data.useractions;

import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.animationscreen.IDrawableFigure;
import org.pelmelix.fentavik.stickfigure.StickNode;

/**
 * A join of a figure to a node of a stickfigure, recorded after it with the figure's positions
 * from before and after it: undo unjoins the figure and puts it back, redo joins it again.
 */
public class FigureJoinAction extends UserAction
{
    private AnimationScreen _animationScreenRef;

    private IDrawableFigure _figureRef;
    private StickNode _nodeRef;
    private float _oldX, _oldY, _newX, _newY;

    public FigureJoinAction(final AnimationScreen animationScreenRef)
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

    public void initialize(final IDrawableFigure figure, final float oldX, final float oldY, final float newX, final float newY, final StickNode node)
    {
        this._figureRef = figure;
        this._oldX = oldX;
        this._oldY = oldY;
        this._newX = newX;
        this._newY = newY;
        this._nodeRef = node;
    }

    @Override
    public void undo()
    {
        _figureRef.unjoin();
        _figureRef.setPosition(_oldX, _oldY);
        _animationScreenRef.onUndoRedoFrameAction();
    }

    @Override
    public void redo()
    {
        _figureRef.joinTo(_nodeRef);
        _figureRef.setPosition(_newX, _newY);
        _animationScreenRef.onUndoRedoFrameAction();
    }
}
