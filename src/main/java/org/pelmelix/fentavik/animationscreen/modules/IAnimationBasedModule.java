package org.pelmelix.fentavik.animationscreen.modules;

/**
 * A tools module of a screen that animates frames (the animation and movieclip screens), which
 * owns tool tables and is redrawn when they change.
 */
public interface IAnimationBasedModule
{
	void setNeedsToBeDrawn();
}
