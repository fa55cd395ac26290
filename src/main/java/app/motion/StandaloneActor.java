/*
 * Holds a full set of actor state in its own fields and is the object every ActorProxy ultimately
 * reads from, since getSelf() returns this. State is filled in one of two ways before initialize()
 * runs: configure derives defaults from a base width, a max speed and a kind, while the copy
 * constructor uses copyFrom to snapshot another Actor through its getters. Each setter stores its
 * argument and returns it. The colour setters copy components into Color objects this actor owns
 * and return those objects, which the getters also hand out directly. dispose() releases the
 * colours before Actor's own cleanup.
 */
package app.motion;

import com.badlogic.gdx.graphics.Color;
import app.graphics.Palette;

public class StandaloneActor extends Actor implements Renderable {
    /**
     * The four Color fields are allocated per actor in configure or copyFrom and then only mutated
     * in place by the setters.
     */
    private Color tintColor;
    private boolean frozen;
    private int frame;
    private float halfSize;
    private float velocityX;
    private boolean inverted;
    private float maxSpeed;
    private Color fillColor;
    private boolean wrapping;
    private boolean visible;
    private int health;
    private int kind;
    private boolean dying;
    private float width;
    private Color outlineColor;
    private short layer;
    private float velocityY;
    private float decay;
    private int capacity;
    private Color shadowColor;
    private boolean blocked;
    private short priority;
    private float baseWidth;
    private boolean dead;
    private boolean alive;
    private byte level;
    private boolean ready;
    private boolean bouncing;
    private boolean boosted;
    private boolean sticky;
    private float opacity;
    private boolean flashing;
    private boolean solid;
    private boolean grounded;
    private boolean selected;
    private boolean locked;
    private boolean armed;
    private float scale;
    private boolean hovered;
    private short timer;

    /**
     * Defaults to base width 0, max speed 32 and kind 0, so capacity and health start at 32,
     * halfSize at 16 and layer at 1.
     */
    public StandaloneActor(BoneFigure figure, Actor parent) {
        super(figure, parent);
        configure(0.0f, 32.0f, 0);
        initialize();
    }

    /**
     * size and kind go to Actor's constructor; width becomes both width and baseWidth, and
     * maxSpeed also seeds capacity, health and halfSize, all before initialize() runs.
     */
    public StandaloneActor(BoneFigure figure, Actor parent, float width, float size, float maxSpeed, int kind) {
        super(figure, parent, size, kind);
        configure(width, maxSpeed, kind);
        initialize();
    }

    @Override
    protected boolean isBoosted() {
        return boosted;
    }

    @Override
    protected boolean setFlashing(boolean b) {
        flashing = b;
        return b;
    }

    @Override
    protected boolean isDead() {
        return dead;
    }

    @Override
    protected boolean setDying(boolean b) {
        dying = b;
        return b;
    }

    @Override
    protected boolean isInverted() {
        return inverted;
    }

    @Override
    protected boolean setSolid(boolean b) {
        solid = b;
        return b;
    }

    @Override
    protected boolean setBlocked(boolean b) {
        blocked = b;
        return b;
    }

    @Override
    protected boolean isFlashing() {
        return flashing;
    }

    @Override
    protected boolean setFrozen(boolean b) {
        frozen = b;
        return b;
    }

    @Override
    protected boolean isVisible() {
        return visible;
    }

    @Override
    protected boolean isDying() {
        return dying;
    }

    @Override
    protected boolean isSolid() {
        return solid;
    }

    @Override
    protected boolean isBlocked() {
        return blocked;
    }

    @Override
    protected boolean isFrozen() {
        return frozen;
    }

    @Override
    protected boolean isArmed() {
        return armed;
    }

    /**
     * alive and dead are separate flags, and setting one leaves the other as it was.
     */
    @Override
    protected boolean setAlive(boolean alive) {
        this.alive = alive;
        return alive;
    }

    @Override
    protected boolean isHovered() {
        return hovered;
    }

    /**
     * Returns the stored byte widened to float, so setLevel((byte) 4) returns 4.0f.
     */
    @Override
    protected float setLevel(byte b) {
        this.level = b;
        return b;
    }

    @Override
    protected boolean isReady() {
        return ready;
    }

