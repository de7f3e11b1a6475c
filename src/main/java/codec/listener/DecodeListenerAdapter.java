/*
 * Gives empty bodies for the error, init-finished, seek-finished and seek-to callbacks of
 * VideoDecoder.DecodeCallback, so subclasses override only the events they need.
 */
package codec.listener;

import decoder.VideoDecoder;

import errors.DecodeError2;
import media.codec.VideoDecoder2;

/**
 * 解码器监听器适配器
 */
public class DecodeListenerAdapter implements VideoDecoder.DecodeCallback {

    @Override
    public void onDecodeError(VideoDecoder2 decoder, DecodeError2 error) {
    }

    @Override
    public void onDecodeInitFinish(VideoDecoder2 decoder) {

    }

    @Override
    public void onDecodeSeekFinish(VideoDecoder2 decoder, long seekPts) {

    }

    @Override
    public void onDecodeSeekTo(VideoDecoder2 decoder, float ratio) {

    }
}
