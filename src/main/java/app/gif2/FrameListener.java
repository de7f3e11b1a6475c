/*
 * Callback that receives the message code posted for a frame.
 */
package app.gif2;

public interface FrameListener {
    void onFrame(int frame);
}
