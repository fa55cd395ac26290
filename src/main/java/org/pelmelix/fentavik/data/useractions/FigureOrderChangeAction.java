package org.pelmelix.fentavik.data.useractions;

import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.animationscreen.IDrawableFigure;
import org.pelmelix.fentavik.data.IFrameData;

/**
 * A move of a figure from one place in its frame's order to another, recorded after it: undo puts
 * the figure back at its old place, redo at its new one.
 */
public class FigureOrderChangeAction extends UserAction
{
    private AnimationScreen _animationScreenRef;

    private IFrameData _frameDataRef;
    private IDrawableFigure _figureRef;
    private int _oldPosition;
    private int _newPosition;

    public FigureOrderChangeAction(final AnimationScreen animationScreenRef)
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
        _frameDataRef = null;
        _figureRef = null;
    }

    public void initialize(final IFrameData frameData, final int oldPosition, final int newPosition, final IDrawableFigure figure)
    {
        this._frameDataRef = frameData;
        this._oldPosition = oldPosition;
        this._newPosition = newPosition;
        this._figureRef = figure;
    }

    @Override
    public void undo()
    {
        _frameDataRef.setFigureOrder(_figureRef, _oldPosition);
        _animationScreenRef.onUndoRedoFrameAction();
    }

    @Override
    public void redo()
    {
        _frameDataRef.setFigureOrder(_figureRef, _newPosition);
        _animationScreenRef.onUndoRedoFrameAction();
    }
}