    @Override
    protected float setVelocityX(float v) {
        this.velocityX = v;
        return v;
    }

    @Override
    protected float setVelocityY(float v) {
        this.velocityY = v;
        return v;
    }

    /**
     * Returning this makes bindTarget on a proxy of this actor, or on any proxy over such a proxy,
     * bind here.
     */
    @Override
    protected StandaloneActor getSelf() {
        return this;
    }

    @Override
    protected float getWidth() {
        return width;
    }

    @Override
    protected boolean setSelected(boolean b) {
        selected = b;
        return b;
    }

    /**
     * Assigns every field this class declares, plus the inherited offset, so calling it again on
     * an existing actor sets all of them anew; values derived from maxSpeed are fixed here and do
     * not follow later setMaxSpeed calls.
     */
    public void configure(float baseWidth, float maxSpeed, int kindIn) {
        // New Color objects replace earlier ones, so a Color fetched from a getter before a second
        // configure call no longer belongs to this actor.
        outlineColor = new Color();
        tintColor = new Color();
        fillColor = new Color();
        shadowColor = new Color();
        this.width = baseWidth;
        this.baseWidth = baseWidth;
        // The cast truncates toward zero: maxSpeed 12.7 gives capacity and health 12, while
        // maxSpeed stays 12.7 and halfSize becomes 6.35.
        this.capacity = (int) maxSpeed;
        this.health = this.capacity;
        this.kind = kindIn;
        this.frame = 0;
        this.scale = 1.0f;
        // Kinds 2, 5 and 7 start on layer 2; every other kind, including the default 0, starts on
        // layer 1.
        this.layer = (short) (kindIn == 2 || kindIn == 5 || kindIn == 7 ? 2 : 1);
        this.priority = 1;
        this.maxSpeed = maxSpeed;
        this.halfSize = maxSpeed * 0.5f;
        this.decay = -1.0f;
        this.timer = 5;
        // offset belongs to Actor and is reset here together with this class's fields.
        this.offset = 0.0f;
        this.opacity = 1.0f;
        outlineColor.set(0.125f, 0.125f, 0.125f, 1.0f);
        fillColor.set(0.5f, 0.5f, 0.5f, 1.0f);
        // set copies the palette colour's components, so later edits to this tint leave
        // Palette.DEFAULT_TINT untouched.
        tintColor.set(Palette.DEFAULT_TINT);
        shadowColor.set(0.5f, 0.5f, 0.5f, 1.0f);
        hovered = false;
        ready = false;
        visible = false;
        blocked = false;
        // Apart from alive, solid is the only flag configure turns on.
        solid = true;
        frozen = false;
        dying = false;
        flashing = false;
        selected = false;
        armed = false;
        locked = false;
        grounded = false;
        bouncing = false;
        wrapping = false;
        sticky = false;
        boosted = false;
        inverted = false;
        velocityX = 0.0f;
        velocityY = 0.0f;
        level = 1;
        dead = false;
        alive = true;
        // This check runs after timer is set to 5, so kind 7 ends with Actor.LONG_TIMER instead.
        if (kindIn == 7) {
            setTimer(Actor.LONG_TIMER);
        }
    }

    @Override
    protected int getKind() {
        return kind;
    }

    /**
     * Returns the internal instance, not a copy; the same holds for the other colour setters and
     * getters.
     */
    @Override
    protected Color setShadowColor(float r, float g, float b, float a) {
        shadowColor.set(r, g, b, a);
        return shadowColor;
    }

