package util.range;

import collections.IntIterator;

import java.util.NoSuchElementException;

public final class IntRangeIterator extends IntIterator  {
    /**
     * This iterator iterates an Integer interval.
     * @param start the first Integer to iterate
     * @param end the last Integer to iterate
     * @param step the step to use for iterating
     */
    public IntRangeIterator(int start, int end, int step) {
        this.step = step;
        this.end = end;

        boolean hasNext;
        if (step > 0) {
            hasNext = start <= end;
        } else {
            hasNext = start >= end;
        }
        this.hasMore = hasNext;
        // An empty range parks next on end with hasMore false, so the first nextInt throws.
        this.next = hasNext ? start : end;
    }

    @Override
    public int nextInt() {
        final int value = next;
        // Iteration ends only when next lands exactly on end, so end must be start plus a whole
        // number of steps; e.g. 1, 7, step 3 yields 1, 4, 7.
        if (value == end) {
            if (!hasMore) throw new NoSuchElementException();
            hasMore = false;
        }
        else {
            next += step;
        }
        return value;
    }

    @Override
    public boolean hasNext() {
        return hasMore;
    }

    private final int step;

    private final int end;
    // This value will be ignored (and is superseded) as soon as hasNext becomes false
    private int next;
    private boolean hasMore;
}
