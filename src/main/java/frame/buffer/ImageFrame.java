package frame.buffer;

import android.graphics.Rect;

/**
 * One video frame: either a GL texture (formats 2 and 6) or pixel bytes (YUV 4:2:0 for formats 3
 * and 7, packed pixels otherwise), with its size, rotation and time (ms). Its frame type is 1.
 */
public class ImageFrame implements Frame {
    /** Packed pixel bytes (RGBA/BGR). */
    public static final int FORMAT_PIXELS = 1;
    /** A GL_TEXTURE_2D texture. */
    public static final int FORMAT_TEXTURE = 2;
    /** NV21/NV12 bytes: the Y plane, then interleaved UV. */
    public static final int FORMAT_YUV420 = 3;
    /** A GL_TEXTURE_EXTERNAL_OES texture. */
    public static final int FORMAT_TEXTURE_OES = 6;
    /** YUV 4:2:0 bytes read back for an encoder. */
    public static final int FORMAT_YUV420_ENCODE = 7;

    public int width;
    public int height;
    public final int format;
    public int rotation;
    public int displayRotation;
    public int flipMode;
    public int textureId = -1;
    public long timestamp;
    public byte[] pixels;
    public boolean enabled;
    public boolean paused;
    public Rect region;

    public ImageFrame(int width, int height) {
        this(width, height, FORMAT_PIXELS);
    }

    public ImageFrame(int width, int height, int format) {
        this.width = width;
        this.height = height;
        this.format = format;
        if (isYuv420()) {
            pixels = new byte[width * height * 3 / 2];
        }
    }

    @Override
    public int getType() {
        return TYPE_VIDEO;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getFormat() {
        return format;
    }

    public boolean isTextureFormat() {
        return format == FORMAT_TEXTURE || format == FORMAT_TEXTURE_OES;
    }

    public boolean isYuv420() {
        return format == FORMAT_YUV420 || format == FORMAT_YUV420_ENCODE;
    }

    public boolean hasTexture() {
        return textureId > 0 || (isTextureFormat() && flipMode > 0);
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getDisplayRotation() {
        return displayRotation;
    }

    public void setDisplayRotation(int displayRotation) {
        this.displayRotation = displayRotation;
    }

    public int getFlipMode() {
        return flipMode;
    }

    public void setFlipMode(int flipMode) {
        this.flipMode = flipMode;
    }

    public int getTextureId() {
        return textureId;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public byte[] getPixels() {
        return pixels;
    }

    public void setPixels(byte[] pixels) {
        this.pixels = pixels;
    }

    /** The NV21 bytes of a YUV 4:2:0 frame, else null. */
    public byte[] getNv21() {
        return isYuv420() ? pixels : null;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setValid(boolean valid) {
        this.enabled = valid;
    }

    /** A paused frame is the last one of its stream. */
    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** The part of the frame that holds the picture; the whole frame when none was set. */
    public Rect getRegion() {
        return region != null ? region : new Rect(0, 0, width, height);
    }

    public void setRegion(Rect region) {
        this.region = region;
    }
}
