/*
 * Adds rotation, scale and x and y accessors to p_2, with setPosition taking both coordinates
 * together.
 */
package layout;

public interface Positioned extends com.badlogic.gdx.utils.p_2
{
    float getRotation();

    float getX();

    float getY();

    void setX(float x);

    float getScale();

    void setY(float y);

    void setPosition(float x, float y);

    void setScale(float scale);
}
