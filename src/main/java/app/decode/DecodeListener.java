/*
 * Callbacks a decoder of type T uses to report that initialization finished, that a seek happened
 * with its time in milliseconds, and errors.
 */
package app.decode;

import errors.DecodeError2;

public interface DecodeListener<T> {

    /**
     * 解码初始化完毕信号
     */
    void onDecodeInitFinish(T mediaDecoder);

    /**
     * seekTo操作
     *
     * @param currentTimeMs 当前播放时间点
     */
    void onDecodeSeekTo(T mediaDecoder, float currentTimeMs);

    /**
     * 解码错误监听
     */
    void onDecodeError(T mediaDecoder, DecodeError2 error);
}
