package org.pelmelix.fentavik.animationscreen;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.TextfieldBox;
import org.pelmelix.fentavik.data.FrameData;
import org.pelmelix.fentavik.data.useractions.FrameCameraProperties;

/**
 * A frame's camera: the part of the canvas shown when the animation plays. Its offset is its
 * bottom left corner on the canvas; it shows the canvas size times its scale, turned by its
 * rotation about its centre, with bars at the top and bottom when widescreen. While playing, its
 * wobble shakes the figures and text boxes about its centre: a move of up to the XY intensity,
 * a turn of up to the rotation intensity and a scaling of up to 5 %, changing with the wobble
 * seed at the wobble speed. Figures locked to it keep their place in its view (see
 * FigureCameraLockBundle); they are not shaken.
 */
public class FrameCamera {
	/** The camera of the movieclip screen, which shows the whole canvas. */
	public static final FrameCamera mcDefaultInstance = new FrameCamera(null);

	private FrameData _frameDataRef;
	private float _offsetX;
	private float _offsetY;
	private float _scale = 1f;
	private float _rotation;
	private boolean _isWidescreen;
	private boolean _isAutoCamera;
	private boolean _wobbleXY;
	private boolean _wobbleRotation;
	private boolean _wobbleScale;
	private int _wobbleXYIntensity = 10;
	private float _wobbleRotationIntensity = 2f;
	private float _wobbleSpeed = 1f;
	private float _staticWobbleSeed;
	private ArrayList<FigureCameraLockBundle> _lockedBundles = new ArrayList<>();

	// The wobble last applied, about the centre it was applied at, so that it can be removed.
	private float _appliedX, _appliedY, _appliedRotation, _appliedScale = 1f, _appliedCenterX, _appliedCenterY;

	/** The camera of the frame, whose figures its locks move; null for a camera of no frame. */
	public FrameCamera(FrameData frameDataRef) {
		_frameDataRef = frameDataRef;
	}

	/** Copies another camera's properties, and with copyLockedBundles copies of its locks. */
	public void copyFrom(FrameCamera other, boolean copyLockedBundles) {
		_offsetX = other._offsetX;
		_offsetY = other._offsetY;
		_scale = other._scale;
		_rotation = other._rotation;
		_isWidescreen = other._isWidescreen;
		_isAutoCamera = other._isAutoCamera;
		_wobbleXY = other._wobbleXY;
		_wobbleRotation = other._wobbleRotation;
		_wobbleScale = other._wobbleScale;
		_wobbleXYIntensity = other._wobbleXYIntensity;
		_wobbleRotationIntensity = other._wobbleRotationIntensity;
		_wobbleSpeed = other._wobbleSpeed;
		_staticWobbleSeed = other._staticWobbleSeed;
		if (copyLockedBundles) {
			_lockedBundles = new ArrayList<>();
			for (int i = 0; i < other._lockedBundles.size(); i++) {
				_lockedBundles.add(new FigureCameraLockBundle(other._lockedBundles.get(i)));
			}
		}
	}

	/** Uses the frame's figures and camera locks (not copies of the locks) until called again. */
	public void temporarilyReferenceLockedBundles(FrameData frameData) {
		_frameDataRef = frameData;
		_lockedBundles = frameData.getFrameCamera()._lockedBundles;
	}

	public void getProperties(FrameCameraProperties props) {
		props.offsetX = _offsetX;
		props.offsetY = _offsetY;
		props.scale = _scale;
		props.rotation = _rotation;
		props.isWidescreen = _isWidescreen;
		props.wobbleXY = _wobbleXY;
		props.wobbleRotation = _wobbleRotation;
		props.wobbleScale = _wobbleScale;
		props.wobbleXYIntensity = _wobbleXYIntensity;
		props.wobbleRotationIntensity = _wobbleRotationIntensity;
		props.wobbleSpeed = _wobbleSpeed;
	}

	/** Takes the wobble properties of the snapshot. */
	public void setWobbleProperties(FrameCameraProperties props) {
		_wobbleXY = props.wobbleXY;
		_wobbleRotation = props.wobbleRotation;
		_wobbleScale = props.wobbleScale;
		_wobbleXYIntensity = props.wobbleXYIntensity;
		_wobbleRotationIntensity = props.wobbleRotationIntensity;
		_wobbleSpeed = props.wobbleSpeed;
	}

