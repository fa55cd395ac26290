package org.pelmelix.fentavik.animationscreen;

import org.pelmelix.fentavik.stickfigure.INode;

/**
 * Something that asked the user to choose a figure on the canvas: it is told the node the user
 * tapped, or null when the user tapped beside every figure.
 */
public interface INodeChoosePrompter {
	void userChoseNode(INode node);
}
