package org.pelmelix.fentavik.data;

import com.badlogic.gdx.graphics.Color;

import java.util.ArrayList;

import org.pelmelix.fentavik.TextfieldBox;
import org.pelmelix.fentavik.animationscreen.FrameCamera;
import org.pelmelix.fentavik.animationscreen.IDrawableFigure;

/**
 * A frame of the project: its figures, its text boxes, its camera and its background, white
 * by default, with an optional gradient to gray.
 */
public class FrameData implements IFrameData {
	private final ProjectData _projectDataRef;
	private final ArrayList<IDrawableFigure> _figures = new ArrayList<>();
	private final ArrayList<IDrawableFigure> _tweenedFigures = new ArrayList<>();
	private final ArrayList<TextfieldBox> _textfieldBoxes = new ArrayList<>();
	private final FrameCamera _frameCamera;
	private final Color _backgroundColor = new Color(1f, 1f, 1f, 1f);
	private final Color _gradientColor = new Color(0.5f, 0.5f, 0.5f, 1f);
	private boolean _isUsingGradient;
	private boolean _isExpandedGradient;
	private boolean _isUsingImageBackground = true;

	public FrameData(ProjectData projectDataRef) {
		_projectDataRef = projectDataRef;
		_frameCamera = new FrameCamera(this);
	}

	public ProjectData getProjectData() {
		return _projectDataRef;
	}

	@Override
	public ArrayList<IDrawableFigure> getDrawableFigures() {
		return _figures;
	}

	@Override
	public ArrayList<IDrawableFigure> getTweenedFigures() {
		return _tweenedFigures;
	}

	public ArrayList<TextfieldBox> getTextfieldBoxes() {
		return _textfieldBoxes;
	}

	public FrameCamera getFrameCamera() {
		return _frameCamera;
	}

	public Color getBackgroundColor() {
		return _backgroundColor;
	}

	public Color getGradientColor() {
		return _gradientColor;
	}

	public boolean isUsingGradient() {
		return _isUsingGradient;
	}

	/** Whether the frame shows the project's background image, if it has one. */
	public boolean isUsingImageBackground() {
		return _isUsingImageBackground;
	}

	public void setUsingImageBackground(boolean isUsingImageBackground) {
		_isUsingImageBackground = isUsingImageBackground;
	}

	/** An expanded gradient fills the whole visible canvas, not only the camera's part. */
	public boolean isExpandedGradient() {
		return _isExpandedGradient;
	}
}
