/*
 * Keeps a node on the line between its parent node and an anchor actor, placed either by a
 * fraction of that line (percent) or by an absolute distance (value). Each updateTransform
 * rebuilds the parent-to-anchor vector, sets this node's length and angle from it, then derives
 * one of percent or value from the other, depending on the mode getMethod reports, and stores the
 * resulting offset in localX/localY. Dragging projects the target point onto the same segment.
 * Subclasses hold the mode and the default percent, and the file and property methods save and
 * restore the fields below in a fixed order.
 */
package app.motion;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.pelmelix.fentavik.data.useractions.ConnectorProperties;
import org.pelmelix.fentavik.data.useractions.StickNodeProperties;

import layout.Painter;
import math.Easing;
import math.Maths;
import util.Palette;

public abstract class ConnectorNode extends Actor {

    /**
     * The far end of the segment; the node registers itself with it through addConnector so the
     * two stay linked.
     */
    private Actor anchor;
    /**
     * Offset that getX/getY subtract from the world position; recomputed in updateTransform as
     * direction times distance times figure scale.
     */
    private float localX;
    private float localY;
    /**
     * Fraction of the segment length, kept in 0..1 by the setters.
     */
    private float percent;
    /**
     * Absolute distance along the segment, in length units; setters cap it at 999999.
     */
    private float value;
    private boolean reversed;
    /**
     * Extra multiplier applied last in applyStretch; 1 leaves the stretch unchanged.
     */
    public float smartStretch;

    /**
     * Mode 1 makes percent drive value in updateTransform; any other mode makes value drive
     * percent.
     */
    protected abstract int getMethod();

    protected abstract int storeMethod(int method);

    protected abstract float getPercentDefault();

    protected abstract float storePercentDefault(float default_);

    /**
     * Starts halfway along the segment and registers with the anchor at once, so anchor must not
     * be null here.
     */
    public ConnectorNode(BoneFigure bone, Actor parent, Actor anchor, int kind) {
        super(bone, parent, 0f, kind);
        this.anchor = anchor;
        anchor.addConnector(this);
        reversed = false;
        percent = 0.5f;
        value = 50;
        smartStretch = 1;
    }

    /**
     * Leaves anchor null until setAnchor is called.
     */
    public ConnectorNode(BoneFigure bone, Actor parent) {
        super(bone, parent);
        reversed = false;
        percent = 0.5f;
        value = 50;
        smartStretch = 1;
    }

    /**
     * The clone must be a ConnectorNode or the cast throws ClassCastException.
     */
    public ConnectorNode(BoneFigure bone, Actor parent, Actor clone, boolean sameBone, boolean sameActor) {
        super(bone, parent, clone, sameBone, sameActor);
        ConnectorNode cNode = (ConnectorNode) clone;
        flipped = clone.flipped;
        percent = cNode.percent;
        value = cNode.value;
        reversed = cNode.reversed;
        smartStretch = cNode.smartStretch;
    }

    @Override
    public void setRotationLocked(boolean b) {
    }

    @Override
    protected void readData(int fileVersion, int dataVersion, DataInputStream file) throws IOException {
        localX = file.readFloat();
        localY = file.readFloat();

        percent = file.readFloat();
        // Data older than version 44 stored no default, so the current percent is used for it.
        storePercentDefault(dataVersion >= 44 ? file.readFloat() : percent);
        value = file.readFloat();

        storeMethod(file.readInt());
        // The reversed flag is a single byte, matching the byte writeData writes.
        reversed = file.read() != 0;
        smartStretch = dataVersion >= 65 ? file.readFloat() : 1;

        // These fields come before the base fields, the same order writeData uses, so changing
        // either order breaks reading saved files.
        super.readData(fileVersion, dataVersion, file);

        // Data older than version 65 had no smartStretch value, so stretching is switched on for
        // it.
        if (dataVersion < 65) {
            setStretchFlag(true);
        }
    }

    @Override
    protected void readDataBuffer(int dataVersion, ByteBuffer buf) {
        // Only base fields come from a buffer; the connector fields keep their current values.
        super.readDataBuffer(dataVersion, buf);
    }

    @Override
    protected void readFrameData(int fileVersion, int dataVersion, DataInputStream file) throws IOException {
        super.readFrameData(fileVersion, dataVersion, file);
        // Frame data older than version 43 has no connector fields; value is read before percent
        // here, unlike in readData.
        if (dataVersion >= 43) {
            localX = file.readFloat();
            localY = file.readFloat();
            value = file.readFloat();
            percent = file.readFloat();
            if (dataVersion >= 65) {
                smartStretch = file.readFloat();
            }
        }
    }

    @Override
    protected void readFrameDataBuffer(int dataVersion, ByteBuffer buf) {
        super.readFrameDataBuffer(dataVersion, buf);
    }

