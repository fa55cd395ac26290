/*
 * Makes the conversion of a node into a polyfill anchor undoable. Undo deletes the anchor and
 * tells the screen that no polyfill is being edited. Redo converts the node again and hands it
 * back to the screen, so editing resumes on that anchor. The steps mirror
 * PolyfillDeleteAnchorAction in reverse.
 */
package org.pelmelix.fentavik.data.useractions;

import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.stickfigure.StickNode;

/**
 * A user action for a node made a polyfill anchor, which begins the editing of its polyfill;
 * initialized after the change.
 */
public class PolyfillConvertAnchorAction extends UserAction
{
    private AnimationScreen _animationScreenRef;

    private StickNode _anchorRef;

    public PolyfillConvertAnchorAction(final AnimationScreen animationScreenRef)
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
        _anchorRef.deletePolyAnchor();
        // Passing null ends polyfill editing, as in PolyfillFinishAction's redo. Editing must end
        // here because the node is no longer an anchor.
        _animationScreenRef.onUndoRedoPolyfillEditing(null);
    }

    @Override
    public void redo()
    {
        // The anchor is given back to the screen so that polyfill editing resumes on it.
        _anchorRef.convertToPolyAnchor();
        _animationScreenRef.onUndoRedoPolyfillEditing(_anchorRef);
    }
}
