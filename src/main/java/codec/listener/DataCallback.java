package codec.listener;

import frame.buffer.ImageFrame;

/**
 * Delivers one decoded image frame produced from the given source to the listener.
 */
public interface DataCallback<T> {

    void onData(T source, ImageFrame frame);
}
