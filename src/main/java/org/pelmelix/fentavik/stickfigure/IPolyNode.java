package org.pelmelix.fentavik.stickfigure;

/**
 * A vertex of a polyfill: a point relative to the stickfigure's (0, 0), before the canvas zoom.
 */
public interface IPolyNode {

    float getX();

    float getY();
}
