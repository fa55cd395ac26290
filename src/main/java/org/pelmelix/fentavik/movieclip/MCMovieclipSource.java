package org.pelmelix.fentavik.movieclip;

import java.util.ArrayList;

import org.pelmelix.fentavik.animationscreen.IDrawableFigure;
import org.pelmelix.fentavik.data.FramesContainer;
import org.pelmelix.fentavik.data.MCFrameData;

/**
 * A movieclip of the project's library: named frames of figures that MCReferences place and
 * play in the project's frames. A new movieclip has one empty frame.
 */
public class MCMovieclipSource extends FramesContainer {
	private String _name = "";
	private int _libraryID = -1;

	public MCMovieclipSource() {
		frames.add(new MCFrameData());
	}

	public void setName(String name) {
		_name = name;
	}

	public int getLibraryID() {
		return _libraryID;
	}

	/** Set by the project's library when the movieclip is added to it. */
	public void setLibraryID(int libraryID) {
		_libraryID = libraryID;
	}

	/** For every frame, finds each figure's figure (by ID) in the next frame, which it tweens to. */
	public void recalculateAllNextFrameStickfigureIndicesForTweening() {
		for (int i = 0; i < frames.size(); i++) {
			MCFrameData frame = (MCFrameData) frames.get(i);
			ArrayList<IDrawableFigure> figures = frame.getDrawableFigures();
			frame.nextFrameFigureIndices.clear();
			for (int j = 0; j < figures.size(); j++) {
				int nextIndex = -1;
				if (i + 1 < frames.size()) {
					ArrayList<IDrawableFigure> nextFigures = frames.get(i + 1).getDrawableFigures();
					for (int k = nextFigures.size() - 1; k >= 0 && nextIndex < 0; k--) {
						if (nextFigures.get(k).getID() == figures.get(j).getID()) {
							nextIndex = k;
						}
					}
				}
				frame.nextFrameFigureIndices.add(nextIndex);
			}
		}
	}
}