	// ---------------------------------------------------------------------------------------------
	// Offset, scale, rotation; each change moves the locked figures

	public float getCameraOffsetX() {
		return _offsetX;
	}

	public float getCameraOffsetY() {
		return _offsetY;
	}

	public void setCameraOffsetX(float offsetX) {
		_offsetX = offsetX;
		updateLocked(true, false);
	}

	public void setCameraOffsetY(float offsetY) {
		_offsetY = offsetY;
		updateLocked(true, false);
	}

	public void incrementOffset(float x, float y) {
		_offsetX += x;
		_offsetY += y;
		updateLocked(true, false);
	}

	/** The shown part's size relative to the canvas: 2 shows twice the width and height. */
	public float getCameraScale() {
		return _scale;
	}

	public void setCameraScale(float scale) {
		_scale = scale;
		updateLocked(true, false);
	}

	public float getCameraRotationDeg() {
		return _rotation;
	}

	public void setCameraRotation(float degrees) {
		_rotation = degrees;
		updateLocked(true, false);
	}

	public boolean isWidescreen() {
		return _isWidescreen;
	}

	public void setIsWidescreen(boolean isWidescreen) {
		_isWidescreen = isWidescreen;
	}

	/** An auto camera moves by itself between frames and is not moved by hand. */
	public boolean isAutoCamera() {
		return _isAutoCamera;
	}

	private float getCenterX() {
		return _offsetX + (_frameDataRef == null ? 0f : _frameDataRef.getProjectData().canvasWidth) * _scale * 0.5f;
	}

	private float getCenterY() {
		return _offsetY + (_frameDataRef == null ? 0f : _frameDataRef.getProjectData().canvasHeight) * _scale * 0.5f;
	}

	// ---------------------------------------------------------------------------------------------
	// Locked figures

	public ArrayList<FigureCameraLockBundle> getLockedStickfigureBundles() {
		return _lockedBundles;
	}

	/** Locks the figure where it is in the camera's view. */
	public void addLockedStickfigure(IDrawableFigure figure) {
		_lockedBundles.add(new FigureCameraLockBundle(figure, getCenterX(), getCenterY(), _scale, _rotation));
		figure.flagLockedToCamera(1);
	}

	/** Frees the figure where it is. */
	public void removeLockedStickfigure(IDrawableFigure figure) {
		for (int i = _lockedBundles.size() - 1; i >= 0; i--) {
			if (_lockedBundles.get(i).getFigureID() == figure.getID()) {
				_lockedBundles.remove(i);
			}
		}
		figure.flagLockedToCamera(0);
	}

