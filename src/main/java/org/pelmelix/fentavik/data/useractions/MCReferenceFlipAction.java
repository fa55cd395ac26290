package org.pelmelix.fentavik.data.useractions;

import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.movieclip.MCReference;

/**
 * A user action for flipping a movieclip horizontally or vertically. A second flip on the same
 * axis undoes the first.
 *
 */
public class MCReferenceFlipAction extends UserAction
{
    private AnimationScreen _animationScreenRef;

    private MCReference _mcReferenceRef;
    private boolean _isFlipX;

    public MCReferenceFlipAction(final AnimationScreen animationScreenRef)
    {
        this._animationScreenRef = animationScreenRef;
    }

    @Override
    public void dispose()
    {
        _animationScreenRef = null;
        _mcReferenceRef = null;
    }

    @Override
    public void reset()
    {
        _mcReferenceRef = null;
    }

    /** @param isFlipX true for a horizontal flip (flipX), false for a vertical one (flipY) */
    public void initialize(final MCReference mcReference, final boolean isFlipX)
    {
        this._mcReferenceRef = mcReference;
        this._isFlipX = isFlipX;
    }

    private void flip()
    {
        if (_isFlipX)
        {
            _mcReferenceRef.flipX();
        }
        else
        {
            _mcReferenceRef.flipY();
        }
        _animationScreenRef.onUndoRedoFrameAction();
    }

    @Override
    public void undo()
    {
        flip();
    }

    @Override
    public void redo()
    {
        flip();
    }
}
