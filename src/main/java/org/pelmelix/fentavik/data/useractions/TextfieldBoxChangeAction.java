package org.pelmelix.fentavik.data.useractions;

import org.pelmelix.fentavik.TextfieldBox;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;

/**
 * A user action for a change of a text box (text, font, alignment, position, scale, rotation,
 * colors, shadow, lock...). It keeps the box's values from before the change and, when undone,
 * those from after it.
 *
 */
public class TextfieldBoxChangeAction extends UserAction
{
    private AnimationScreen _animationScreenRef;

    private TextfieldBox _textfieldBoxRef;
    // Boxes holding values only; they draw nothing, so they need no fonts.
    private final TextfieldBox _before = new TextfieldBox(null);
    private final TextfieldBox _after = new TextfieldBox(null);
    private int _lastChangedProperty;

    public TextfieldBoxChangeAction(final AnimationScreen animationScreenRef)
    {
        this._animationScreenRef = animationScreenRef;
    }

    @Override
    public void dispose()
    {
        _animationScreenRef = null;
        _textfieldBoxRef = null;
    }

    @Override
    public void reset()
    {
        _textfieldBoxRef = null;
    }

    /** Records the box before a change that no later edit is merged into. */
    public void initialize(final TextfieldBox textfieldBox)
    {
        initialize(textfieldBox, 0);
    }

    /**
     * Records the box before a change of the given property, which the canvas compares to merge
     * repeated edits of it into this action: 1 text, 2 scale, 3 rotation, 4 alpha.
     */
    public void initialize(final TextfieldBox textfieldBox, final int lastChangedProperty)
    {
        this._textfieldBoxRef = textfieldBox;
        this._lastChangedProperty = lastChangedProperty;
        _before.copyFrom(textfieldBox);
    }

    /** As initialize(TextfieldBox, int), with the scale the box had before a drag scaled it. */
    public void initialize(final TextfieldBox textfieldBox, final float scaleBefore, final int lastChangedProperty)
    {
        initialize(textfieldBox, lastChangedProperty);
        _before.setScale(scaleBefore);
    }

    public TextfieldBox getTextfieldBox()
    {
        return _textfieldBoxRef;
    }

    public int getLastChangedProperty()
    {
        return _lastChangedProperty;
    }

    @Override
    public void undo()
    {
        _after.copyFrom(_textfieldBoxRef);
        _textfieldBoxRef.copyFrom(_before);
        _animationScreenRef.onUndoRedoFrameAction();
    }

    @Override
    public void redo()
    {
        _textfieldBoxRef.copyFrom(_after);
        _animationScreenRef.onUndoRedoFrameAction();
    }
}
