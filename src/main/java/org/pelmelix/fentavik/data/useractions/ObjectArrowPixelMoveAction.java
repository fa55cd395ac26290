package org.pelmelix.fentavik.data.useractions;

import com.badlogic.gdx.utils.FloatArray;

import java.util.ArrayList;

import org.pelmelix.fentavik.TextfieldBox;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.animationscreen.FrameCamera;
import org.pelmelix.fentavik.animationscreen.IDrawableFigure;

/**
 * Moves by the arrow keys of one thing: the frame camera, a figure, a text box, or the figures
 * and text boxes of a frame (a pan). The canvas merges further moves of the same thing into this
 * action. initialize, before the first move, takes the positions; undo takes them as they are
 * after the moves, then gives back those from before.
 */
public class ObjectArrowPixelMoveAction extends UserAction
{
    private AnimationScreen _animationScreenRef;

    private FrameCamera _frameCameraRef;
    private IDrawableFigure _figureRef;
    private TextfieldBox _textfieldRef;
    private ArrayList<IDrawableFigure> _pannedFigures;
    private ArrayList<TextfieldBox> _pannedTextfields;
    private boolean _needsAfterProperties;
    private final FloatArray _positionsBefore = new FloatArray();
    private final FloatArray _positionsAfter = new FloatArray();

    public ObjectArrowPixelMoveAction(final AnimationScreen animationScreenRef)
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
        _frameCameraRef = null;
        _figureRef = null;
        _textfieldRef = null;
        _pannedFigures = null;
        _pannedTextfields = null;
    }

    public void initialize(final FrameCamera frameCamera)
    {
        this._frameCameraRef = frameCamera;
        takePositions(_positionsBefore);
    }

    public void initialize(final IDrawableFigure figure)
    {
        this._figureRef = figure;
        takePositions(_positionsBefore);
    }

    public void initialize(final TextfieldBox textfield)
    {
        this._textfieldRef = textfield;
        takePositions(_positionsBefore);
    }

    /** A pan of these lists of a frame; textfields may be null. */
    public void initialize(final ArrayList<IDrawableFigure> figures, final ArrayList<TextfieldBox> textfields)
    {
        this._pannedFigures = figures;
        this._pannedTextfields = textfields;
        takePositions(_positionsBefore);
        _needsAfterProperties = true;
    }

    /**
     * Called when a pan is merged into this action: the positions after it are taken again at the
     * next undo.
     */
    public void panningNeedsAfterProperties()
    {
        _needsAfterProperties = true;
    }

    public FrameCamera getCamera()
    {
        return _frameCameraRef;
    }

    public IDrawableFigure getFigure()
    {
        return _figureRef;
    }

    public TextfieldBox getTextfield()
    {
        return _textfieldRef;
    }

    public ArrayList<IDrawableFigure> getPannedFigures()
    {
        return _pannedFigures;
    }

    // The position of a single thing is taken at every undo, since moves of it are merged
    // without a call; the positions of a pan only when a pan was merged since they were taken.
    @Override
    public void undo()
    {
        if (_pannedFigures == null || _needsAfterProperties)
        {
            takePositions(_positionsAfter);
            _needsAfterProperties = false;
        }
        givePositions(_positionsBefore);
    }

    @Override
    public void redo()
    {
        givePositions(_positionsAfter);
    }

    private void takePositions(final FloatArray positions)
    {
        positions.clear();
        if (_frameCameraRef != null)
        {
            positions.add(_frameCameraRef.getCameraOffsetX(), _frameCameraRef.getCameraOffsetY());
        }
        else if (_figureRef != null)
        {
            positions.add(_figureRef.getX(), _figureRef.getY());
        }
        else if (_textfieldRef != null)
        {
            positions.add(_textfieldRef.getX(), _textfieldRef.getY());
        }
        else
        {
            for (int i = 0; i < _pannedFigures.size(); i++)
            {
                positions.add(_pannedFigures.get(i).getX(), _pannedFigures.get(i).getY());
            }
            for (int i = 0; _pannedTextfields != null && i < _pannedTextfields.size(); i++)
            {
                positions.add(_pannedTextfields.get(i).getX(), _pannedTextfields.get(i).getY());
            }
        }
    }

    private void givePositions(final FloatArray positions)
    {
        if (_frameCameraRef != null)
        {
            _frameCameraRef.setCameraOffsetX(positions.get(0));
            _frameCameraRef.setCameraOffsetY(positions.get(1));
        }
        else if (_figureRef != null)
        {
            _figureRef.setPosition(positions.get(0), positions.get(1));
        }
        else if (_textfieldRef != null)
        {
            _textfieldRef.setPosition(positions.get(0), positions.get(1));
        }
        else
        {
            int j = 0;
            for (int i = 0; i < _pannedFigures.size(); i++, j += 2)
            {
                _pannedFigures.get(i).setPosition(positions.get(j), positions.get(j + 1));
            }
            for (int i = 0; _pannedTextfields != null && i < _pannedTextfields.size(); i++, j += 2)
            {
                _pannedTextfields.get(i).setPosition(positions.get(j), positions.get(j + 1));
            }
        }
        _animationScreenRef.onUndoRedoFrameAction();
    }
}
