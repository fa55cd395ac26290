package org.pelmelix.fentavik.data.useractions;

import java.util.ArrayList;

import org.pelmelix.fentavik.TextfieldBox;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.animationscreen.FigureCameraLockBundle;
import org.pelmelix.fentavik.animationscreen.IDrawableFigure;
import org.pelmelix.fentavik.animationscreen.IStageObject;
import org.pelmelix.fentavik.data.FrameData;
import org.pelmelix.fentavik.data.IFrameData;
import org.pelmelix.fentavik.data.SessionData;
import org.pelmelix.fentavik.stickfigure.StickNode;

/**
 * An add of a figure, or of a text box, to a frame, recorded after it: undo takes it out of the
 * frame, redo puts it back in its place. A figure goes with its tweened copy, and comes back
 * joined and locked to the camera as it was when it was taken out.
 */
public class FigureAddAction extends UserAction
{
    private AnimationScreen _animationScreenRef;

    private IFrameData _frameRef;
    private IStageObject _objectRef;
    private int _position;
    private IDrawableFigure _tweenedFigureRef;
    private StickNode _joinedToNodeRef;
    private float _x, _y;
    private FigureCameraLockBundle _cameraLockBundleRef;
    private int _lockedToCamera;

    public FigureAddAction(final AnimationScreen animationScreenRef)
    {
        this._animationScreenRef = animationScreenRef;
    }

    @Override
    public void dispose()
    {
        _animationScreenRef = null;
        reset();
    }

    /**
     * Keeps the screen reference so the action can be reused after another initialize; only
     * dispose drops it.
     */
    @Override
    public void reset()
    {
        _frameRef = null;
        _objectRef = null;
        _tweenedFigureRef = null;
        _joinedToNodeRef = null;
        _cameraLockBundleRef = null;
    }

    /** The object must be a figure (IDrawableFigure) of the frame, or a text box of a FrameData. */
    public void initialize(final IFrameData frame, final IStageObject object)
    {
        this._frameRef = frame;
        this._objectRef = object;
    }

    @Override
    public void undo()
    {
        takeOut();
        _animationScreenRef.onUndoRedoFrameAction();
    }

    @Override
    public void redo()
    {
        putBack();
        _animationScreenRef.onUndoRedoFrameAction();
    }

    /** Takes the object out of the frame, unjoined and unlocked from the camera, and deselects it. */
    protected void takeOut()
    {
        SessionData session = _animationScreenRef.getSessionData();
        if (_objectRef instanceof TextfieldBox)
        {
            ArrayList<TextfieldBox> textfieldBoxes = ((FrameData) _frameRef).getTextfieldBoxes();
            _position = textfieldBoxes.indexOf(_objectRef);
            textfieldBoxes.remove(_position);
            if (session.getCurrentlySelectedTextfieldBox() == _objectRef)
                _animationScreenRef.setSessionSelectionToNothing();
            return;
        }
        IDrawableFigure figure = (IDrawableFigure) _objectRef;
        _x = figure.getX();
        _y = figure.getY();
        _joinedToNodeRef = figure.getJoinedToNode();
        if (_joinedToNodeRef != null)
            figure.unjoin();
        _lockedToCamera = figure.isLockedToCamera();
        _cameraLockBundleRef = null;
        if (_lockedToCamera != 0)
        {
            ArrayList<FigureCameraLockBundle> bundles = ((FrameData) _frameRef).getFrameCamera().getLockedStickfigureBundles();
            for (int i = bundles.size() - 1; i >= 0; i--)
            {
                if (bundles.get(i).getFigureID() == figure.getID())
                    _cameraLockBundleRef = bundles.remove(i);
            }
            figure.flagLockedToCamera(0);
        }
        _position = _frameRef.getFigurePosition(figure);
        _frameRef.getDrawableFigures().remove(_position);
        _tweenedFigureRef = _frameRef.getTweenedFigures().remove(_position);
        if (figure == session.getCurrentlySelectedStickfigure() || figure == session.getCurrentlySelectedSprite()
                || figure == session.getCurrentlySelectedMC())
            _animationScreenRef.setSessionSelectionToNothing();
    }

    /** Puts the object back where takeOut found it. */
    protected void putBack()
    {
        if (_objectRef instanceof TextfieldBox)
        {
            ((FrameData) _frameRef).getTextfieldBoxes().add(_position, (TextfieldBox) _objectRef);
            return;
        }
        IDrawableFigure figure = (IDrawableFigure) _objectRef;
        _frameRef.getDrawableFigures().add(_position, figure);
        _frameRef.getTweenedFigures().add(_position, _tweenedFigureRef);
        figure.setPosition(_x, _y);
        if (_joinedToNodeRef != null)
            figure.joinTo(_joinedToNodeRef);
        if (_cameraLockBundleRef != null)
        {
            ((FrameData) _frameRef).getFrameCamera().getLockedStickfigureBundles().add(_cameraLockBundleRef);
            figure.flagLockedToCamera(_lockedToCamera);
        }
    }
}