    /**
     * Reads each value through other's getters, so a proxy source contributes its target's state
     * and a SavingActorProxy its own width, dead and alive. Colours are copied component-wise into
     * new objects, so the two actors never share a Color.
     */
    protected void copyFrom(Actor other) {
        this.outlineColor = new Color();
        this.tintColor = new Color();
        this.fillColor = new Color();
        this.shadowColor = new Color();
        this.width = other.getWidth();
        this.baseWidth = other.getBaseWidth();
        this.capacity = other.getCapacity();
        this.health = other.getHealth();
        this.kind = other.getKind();
        this.frame = other.getFrame();
        this.scale = other.getScale();
        this.layer = other.getLayer();
        this.priority = other.getPriority();
        this.maxSpeed = other.getMaxSpeed();
        this.halfSize = other.getHalfSize();
        this.decay = other.getDecay();
        this.timer = other.getTimer();
        this.opacity = other.getOpacity();
        this.outlineColor.set(other.getOutlineColor());
        this.fillColor.set(other.getFillColor());
        this.tintColor.set(other.getTintColor());
        this.shadowColor.set(other.getShadowColor());
        this.hovered = other.isHovered();
        this.ready = other.isReady();
        this.visible = other.isVisible();
        this.blocked = other.isBlocked();
        this.solid = other.isSolid();
        this.frozen = other.isFrozen();
        this.dying = other.isDying();
        this.flashing = other.isFlashing();
        this.selected = other.isSelected();
        this.armed = other.isArmed();
        this.locked = other.isLocked();
        this.grounded = other.isGrounded();
        this.bouncing = other.isBouncing();
        this.wrapping = other.isWrapping();
        this.sticky = other.isSticky();
        this.boosted = other.isBoosted();
        this.inverted = other.isInverted();
        this.velocityX = other.getVelocityX();
        this.velocityY = other.getVelocityY();
        this.level = other.getLevel();
        this.dead = other.isDead();
        // Reads other.isAlive(), which for a SavingActorProxy source is the value it keeps
        // locally.
        this.alive = other.isAlive();
    }

    @Override
    protected short getTimer() {
        return timer;
    }

    @Override
    protected Color setShadowColor(Color shadowColorIn) {
        shadowColor.set(shadowColorIn);
        return shadowColor;
    }

    @Override
    protected Color setFillColor(float r, float g, float b, float a) {
        fillColor.set(r, g, b, a);
        return fillColor;
    }

    @Override
    protected boolean isSticky() {
        return sticky;
    }

    @Override
    protected Color setFillColor(Color fillColorIn) {
        fillColor.set(fillColorIn);
        return fillColor;
    }

    @Override
    protected short getPriority() {
        return priority;
    }

    @Override
    protected Color setTintColor(float r, float g, float b, float a) {
        tintColor.set(r, g, b, a);
        return tintColor;
    }

    @Override
    protected Color setTintColor(Color tintColorIn) {
        tintColor.set(tintColorIn);
        return tintColor;
    }

    @Override
    protected Color setOutlineColor(float r, float g, float b, float a) {
        outlineColor.set(r, g, b, a);
        return outlineColor;
    }

    @Override
    protected Color setOutlineColor(Color outlineColorIn) {
        outlineColor.set(outlineColorIn);
        return outlineColor;
    }

    @Override
    protected float setBaseWidth(float baseWidth) {
        this.baseWidth = baseWidth;
        return baseWidth;
    }

    /**
     * Stored as given, with no clamping against capacity; zero or negative values are kept too.
     */
    @Override
    protected int setHealth(int health) {
        this.health = health;
        return health;
    }

    @Override
    protected int setFrame(int frame) {
        this.frame = frame;
        return frame;
    }

    @Override
    protected float getScale() {
        return scale;
    }

    @Override
    protected short setLayer(short layer) {
        this.layer = layer;
        return layer;
    }

    @Override
    protected boolean isAlive() {
        return alive;
    }

    @Override
    protected boolean setBoosted(boolean b) {
        this.boosted = b;
        return b;
    }

    @Override
    protected byte getLevel() {
        return level;
    }

    @Override
    protected boolean setDead(boolean b) {
        dead = b;
        return b;
    }

    @Override
    protected float getVelocityX() {
        return velocityX;
    }

    @Override
    protected boolean setVisible(boolean b) {
        visible = b;
        return b;
    }

    @Override
    protected float getVelocityY() {
        return velocityY;
    }

    @Override
    protected boolean isGrounded() {
        return grounded;
    }

    @Override
    protected boolean setArmed(boolean b) {
        this.armed = b;
        return b;
    }

    @Override
    protected float getOpacity() {
        return opacity;
    }

    @Override
    protected boolean setHovered(boolean b) {
        this.hovered = b;
        return b;
    }

    @Override
    protected boolean isSelected() {
        return selected;
    }

