/*
 * Makes an Actor that owns no state of its own and forwards each of its getters and setters to one
 * StandaloneActor. That StandaloneActor is found at construction by following getSelf() from the
 * actor passed in. The constructor binds that target first and only then calls initialize(), and
 * bindTarget is protected so subclasses can take extra readings from the wrapped actor at the same
 * moment. Because setters only report the target's current value, state is changed by writing to
 * the StandaloneActor returned by getSelf(), after which every proxy of it sees the change.
 * dispose() drops the link, and nothing here rebinds it.
 */
package app.motion;

import com.badlogic.gdx.graphics.Color;

/**
 * Reads all state from the shared StandaloneActor; setters leave it unchanged
 * and return the target's current value.
 */
public class ActorProxy extends Actor {
    /**
     * Assigned only in bindTarget and cleared in dispose(); while it is null each delegating
     * method throws NullPointerException.
     */
    protected StandaloneActor target;

    public ActorProxy(BoneFigure figure, Actor parent, Actor actor, boolean flag) {
        super(figure, parent, actor, flag, false);
        // Binding comes before initialize() so that any delegating method reached from it finds
        // target already set.
        bindTarget(actor);
        initialize();
    }

    @Override
    protected boolean isBoosted() {
        return target.isBoosted();
    }

    @Override
    protected boolean setFlashing(boolean b) {
        // Example: with the target not flashing, setFlashing(true) returns false and the target is
        // still not flashing; the same pattern holds for every setter below.
        return target.isFlashing();
    }

    @Override
    protected boolean isDead() {
        return target.isDead();
    }

    @Override
    protected boolean setDying(boolean b) {
        return target.isDying();
    }

    @Override
    protected boolean isInverted() {
        return target.isInverted();
    }

    @Override
    protected boolean setSolid(boolean b) {
        return target.isSolid();
    }

    @Override
    protected boolean setBlocked(boolean b) {
        return target.isBlocked();
    }

    @Override
    protected boolean isFlashing() {
        return target.isFlashing();
    }

    @Override
    protected boolean setFrozen(boolean b) {
        return target.isFrozen();
    }

    @Override
    protected boolean isVisible() {
        return target.isVisible();
    }

    @Override
    protected boolean isDying() {
        return target.isDying();
    }

    @Override
    protected boolean isSolid() {
        return target.isSolid();
    }

    @Override
    protected boolean isBlocked() {
        return target.isBlocked();
    }

    @Override
    protected boolean isFrozen() {
        return target.isFrozen();
    }

    @Override
    protected boolean isArmed() {
        return target.isArmed();
    }

    /**
     * SavingActorProxy overrides this, setDead and setWidth to store the argument locally instead
     * of reporting the target.
     */
    @Override
    protected boolean setAlive(boolean b) {
        return target.isAlive();
    }

    @Override
    protected boolean isHovered() {
        return target.isHovered();
    }

    /**
     * The target's byte level is widened to float, so a level of 3 comes back as 3.0f whatever b
     * was.
     */
    @Override
    protected float setLevel(byte b) {
        return target.getLevel();
    }

    @Override
    protected boolean isReady() {
        return target.isReady();
    }

    @Override
    protected float setVelocityX(float v) {
        return target.getVelocityX();
    }

    @Override
    protected float setVelocityY(float v) {
        return target.getVelocityY();
    }

    /**
     * Returning target rather than this lets a proxy of a proxy resolve straight to the root:
     * wrapping proxy P whose target is S makes bindTarget read P.getSelf() and bind to S.
     */
    @Override
    protected StandaloneActor getSelf() {
        return target;
    }

    @Override
    protected float getWidth() {
        return target.getWidth();
    }

    @Override
    protected boolean setSelected(boolean b) {
        return target.isSelected();
    }

    /**
     * The cast holds because getSelf() is declared to return StandaloneActor in both
     * StandaloneActor and ActorProxy; the former yields itself and the latter its target, so
     * proxies never chain at call time.
     */
    protected void bindTarget(Actor actor) {
        this.target = (StandaloneActor) actor.getSelf();
    }

    @Override
    protected int getKind() {
        return target.getKind();
    }

    /**
     * Both overloads ignore the components and return the target's own Color object rather than a
     * copy, so mutating what comes back does alter the shared colour.
     */
    @Override
    protected Color setShadowColor(float r, float g, float b, float a) {
        return target.getShadowColor();
    }

    @Override
    protected short getTimer() {
        return target.getTimer();
    }

    @Override
    protected Color setShadowColor(Color c) {
        return target.getShadowColor();
    }

    @Override
    protected Color setFillColor(float r, float g, float b, float a) {
        return target.getFillColor();
    }

    @Override
    protected boolean isSticky() {
        return target.isSticky();
    }

    @Override
    protected Color setFillColor(Color c) {
        return target.getFillColor();
    }

    @Override
    protected short getPriority() {
        return target.getPriority();
    }

    @Override
    protected Color setTintColor(float r, float g, float b, float a) {
        return target.getTintColor();
    }

    @Override
    protected Color setTintColor(Color c) {
        return target.getTintColor();
    }

