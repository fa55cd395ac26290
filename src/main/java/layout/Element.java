/*
 * Declares the contract for a positioned layout element, inheriting coordinates, rotation and
 * scale from Positioned. Its methods cover colors and spacing, visibility and state flags, timing
 * values, ids and slots, writing to an OutputStream, and producing, drawing and rendering
 * MotionState output. Within this document, FlowLayout calls only getId and setId, to renumber
 * elements and their snapshots.
 */
package layout;

import app.motion.Actor;
import app.motion.BoneFigure;
import app.motion.MotionState;
import com.badlogic.gdx.graphics.Color;
import engine.Batch;
import engine.Context;
import frame.Attributes;

import java.io.IOException;
import java.io.OutputStream;

public interface Element extends Positioned
{
    Color getTint();

    void setPriority(int priority);

    void blendWith(float alpha, Element a, Element b);

    void setLineCount(int count);

    float getHeight();

    void attachTo(Attributes parent);

    void setTint(Color color);

    void reset();

    void setMinWidth(float width);

    boolean contains(BoneFigure figure);

    boolean isActive();

    void setHidden(boolean hidden);

    int getLevel();

    float getDelay();

    MotionState buildDrawable(float x, float y, float width, boolean selected, boolean active, boolean enabled, Context context);

    float getAlpha();

    void setMode(byte mode);

    int getDepth();

    /**
     * Any IOException raised while writing is passed on to the caller.
     */
    void writeTo(OutputStream out) throws IOException;

    void draw(Painter painter, float x, float y, float width, float height, float scale, boolean selected, boolean active, boolean enabled, MotionState state, boolean lazy);

    void setAlpha(float alpha);

    void setBorderColor(Color color);

    void setPadding(float padding);

    void setLocked(boolean locked);

    int getOrder();

    boolean isVisible();

    void setMargin(float margin);

    void setKind(byte kind);

    Color getBackground();

    Color getBorderColor();

    float getPadding();

    void setShadowColor(Color color);

    void setSelected(boolean selected);

    boolean matches(Actor actor);

    void setSpacing(float spacing);

    boolean apply(Actor target, boolean lock);

    void setHeight(float height);

    void setWidth(float width);

    boolean isFocusable();

    void setIndex(int index);

    void setBackground(Color color);

    Actor getJoint();

    void setEnabled(boolean enabled);

    void setCollapsed(boolean collapsed);

    void layout();

    void setExpanded(boolean expanded);

    MotionState getChild(int index);

    byte getKind();

    float getOffset();

    float getOriginY();

    /**
     * FlowLayout.assignId reads this as the key into its remap table before overwriting it with
     * setId, so elements that share an id before renumbering share one afterwards.
     */
    int getId();

    void setOffset(float offset);

    boolean isLocked();

    float getRadius();

    MotionState getRenderer();

    void setWrapped(boolean wrapped);

    void setSpeed(float speed);

    void setSlot(int slot);

    void render(Batch surface, com.badlogic.gdx.graphics.g2d.b_2 batch, Skin skin, float opacity, float left, float right, float top, float bottom, boolean selected, MotionState state, boolean lazy, boolean hasStyle);

    void setActive(boolean active);

    float getWidthRatio();

    boolean isExpanded();

    byte getMode();

    boolean isReady();

    float getTime();

    boolean isAttached();

    String getName();

    float getSpeed();

    float getSize();

    void setSize(float size);

    int getCount();

    void setDirty(boolean dirty);

    float getWidth();

    int measureWith(boolean wrapping);

    /**
     * Callers set the same id on the matching snapshot, so a figure and its snapshot share one id.
     */
    void setId(int id);

    void setDelay(float delay);

    boolean isDirty();

    void setTime(float time);

    void setVisible(boolean visible);

    Color getShadowColor();

    void setLevel(int level);

    void dispose();

    int getSlot();
}
