package org.pelmelix.fentavik.data.useractions;

import java.util.ArrayList;

import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

/**
 * A user action for a segment split into several: new nodes, a chain from the node's old parent
 * down to the node, take the first part of the segment. It is initialized with the node before
 * the split and given the first new node after it.
 */
public class StickNodeSplitAction extends UserAction
{
    private AnimationScreen _animationScreenRef;

    private StickNode _stickNodeRef;
    private StickNode _parentNodeRef;
    private int _childIndex;
    private StickNode _newBranchRef;
    private StickNodeProperties[] _propertiesBefore;
    private StickNodeProperties[] _propertiesAfter;

    public StickNodeSplitAction(final AnimationScreen animationScreenRef)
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
        _parentNodeRef = null;
        _newBranchRef = null;
        _propertiesBefore = null;
        _propertiesAfter = null;
    }

    public void initialize(final StickNode stickNode)
    {
        this._stickNodeRef = stickNode;
        this._parentNodeRef = stickNode.getParentNode();
        this._childIndex = _parentNodeRef.getChildrenNodes().indexOf(stickNode);
        // The split changes the node and the angles of its children.
        this._propertiesBefore = stickNode.getBranchProperties();
    }

    /** The first of the new nodes, the one now under the old parent. */
    public void setNewBranch(final StickNode newBranch)
    {
        this._newBranchRef = newBranch;
    }

    @Override
    public void undo()
    {
        _propertiesAfter = _stickNodeRef.getBranchProperties();
        ArrayList<StickNode> children = _parentNodeRef.getChildrenNodes();
        _stickNodeRef.changeParentNode(_parentNodeRef);
        children.add(_childIndex, children.remove(children.size() - 1));
        // Takes the new nodes, now without the node, out of the draw order and the polyfills.
        _newBranchRef.delete(true);
        _stickNodeRef.setBranchProperties(_propertiesBefore);
        _stickNodeRef.getStickfigure().recalculatePolyfills();
        _animationScreenRef.onUndoRedoFrameAction();
    }

    @Override
    public void redo()
    {
        Stickfigure stickfigure = _stickNodeRef.getStickfigure();
        _parentNodeRef.addChildNode(_newBranchRef, false);
        // As the split does: the new nodes in their order, right behind the node.
        StickNode lastNewNode = _newBranchRef;
        stickfigure.addNodeToDrawOrderBefore(lastNewNode, _stickNodeRef);
        while (!lastNewNode.getChildrenNodes().isEmpty())
        {
            lastNewNode = lastNewNode.getChildrenNodes().get(0);
            stickfigure.addNodeToDrawOrderBefore(lastNewNode, _stickNodeRef);
        }
        _stickNodeRef.changeParentNode(lastNewNode);
        _stickNodeRef.setBranchProperties(_propertiesAfter);
        _newBranchRef.flagPositionAsDirty();
        stickfigure.checkIfPolyfillAffectedBySplit(_stickNodeRef, _parentNodeRef, _newBranchRef);
        _animationScreenRef.onUndoRedoFrameAction();
    }
}
