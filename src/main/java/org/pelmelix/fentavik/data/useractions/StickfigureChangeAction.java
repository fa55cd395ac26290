package org.pelmelix.fentavik.data.useractions;

import com.badlogic.gdx.graphics.Color;

import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.data.FigureFilterProperties;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

/**
 * A change of a stickfigure: its position, scale, color, filters, settings, locked node or the
 * properties of its nodes. initialize, before the change, takes all of them; undo takes them again
 * as they are after the change, so that redo can give them back, then gives back those from before.
 */
public class StickfigureChangeAction extends UserAction
{
    private AnimationScreen _animationScreenRef;

    private Stickfigure _stickfigureRef;
    private int _lastChangedProperty = -1;
    private final StickfigureState _before = new StickfigureState();
    private final StickfigureState _after = new StickfigureState();

    public StickfigureChangeAction(final AnimationScreen animationScreenRef)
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
        _stickfigureRef = null;
        _lastChangedProperty = -1;
        _before.nodes = null;
        _after.nodes = null;
    }

    /** For a change that is not merged with the next ones. */
    public void initialize(final Stickfigure stickfigure)
    {
        initialize(stickfigure, -1);
    }

    /**
     * @param property The property that changes, by which the canvas merges repeated edits of it
     *                 into this action: 0 locked node, 1 scale, 2 transparency, 3 blur, 4
     *                 saturation, 5 tint amount, 6 glow, 7 glow intensity, 8 hue shift, 9 drop
     *                 shadow alpha, 10 drop shadow distance, 11 drop shadow angle, 12 drop shadow
     *                 blur, 13 motion blur angle, 14 pixelation, 15 outline alpha, 16 outline
     *                 thickness.
     */
    public void initialize(final Stickfigure stickfigure, final int property)
    {
        this._stickfigureRef = stickfigure;
        this._lastChangedProperty = property;
        _before.take(stickfigure);
    }

    /**
     * @param previousValue The value the property had before the change began, kept instead of
     *                      the current one: the scale (1), which a drag changes before it is
     *                      recorded.
     */
    public void initialize(final Stickfigure stickfigure, final float previousValue, final int property)
    {
        initialize(stickfigure, property);
        if (property == 1)
        {
            _before.scale = previousValue;
        }
    }

    public int getLastChangedProperty()
    {
        return _lastChangedProperty;
    }

    public Stickfigure getStickfigure()
    {
        return _stickfigureRef;
    }

    @Override
    public void undo()
    {
        _after.take(_stickfigureRef);
        _before.give(_stickfigureRef);
        _animationScreenRef.onUndoRedoFrameAction();
    }

    @Override
    public void redo()
    {
        _after.give(_stickfigureRef);
        _animationScreenRef.onUndoRedoFrameAction();
    }

    /** What the action gives back of a stickfigure. */
    private static class StickfigureState
    {
        float x, y, scale;
        final Color color = new Color();
        final FigureFilterProperties filters = new FigureFilterProperties();
        boolean isLocked, visibleInOnionSkin, persist, useJoinParentFilters, tweenColors, tweenEnabled, pushJoinedFigures, scaleJoinedStickfigures, stateOfJoins;
        int lockedNodeIndex;
        StickNodeProperties[] nodes;

        void take(final Stickfigure stickfigure)
        {
            x = stickfigure.getX();
            y = stickfigure.getY();
            scale = stickfigure.getScale();
            color.set(stickfigure.getColor());
            filters.set(stickfigure.getFilters());
            isLocked = stickfigure.isLocked();
            visibleInOnionSkin = stickfigure.isVisibleInOnionSkin();
            persist = stickfigure.getPersist();
            useJoinParentFilters = stickfigure.getUseJoinParentFilters();
            tweenColors = stickfigure.getTweenColors();
            tweenEnabled = stickfigure.getTweenEnabled();
            pushJoinedFigures = stickfigure.getPushJoinedFigures();
            scaleJoinedStickfigures = stickfigure.getScaleJoinedStickfigures();
            stateOfJoins = stickfigure.getStateOfJoins();
            StickNode lockedNode = stickfigure.getLockedStickNode();
            lockedNodeIndex = lockedNode == null ? -1 : lockedNode.getDrawOrderIndex();
            nodes = stickfigure.getMainNode().getBranchProperties();
        }

        // The locked node is locked again last, where the restored nodes put it.
        void give(final Stickfigure stickfigure)
        {
            stickfigure.getMainNode().setBranchProperties(nodes);
            stickfigure.setPosition(x, y);
            stickfigure.setScale(scale);
            stickfigure.setColor(color);
            stickfigure.setFilters(filters);
            stickfigure.setLocked(isLocked);
            stickfigure.setVisibleInOnionSkin(visibleInOnionSkin);
            stickfigure.setPersist(persist);
            stickfigure.setUseJoinParentFilters(useJoinParentFilters);
            stickfigure.setTweenColors(tweenColors);
            stickfigure.setTweenEnabled(tweenEnabled);
            stickfigure.setPushJoinedFigures(pushJoinedFigures);
            stickfigure.setScaleJoinedStickfigures(scaleJoinedStickfigures);
            stickfigure.setStateOfJoins(stateOfJoins);
            if (lockedNodeIndex < 0)
            {
                stickfigure.unlockStickNode();
            }
            else
            {
                stickfigure.lockStickNode(lockedNodeIndex);
            }
        }
    }
}
