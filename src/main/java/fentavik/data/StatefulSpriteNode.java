/*
 * A sprite node that shows one frame of a shared SpriteAnimation, chosen by stateIndex. Sort order
 * and name are delegated to the animation, and the frame's size is reported relative to the
 * animation's largest frame. The state index travels through copying, serialization, interpolation
 * and property load/save, and the controlled flag through all of these except serialization.
 * setAnimation must be called before any method that uses the animation.
 */
package fentavik.data;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.pelmelix.fentavik.data.useractions.SpriteProperties;

import layout.Element;

import storage.Palette;

import util.IntMath;

public class StatefulSpriteNode extends PropertyLoader implements StateHolder {
    private SpriteAnimation animation;
    private int stateIndex = 0;
    private boolean stateIsControlled;

    public StatefulSpriteNode(StatefulSpriteNode other) {
        super(other);

        this.stateIsControlled = false;

        // The animation is shared with the copy, not duplicated, so a sort index change on one
        // node affects both.
        this.animation = other.animation;
        this.stateIndex = other.stateIndex;
        this.stateIsControlled = other.stateIsControlled;
    }

    public StatefulSpriteNode() {
        stateIndex = 0;
        stateIsControlled = false;
    }

    @Override
    public int getSortOrder() {
        return this.animation.getSortIndex();
    }

    @Override
    protected ShapeDataAlt getCurrentState() {
        return this.animation.getState(stateIndex);
    }

    @Override
    protected float getRelativeWidth() {
        // Example: a frame 32 wide in an animation whose widest frame is 64 gives 0.5.
        return this.getCurrentState().getImage().getWidth() / this.animation.getMaxWidth();
    }

    @Override
    protected float getRelativeHeight() {
        return this.getCurrentState().getImage().getHeight() / this.animation.getMaxHeight();
    }

    @Override
    public void setSortOrder(int sortIndex) {
        animation.setSortIndex(sortIndex);
    }

    public void setAnimation(SpriteAnimation animation) {
        this.animation = animation;

        // Uses the current stateIndex, so that index must be within the new animation's frame
        // range; the origin is taken from that frame.
        origin.set(animation.getState(stateIndex).getOriginX(), animation.getState(stateIndex).getOriginY());
    }

    public ShapeDataAlt getState(int index) {
        return this.animation.getState(index);
    }

    public int getStateIndex() {
        return stateIndex;
    }

    @Override
    public void setStateIndex(int index) {
        // Clamps into the frame range: with 5 frames, -2 becomes 0 and 9 becomes 4.
        stateIndex = IntMath.clamp(index, 0, animation.getStateCount() - 1);
    }

    @Override
    public boolean isStateControlled() {
        return this.stateIsControlled;
    }

    @Override
    public void setStateControlled(boolean isControlled) {
        this.stateIsControlled = isControlled;
    }

    public boolean isStateControlled2() {
        return this.stateIsControlled;
    }

    public int getStateCount() {
        return this.animation.getStateCount();
    }

    public ArrayList<ShapeDataAlt> getStates() {
        return this.animation.getStates();
    }

    @Override
    public byte[] getPreviewData() {
        return null;
    }

    @Override
    public void readData(int versionMajor, int versionMinor, DataInputStream dis) throws IOException {
        super.readData(versionMajor, versionMinor, dis);
        // Read after the superclass fields, in the same order writeData uses; the value is not
        // clamped here.
        stateIndex = dis.readInt();
    }

    @Override
    public void writeData(OutputStream out) throws IOException {
        super.writeData(out);
        Palette.writeInt(stateIndex, out);
    }

    @Override
    public void dispose() {
        animation = null;
        super.dispose();
    }

    @Override
    public void reset() {
        super.reset();

        // Only the controlled flag is cleared; stateIndex keeps its value.
        stateIsControlled = false;
    }

    @Override
    public String getName() {
        return animation.getName();
    }

    @Override
    public void interpolate(float fraction, Element element, Element element2) {
        super.interpolate(fraction, element, element2);
        // The index is not blended by fraction; it is copied from the first element whatever the
        // fraction.
        stateIndex = ((StatefulSpriteNode) element).stateIndex;
    }

    @Override
    public void loadProperties(SpriteProperties props) {
        super.loadProperties(props);
        stateIsControlled = props.stateIsControlled;
        stateIndex = props.stateIndex;
    }

    @Override
    public void saveProperties(SpriteProperties props) {
        super.saveProperties(props);
        props.stateIsControlled = stateIsControlled;
        props.stateIndex = stateIndex;
    }
}
