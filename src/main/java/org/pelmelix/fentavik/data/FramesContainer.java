package org.pelmelix.fentavik.data;

import java.util.ArrayList;

/**
 * The frames of an animation, the project's or a movieclip's, and the figure IDs used in them.
 * A figure keeps its ID from frame to frame, which is how tweening pairs it with itself.
 */
public abstract class FramesContainer {
	public final ArrayList<IFrameData> frames = new ArrayList<>();
	private int _nextUID;

	/** A figure ID that these frames have not handed out before. */
	public int getUID() {
		return _nextUID++;
	}
}
