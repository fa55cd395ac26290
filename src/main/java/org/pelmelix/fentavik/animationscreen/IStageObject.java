package org.pelmelix.fentavik.animationscreen;

/**
 * Anything placed on the stage that can be turned: figures and text boxes.
 */
public interface IStageObject {

	/** The rotation in degrees. */
	float getRotation();

	void rotateFigureBy(float degrees);
}
