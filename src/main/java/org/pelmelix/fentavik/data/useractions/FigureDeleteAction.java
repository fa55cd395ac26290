package org.pelmelix.fentavik.data.useractions;

import org.pelmelix.fentavik.animationscreen.AnimationScreen;

/**
 * A delete of a figure from a frame, made by its first redo: redo takes the figure out of the
 * frame, undo puts it back in its place, joined and locked to the camera as it was.
 */
public class FigureDeleteAction extends FigureAddAction
{
    public FigureDeleteAction(final AnimationScreen animationScreenRef)
    {
        super(animationScreenRef);
    }

    @Override
    public void undo()
    {
        super.redo();
    }

    @Override
    public void redo()
    {
        super.undo();
    }
}
