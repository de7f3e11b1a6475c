/*
 * Describes what kind of codec a pool entry is. sourceType and direction are fixed when the key is
 * built, while mimeType is set afterwards. CodecPool compares keys field by field rather than by
 * identity, and it creates a MediaCodec only when sourceType is 0.
 */
package codec.pool;

public class CodecKey {

    /**
     * 影响编解码对象缓存的定位，这里用来表征编解码对象属于编码/解码
     */
    public int direction;

    /**
     * 影响编解码对象缓存的定位，这里用来表征编解码对象属于硬解码/软解码/硬编码/软编码
     */
    public int sourceType;

    /**
     * 编解码对象后续需要绑定的mime类型
     */
    public String mimeType;

    /**
     * mimeType is left null here, so setMimeType must be called before the key reaches CodecPool,
     * which calls equals on it and passes it to MediaCodec.
     */
    public CodecKey(int sourceType, int direction) {
        this.sourceType = sourceType;
        this.direction = direction;
    }
    public int getSourceType() {
        return sourceType;
    }

    public int getDirection() {
        return direction;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
