/*
 * Frame callback whose onData forwards to onFrame, which does nothing by default.
 */
package codec.listener;

import frame.buffer.ImageFrame;

public interface DataCallback<T> {

    default void onData(T source, ImageFrame frame) {
        onFrame(source, frame);
    }

    default void onFrame(T source, ImageFrame frame) {
    }
}