    @Override
    protected void updateTransform() {
        // Apply a pending mirror flip
        if (mirrorPending) {
            // Java's % keeps the sign of the dividend, so a rotation of 90 becomes -90 and then
            // 270, keeping it in 0..360.
            rotation = -rotation % 360;
            if (rotation < 0) {
                rotation += 360;
            }
            baseRotation = -baseRotation % 360;
            if (baseRotation < 0) {
                baseRotation += 360;
            }
            direction = -direction;
            shiftX = -shiftX;
            shiftY = -shiftY;

            int objectType = getObjectType();
            if (isFlippable() && getFlipMode() == 0 && (objectType == 1 || objectType == 0 || objectType == 6)) {
                setFlipped(!flipped);
            }
            mirrorPending = false;
        }

        Actor parent = getParentNode();
        float bs = getFigure().getScale();

        // Vector from the parent to the anchor, in figure coordinates.
        float x = anchor.getProgress() - parent.getProgress();
        float y = anchor.getWeight() - parent.getWeight();
        // Anchor and parent overlap: nudge along a rotation to get a usable direction
        if (Math.abs(x) < 0.01f && Math.abs(y) < 0.01f) {
            // The nudge runs the other way when the anchor is the parent's own parent.
            float sign = anchor == parent.getParentNode() ? -1 : 1;

            if (anchor.isStunned()) {
                float px = parent.getProgress();
                float py = parent.getWeight();
                px += sign * 0.01f * Maths.cos(parent.getOffset());
                py += sign * 0.01f * Maths.sin(parent.getOffset());
                x = px - anchor.getProgress();
                y = py - anchor.getWeight();

            } else {
                float px = anchor.getProgress();
                float py = anchor.getWeight();
                px += sign * 0.01f * Maths.cos(anchor.getOffset());
                py += sign * 0.01f * Maths.sin(anchor.getOffset());
                x = px - parent.getProgress();
                y = py - parent.getWeight();
            }
        }

        // 57.295776 is 180/π, turning the atan2 result into degrees before the parent's rotation
        // is taken off.
        relativeAngle = 57.295776f * Maths.atan2(y, x) - parent.getOffset();

        // Dividing by the figure scale gives an unscaled length, which is then passed to
        // updateLength in palette units.
        float distance = (float) Math.sqrt(x * x + y * y) / bs;
        updateLength(distance / Palette.unit);

        // Length and angle are set before the base update runs, and dirX/dirY are only read after
        // it.
        super.updateTransform();

        float dis = 0;
        // Here value follows percent: with percent 0.25 and distance 200, value is 50/unit, and
        // dis becomes 200 - 50 = 150 unless reversed, where it stays 50.
        if (getMethod() == 1) {
            float p = reversed ? 1 - getPercent() : getPercent();
            value = (reversed ? 1 - p : p) * distance / Palette.unit;
            dis = getValue() * Palette.unit;
            dis = Maths.clamp(reversed ? dis : distance - dis, 0, distance);
        } else {
            // Here percent follows value: with value*unit 30 and distance 120 and not reversed,
            // dis is 90 and percent is 1 - 90/120 = 0.25; reversed gives dis 30 and also ends at
            // 0.25.
            dis = getValue() * Palette.unit;
            dis = Maths.clamp(reversed ? dis : distance - dis, 0, distance);

            // A zero-length segment gives percent 0 rather than dividing by zero.
            percent = distance == 0 ? 0 : 1 - dis / distance;
            percent = reversed ? 1 - percent : percent;
        }

        // The offset is scaled back up by the figure scale, since distance was divided by it
        // above.
        localX = dirX * dis * bs;
        localY = dirY * dis * bs;

        if (isStretchable() && getFigure().isSmartStretchEnabled()) {
            applyStretch();
        }
    }

    @Override
    public void drawOverlay(Painter painter, float hoverX, float hoverY, float tolerance, boolean isAlt) {
        super.drawOverlay(painter, hoverX, hoverY, tolerance, isAlt);
        // The anchor's handle and the link to it are drawn with the alternate overlay, or when the
        // anchor is not drawn by itself.
        if (isAlt || !anchor.isDrawn()) {
            anchor.drawHandle(painter, hoverX, hoverY, tolerance, isAlt, true, true, true);
            drawLink(painter, anchor, hoverX, hoverY, tolerance, true);
        }
    }

    @Override
    protected void writeData(OutputStream file) throws IOException {
        Palette.writeFloat(localX, file);
        Palette.writeFloat(localY, file);

        Palette.writeFloat(percent, file);
        Palette.writeFloat(getPercentDefault(), file);
        Palette.writeFloat(value, file);

        Palette.writeInt(getMethod(), file);
        file.write(reversed ? 1 : 0);
        // smartStretch is always written, so files written here carry the layout that readData
        // expects for version 65 and later.
        Palette.writeFloat(smartStretch, file);

        super.writeData(file);
    }

