/*
 * Declares a node contract covering draw order, local and global coordinates, a dirty-position
 * flag, and dragging to a point.
 */
package org.pelmelix.fentavik.stickfigure;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;

/**
 * As a Disposable, each concrete implementer must provide dispose().
 */
public interface INode extends Disposable {

    int getDrawOrderIndex();

    float getGlobalX();

    float getGlobalY();

    float getX();

    float getY();

    void flagPositionAsDirty();

    boolean isMainNode();

    Vector2 dragTo(float x, float y, boolean prioritizeOrbitalMovement);
}
