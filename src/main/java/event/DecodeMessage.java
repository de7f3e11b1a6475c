package event;

/**
 * One piece of work for a decode thread; it travels as Message.obj with what set to its type.
 */
public final class DecodeMessage {
    public static final int TYPE_INIT = 1;
    public static final int TYPE_DECODE = 2;
    public static final int TYPE_SEEK = 3;
    public static final int TYPE_TASK = 4;
    public static final int TYPE_ERROR = 5;

    public int type;
    /** Requested time in ms. */
    public long timeMs;
    /** How many times a frame is looked for before giving up. */
    public int retryCount;
    /** Sleep between tries, in ms. */
    public int sleepMs;
    /** For TYPE_TASK: the Runnable to run on the decode thread. */
    public Object task;

    public static DecodeMessage obtain() {
        return new DecodeMessage();
    }
}