    @Override
    protected Color setOutlineColor(float r, float g, float b, float a) {
        return target.getOutlineColor();
    }

    @Override
    protected Color setOutlineColor(Color c) {
        return target.getOutlineColor();
    }

    @Override
    protected float setBaseWidth(float f) {
        return target.getBaseWidth();
    }

    @Override
    protected int setHealth(int i) {
        return target.getHealth();
    }

    /**
     * Frame changes made through a proxy are dropped, so every proxy of one target reports that
     * target's frame.
     */
    @Override
    protected int setFrame(int i) {
        return target.getFrame();
    }

    @Override
    protected float getScale() {
        return target.getScale();
    }

    @Override
    protected short setLayer(short s) {
        return target.getLayer();
    }

    @Override
    protected boolean isAlive() {
        return target.isAlive();
    }

    @Override
    protected boolean setBoosted(boolean b) {
        return target.isBoosted();
    }

    @Override
    protected byte getLevel() {
        return target.getLevel();
    }

    @Override
    protected boolean setDead(boolean b) {
        return target.isDead();
    }

    @Override
    protected float getVelocityX() {
        return target.getVelocityX();
    }

    @Override
    protected boolean setVisible(boolean b) {
        return target.isVisible();
    }

    @Override
    protected float getVelocityY() {
        return target.getVelocityY();
    }

    @Override
    protected boolean isGrounded() {
        return target.isGrounded();
    }

    @Override
    protected boolean setArmed(boolean b) {
        return target.isArmed();
    }

    @Override
    protected float getOpacity() {
        return target.getOpacity();
    }

    @Override
    protected boolean setHovered(boolean b) {
        return target.isHovered();
    }

    @Override
    protected boolean isSelected() {
        return target.isSelected();
    }

    @Override
    protected boolean setReady(boolean b) {
        return target.isReady();
    }

    /**
     * Every proxy of the same target gets this identical Color instance, straight from the
     * target's field.
     */
    @Override
    protected Color getShadowColor() {
        return target.getShadowColor();
    }

    /**
     * Returns the target's width here; SavingActorProxy keeps a width of its own instead, so a
     * plain proxy and a saving proxy of the same target can report different widths after a write.
     */
    @Override
    protected float setWidth(float f) {
        return target.getWidth();
    }

    @Override
    protected int setKind(int i) {
        return target.getKind();
    }

    @Override
    protected Color getFillColor() {
        return target.getFillColor();
    }

    @Override
    protected short setTimer(short s) {
        return target.getTimer();
    }

    @Override
    protected boolean isLocked() {
        return target.isLocked();
    }

    @Override
    protected boolean setSticky(boolean b) {
        return target.isSticky();
    }

    @Override
    protected Color getTintColor() {
        return target.getTintColor();
    }

    @Override
    protected int getCapacity() {
        return target.getCapacity();
    }

    @Override
    protected short setPriority(short s) {
        return target.getPriority();
    }

    /**
     * target is cleared before Actor.dispose() runs, so any delegating method that code reaches
     * through this object would meet a null target.
     */
    @Override
    protected void dispose() {
        target = null;
        super.dispose();
    }

    @Override
    protected boolean isBouncing() {
        return target.isBouncing();
    }

    @Override
    protected float setScale(float f) {
        return target.getScale();
    }

    @Override
    protected boolean isWrapping() {
        return target.isWrapping();
    }

    @Override
    protected boolean setGrounded(boolean b) {
        return target.isGrounded();
    }

    @Override
    protected float setOpacity(float f) {
        return target.getOpacity();
    }

    @Override
    protected Color getOutlineColor() {
        return target.getOutlineColor();
    }

    @Override
    protected boolean setLocked(boolean b) {
        return target.isLocked();
    }

    @Override
    protected int setCapacity(int i) {
        return target.getCapacity();
    }

    @Override
    protected float getBaseWidth() {
        return target.getBaseWidth();
    }

    @Override
    protected boolean setBouncing(boolean b) {
        return target.isBouncing();
    }

    @Override
    protected float getDecay() {
        return target.getDecay();
    }

    @Override
    protected boolean setWrapping(boolean b) {
        return target.isWrapping();
    }

    @Override
    protected int getHealth() {
        return target.getHealth();
    }

    @Override
    protected float getMaxSpeed() {
        return target.getMaxSpeed();
    }

    @Override
    protected float setDecay(float f) {
        return target.getDecay();
    }

    @Override
    protected int getFrame() {
        return target.getFrame();
    }

    @Override
    protected float getHalfSize() {
        return target.getHalfSize();
    }

    @Override
    protected float setMaxSpeed(float f) {
        return target.getMaxSpeed();
    }

    @Override
    protected float setHalfSize(float f) {
        return target.getHalfSize();
    }

    @Override
    protected short getLayer() {
        return target.getLayer();
    }

    /**
     * As in the other setters, the argument is unused; inversion of the shared actor changes only
     * through the StandaloneActor itself.
     */
    @Override
    protected boolean setInverted(boolean b) {
        return target.isInverted();
    }
}
