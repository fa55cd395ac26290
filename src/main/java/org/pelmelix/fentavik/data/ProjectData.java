package org.pelmelix.fentavik.data;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;

import java.util.ArrayList;

import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.movieclip.MCMovieclipSource;

/**
 * An animation project: its settings, its frames, the fonts of its text boxes and its library
 * of movieclips.
 */
public class ProjectData extends FramesContainer {
	/** The canvas size; the canvas module takes this size. */
	public float canvasWidth, canvasHeight;
	public int fps;
	/** The frames drawn between two keyframes when tweening is enabled, before the 60 fps limit. */
	public int numTweenedFrames;
	public boolean tweeningEnabled;
	public boolean isYoutubeShorts;
	public boolean watermarkEnabled;
	public String watermarkText;
	public final Color watermarkColor = new Color();
	/** The background image of the animation, shown in the frames that use it; null when there is none. */
	public Texture animationBackground;

	private final FontLoader _fontLoader = new FontLoader();
	private final ArrayList<MCMovieclipSource> _movieclipLibrary = new ArrayList<>();

	/** Sets the defaults of a new project and gives it one empty frame. */
	public void newProject() {
		canvasWidth = 1920f * App.assetScaling;
		canvasHeight = 1080f * App.assetScaling;
		fps = 10;
		numTweenedFrames = 2;
		tweeningEnabled = true;
		isYoutubeShorts = false;
		watermarkEnabled = false;
		watermarkText = "";
		watermarkColor.set(1f, 1f, 1f, 0.5f);
		_movieclipLibrary.clear();
		frames.clear();
		frames.add(new FrameData(this));
	}

	/**
	 * The frames drawn between two keyframes: at most as many as keep the keyframes and the
	 * frames between them at 60 frames per second. 10 fps allow 5, 30 fps allow 1.
	 */
	public int getActualNumTweenedFrames() {
		return Math.min(numTweenedFrames, Math.max(0, 60 / fps - 1));
	}

	public FontLoader getFontLoader() {
		return _fontLoader;
	}

	/** Adds a movieclip to the library; its library ID is its place there. */
	public void addMovieclipToLibrary(MCMovieclipSource movieclip) {
		movieclip.setLibraryID(_movieclipLibrary.size());
		_movieclipLibrary.add(movieclip);
	}

	public MCMovieclipSource getLibraryMovieclip(int libraryID) {
		return _movieclipLibrary.get(libraryID);
	}
}
