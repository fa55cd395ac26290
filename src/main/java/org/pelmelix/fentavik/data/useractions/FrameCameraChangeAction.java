package org.pelmelix.fentavik.data.useractions;

import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.animationscreen.FrameCamera;

/**
 * A user action for a change of a frame camera (offset, zoom, rotation, widescreen, wobble). It
 * keeps the camera's properties from before the change and, when undone, those from after it;
 * restoring them moves the figures locked to the camera with it.
 *
 */
public class FrameCameraChangeAction extends UserAction
{
    private AnimationScreen _animationScreenRef;

    private FrameCamera _frameCameraRef;
    private FrameCameraProperties _before;
    private FrameCameraProperties _after;
    private int _lastChangedProperty;

    public FrameCameraChangeAction(final AnimationScreen animationScreenRef)
    {
        this._animationScreenRef = animationScreenRef;
    }

    @Override
    public void dispose()
    {
        _animationScreenRef = null;
        reset();
    }

    @Override
    public void reset()
    {
        _frameCameraRef = null;
        _before = null;
        _after = null;
    }

    /** Records the camera before a change that no later edit is merged into. */
    public void initialize(final FrameCamera frameCamera)
    {
        initialize(frameCamera, 0);
    }

    /**
     * Records the camera before a change of the given property, which the canvas compares to
     * merge repeated edits of it into this action: 1 zoom, 2 rotation, 3 wobble speed, 4 wobble
     * XY intensity, 5 wobble rotation intensity.
     */
    public void initialize(final FrameCamera frameCamera, final int lastChangedProperty)
    {
        this._frameCameraRef = frameCamera;
        this._lastChangedProperty = lastChangedProperty;
        _before = new FrameCameraProperties(frameCamera);
        _after = null;
    }

    /** As initialize(FrameCamera, int), with the rotation the camera had before a drag turned it. */
    public void initialize(final FrameCamera frameCamera, final float rotationBefore, final int lastChangedProperty)
    {
        initialize(frameCamera, lastChangedProperty);
        _before.rotation = rotationBefore;
    }

    /**
     * As initialize(FrameCamera, int), for a gesture that has already moved and turned the camera
     * by the given amounts: they are taken off the offset and rotation it had before.
     */
    public void initialize(final FrameCamera frameCamera, final float changeX, final float changeY, final float changeRotation, final int lastChangedProperty)
    {
        initialize(frameCamera, lastChangedProperty);
        _before.offsetX -= changeX;
        _before.offsetY -= changeY;
        _before.rotation -= changeRotation;
    }

    public FrameCamera getFrameCamera()
    {
        return _frameCameraRef;
    }

    public int getLastChangedProperty()
    {
        return _lastChangedProperty;
    }

    private void restore(final FrameCameraProperties properties)
    {
        _frameCameraRef.setCameraOffsetX(properties.offsetX);
        _frameCameraRef.setCameraOffsetY(properties.offsetY);
        _frameCameraRef.setCameraScale(properties.scale);
        _frameCameraRef.setCameraRotation(properties.rotation);
        _frameCameraRef.setIsWidescreen(properties.isWidescreen);
        _frameCameraRef.setWobbleProperties(properties);
        _animationScreenRef.onUndoRedoFrameAction();
    }

    @Override
    public void undo()
    {
        _after = new FrameCameraProperties(_frameCameraRef);
        restore(_before);
    }

    @Override
    public void redo()
    {
        restore(_after);
    }
}
