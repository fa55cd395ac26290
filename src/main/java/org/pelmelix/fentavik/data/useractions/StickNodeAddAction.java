package org.pelmelix.fentavik.data.useractions;

import java.util.ArrayList;

import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.stickfigure.StickNode;

/**
 * A user action for a node added to a figure, with the nodes below it (a pasted segment),
 * initialized after the add. Undo takes the branch out of the figure; redo puts it back under
 * its parent, in the same place and draw order.
 */
public class StickNodeAddAction extends UserAction
{
    private AnimationScreen _animationScreenRef;

    private StickNode _stickNodeRef;
    private StickNode _parentNodeRef;
    private int _childIndex;
    private ArrayList<StickNode> _nodesInDrawOrder;
    private final ArrayList<Integer> _drawOrderIndices = new ArrayList<>();

    public StickNodeAddAction(final AnimationScreen animationScreenRef)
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
        _nodesInDrawOrder = null;
        _drawOrderIndices.clear();
    }

    public void initialize(final StickNode stickNode)
    {
        this._stickNodeRef = stickNode;
        this._parentNodeRef = stickNode.getParentNode();
    }

    @Override
    public void undo()
    {
        _childIndex = _parentNodeRef.getChildrenNodes().indexOf(_stickNodeRef);
        _nodesInDrawOrder = StickNode.orderNodesByRelativeDrawOrder(_stickNodeRef);
        _drawOrderIndices.clear();
        for (int i = 0; i < _nodesInDrawOrder.size(); i++)
        {
            _drawOrderIndices.add(_nodesInDrawOrder.get(i).getDrawOrderIndex());
        }
        _stickNodeRef.delete(true);
        _animationScreenRef.onUndoRedoFrameAction();
    }

    @Override
    public void redo()
    {
        _parentNodeRef.addChildNodeAt(_stickNodeRef, _childIndex, false);
        // From the front, so each node goes to the index it had.
        for (int i = 0; i < _nodesInDrawOrder.size(); i++)
        {
            _stickNodeRef.getStickfigure().drawNodeAt(_nodesInDrawOrder.get(i), _drawOrderIndices.get(i));
        }
        _stickNodeRef.flagPositionAsDirty();
        _animationScreenRef.onUndoRedoFrameAction();
    }
}
