package app.timeline2;

public final class FadeConstants {
    /** Longest stretch, in timeline frames, that a fade slider spans: 10 s at 30 fps. */
    public static final long TRIM_LENGTH_BOUND = 300L;

    private FadeConstants() {
    }
}
