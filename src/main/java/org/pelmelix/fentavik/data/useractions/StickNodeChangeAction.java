package org.pelmelix.fentavik.data.useractions;

import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.stickfigure.INode;
import org.pelmelix.fentavik.stickfigure.StickNode;

/**
 * A user action for a change of one stick node's properties. It is initialized before the change;
 * the state after it is taken when it is undone, so repeated edits that the canvas merges into it
 * (same node, same last changed property) undo as one step.
 * <br>Properties: 0 any, 1 scale, 2 thickness, 3 rotation, 4 trapezoid ratio, 5 polygon
 * vertices, 6 length, 7 segment curve.
 */
public class StickNodeChangeAction extends UserAction
{
    private AnimationScreen _animationScreenRef;

    private StickNode _stickNodeRef;
    private int _lastChangedProperty;
    private StickNodeProperties _propertiesBefore;
    private StickNodeProperties _propertiesAfter;

    public StickNodeChangeAction(final AnimationScreen animationScreenRef)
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
        _stickNodeRef = null;
        _propertiesBefore = null;
        _propertiesAfter = null;
    }

    public void initialize(final StickNode stickNode)
    {
        initialize(stickNode, 0);
    }

    public void initialize(final StickNode stickNode, final int lastChangedProperty)
    {
        this._stickNodeRef = stickNode;
        this._lastChangedProperty = lastChangedProperty;
        this._propertiesBefore = new StickNodeProperties(stickNode);
    }

    /**
     * For a change already under way: the value the property had before it, a rotation (3) as the
     * node's overall angle, a segment curve (7) as its radius.
     */
    public void initialize(final StickNode stickNode, final float valueBefore, final int lastChangedProperty)
    {
        initialize(stickNode, lastChangedProperty);
        if (lastChangedProperty == 3)
        {
            // As userSetSegmentRotation: the gap between local and overall angle is kept.
            _propertiesBefore.localAngle = valueBefore + (_propertiesBefore.localAngle - _propertiesBefore.angle);
        }
        else if (lastChangedProperty == 7)
        {
            _propertiesBefore.segmentCurveRadius = (int) valueBefore;
        }
    }

    public INode getStickNode()
    {
        return _stickNodeRef;
    }

    public int getLastChangedProperty()
    {
        return _lastChangedProperty;
    }

    @Override
    public void undo()
    {
        _propertiesAfter = new StickNodeProperties(_stickNodeRef);
        setProperties(_propertiesBefore);
    }

    @Override
    public void redo()
    {
        setProperties(_propertiesAfter);
    }

    private void setProperties(final StickNodeProperties properties)
    {
        _stickNodeRef.setProperties(properties);
        // The limb type and curve decide which polyfill edges are complete; a locked node keeps
        // its place as after any node change.
        _stickNodeRef.polynodeOnSegmentTypeChange();
        _stickNodeRef.getStickfigure().repositionBasedOnLockedStickNode();
        _stickNodeRef.getStickfigure().recalculatePolyfills();
        _animationScreenRef.onUndoRedoFrameAction();
    }
}
