/*
 * Holds an ordered list of shape frames for one animation and tracks the largest frame width and
 * height among them. Serialization stores only the frames' sort indices. readFrom keeps the raw
 * indices in frameIndices, and one of the resolve methods must then run against the loaded node
 * list to turn them into frame references, after which frameIndices is cleared. setStates,
 * removeState and both resolve methods recompute the maximum size.
 */
package fentavik.data;

import resources.Attachment;

import storage.Palette;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class SpriteAnimation implements SerializableNode {
    private ArrayList<ShapeDataAlt> states;
    private int[] frameIndices;
    private String name;
    private float maxWidth;
    private float maxHeight;
    private int sortIndex;

    public SpriteAnimation(String name) {
        maxHeight = 1.0f;
        maxWidth = maxHeight;
        this.name = name;
        this.states = new ArrayList<ShapeDataAlt>();
    }

    /**
     * Both maxima start at 1 and this only raises them, so they never fall below 1, and removing
     * the widest frame leaves the old maximum in place.
     */
    private void updateMaxSize() {
        for (int i = this.states.size() - 1; i >= 0; i--) {
            float width = this.states.get(i).getImage().getWidth();
            float height = this.states.get(i).getImage().getHeight();
            if (width > this.maxWidth) {
                this.maxWidth = width;
            }
            if (height > this.maxHeight) {
                this.maxHeight = height;
            }
        }
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        int stateCount = states.size();
        Palette.writeInt(stateCount, out);

        for (int i = 0; i < stateCount; i++) {
            // Each frame is written as its sort index, not its data; readFrom reads back this
            // count followed by one int per frame.
            Palette.writeInt(states.get(i).getSortIndex(), out);
        }
    }

    public float getMaxWidth() {
        return maxWidth;
    }

    public float getMaxHeight() {
        return maxHeight;
    }

    @Override
    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    @Override
    public int getSortIndex() {
        return sortIndex;
    }

    public int getStateCount() {
        return states.size();
    }

    public ShapeDataAlt getState(int index) {
        return states.get(index);
    }

    public ArrayList<ShapeDataAlt> getStates() {
        return states;
    }

    /**
     * Copies the elements into the existing list, so later changes to the frameData list do not
     * affect this animation.
     */
    public void setStates(ArrayList<ShapeDataAlt> frameData) {
        states.clear();
        int stateCount = frameData.size();
        for (int i = 0; i < stateCount; i++) {
            states.add(frameData.get(i));
        }

        updateMaxSize();
    }

    @Override
    public void readFrom(int versionMajor, int versionMinor, DataInputStream dis, ArrayList<Map.Entry<ShapeDataAlt, Attachment>> attachments) throws IOException {
        int stateCount = dis.readInt();
        if (stateCount < 0) {
            throw new IOException("Invalid state count: " + stateCount);
        }

        // Starts with at most 64 slots and doubles up to stateCount as ints arrive, so a corrupt
        // huge count fails at end of stream instead of allocating the full array first. For
        // stateCount 200, capacity goes 64, 128, 200.
        int[] indices = new int[Math.min(stateCount, 64)];

        for (int i = 0; i < stateCount; i++) {
            if (i == indices.length) {
                indices = Arrays.copyOf(indices, (int) Math.min((long) stateCount, indices.length * 2L));
            }
            indices[i] = dis.readInt();
        }

        frameIndices = indices;
    }

    /**
     * A null, out-of-range or non-shape index is rejected, so that frame is skipped rather than
     * failing the resolve.
     */
    private static boolean isStateAt(ArrayList<SerializableNode> items, Integer index) {
        return index != null && index >= 0 && index < items.size() && items.get(index) instanceof ShapeDataAlt;
    }

    /**
     * Treats each stored index as a direct position in items. It needs readFrom to have run since
     * the last resolve, because frameIndices is cleared here.
     */
    public void resolveStates(ArrayList<SerializableNode> items) {
        int len = frameIndices.length;

        for (int i = 0; i < len; i++) {
            if (isStateAt(items, frameIndices[i])) {
                this.states.add((ShapeDataAlt) items.get(frameIndices[i]));
            }
        }

        frameIndices = null;
        updateMaxSize();
    }

    /**
     * Works like resolveStates but maps each stored index through nodeIndexMap first; an index
     * missing from the map yields null and is skipped.
     */
    public void resolveStatesByIndex(ArrayList<SerializableNode> items, Map<Integer, Integer> nodeIndexMap) {
        int frameCount = frameIndices.length;

        for (int i = 0; i < frameCount; i++) {
            Integer index = nodeIndexMap.get(frameIndices[i]);
            if (isStateAt(items, index)) {
                states.add((ShapeDataAlt) items.get(index));
            }
        }

        frameIndices = null;
        updateMaxSize();
    }

    public void removeState(int toDelete) {
        states.remove(toDelete);
        updateMaxSize();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void dispose() {
        name = null;
        states = null;
    }

    @Override
    public String toString() {
        return name;
    }
}
