package org.pelmelix.fentavik.animationscreen;

import com.badlogic.gdx.math.Vector2;

/**
 * A figure's lock to a frame camera: where the figure was and where it stood in the camera's
 * view when it was locked. As the camera moves, the figure moves by the parallax times the
 * camera's move of that place in its view (1 keeps it there, 0 leaves it where it was); when it
 * rotates and scales with the camera, it also turns and scales as the camera does.
 */
public class FigureCameraLockBundle {
	private final int _figureID;
	private float _parallax = 1f;
	private boolean _figureWillRotateAndScale;
	private final float _baseX, _baseY, _baseRotation, _baseScale;
	private final float _cameraScale, _cameraRotation;
	// The figure's place in the camera's view: relative to its centre, unturned and unscaled.
	private final float _viewX, _viewY;

	/** Locks the figure where it is in the view of a camera centred at (centerX, centerY). */
	public FigureCameraLockBundle(IDrawableFigure figure, float centerX, float centerY, float cameraScale, float cameraRotation) {
		_figureID = figure.getID();
		_baseX = figure.getX();
		_baseY = figure.getY();
		_baseRotation = figure.getRotation();
		_baseScale = figure.getScale();
		_cameraScale = cameraScale;
		_cameraRotation = cameraRotation;
		Vector2 view = new Vector2(_baseX - centerX, _baseY - centerY).rotateDeg(-cameraRotation).scl(1f / cameraScale);
		_viewX = view.x;
		_viewY = view.y;
	}

	public FigureCameraLockBundle(FigureCameraLockBundle original) {
		_figureID = original._figureID;
		_parallax = original._parallax;
		_figureWillRotateAndScale = original._figureWillRotateAndScale;
		_baseX = original._baseX;
		_baseY = original._baseY;
		_baseRotation = original._baseRotation;
		_baseScale = original._baseScale;
		_cameraScale = original._cameraScale;
		_cameraRotation = original._cameraRotation;
		_viewX = original._viewX;
		_viewY = original._viewY;
	}

	public int getFigureID() {
		return _figureID;
	}

	public float getParallax() {
		return _parallax;
	}

	public void setParallax(float parallax) {
		_parallax = parallax;
	}

	public boolean getFigureWillRotateAndScale() {
		return _figureWillRotateAndScale;
	}

	public void setFigureWillRotateAndScale(boolean figureWillRotateAndScale) {
		_figureWillRotateAndScale = figureWillRotateAndScale;
	}

	/** Puts the figure where the lock keeps it in the view of the camera as it is now. */
	void moveFigure(IDrawableFigure figure, float centerX, float centerY, float cameraScale, float cameraRotation) {
		Vector2 target = new Vector2(_viewX, _viewY).scl(cameraScale).rotateDeg(cameraRotation).add(centerX, centerY);
		figure.setPosition(_baseX + (target.x - _baseX) * _parallax, _baseY + (target.y - _baseY) * _parallax);
		if (_figureWillRotateAndScale) {
			figure.rotateFigureBy(_baseRotation + cameraRotation - _cameraRotation - figure.getRotation());
			figure.setScale(_baseScale * cameraScale / _cameraScale);
		}
	}
}
