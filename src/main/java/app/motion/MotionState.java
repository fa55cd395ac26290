/*
 * Declares what a motion state exposes: position, progress, weight, step, offset, stun status, a
 * trigger element, a reset and an easing factory.
 */
package app.motion;

import com.badlogic.gdx.utils.p_2;
import layout.Element;
import anim.Easing;

public interface MotionState extends p_2 {
    boolean isStunned();
    float getWeight();
    Element getTrigger();
    void resetState();
    float getX();
    float getY();
    float getProgress();
    Easing makeEasing(float target, float range, float decay);
    float getOffset();
    int getStep();
}