	/**
	 * Puts the figures of the camera's frame that are locked to it where their locks keep them.
	 * Text boxes are not locked to cameras, so updateTextfieldBoxes moves none.
	 */
	public void updateLocked(boolean updateFigures, boolean updateTextfieldBoxes) {
		if (!updateFigures || _frameDataRef == null) {
			return;
		}
		ArrayList<IDrawableFigure> figures = _frameDataRef.getDrawableFigures();
		for (int i = 0; i < _lockedBundles.size(); i++) {
			for (int j = 0; j < figures.size(); j++) {
				if (figures.get(j).getID() == _lockedBundles.get(i).getFigureID()) {
					_lockedBundles.get(i).moveFigure(figures.get(j), getCenterX(), getCenterY(), _scale, _rotation);
				}
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Wobble

	public boolean isWobbling() {
		return _wobbleXY || _wobbleRotation || _wobbleScale;
	}

	public void setWobbleXY(boolean wobbleXY) {
		_wobbleXY = wobbleXY;
	}

	public void setWobbleRotation(boolean wobbleRotation) {
		_wobbleRotation = wobbleRotation;
	}

	public void setWobbleScale(boolean wobbleScale) {
		_wobbleScale = wobbleScale;
	}

	/** The largest wobble move, in canvas units before asset scaling. */
	public void setWobbleXYIntensity(int wobbleXYIntensity) {
		_wobbleXYIntensity = wobbleXYIntensity;
	}

	/** The largest wobble turn in degrees. */
	public void setWobbleRotationIntensity(float wobbleRotationIntensity) {
		_wobbleRotationIntensity = wobbleRotationIntensity;
	}

	public void setWobbleSpeed(float wobbleSpeed) {
		_wobbleSpeed = wobbleSpeed;
	}

	/** Moves the wobble on; the seed grows by one per keyframe played. */
	public void incrementStaticWobbleSeed(float amount) {
		_staticWobbleSeed += amount;
	}

	// A smooth value in [-1, 1] that changes with the seed; each channel its own.
	private float getWobble(int channel) {
		float time = _staticWobbleSeed * _wobbleSpeed;
		return 0.6f * MathUtils.sin(time * 2.1f + channel * 1.7f) + 0.4f * MathUtils.sin(time * 3.7f + channel * 2.9f);
	}

	/**
	 * Shakes the figures that are not joined (they follow the figures they are joined to) and not
	 * locked to the camera, and the text boxes, by the wobble of the seed now. They must be given
	 * to removeAppliedWobble before anything else changes them.
	 * @param textfieldBoxesAreTweened Whether the text boxes are the tweened ones; they are shaken all the same.
	 */
	public void applyWobble(ArrayList<IDrawableFigure> figures, ArrayList<TextfieldBox> textfieldBoxes, boolean textfieldBoxesAreTweened) {
		_appliedX = _wobbleXY ? _wobbleXYIntensity * App.assetScaling * getWobble(0) : 0f;
		_appliedY = _wobbleXY ? _wobbleXYIntensity * App.assetScaling * getWobble(1) : 0f;
		_appliedRotation = _wobbleRotation ? _wobbleRotationIntensity * getWobble(2) : 0f;
		_appliedScale = _wobbleScale ? 1f + 0.05f * getWobble(3) : 1f;
		_appliedCenterX = getCenterX();
		_appliedCenterY = getCenterY();
		transform(figures, textfieldBoxes, false);
	}

	/** Takes the wobble last applied off the figures and text boxes again. */
	public void removeAppliedWobble(ArrayList<IDrawableFigure> figures, ArrayList<TextfieldBox> textfieldBoxes, boolean textfieldBoxesAreTweened) {
		transform(figures, textfieldBoxes, true);
	}

	// Scales and turns about the centre the wobble was applied at, then moves; inverted, the
	// reverse.
	private void transform(ArrayList<IDrawableFigure> figures, ArrayList<TextfieldBox> textfieldBoxes, boolean inverted) {
		float scale = inverted ? 1f / _appliedScale : _appliedScale, rotation = inverted ? -_appliedRotation : _appliedRotation;
		Vector2 position = new Vector2();
		for (int i = 0; figures != null && i < figures.size(); i++) {
			IDrawableFigure figure = figures.get(i);
			if (figure.isJoined() || figure.isLockedToCamera() != 0) {
				continue;
			}
			transformPoint(position.set(figure.getX(), figure.getY()), scale, rotation, inverted);
			figure.setPosition(position.x, position.y);
			figure.rotateFigureBy(rotation);
			figure.setScale(figure.getScale() * scale);
		}
		for (int i = 0; textfieldBoxes != null && i < textfieldBoxes.size(); i++) {
			TextfieldBox box = textfieldBoxes.get(i);
			// A box turns about its centre, so its centre is moved.
			float halfWidth = box.getWidth() * 0.5f, halfHeight = box.getHeight() * 0.5f;
			transformPoint(position.set(box.getX() + halfWidth * box.getScale(), box.getY() - halfHeight * box.getScale()), scale, rotation, inverted);
			box.setScale(box.getScale() * scale);
			box.setPosition(position.x - halfWidth * box.getScale(), position.y + halfHeight * box.getScale());
			box.rotateFigureBy(rotation);
		}
	}

	private void transformPoint(Vector2 point, float scale, float rotation, boolean inverted) {
		if (inverted) {
			point.sub(_appliedX, _appliedY);
		}
		point.sub(_appliedCenterX, _appliedCenterY).scl(scale).rotateDeg(rotation).add(_appliedCenterX, _appliedCenterY);
		if (!inverted) {
			point.add(_appliedX, _appliedY);
		}
	}
}
