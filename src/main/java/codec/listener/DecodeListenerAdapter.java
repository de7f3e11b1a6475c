package codec.listener;

import decoder.VideoDecoder;

import error.DecodeError;

/**
 * 解码器监听器适配器
 */
public class DecodeListenerAdapter implements VideoDecoder.DecodeCallback {

    @Override
    public void onDecodeError(Object decoder, DecodeError error) {
        throw null;
    }

    public void onDecodeError(VideoDecoder decoder, DecodeError error) {
        throw null;
    }

    /**
     * The remaining callbacks are empty so subclasses override only the events they need.
     */
    @Override
    public void onDecodeInitFinish(VideoDecoder decoder) {

    }

    @Override
    public void onDecodeSeekFinish(VideoDecoder decoder, long seekPts) {

    }

    @Override
    public void onDecodeSeekTo(VideoDecoder decoder, float ratio) {

    }
}
