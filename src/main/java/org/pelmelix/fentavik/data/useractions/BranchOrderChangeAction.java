package org.pelmelix.fentavik.data.useractions;

import com.badlogic.gdx.scenes.scene2d.Group;

import java.util.ArrayList;

import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

/**
 * A user action for a branch moved in its figure's draw order. It is initialized before the move
 * with the draw order index of every node, main node first, then depth first; the indices after
 * the move are taken when it is undone.
 */
public class BranchOrderChangeAction extends UserAction
{
    private AnimationScreen _animationScreenRef;

    private Stickfigure _stickfigureRef;
    private final ArrayList<Integer> _drawOrdersBefore = new ArrayList<>();
    private final ArrayList<Integer> _drawOrdersAfter = new ArrayList<>();

    public BranchOrderChangeAction(final AnimationScreen animationScreenRef)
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
        _stickfigureRef = null;
        _drawOrdersBefore.clear();
        _drawOrdersAfter.clear();
    }

    /**
     * @param canvasModule The canvas, which passes itself; it is drawn again through the screen
     *                     when the action is undone or redone.
     */
    public void initialize(final Stickfigure stickfigure, final Group canvasModule)
    {
        reset();
        this._stickfigureRef = stickfigure;
        stickfigure.getAllNodeDrawOrderIndices(_drawOrdersBefore);
    }

    /** The draw order indices before the move, which the canvas compares with those after it. */
    public ArrayList<Integer> getDrawOrdersBeforeList()
    {
        return _drawOrdersBefore;
    }

    @Override
    public void undo()
    {
        _drawOrdersAfter.clear();
        _stickfigureRef.getAllNodeDrawOrderIndices(_drawOrdersAfter);
        setDrawOrders(_drawOrdersBefore);
    }

    @Override
    public void redo()
    {
        setDrawOrders(_drawOrdersAfter);
    }

    // Puts the nodes into the draw order from the front: each one moved to its index leaves the
    // nodes already placed before it where they are.
    private void setDrawOrders(final ArrayList<Integer> drawOrders)
    {
        StickNode[] nodes = new StickNode[drawOrders.size()];
        _stickfigureRef.getMainNode().addDescendantsToArray(nodes);
        for (int index = 0; index < nodes.length; index++)
        {
            _stickfigureRef.drawNodeAt(nodes[drawOrders.indexOf(index)], index);
        }
        _animationScreenRef.onUndoRedoFrameAction();
    }
}
