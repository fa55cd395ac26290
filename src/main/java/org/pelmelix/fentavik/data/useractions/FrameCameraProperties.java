package org.pelmelix.fentavik.data.useractions;

import org.pelmelix.fentavik.animationscreen.FrameCamera;

/**
 * A snapshot of a frame camera's properties, taken with FrameCamera.getProperties (undo, copied
 * wobble properties).
 */
public class FrameCameraProperties {
	public float offsetX, offsetY, scale, rotation, wobbleRotationIntensity, wobbleSpeed;
	public int wobbleXYIntensity;
	public boolean isWidescreen, wobbleXY, wobbleRotation, wobbleScale;

	public FrameCameraProperties(FrameCamera camera) {
		camera.getProperties(this);
	}
}
