/*
 * Anything that can report its current position as x and y.
 */
package app.motion;

public interface Positioned {

    float getX();

    float getY();
}
