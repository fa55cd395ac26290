/*
 * Presents a core actor's CoreBody through the ConnectorNode interface, so callers read state from
 * the proxy while the body holds it. The constructor binds once to the CoreBody reached through
 * the core actor, and almost every accessor then forwards to that body, some under other names,
 * such as getAccel reading gravity. Only the horizontal origin is cached and kept on the proxy
 * itself. Getters hand back the body's own values and Color objects, so the proxy and the body
 * report the same state until dispose drops the link.
 */
package app.motion;

import com.badlogic.gdx.graphics.Color;

public class BodyProxy extends ConnectorNode {
	/*-----------------
	* DATA */
protected CoreBody body;
/**
 * Copied from the core actor when bind runs and afterwards changed only through setOriginX; it is
 * never written back to the body.
 */
private float originX;
	/*-----------------
    * INITIALIZE */
public BodyProxy(BoneFigure figure, Actor parent, Actor core, boolean hasID) {
    super(figure, parent, core, hasID, false);
		// bind runs after the superclass constructor and before initKeys, so body and originX are
		// already set when initKeys runs.
		bind(core);
		initKeys();
	}
protected void bind(Actor core) {
	// The cast requires core.getCore() to be a CoreBody; a non-null result of another type throws
	// ClassCastException. When core is itself a CoreBody, its getCore returns itself, so the proxy
	// wraps that very object.
	body = (CoreBody)core.getCore();
	// The origin comes from the core actor, not from the body, and is a snapshot taken once.
	originX = core.getOriginX();
}
        /**
         * Returns the bound body, which is null after dispose.
         */
        @Override protected CoreBody getCore() { 
            return body; }
	/*-----------------
	* ACCESSORS */
	protected float getAccel(float F) {
		// Acceleration is read as the body's gravity; a CoreBody that does not override getGravity
		// reports 0.
		return body.getGravity();
	}
	/**
	 * Pushback is the body's friction, which CoreBody itself reports as 0.
	 */
	protected float getPushback(float F) {
		return body.getFriction();
	}
	/**
	 * Stepping is allowed exactly when the body can swim, and CoreBody answers false.
	 */
	protected boolean canStep(boolean F) {
		return body.canSwim();
	}
	/**
	 * Acting maps onto the body's retreat ability, which is false for CoreBody.
	 */
	protected boolean canAct(boolean F) {
		return body.canRetreat();
	}
	protected int getHealth() {
		return body.getHealth();
	}
	protected int setHealth(int I) {
		return body.getHealth();
	}
        @Override protected boolean isArmed() {
            return body.isArmed(); }
	protected boolean isBlocked() {
		return body.isBlocked();
	}
	protected short getShapeA() {
		return body.getShapeA();
	}
	protected short getShapeB() {
		return body.getShapeB();
	}
        @Override protected int getKind() {
            return body.getKind(); }
	/**
	 * Returns the body's own Color instance, so changing it changes the body's tint; the same
	 * holds for getMid, getShadow and getLight.
	 */
	protected Color getTint() {
		return body.getTint();
	}
	protected short getLayer() {
		return body.getLayer();
	}
	protected float getHalfRadius() {
		return body.getHalfRadius();
	}
        @Override protected float getAngle() {
            return body.getAngle(); }
	protected float getRadius() {
		return body.getRadius();
	}
	protected float getOriginX() {
		return originX;
	}
	protected float getStartX() {
		return body.getStartX();
	}
	protected boolean isSolid() {
		return body.isSolid();
	}
        @Override protected Color getMid() {
            return body.getMid(); }
	protected boolean isMirrored() {
		return body.isMirrored();
	}
        @Override protected Color getShadow() {
            return body.getShadow(); }
        @Override protected Color getLight() {
            return body.getLight(); }
	protected float getPercentDefault() {
		return body.getPercentDefault();
	}
	protected int getMaxHealth() {
		return body.getMaxHealth();
	}
	protected int getMethod() {
		return body.getMethod();
	}
	protected boolean isFrozen() {
		return body.isFrozen();
	}
	protected boolean isGrounded() {
		return body.isGrounded();
	}
	protected boolean isReady() {
		return body.isReady();
	}
	protected boolean isVisible() {
		return body.isVisible();
	}
	protected boolean isPaused() {
		return body.isPaused();
	}
	protected boolean isFlipped() {
		return body.isFlipped();
	}
	protected boolean isEnabled() {
		return body.isEnabled();
	}
	protected boolean isSelected() {
		return body.isSelected();
	}
	protected boolean isHidden() {
		return body.isHidden();
	}
	protected boolean isLocked() {
		return body.isLocked();
	}
	protected int getTimer() {
		return body.getTimer();
	}
	protected boolean canSwim() {
		return body.canSwim();
	}
	protected boolean canRetreat() {
		return body.canRetreat();
	}
	protected boolean isActive() {
		return body.isActive();
	}
	protected boolean isPinned() {
		return body.isPinned();
	}
	protected boolean isDirty() {
		return body.isDirty();
	}
	protected float getGravity() {
		return body.getGravity();
	}
	protected float getFriction() {
		return body.getFriction();
	}
	/**
	 * Fixed at 1 whatever the body holds; getMass below is likewise fixed at 1.
	 */
	protected float getSizeScale(float S) {
		return 1f;
	}
	protected byte getPriority() {
		return body.getPriority();
	}
	protected float getSpeedScale(byte B) {
		return body.getPriority();
	}
	protected float getMass() {
		return 1f;
	}
protected float getSpeed() {
    return body.getSpeed(); }
protected float setSpeed(float F) {
    return body.getSpeed(); }
protected float setAngle(float F) {
    return body.getAngle(); }
protected boolean setArmed(boolean B) {
    return body.isArmed(); }
protected boolean setActive(boolean B) {
    return body.isActive(); }
protected int setKind(int I) {
    return body.getKind(); }
protected float setStartX(float F) {
    return body.getStartX(); }
protected int setTimer(int I) {
    return body.getTimer(); }
protected float setRadius(float F) {
    return body.getRadius(); }
protected short setLayer(short s) {
    return body.getLayer(); }
protected boolean setSolid(boolean B) {
    return body.isSolid(); }
/**
 * The one setter here that stores its argument on the proxy: it replaces the cached origin and
 * returns it, leaving the body's own originX as it was.
 */
protected float setOriginX(float F) {
		return originX = F;
	}
protected boolean setReady(boolean B) {
    return body.isReady(); }
protected float setHalfRadius(float F) {
    return body.getHalfRadius(); }
protected int setMaxHealth(int I) {
    return body.getMaxHealth(); }
protected boolean setHidden(boolean B) {
    return body.isHidden(); }
protected boolean setGrounded(boolean B) {
    return body.isGrounded(); }
	protected short setShapeB(short s) {
		return body.getShapeB();
	}
	protected float setPercentDefault(float F) {
		return body.getPercentDefault();
	}
protected boolean setLocked(boolean B) {
    return body.isLocked(); }
protected int storeMethod(int I) {
    return body.getMethod(); }
protected boolean setPaused(boolean B) {
    return body.isPaused(); }
	protected short setShapeA(short s) {
		return body.getShapeA();
	}
protected boolean setFrozen(boolean B) {
    return body.isFrozen(); }
protected boolean setVisible(boolean B) {
    return body.isVisible(); }
protected boolean setFlipped(boolean B) {
    return body.isFlipped(); }
protected boolean setDirty(boolean B) {
    return body.isDirty(); }
protected boolean setPinned(boolean B) {
    return body.isPinned(); }
protected boolean setEnabled(boolean B) {
    return body.isEnabled(); }
protected boolean setBlocked(boolean B) {
    return body.isBlocked(); }
protected boolean setMirrored(boolean B) {
    return body.isMirrored(); }
protected boolean setSelected(boolean B) {
    return body.isSelected(); }
protected Color setTint(float r, float g, float b, float a) {
    return body.getTint(); }
    @Override protected Color setLight(float r, float g, float b, float a) {
        return body.getLight(); }
    @Override protected Color setShadow(float r, float g, float b, float a) {
        return body.getShadow(); }
protected Color setTint(Color B) {
		return body.getTint();
	}
    @Override protected Color setLight(Color B) { 
        return body.getLight(); }
protected Color setMid(float r, float g, float b, float a) {
		return body.getMid();
	}
    @Override protected Color setShadow(Color B) { 
        return body.getShadow(); }
protected Color setMid(Color B) {
		return body.getMid();
	}
/**
 * Clears the body reference before the superclass cleanup; any forwarding accessor called
 * afterwards throws NullPointerException, so dispose must be the last call.
 */
@Override protected void dispose() {
	body = null;
	super.dispose();
}
};
