package org.pelmelix.fentavik.data;

import java.util.ArrayList;

import org.pelmelix.fentavik.animationscreen.IDrawableFigure;

/**
 * A frame of a movieclip: its figures, with, for tweening, the index of each one's figure in the
 * next frame.
 */
public class MCFrameData implements IFrameData {
	private final ArrayList<IDrawableFigure> _figures = new ArrayList<>();
	private final ArrayList<IDrawableFigure> _tweenedFigures = new ArrayList<>();
	/** For each figure, the index of the figure with its ID in the next frame, or -1. */
	public final ArrayList<Integer> nextFrameFigureIndices = new ArrayList<>();

	@Override
	public ArrayList<IDrawableFigure> getDrawableFigures() {
		return _figures;
	}

	@Override
	public ArrayList<IDrawableFigure> getTweenedFigures() {
		return _tweenedFigures;
	}
}
