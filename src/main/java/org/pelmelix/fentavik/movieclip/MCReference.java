package org.pelmelix.fentavik.movieclip;

import java.util.ArrayList;

import org.pelmelix.fentavik.stickfigure.INode;

/**
 * A movieclip placed in a frame, with its nodes in draw order.
 */
public class MCReference {
	private final ArrayList<INode> _nodes = new ArrayList<>();

	public INode getNodeAtDrawOrderIndex(int drawOrderIndex) {
		return _nodes.get(drawOrderIndex);
	}
}
