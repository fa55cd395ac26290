package org.pelmelix.fentavik.data.useractions;

import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.stickfigure.StickNode;

/**
 * A user action for a node added as the last polynode of the polyfill being edited, initialized
 * after the add.
 */
public class PolyfillAddPolynodeAction extends UserAction
{
    private AnimationScreen _animationScreenRef;

    private StickNode _polynodeRef;
    private StickNode _anchorRef;

    public PolyfillAddPolynodeAction(final AnimationScreen animationScreenRef)
    {
        this._animationScreenRef = animationScreenRef;
    }

    @Override
    public void dispose()
    {
        _animationScreenRef = null;
        reset();
    }

    @Override
    public void reset()
    {
        _polynodeRef = null;
        _anchorRef = null;
    }

    public void initialize(final StickNode polynode, final StickNode anchor)
    {
        this._polynodeRef = polynode;
        this._anchorRef = anchor;
    }

    @Override
    public void undo()
    {
        // Later polynodes were taken out by their own undo, so this one is the last.
        _anchorRef.removeLastPolynodeChild();
        _animationScreenRef.onUndoRedoPolyfillEditing(_anchorRef);
    }

    @Override
    public void redo()
    {
        _anchorRef.addPolynodeChild(_polynodeRef);
        _animationScreenRef.onUndoRedoPolyfillEditing(_anchorRef);
    }
}
