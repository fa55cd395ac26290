/*
 * Holds the concrete state of one node: four colors, position and size values, health, a kind and
 * a timer, and a set of boolean flags. A fresh body gets fixed defaults from init, while the
 * copying constructor takes a snapshot of another actor through copyFrom. Each setter assigns its
 * field and returns the stored value. Color setters copy into the existing Color objects, so
 * references already handed out see the change. Movement-related queries answer constants, and
 * getCore returns the body itself, which is the object a BodyProxy binds to.
 */
package app.motion;

import com.badlogic.gdx.graphics.Color;
import theme.Palette;

public class CoreBody extends ConnectorNode implements Renderable {
    /*-----------------
    * DATA */
    private Color shadowColor, lightColor, midColor, tintColor;
    /**
     * alpha is the value exposed as getPercentDefault, and level is the value exposed through
     * getMethod and storeMethod.
     */
    private float originX, startX, radius, halfRadius, angle, alpha;
    private int maxHealth, health, kind, timer, level;
    private short shapeA, shapeB, layer;
    private boolean ready, visible, dirty, active, armed, selected, blocked, hidden, mirrored, flipped,
        enabled, frozen, locked, solid, grounded, paused, pinned;
    /*-----------------
    * INITIALIZE */
    public CoreBody(BoneFigure figure, Actor parent) {
        super(figure, parent);
        // New bodies start at origin 0 with radius 32, which init also turns into 32 health.
        init(0f, 32f, Actor.defaultKind);
        initKeys();
    }
    /**
     * Copies its state from source, not parent, so it starts as a snapshot of source.
     */
    public CoreBody(BoneFigure figure, Actor parent, Actor source, boolean left, boolean right) {
        super(figure, parent, source, left, right);
        // copyFrom takes the place of init here, so no default is applied; every field declared in
        // this class, colors included, comes from source.
        copyFrom(source);
        initKeys();
    }
    public CoreBody(BoneFigure figure, Actor parent, Actor anchor, int defaultRadius) {
        super(figure, parent, anchor, Actor.defaultKind);
        // The int radius widens to float, so a defaultRadius of 20 gives radius 20, halfRadius 10
        // and 20 health.
        init(0f, defaultRadius, Actor.defaultKind);
        initKeys();
    }
    /**
     * Must run before any color getter or setter, since it allocates the four Color objects;
     * calling it again replaces them, so Colors handed out earlier no longer track the body.
     */
    public void init(float originX, float radius, int kind) {
        shadowColor = new Color();
        lightColor = new Color();
        midColor = new Color();
        tintColor = new Color();
        this.originX = originX;
        startX = originX;
        // Health and its maximum both start from the radius truncated to int; for example, radius
        // 32.7 gives 32.
        maxHealth = health = (int)(radius);
        this.kind = kind;
        timer = 0;
        // Kinds 2, 5 and 7 start with shape 2, and every other kind starts with shape 1; kind 4,
        // for instance, gets 1.
        shapeA = (kind == 2 || kind == 5 || kind == 7) ? (short) 2 : (short) 1;
        shapeB = 1;
        this.radius = radius;
        // Derived once here; later setRadius calls do not update halfRadius, which has its own
        // setter.
        halfRadius = radius * .5f;
        angle = -1f;
        layer = 5;
        // weight is an inherited field that is reset to zero for fresh bodies only; copyFrom
        // leaves it alone.
        weight = 0f;
        shadowColor.set(0.125f, 0.125f, 0.125f, 1f);
        midColor.set(0.5f, 0.5f, 0.5f, 1f);
        // The light color copies the palette's components, so later changes to this body's light
        // do not alter Palette.LIGHT.
        lightColor.set(Palette.LIGHT);
        tintColor.set(0.5f, 0.5f, 0.5f, 1f);
        alpha = 0.5f;
        level = 1;
        paused = false;
        hidden = false;
        locked = false;
        visible = false;
        enabled = true;
        selected = false;
        dirty = false;
        active = false;
        frozen = false;
        blocked = false;
        ready = false;
        solid = true;
        flipped = false;
        mirrored = false;
        grounded = false;
        armed = false;
        pinned = false;
        // Kind 7 replaces the layer of 5 set above with Actor.defaultLayer; this check has to
        // follow that assignment or the default would be overwritten.
        if (kind == 7)
            setLayer(Actor.defaultLayer);
    }
    /*  when creating this from an existing object, copy all of its state */
    protected void copyFrom(Actor B) {
        // Fresh Color objects are allocated and then filled with set, so the copy never shares
        // Color instances with the source.
        shadowColor = new Color();
        lightColor = new Color();
        midColor = new Color();
        tintColor = new Color();
        originX = B.getOriginX();
        startX = B.getStartX();
        maxHealth = B.getMaxHealth();
        health = B.getHealth();
        kind = B.getKind();
        timer = B.getTimer();
        shapeA = B.getShapeA();
        shapeB = B.getShapeB();
        radius = B.getRadius();
        halfRadius = B.getHalfRadius();
        angle = B.getAngle();
        layer = B.getLayer();
        shadowColor.set(B.getShadow());
        lightColor.set(B.getLight());
        midColor.set(B.getMid());
        tintColor.set(B.getTint());
        // The cast requires the source to be a ConnectorNode, otherwise it throws
        // ClassCastException; the two values read through it fill alpha and level.
        ConnectorNode node = (ConnectorNode) B;
        alpha = node.getPercentDefault();
        level = node.getMethod();
        paused = B.isPaused();
        hidden = B.isHidden();
        locked = B.isLocked();
        visible = B.isVisible();
        enabled = B.isEnabled();
        selected = B.isSelected();
        dirty = B.isDirty();
        active = B.isActive();
        frozen = B.isFrozen();
        blocked = B.isBlocked();
        ready = B.isReady();
        solid = B.isSolid();
        flipped = B.isFlipped();
        mirrored = B.isMirrored();
        grounded = B.isGrounded();
        armed = B.isArmed();
        pinned = B.isPinned();
    }
    @Override
    public void dispose() {
        // After this the color getters return null and the color setters throw
        // NullPointerException.
        shadowColor = midColor = lightColor = tintColor = null;
        super.dispose();
    }
    /**
     * Returning itself lets a BodyProxy bound to this body reach the same object.
     */
    @Override protected CoreBody getCore() { return this; }
    /*-----------------
    * ACCESSORS */
    @Override protected boolean isBlocked() {
        return blocked;
    }
    @Override protected int getHealth() {
        return health;
    }
    @Override protected boolean isArmed() {
        return armed;
    }
    @Override protected float getStartX() {
        return startX;
    }
    @Override protected short getShapeA() {
        return shapeA;
    }
    @Override protected short getShapeB() {
        return shapeB;
    }
    @Override protected int getKind() {
        return kind;
    }
    @Override protected float getHalfRadius() {
        return halfRadius;
    }
    @Override protected float getAngle() {
        return angle;
    }
    @Override protected Color getTint() {
        return tintColor;
    }
    @Override protected short getLayer() {
        return layer;
    }
    @Override protected float getRadius() {
        return radius;
    }
    @Override protected float getOriginX() {
        return originX;
    }
    @Override protected boolean isSolid() {
        return solid;
    }
    @Override protected Color getMid() { return midColor; }
    @Override protected boolean isMirrored() {
        return mirrored;
    }
    @Override protected Color getLight() { return lightColor; }
    @Override protected Color getShadow() { return shadowColor; }
    @Override protected float getPercentDefault() {
        return alpha;
    }
    @Override protected int getMaxHealth() {
        return maxHealth;
    }
    @Override protected int getMethod() {
        return level;
    }
    @Override protected boolean isFrozen() {
        return frozen;
    }
    @Override protected boolean isGrounded() {
        return grounded;
    }
    @Override protected int getTimer() {
        return timer;
    }
    @Override protected boolean isReady() {
        return ready;
    }
    @Override protected boolean isVisible() {
        return visible;
    }
    @Override protected boolean isPaused() {
        return paused;
    }
    @Override protected boolean isFlipped() {
        return flipped;
    }
    @Override protected boolean isEnabled() {
        return enabled;
    }
    @Override protected boolean isSelected() {
        return selected;
    }
    @Override protected boolean isHidden() {
        return hidden;
    }
    @Override protected boolean isLocked() {
        return locked;
    }
    /**
     * Like canStep, canSwim, getPushback, canAct, canRetreat, getGravity, getFriction,
     * getSizeScale, getPriority, getSpeedScale and getMass, this returns a constant rather than
     * stored state: 0 for the float forces, false for the abilities, and 1 for the scales,
     * priority and mass.
     */
    @Override protected float getAccel(float F) {
        return 0f;
    }
    @Override protected boolean canStep(boolean F) {
        return false;
    }
    @Override protected boolean canSwim() {
        return false;
    }
    @Override protected float getPushback(float F) {
        return 0f;
    }
    @Override protected boolean canAct(boolean F) {
        return false;
    }
    @Override protected boolean canRetreat() {
        return false;
    }
    @Override protected boolean isActive() {
        return active;
    }
    @Override protected boolean isPinned() {
        return pinned;
    }
    @Override protected boolean isDirty() {
        return dirty;
    }
    @Override protected float getGravity() {
        return 0f;
    }
    @Override protected float getFriction() {
        return 0f;
    }
    @Override protected float getSizeScale(float STATE) {
        return 1f;
    }
    @Override protected byte getPriority() {
        return 1;
    }
    @Override protected float getSpeedScale(byte COLLISION) {
        return 1f;
    }
    @Override protected float getMass() {
        return 1f;
    }
    /**
     * The plain setters return the value just stored, so a call can be used inside an expression;
     * for example, setRadius(8f) yields 8.
     */
    @Override protected float setAngle(float F) {
        return angle = F;
    }
    @Override protected boolean setActive(boolean F) {
        return active = F;
    }
    @Override protected int setKind(int I) {
        return kind = I;
    }
    @Override protected float setStartX(float F) {
        return startX = F;
    }
    @Override protected int setTimer(int I) {
        return timer = I;
    }
    @Override protected float setRadius(float F) {
        return radius = F;
    }
    @Override protected short setLayer(short s) {
        return layer = s;
    }
    @Override protected boolean setSolid(boolean B) {
        return solid = B;
    }
    @Override protected float setOriginX(float F) {
        return originX = F;
    }
    @Override protected boolean setReady(boolean B) {
        return ready = B;
    }
    @Override protected float setHalfRadius(float F) {
        return halfRadius = F;
    }
    @Override protected int setMaxHealth(int I) {
        return maxHealth = I;
    }
    @Override protected boolean setHidden(boolean B) {
        return hidden = B;
    }
    @Override protected boolean setGrounded(boolean B) {
        return grounded = B;
    }
    @Override protected short setShapeB(short s) {
        return shapeB = s;
    }
    @Override protected float setPercentDefault(float F) {
        return alpha = F;
    }
    /**
     * Health is stored as given, with no clamp to maxHealth or to zero.
     */
    @Override protected int setHealth(int I) {
        return health = I;
    }
    @Override protected int storeMethod(int I) {
        return level = I;
    }
    @Override protected boolean setPaused(boolean B) {
        return paused = B;
    }
    @Override protected short setShapeA(short s) {
        return shapeA = s;
    }
    @Override protected boolean setFrozen(boolean B) {
        return frozen = B;
    }
    @Override protected boolean setVisible(boolean B) {
        return visible = B;
    }
    @Override protected boolean setFlipped(boolean B) {
        return flipped = B;
    }
    @Override protected boolean setDirty(boolean B) {
        return dirty = B;
    }
    @Override protected boolean setLocked(boolean B) {
        return locked = B;
    }
    @Override protected boolean setPinned(boolean B) {
        return pinned = B;
    }
    @Override protected boolean setArmed(boolean B) {
        return armed = B;
    }
    @Override protected boolean setBlocked(boolean B) {
        return blocked = B;
    }
    @Override protected boolean setEnabled(boolean B) {
        return enabled = B;
    }
    @Override protected boolean setMirrored(boolean B) {
        return mirrored = B;
    }
    @Override protected boolean setSelected(boolean B) {
        return selected = B;
    }
    /**
     * The float overloads write components into the existing tintColor, so the returned object is
     * the same instance that getTint hands out.
     */
    @Override protected Color setTint(float r, float g, float b, float a) {
        tintColor.set(r, g, b, a);
        return tintColor;
    }
    @Override protected Color setLight(float r, float g, float b, float a) {
        lightColor.set(r, g, b, a);
        return lightColor;
    }
    @Override protected Color setShadow(float r, float g, float b, float a) {
        shadowColor.set(r, g, b, a);
        return shadowColor;
    }
    /**
     * Copies the components of color instead of keeping the reference, so later changes to the
     * argument do not reach this body.
     */
    @Override protected Color setTint(Color color) {
        tintColor.set(color);
        return tintColor;
    }
    @Override protected Color setLight(Color color) {
        lightColor.set(color);
        return lightColor;
    }
    @Override protected Color setMid(float r, float g, float b, float a) {
        midColor.set(r, g, b, a);
        return midColor;
    }
    @Override protected Color setShadow(Color color) {
        shadowColor.set(color);
        return shadowColor;
    }
    @Override protected Color setMid(Color color) {
        midColor.set(color);
        return midColor;
    }
};
