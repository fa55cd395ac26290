package org.pelmelix.fentavik.data.useractions;

import java.util.ArrayList;

import org.pelmelix.fentavik.TextfieldBox;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.animationscreen.IDrawableFigure;
import org.pelmelix.fentavik.data.FrameData;
import org.pelmelix.fentavik.data.IFrameData;

/**
 * A pan of a frame, recorded after it with the distance panned: undo moves back, and redo moves
 * again, what a pan moves, the figures that are not locked, joined or locked to the camera, and
 * the text boxes that are not locked or locked to the camera.
 */
public class PanningAction extends UserAction
{
    private AnimationScreen _animationScreenRef;

    private IFrameData _frameDataRef;
    private float _panX;
    private float _panY;

    public PanningAction(final AnimationScreen animationScreenRef)
    {
        this._animationScreenRef = animationScreenRef;
    }

    @Override
    public void dispose()
    {
        _animationScreenRef = null;
        _frameDataRef = null;
    }

    /**
     * Keeps the screen reference so the action can be reused after another initialize; only
     * dispose drops it.
     */
    @Override
    public void reset()
    {
        _frameDataRef = null;
    }

    public void initialize(final IFrameData frameData, final float panX, final float panY)
    {
        this._frameDataRef = frameData;
        this._panX = panX;
        this._panY = panY;
    }

    @Override
    public void undo()
    {
        pan(-_panX, -_panY);
    }

    @Override
    public void redo()
    {
        pan(_panX, _panY);
    }

    private void pan(final float dx, final float dy)
    {
        ArrayList<IDrawableFigure> figures = _frameDataRef.getDrawableFigures();
        for (int i = figures.size() - 1; i >= 0; i--)
        {
            IDrawableFigure figure = figures.get(i);
            if (!figure.isLocked() && !figure.isJoined() && figure.isLockedToCamera() == 0)
            {
                figure.setPosition(figure.getX() + dx, figure.getY() + dy);
            }
        }
        if (_frameDataRef instanceof FrameData)
        {
            ArrayList<TextfieldBox> textfieldBoxes = ((FrameData) _frameDataRef).getTextfieldBoxes();
            for (int i = textfieldBoxes.size() - 1; i >= 0; i--)
            {
                TextfieldBox textfieldBox = textfieldBoxes.get(i);
                if (!textfieldBox.isLocked() && !textfieldBox.isLockedToCamera())
                {
                    textfieldBox.setPosition(textfieldBox.getX() + dx, textfieldBox.getY() + dy);
                }
            }
        }
        _animationScreenRef.onUndoRedoFrameAction();
    }
}
