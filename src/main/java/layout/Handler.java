/*
 * Callback that receives one MotionState through its accept method.
 */
package layout;

import app.motion.MotionState;

public interface Handler
{
    void accept(MotionState renderer);
}
