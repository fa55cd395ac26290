/*
 * Callback that receives the stick figure node the user picked.
 */
package org.pelmelix.fentavik.animationscreen;

import org.pelmelix.fentavik.stickfigure.StickNode;

public interface IStickfigureChoosePrompter {
	void userChoseStickfigure(StickNode stickfigure);
}
