package org.pelmelix.fentavik.data.useractions;

import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.movieclip.MCReference;

/**
 * A user action for a change of a movieclip's properties (position, scale, locks, filters,
 * frame, volume...). It keeps a copy of the movieclip from before the change and, when undone,
 * one from after it.
 *
 */
public class MCReferenceChangeAction extends UserAction
{
    private AnimationScreen _animationScreenRef;

    private MCReference _mcReferenceRef;
    private MCReference _before;
    private MCReference _after;
    private int _lastChangedProperty;

    public MCReferenceChangeAction(final AnimationScreen animationScreenRef)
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
        _mcReferenceRef = null;
        _before = null;
        _after = null;
    }

    /** Records the movieclip before a change that no later edit is merged into. */
    public void initialize(final MCReference mcReference)
    {
        initialize(mcReference, 0);
    }

    /**
     * Records the movieclip before a change of the given property, which the canvas compares to
     * merge repeated edits of it into this action (1 scale, 2 transparency, 8 frame, 9 volume, ...).
     */
    public void initialize(final MCReference mcReference, final int lastChangedProperty)
    {
        this._mcReferenceRef = mcReference;
        this._lastChangedProperty = lastChangedProperty;
        _before = new MCReference(mcReference);
        _after = null;
    }

    /** As initialize(MCReference, int), with the scale the movieclip had before a drag scaled it. */
    public void initialize(final MCReference mcReference, final float scaleBefore, final int lastChangedProperty)
    {
        initialize(mcReference, lastChangedProperty);
        _before.setScale(scaleBefore);
    }

    public MCReference getMCReference()
    {
        return _mcReferenceRef;
    }

    public int getLastChangedProperty()
    {
        return _lastChangedProperty;
    }

    @Override
    public void undo()
    {
        _after = new MCReference(_mcReferenceRef);
        _mcReferenceRef.copyFrom(_before);
        _animationScreenRef.onUndoRedoFrameAction();
    }

    @Override
    public void redo()
    {
        _mcReferenceRef.copyFrom(_after);
        _animationScreenRef.onUndoRedoFrameAction();
    }
}
