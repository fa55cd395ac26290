/*
 * Records a change to one movieclip's play-during-delay setting so it can be undone and redone.
 * The old and new settings are passed to initialize, and the action reads nothing from the
 * movieclip itself. Undo writes the old setting and redo the new one, and each then has the
 * animation screen refresh the frame. Undo and redo both use the movieclip reference set by
 * initialize, which reset and dispose clear.
 */
package org.pelmelix.fentavik.data.useractions;

import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.movieclip.MCReference;

/**
 * A user action for a change of whether a movieclip plays during a delay, recorded after the
 * change with the old and the new setting.
 *
 */
public class MCReferencePlayDuringDelayChangeAction extends UserAction
{
    private AnimationScreen _animationScreenRef;

    private MCReference _mcReferenceRef;
    private boolean _oldPlayDuringDelay;
    private boolean _newPlayDuringDelay;

    public MCReferencePlayDuringDelayChangeAction(final AnimationScreen animationScreenRef)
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

    public void initialize(final MCReference mcReference, final boolean oldPlayDuringDelay, final boolean newPlayDuringDelay)
    {
        this._mcReferenceRef = mcReference;
        this._oldPlayDuringDelay = oldPlayDuringDelay;
        this._newPlayDuringDelay = newPlayDuringDelay;
    }

    @Override
    public void undo()
    {
        // Both values are fixed at initialize, so undo and redo can alternate any number of times
        // and still switch between the same two settings.
        _mcReferenceRef.setPlayDuringDelay(_oldPlayDuringDelay);
        _animationScreenRef.onUndoRedoFrameAction();
    }

    @Override
    public void redo()
    {
        _mcReferenceRef.setPlayDuringDelay(_newPlayDuringDelay);
        _animationScreenRef.onUndoRedoFrameAction();
    }
}
