package app.motion;

import com.badlogic.gdx.utils.Pool;
import math.MathUtil;

/**
 * Pooled point that follows an actor in a circle, tracking both the actor's offset and its scale.
 */
public class OrbitPosition implements Positioned, Pool.Poolable {

    private Actor actor;
    private float offset;
    private float radius;

    /**
     * actor and its parent must be non-null. A combined scale of 0 makes the stored radius
     * infinite, or NaN if radius is 0.
     */
    public void orbit(Actor actor, float offset, float radius) {
        this.actor = actor;
        // Stored relative to the actor's current offset: offset 1.0 with actor offset 0.25 stores
        // 0.75. If the actor's offset later reaches 0.5, the angle is 1.25.
        this.offset = offset - actor.getOffset();
        this.radius = radius;
        // use inverse scale to grow/shrink the orbit radius
        float scale = actor.isScaled() ? actor.getScale() : 1;
        scale *= actor.getParent().getScale();
        // Divided here and multiplied back on read: radius 10 at scale 2 stores 5, and if the
        // scale later becomes 3 the point sits 15 away.
        this.radius /= scale;
    }

    public float getX() {
        // use forward scale to grow/shrink the orbit position
        float scale = actor.isScaled() ? actor.getScale() : 1;
        scale *= actor.getParent().getScale();
        // Stays valid only while actor is set; after reset this throws NullPointerException.
        return actor.getX() + MathUtil.sin(offset + actor.getOffset()) * radius * scale;
    }

    public float getY() {
        // use forward scale to grow/shrink the orbit position
        float scale = actor.isScaled() ? actor.getScale() : 1;
        scale *= actor.getParent().getScale();
        return actor.getY() + MathUtil.cos(offset + actor.getOffset()) * radius * scale;
    }

    /**
     * Only actor is cleared; offset and radius are overwritten by the next orbit call.
     */
    @Override
    public void reset() {
        actor = null;
    }
}
