package org.pelmelix.fentavik;

/**
 * The ad shown between screens to users of an unlicensed copy; the splash screens record when it
 * last showed.
 */
public class TransitionAdScreenForParrots {
	public static long lastShowTime = 0;
}
