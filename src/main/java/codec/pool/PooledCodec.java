/*
 * A single pool entry holds the key it was created for, its MediaCodec (null unless the key's
 * sourceType is 0), its status, and how often a reuse search passed it over while idle. CodecPool
 * changes status and missCount, and CodecReleaseManager frees the codec.
 */
package codec.pool;

import android.media.MediaCodec;

public class PooledCodec {
    // 表征编解码能力
    public CodecKey info;
    // 对应的mediacodec对象
    public MediaCodec codec;
    // 缓存表征状态（0：空闲，-1：已绑定，-2：待释放）
    public int status;
    // 未被使用的次数(切换时的出现次数)
    public int missCount;

    public CodecKey getInfo() {
        return info;
    }

    public void setInfo(CodecKey info) {
        this.info = info;
    }

    public MediaCodec getCodec() {
        return codec;
    }

    public void setCodec(MediaCodec codec) {
        this.codec = codec;
    }

    public int getMissCount() {
        return missCount;
    }

    public void setMissCount(int missCount) {
        this.missCount = missCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
