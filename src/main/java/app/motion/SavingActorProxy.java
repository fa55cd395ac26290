/*
 * The three local values begin as a snapshot of the wrapped actor and then diverge: setWidth,
 * setDead and setAlive store and return their argument while the target keeps its own values.
 */
package app.motion;

/**
 * Keeps its own width, dead and alive state; everything else comes from the target.
 */
public class SavingActorProxy extends ActorProxy {

    private float savedWidth;
    private boolean savedDead;
    private boolean savedAlive;

    public SavingActorProxy(BoneFigure figure, Actor parent, Actor actor, boolean flag) {
        super(figure, parent, actor, flag);
    }

    @Override
    protected boolean isDead() {
        return savedDead;
    }

    @Override
    protected boolean setAlive(boolean b) {
        this.savedAlive = b;
        return b;
    }

    @Override
    protected float getWidth() {
        return savedWidth;
    }

    /**
     * Runs inside the ActorProxy constructor, before this class's field initialisers, which is why
     * the three fields must stay without initialisers. Alive is seeded from isEffectivelyAlive(),
     * not isAlive().
     */
    @Override
    protected void bindTarget(Actor actor) {
        super.bindTarget(actor);
        this.savedWidth = actor.getWidth();
        this.savedDead = actor.isDead();
        this.savedAlive = actor.isEffectivelyAlive();
    }

    @Override
    protected boolean isAlive() {
        return savedAlive;
    }

    @Override
    protected boolean setDead(boolean b) {
        this.savedDead = b;
        return b;
    }

    @Override
    protected float setWidth(float f) {
        this.savedWidth = f;
        return f;
    }
}
