package org.pelmelix.fentavik.animationscreen;

/**
 * The canvas' image filter pass, handed to each figure's drawLimbs (null draws without filters).
 */
public class FilterBundle {
}
