/*
 * Counts the cells a run of frame nodes spans and renumbers element ids. getTotalSize and
 * getColumns cap the grid at 60 units; measure walks items with the tracker, adding cells for
 * tweened, slow-motion and delayed frames and jumping back on repeats. assignIds remaps ids
 * through a caller-supplied map.
 */
package layout;

import engine.Tracker;
import frame.Frame;
import frame.FrameNode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Abstract layout base class holding the shared measurement and
 * identification logic used by subclasses.
 */
public abstract class FlowLayout
{
    public ArrayList<FrameNode> items;
    public boolean gridEnabled = false;
    public boolean alignLast = false;
    public int columns = 0;
    public int cellSize = 0;

    protected int idCounter = 0;
    protected int activeId = -1;

    private Tracker tracker = new Tracker();

    /**
     * Rounds up: with a total of 60, a fraction of 0.25 gives 15 cells and 0.26 gives 16.
     */
    public int toCells(float fraction)
    {
        return (int) Math.ceil(getTotalSize() * fraction);
    }

    public float fraction(int from, int to)
    {
        return (float) measure(from, to) / getTotalSize();
    }

    /**
     * Counts the cells spanned by the 1-based item range [from, to],
     * following repeats reported by the tracker.
     */
    public int measure(int from, int to)
    {
        // from and to are 1-based and inclusive; items.get(start) runs before the loop, so from
        // must be at least 1.
        int start = from - 1;
        int end = to - 1;
        boolean wrapping = allowsWrap(to - from + 1);

        int total = getTotalSize();
        int cols = getColumns();
        boolean cornerAlign = alignLast && end == items.size() - 1 && start == 0;

        FrameNode item;
        int count = 0;
        boolean slowMotion = false;

        tracker.begin(items.get(start), start);

        while (start <= end)
        {
            boolean similar = true;
            item = items.get(start);
            tracker.visit(item, start);
            count++;

            // On the repeated frame, a false tween-during-repeat flag forces the extra cells below
            // even when shouldTween is false.
            if (tracker.getRepeatCount() > 0 && item == tracker.getRepeatFrame())
            {
                similar = ((Frame) item).isTweenPropertiesDuringRepeating();
            }

            boolean delay = item instanceof Frame && ((Frame) item).isCameraMovingDuringDelay();
            boolean grid = wrapping && (cols > 0 || item.isUsingSlowMotionTweenedFramesFlag());

            // The last item of the range adds extra cells only when cornerAlign holds, meaning the
            // range spans the whole list.
            if (!delay && grid && (!similar || item.shouldTween()) && (start != end || cornerAlign))
            {
                slowMotion = similar && item.isUsingSlowMotionTweenedFramesFlag();

                count += slowMotion ? item.getSlowMotionTweenedFrames() : cols;
            }

            if (item instanceof Frame && ((Frame) item).isDelayedFlag())
            {
                float delayTime = ((Frame) item).getDelaySeconds();
                // A delay adds cells only above one cell's share of the total; with total 60, 0.5
                // s becomes 30 cells, 29 beyond the one already counted.
                if (delayTime > 1f / total)
                {
                    count += toCells(delayTime) - 1;
                }
            }

            // Jump back to the start of a repeated section
            int repeat = tracker.getRepeatCount();
            if (repeat > 0)
            {
                // Lands on max(0, start - repeat) after the increment below: from index 5 with
                // repeat 2 the walk resumes at 3.
                start = Math.max(0, start - repeat) - 1;
            }

            start++;
        }

        return count;
    }

    public boolean allowsWrap(int span)
    {
        return gridEnabled && span > 1 && cellSize <= 30;
    }

    public int getActiveId()
    {
        return activeId;
    }

    public int getIdCounter()
    {
        return idCounter;
    }

    public void advanceIdCounter()
    {
        idCounter++;
    }

    public void setActiveId(int id)
    {
        activeId = id;
    }

    public void assignId(Element element, HashMap<Integer, Integer> map)
    {
        int origin = element.getId();
        int target;

        // Example: with an empty map and idCounter 4, an element with id 17 gets 4 and the map
        // records 17 to 4; a later element with id 17 also gets 4.
        if (map.containsKey(origin))
        {
            target = map.get(origin);
        }
        else
        {
            target = idCounter;
            idCounter++;
            map.put(origin, target);
        }

        element.setId(target);
    }

    public void assignIds(FrameNode node, HashMap<Integer, Integer> map)
    {
        ArrayList<Element> figures = node.getFigures();
        ArrayList<Element> snapshots = node.getFigureSnapshots();

        // Walks backwards, so unseen ids are handed out starting from the last figure; snapshots
        // must have at least as many entries, each index matching its figure.
        for (int i = figures.size() - 1; i >= 0; i--)
        {
            Element element = figures.get(i);
            assignId(element, map);
            snapshots.get(i).setId(element.getId());
        }
    }

    public int getTotalSize()
    {
        int size = cellSize;
        int cols = columns;

        if (gridEnabled)
        {
            // Caps the grid at 60: cellSize 10 with columns 8 gives 9 * 10 = 90, so cols becomes 5
            // and the total 6 * 10 = 60.
            if ((cols + 1) * size > 60)
            {
                cols = 60 / size - 1;
            }

            cols++;
            size *= cols;
        }

        return size;
    }

    public int getColumns()
    {
        int cols = columns;

        if (gridEnabled)
        {
            if ((cols + 1) * cellSize > 60)
            {
                cols = 60 / cellSize - 1;
            }
        }

        return cols;
    }

    public abstract boolean canPlace(FrameNode node, Element figure);

    public abstract boolean canPlaceAll(FrameNode source, ArrayList<Element> figures);

    public abstract boolean isFullRow(FrameNode node);

    public abstract boolean breaksAt(FrameNode node, int figureIndex);
}
