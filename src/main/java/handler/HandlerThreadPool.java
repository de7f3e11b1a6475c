package handler;

/**
 * Hands out the worker threads of the codecs and renderers.
 */
public final class HandlerThreadPool {
    private static final HandlerThreadPool INSTANCE = new HandlerThreadPool();

    public static HandlerThreadPool getInstance() {
        return INSTANCE;
    }

    /** A new named worker; the caller quits it when done. */
    public FrameRenderer createRenderer(String name) {
        return new FrameRenderer(name);
    }

    public FrameRenderer obtain(String name) {
        return createRenderer(name);
    }

    public FrameRenderer obtainRenderer(String name) {
        return createRenderer(name);
    }

    private HandlerThreadPool() {
    }
}
