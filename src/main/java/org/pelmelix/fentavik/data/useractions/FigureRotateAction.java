package org.pelmelix.fentavik.data.useractions;

import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.animationscreen.IDrawableFigure;

/**
 * A rotation of a figure. initialize takes the rotation from before it, which the caller knows
 * (a drag turns the figure before the rotation is recorded); undo takes the rotation after it.
 */
public class FigureRotateAction extends UserAction
{
    private AnimationScreen _animationScreenRef;

    private IDrawableFigure _figureRef;
    private float _rotationBefore;
    private float _rotationAfter;

    public FigureRotateAction(final AnimationScreen animationScreenRef)
    {
        this._animationScreenRef = animationScreenRef;
    }

    @Override
    public void dispose()
    {
        _animationScreenRef = null;
        _figureRef = null;
    }

    /**
     * Keeps the screen reference so the action can be reused after another initialize; only
     * dispose drops it.
     */
    @Override
    public void reset()
    {
        _figureRef = null;
    }

    public void initialize(final IDrawableFigure figure, final float rotationBefore)
    {
        this._figureRef = figure;
        this._rotationBefore = rotationBefore;
    }

    public IDrawableFigure getFigure()
    {
        return _figureRef;
    }

    @Override
    public void undo()
    {
        _rotationAfter = _figureRef.getRotation();
        _figureRef.userSetFigureRotation(_rotationBefore);
        _animationScreenRef.onUndoRedoFrameAction();
    }

    @Override
    public void redo()
    {
        _figureRef.userSetFigureRotation(_rotationAfter);
        _animationScreenRef.onUndoRedoFrameAction();
    }
}
