package media.event;

/**
 * One piece of work for the native decoder's thread; it travels as Message.obj with what set to
 * its type.
 */
public final class DecodeEvent {
    public static final int TYPE_INIT = 1;
    public static final int TYPE_SEEK = 2;
    public static final int TYPE_PRECISE_SEEK = 3;
    public static final int TYPE_WAIT_LAST = 4;

    public int type;
    /** Requested time in ms. */
    public long pts;
    /** How many times the decoder is polled. */
    public int count;
    /** Poll interval in ms. */
    public int interval;
    /** When the event was made (System.currentTimeMillis). */
    public long timestamp = System.currentTimeMillis();

    public static DecodeEvent obtain() {
        return new DecodeEvent();
    }
}