    @Override
    public Easing dragTo(float toX, float toY, float restrictToSign, float outerBoundsX2, float outerBoundsY2, float outerBoundsX1) {
        // The outer bounds are ignored; movement is limited to the parent-anchor segment by
        // makeEasing.
        return makeEasing(toX, toY, restrictToSign);
    }

    @Override
    public void setLengthLocked(boolean b) {
    }

    @Override
    public void copyFrom(Actor clone) {
        ConnectorNode cNode = (ConnectorNode) clone;
        // The old offset is kept so resetState only runs when the copied offset differs.
        float lx = localX;
        float ly = localY;
        localX = cNode.localX;
        localY = cNode.localY;

        percent = cNode.percent;
        value = cNode.value;
        smartStretch = cNode.smartStretch;
        super.copyFrom(clone);

        if (localX != lx || localY != ly) {
            resetState();
        }
    }

    @Override
    protected void writeFrameData(OutputStream file) throws IOException {
        super.writeFrameData(file);
        Palette.writeFloat(localX, file);
        Palette.writeFloat(localY, file);

        Palette.writeFloat(value, file);
        Palette.writeFloat(percent, file);

        Palette.writeFloat(smartStretch, file);
    }

    public void setAnchor(Actor actor) {
        // Detaching first removes this node from the old anchor's connector list before
        // registering with the new one.
        detachAnchor();
        anchor = actor;
        actor.addConnector(this);
        resetState();
    }

    @Override
    public void interpolate(Actor lastInFrame, Actor nextInFrame, float schedule, boolean immediate) {
        ConnectorNode frame1 = (ConnectorNode) lastInFrame;
        ConnectorNode frame2 = (ConnectorNode) nextInFrame;

        float lx = localX;
        float ly = localY;

        // Linear blend between the two keyframes: with schedule 0.5 and percent going from 0.2 to
        // 0.6, percent becomes 0.4.
        localX = frame1.localX + (frame2.localX - frame1.localX) * schedule;
        localY = frame1.localY + (frame2.localY - frame1.localY) * schedule;

        percent = frame1.percent + (frame2.percent - frame1.percent) * schedule;
        value = frame1.value + (frame2.value - frame1.value) * schedule;
        smartStretch = frame1.smartStretch + (frame2.smartStretch - frame1.smartStretch) * schedule;

        super.interpolate(lastInFrame, nextInFrame, schedule, immediate);

        // State is reset only when the blended offset actually moved.
        if (localX != lx || localY != ly) {
            resetState();
        }
    }

    public void detachAnchor() {
        // Safe to call when no anchor is set, as after the two-argument constructor or
        // clearReferences.
        if (anchor != null) {
            anchor.removeConnector(this);
        }
        anchor = null;
    }

    public Actor getAnchor() {
        return anchor;
    }

    public float getLocalX() {
        return localX;
    }

    public float getLocalY() {
        return localY;
    }

    public int getMethodType() {
        return getMethod();
    }

    public float getPercent() {
        // ensureUpdated runs any pending update first, so the returned percent matches the current
        // segment.
        ensureUpdated();
        return percent;
    }

    @Override
    public void resetToDefaults() {
        super.resetToDefaults();
        // The percent in effect after the base reset becomes the new default that applyStretch
        // divides by.
        storePercentDefault(percent);
        smartStretch = 1;
    }

    public boolean isReversed() {
        return reversed;
    }

    public float getValue() {
        ensureUpdated();
        return value;
    }

    @Override
    public void setStretchEnabled(boolean b) {
        setStretchFlag(b);
    }

    public void setMethod(int method) {
        // Setting the same mode returns early without resetting state.
        if (getMethod() == method) {
            return;
        }
        storeMethod(method);
        resetState();
    }

    public void setPercent(float value) {
        // value is derived from the new percent: length 80 and percent 0.25 give value 20.
        percent = Maths.clamp(value, 0, 1);
        this.value = Maths.clamp(getLength() * percent, 0, 999999);
        resetState();
    }

    @Override
    protected float getDefaultScale() {
        return 1;
    }

    public void setReversed(boolean flag) {
        reversed = flag;
        resetState();
    }

    @Override
    public void applyStretch() {
        // Stretch is value over the default distance: value 30, default percent 0.5 and default
        // length 40 give 30 / 20 = 1.5, then times smartStretch.
        float s = getValue();
        s = Maths.clamp(s, 0.01f, getLength());
        s = s / Math.max(0.01f, getPercentDefault() * getDefaultLength());
        s = Math.max(0.01f, s) * smartStretch;

        // The zero check catches smartStretch 0, so the stretch scale never drops to 0.
        super.setStretchScale(s == 0 ? 0.01f : s);
    }

