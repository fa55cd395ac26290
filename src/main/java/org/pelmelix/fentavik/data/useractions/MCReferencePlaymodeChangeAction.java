/*
 * Records a change to one movieclip's playmode so it can be undone and redone. The old and new
 * playmodes are passed to initialize as plain ints, and this class does not check them. Undo
 * writes the old playmode and redo the new one, and each then has the animation screen refresh the
 * frame.
 */
package org.pelmelix.fentavik.data.useractions;

import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.movieclip.MCReference;

/**
 * A user action for a change of a movieclip's playmode, recorded after the change with the old
 * and the new playmode.
 *
 */
public class MCReferencePlaymodeChangeAction extends UserAction
{
    private AnimationScreen _animationScreenRef;

    private MCReference _mcReferenceRef;
    private int _oldPlaymode;
    private int _newPlaymode;

    public MCReferencePlaymodeChangeAction(final AnimationScreen animationScreenRef)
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

    public void initialize(final MCReference mcReference, final int oldPlaymode, final int newPlaymode)
    {
        this._mcReferenceRef = mcReference;
        this._oldPlaymode = oldPlaymode;
        this._newPlaymode = newPlaymode;
    }

    @Override
    public void undo()
    {
        // Undo and redo both need a movieclip set by initialize, because reset leaves the
        // reference null.
        _mcReferenceRef.setPlaymode(_oldPlaymode);
        _animationScreenRef.onUndoRedoFrameAction();
    }

    @Override
    public void redo()
    {
        _mcReferenceRef.setPlaymode(_newPlaymode);
        _animationScreenRef.onUndoRedoFrameAction();
    }
}
