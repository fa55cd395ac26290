/*
 * Makes undoable the polyfills that were recreated on a pasted segment. Anchors and polynodes are
 * stored as indices into a single list of pasted nodes. Entry i of the polynode index list belongs
 * to entry i of the anchor index list. Undo removes anchor status from every listed anchor. Redo
 * converts each anchor again and adds its polynodes back. Both then have the screen refresh the
 * frame.
 */
package org.pelmelix.fentavik.data.useractions;

import java.util.ArrayList;

import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.stickfigure.StickNode;

/**
 * A user action for the polyfills of a pasted segment made again, initialized after that with the
 * pasted nodes, the indices among them of the anchors and, for each anchor, of its polynodes.
 */
public class PolyfillRecreationAction extends UserAction
{
    private AnimationScreen _animationScreenRef;

    /**
     * This list is shared by reference with the caller, so every stored index must remain valid
     * for it.
     */
    private ArrayList<StickNode> _nodeRefs;
    private ArrayList<Integer> _anchorIndices;
    private ArrayList<ArrayList<Integer>> _polynodeIndices;

    public PolyfillRecreationAction(final AnimationScreen animationScreenRef)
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
        _nodeRefs = null;
        _anchorIndices = null;
        _polynodeIndices = null;
    }

    public void initialize(final ArrayList<StickNode> nodes, final ArrayList<Integer> anchorIndices,
            final ArrayList<ArrayList<Integer>> polynodeIndices)
    {
        this._nodeRefs = nodes;
        this._anchorIndices = anchorIndices;
        this._polynodeIndices = polynodeIndices;
    }

    @Override
    public void undo()
    {
        // Only the listed anchors are changed here. The polynode indices are not needed until
        // redo.
        for (int i = 0; i < _anchorIndices.size(); i++)
        {
            _nodeRefs.get(_anchorIndices.get(i)).deletePolyAnchor();
        }
        _animationScreenRef.onUndoRedoFrameAction();
    }

    @Override
    public void redo()
    {
        // As the paste does.
        for (int i = 0; i < _anchorIndices.size(); i++)
        {
            // For example, with nodes [n0, n1, n2, n3], anchor indices [1] and polynode indices
            // [[2, 3]], redo converts n1 and then adds n2 and n3 as its polynodes.
            StickNode anchor = _nodeRefs.get(_anchorIndices.get(i));
            ArrayList<Integer> polynodeIndices = _polynodeIndices.get(i);
            anchor.convertToPolyAnchor();
            // Polynodes are appended one at a time, so each anchor ends up with them in the order
            // its index list gives.
            for (int j = 0; j < polynodeIndices.size(); j++)
            {
                anchor.addPolynodeChild(_nodeRefs.get(polynodeIndices.get(j)));
            }
        }
        _animationScreenRef.onUndoRedoFrameAction();
    }
}
