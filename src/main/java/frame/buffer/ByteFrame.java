package frame.buffer;

/**
 * One chunk of decoded PCM audio. Its frame type is 2; an end frame closes the stream.
 */
public class ByteFrame implements Frame {
    public byte[] data;
    public long timestamp;
    public boolean valid;
    public boolean end;

    public ByteFrame() {
    }

    @Override
    public int getType() {
        return TYPE_AUDIO;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean isEnabled() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    public boolean isEnd() {
        return end;
    }

    /** The end frame is also the paused one: nothing follows it. */
    public boolean isPaused() {
        return end;
    }

    public void setPaused(boolean paused) {
        this.end = paused;
    }
}
