/*
 * Makes the deletion of an empty polyfill anchor undoable. Undo converts the node back into an
 * anchor and resumes editing on it. Redo deletes the anchor again and passes null so that editing
 * ends. The steps mirror PolyfillConvertAnchorAction in reverse.
 */
package org.pelmelix.fentavik.data.useractions;

import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.stickfigure.StickNode;

/**
 * A user action for a polyfill anchor without polynodes deleted when its editing ends;
 * initialized before the change.
 */
public class PolyfillDeleteAnchorAction extends UserAction
{
    private AnimationScreen _animationScreenRef;

    private StickNode _anchorRef;

    public PolyfillDeleteAnchorAction(final AnimationScreen animationScreenRef)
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
        // The anchor had no polynodes when it was deleted, so converting it back restores it
        // fully, with no children to add again.
        _anchorRef.convertToPolyAnchor();
        _animationScreenRef.onUndoRedoPolyfillEditing(_anchorRef);
    }

    @Override
    public void redo()
    {
        _anchorRef.deletePolyAnchor();
        _animationScreenRef.onUndoRedoPolyfillEditing(null);
    }
}
