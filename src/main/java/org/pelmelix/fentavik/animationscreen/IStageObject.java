package org.pelmelix.fentavik.animationscreen;

/**
 * Anything placed on the stage that can be turned: figures and text boxes.
 */
public interface IStageObject {

	float getX();

	float getY();

	/** Where the object's x is drawn: the canvas offset, plus its x zoomed about the zoom position. */
	default float getScreenX(float offsetX, float zoomPositionX, float zoom) {
		return offsetX + zoomPositionX + (getX() - zoomPositionX) * zoom;
	}

	default float getScreenY(float offsetY, float zoomPositionY, float zoom) {
		return offsetY + zoomPositionY + (getY() - zoomPositionY) * zoom;
	}

	/** The rotation in degrees. */
	float getRotation();

	void rotateFigureBy(float degrees);
}
