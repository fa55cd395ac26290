package org.pelmelix.fentavik.data.useractions;

import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.sprite.SpriteGroupRef;
import org.pelmelix.fentavik.sprite.SpriteRef;

/**
 * A user action for a change of a sprite's properties (position, scale, rotation, origin, flips,
 * locks, filters, state...). It keeps a copy of the sprite from before the change and, when
 * undone, one from after it.
 *
 */
public class SpriteChangeAction extends UserAction
{
    private AnimationScreen _animationScreenRef;

    private SpriteRef _spriteRef;
    private SpriteRef _before;
    private SpriteRef _after;
    private int _lastChangedProperty;

    public SpriteChangeAction(final AnimationScreen animationScreenRef)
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
        _spriteRef = null;
        _before = null;
        _after = null;
    }

    /** Records the sprite before a change that no later edit is merged into. */
    public void initialize(final SpriteRef spriteRef)
    {
        initialize(spriteRef, 0);
    }

    /**
     * Records the sprite before a change of the given property, which the canvas compares to
     * merge repeated edits of it into this action (1 scale X, 2 transparency, 13 rotation, ...).
     */
    public void initialize(final SpriteRef spriteRef, final int lastChangedProperty)
    {
        this._spriteRef = spriteRef;
        this._lastChangedProperty = lastChangedProperty;
        _before = copyOf(spriteRef);
        _after = null;
    }

    private static SpriteRef copyOf(final SpriteRef spriteRef)
    {
        return spriteRef instanceof SpriteGroupRef ? new SpriteGroupRef((SpriteGroupRef) spriteRef) : new SpriteRef(spriteRef);
    }

    public SpriteRef getSpriteRef()
    {
        return _spriteRef;
    }

    public int getLastChangedProperty()
    {
        return _lastChangedProperty;
    }

    @Override
    public void undo()
    {
        _after = copyOf(_spriteRef);
        _spriteRef.copyFrom(_before);
        _animationScreenRef.onUndoRedoFrameAction();
    }

    @Override
    public void redo()
    {
        _spriteRef.copyFrom(_after);
        _animationScreenRef.onUndoRedoFrameAction();
    }
}