    @Override
    public void setScaleLocked(boolean b) {
    }

    public void setValue(float value) {
        this.value = Maths.clamp(value, 0, 999999);
        // A zero length gives percent 0; otherwise value 30 on length 120 gives 0.25, and value
        // 200 on length 120 clamps percent to 1 while value stays 200.
        percent = getLength() == 0 ? 0 : this.value / getLength();
        percent = Maths.clamp(percent, 0, 1);
        resetState();
    }

    public void setSmartStretch(float smartStretch) {
        this.smartStretch = smartStretch;
    }

    @Override
    public float getX() {
        ensureUpdated();
        return worldX - localX;
    }

    @Override
    public float getY() {
        ensureUpdated();
        return worldY - localY;
    }

    @Override
    public void setThicknessLocked(boolean b) {
    }

    @Override
    public ArrayList<MotionState> getLinkedStates(boolean useRef) {
        ArrayList<MotionState> al = super.getLinkedStates(useRef);
        // The anchor is added so it is handled together with this node's other linked states.
        al.add(anchor);
        return al;
    }

    @Override
    public void setAngleLocked(boolean b) {
    }

    @Override
    public void setThickness(float v) {
    }

    @Override
    protected void clearReferences() {
        // The anchor is dropped without calling removeConnector, unlike detachAnchor.
        anchor = null;
        super.clearReferences();
    }

    @Override
    protected float scaleFor(float scale) {
        return 1;
    }

    @Override
    public void applyProperties(StickNodeProperties saved) {
        // Other property types only reach the base class.
        if (saved instanceof ConnectorProperties) {
            ConnectorProperties sp = (ConnectorProperties) saved;
            localX = sp.mNodeLocalX;
            localY = sp.mNodeLocalY;
            storeMethod(sp.mNodeMethod);
            percent = sp.mNodePercent;
            storePercentDefault(sp.mNodePercentDefault);
            value = sp.mNodeValue;
            reversed = sp.mNodeReversed;
            smartStretch = sp.mSmartStretchAncestralValue;

        }
        super.applyProperties(saved);
    }

    @Override
    public void setScale(float scale) {
        // No scale on Connector Nodes
    }

    @Override
    public Easing makeEasing(float toX, float toY, float restrictToSign) {
        // A zero-length segment cannot be projected onto, so no easing is returned.
        float distance = getLength() * getFigure().getScale();

        if (distance == 0) {
            return null;
        }

        float cX = getParentNode().getProgress();
        float cY = getParentNode().getWeight();
        float eX = anchor.getProgress();
        float eY = anchor.getWeight();

        eX -= cX;
        eY -= cY;

        // Projection of the target onto the parent-to-anchor vector: parent (0,0), anchor (100,0)
        // and target (25,40) give u = 2500 / 10000 = 0.25.
        float u = ((toX - cX) * eX + (toY - cY) * eY);
        if (u == 0) {
            // Target projects exactly onto the parent's position
            return null;
        }

        u /= (eX * eX + eY * eY);
        // Targets before the parent or past the anchor snap to the nearer end, with reversed
        // swapping which end counts as full.
        if (u < 0) {
            if (reversed) {
                percent = 1;
                value = getFullValue();
            } else {
                percent = 0;
                value = 0;
            }
        } else if (u > 1) {
            if (reversed) {
                percent = 0;
                value = 0;
            } else {
                percent = 1;
                value = getFullValue();
            }
        } else {
            // Between anchors
            float dX = u * eX + cX - cX;
            float dY = u * eY + cY - cY;
            float along = (float) Math.sqrt(dX * dX + dY * dY) / Palette.unit;
            if (reversed) {
                percent = 1 - along / distance;
                value = (distance - along) / getFigure().getScale();
            } else {
                percent = along / distance;
                value = along / getFigure().getScale();
            }
        }

        // Percent and value are set directly above, so the state is reset before the figure
        // locates this node.
        resetState();
        return getFigure().locate(this);
    }

    @Override
    public void setMirrorX(boolean b) {
        // The next update applies the stored mirror setting.
        storeMirrorX(b);
        resetState();
    }

    @Override
    public void storeProperties(StickNodeProperties storeProperties) {
        super.storeProperties(storeProperties);
        if (storeProperties instanceof ConnectorProperties) {
            ConnectorProperties sp = (ConnectorProperties) storeProperties;
            sp.mNodeLocalX = localX;
            sp.mNodeLocalY = localY;
            sp.mNodeMethod = getMethod();
            sp.mNodePercent = percent;
            sp.mNodePercentDefault = getPercentDefault();
            sp.mNodeValue = value;
            sp.mNodeReversed = reversed;
            sp.mSmartStretchAncestralValue = smartStretch;
        }
    }
}