    @Override
    protected boolean setReady(boolean b) {
        this.ready = b;
        return b;
    }

    @Override
    protected Color getShadowColor() {
        return shadowColor;
    }

    @Override
    protected float setWidth(float width) {
        this.width = width;
        return width;
    }

    @Override
    protected int setKind(int kindIn) {
        kind = kindIn;
        return kindIn;
    }

    @Override
    protected Color getFillColor() {
        return fillColor;
    }

    @Override
    protected short setTimer(short timer) {
        this.timer = timer;
        return timer;
    }

    @Override
    protected boolean isLocked() {
        return locked;
    }

    @Override
    protected boolean setSticky(boolean sticky) {
        this.sticky = sticky;
        return sticky;
    }

    @Override
    protected Color getTintColor() {
        return tintColor;
    }

    @Override
    protected int getCapacity() {
        return capacity;
    }

    @Override
    protected short setPriority(short priority) {
        this.priority = priority;
        return priority;
    }

    /**
     * The colour references are dropped first; afterwards the colour setters throw
     * NullPointerException and the colour getters return null, while other fields keep their
     * values.
     */
    @Override
    public void dispose() {
        outlineColor = null;
        fillColor = null;
        tintColor = null;
        shadowColor = null;
        super.dispose();
    }

    @Override
    protected boolean isBouncing() {
        return bouncing;
    }

    /**
     * Any float is accepted, including zero or negative; configure starts scale at 1.
     */
    @Override
    protected float setScale(float scaleIn) {
        this.scale = scaleIn;
        return scaleIn;
    }

    @Override
    protected boolean isWrapping() {
        return wrapping;
    }

    @Override
    protected boolean setGrounded(boolean grounded) {
        this.grounded = grounded;
        return grounded;
    }

    @Override
    protected float setOpacity(float opacity) {
        this.opacity = opacity;
        return opacity;
    }

    @Override
    protected Color getOutlineColor() {
        return outlineColor;
    }

    @Override
    protected boolean setLocked(boolean locked) {
        this.locked = locked;
        return locked;
    }

    /**
     * capacity and health are linked only in configure; setting capacity here does not change
     * health.
     */
    @Override
    protected int setCapacity(int capacity) {
        this.capacity = capacity;
        return capacity;
    }

    @Override
    protected float getBaseWidth() {
        return baseWidth;
    }

    @Override
    protected boolean setBouncing(boolean bouncing) {
        this.bouncing = bouncing;
        return bouncing;
    }

    @Override
    protected float getDecay() {
        return decay;
    }

    @Override
    protected boolean setWrapping(boolean wrapping) {
        this.wrapping = wrapping;
        return wrapping;
    }

    @Override
    protected int getHealth() {
        return health;
    }

    @Override
    protected float getMaxSpeed() {
        return maxSpeed;
    }

    /**
     * configure starts decay at -1; this stores any value unchanged.
     */
    @Override
    protected float setDecay(float decay) {
        this.decay = decay;
        return decay;
    }

    @Override
    protected int getFrame() {
        return frame;
    }

    @Override
    protected float getHalfSize() {
        return halfSize;
    }

    /**
     * Example: after configure with maxSpeed 32, setMaxSpeed(10) leaves halfSize at 16 and
     * capacity at 32.
     */
    @Override
    protected float setMaxSpeed(float maxSpeedIn) {
        this.maxSpeed = maxSpeedIn;
        return maxSpeedIn;
    }

    /**
     * Stores halfSize independently of maxSpeed, so it need not stay at half of it.
     */
    @Override
    protected float setHalfSize(float halfSizeIn) {
        this.halfSize = halfSizeIn;
        return halfSizeIn;
    }

    @Override
    protected short getLayer() {
        return layer;
    }

    @Override
    protected boolean setInverted(boolean inverted) {
        this.inverted = inverted;
        return inverted;
    }

    /**
     * Makes an independent copy of actor: Actor's constructor runs first, then copyFrom takes the
     * snapshot, then initialize() runs on the copied values.
     */
    public StandaloneActor(BoneFigure figure, Actor parent, Actor actor, boolean flag, boolean visible) {
        super(figure, parent, actor, flag, visible);
        copyFrom(actor);
        initialize();
    }
}
