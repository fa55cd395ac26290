package org.pelmelix.fentavik.data.useractions;

import java.util.ArrayList;

import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.animationscreen.IDrawableFigure;
import org.pelmelix.fentavik.data.IFrameData;

/**
 * A change of the order of a frame's figures. initialize, before the change, takes the order;
 * undo takes the order after it, then puts the figures back in the order from before.
 */
public class FrameStickfigureOrderSetAction extends UserAction
{
    private AnimationScreen _animationScreenRef;

    private IFrameData _frameDataRef;
    private final ArrayList<IDrawableFigure> _orderBefore = new ArrayList<>();
    private final ArrayList<IDrawableFigure> _orderAfter = new ArrayList<>();

    public FrameStickfigureOrderSetAction(final AnimationScreen animationScreenRef)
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
        _orderBefore.clear();
        _orderAfter.clear();
    }

    public void initialize(final IFrameData frameData)
    {
        this._frameDataRef = frameData;
        _orderBefore.clear();
        _orderBefore.addAll(frameData.getDrawableFigures());
    }

    @Override
    public void undo()
    {
        _orderAfter.clear();
        _orderAfter.addAll(_frameDataRef.getDrawableFigures());
        setOrder(_orderBefore);
    }

    @Override
    public void redo()
    {
        setOrder(_orderAfter);
    }

    // Each figure goes to its place, from the bottom up, with its tweened copy.
    private void setOrder(final ArrayList<IDrawableFigure> order)
    {
        for (int i = 0; i < order.size(); i++)
        {
            _frameDataRef.setFigureOrder(order.get(i), i);
        }
        _animationScreenRef.onUndoRedoFrameAction();
    }
}
