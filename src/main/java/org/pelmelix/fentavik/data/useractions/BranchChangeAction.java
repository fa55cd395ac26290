package org.pelmelix.fentavik.data.useractions;

import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.stickfigure.StickNode;

/**
 * A user action for a change of the properties of every node of a branch. It is initialized
 * before the change; the state after it is taken when it is undone, so the repeated edits that the
 * canvas merges into it undo as one step.
 * <br>Properties: 0 any, 1 scale steps, 2 thickness steps, 3 length steps (branch modifications
 * 10, 11 and 12).
 */
public class BranchChangeAction extends UserAction
{
    private AnimationScreen _animationScreenRef;

    private StickNode _branchRef;
    private int _lastChangedProperty;
    private StickNodeProperties[] _propertiesBefore;
    private StickNodeProperties[] _propertiesAfter;

    public BranchChangeAction(final AnimationScreen animationScreenRef)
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
        _branchRef = null;
        _propertiesBefore = null;
        _propertiesAfter = null;
    }

    public void initialize(final StickNode branch, final int lastChangedProperty)
    {
        this._branchRef = branch;
        this._lastChangedProperty = lastChangedProperty;
        this._propertiesBefore = branch.getBranchProperties();
    }

    public StickNode getBranch()
    {
        return _branchRef;
    }

    public int getLastChangedProperty()
    {
        return _lastChangedProperty;
    }

    @Override
    public void undo()
    {
        _propertiesAfter = _branchRef.getBranchProperties();
        setBranchProperties(_propertiesBefore);
    }

    @Override
    public void redo()
    {
        setBranchProperties(_propertiesAfter);
    }

    private void setBranchProperties(final StickNodeProperties[] properties)
    {
        _branchRef.setBranchProperties(properties);
        _branchRef.getStickfigure().repositionBasedOnLockedStickNode();
        _branchRef.getStickfigure().recalculatePolyfills();
        _animationScreenRef.onUndoRedoFrameAction();
    }
}
