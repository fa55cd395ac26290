package org.pelmelix.fentavik.data.useractions;

import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.stickfigure.StickNode;

/**
 * A user action for the end of a polyfill's editing, initialized after it: undo takes the editing
 * of the anchor's polyfill up again, redo ends it.
 */
public class PolyfillFinishAction extends UserAction
{
    private AnimationScreen _animationScreenRef;

    private StickNode _anchorRef;

    public PolyfillFinishAction(final AnimationScreen animationScreenRef)
    {
        this._animationScreenRef = animationScreenRef;
    }

    @Override
    public void dispose()
    {
        _animationScreenRef = null;
        _anchorRef = null;
    }

    @Override
    public void reset()
    {
        _anchorRef = null;
    }

    public void initialize(final StickNode anchor)
    {
        this._anchorRef = anchor;
    }

    @Override
    public void undo()
    {
        _animationScreenRef.onUndoRedoPolyfillEditing(_anchorRef);
    }

    @Override
    public void redo()
    {
        _animationScreenRef.onUndoRedoPolyfillEditing(null);
    }
}
