/*
 * Forwards each decoding call to the AudioDecoder that CodecFactory makes for the mode, so the
 * base class's threads read frames from it. When the factory returns null, reads yield nothing,
 * playback counts as ended, seeks and queue clears do nothing, and load reports an init error
 * instead of loading.
 */
package app.codec2;

import android.content.Context;
import android.net.Uri;

import com.cydelor.codecsdk.base.bean.AudioInfo;

import decoder.AudioDecoder;
import error.DecodeError;
import frame.buffer.ByteFrame;
import media.codec.AudioDecoder2;

/**
 * Description: AudioDecoderProxy. Decodes through the decoder of its mode from CodecFactory and
 * plays it out with the base class's threads.
 */
public class AudioDecoder2Auto extends AudioDecoder2 {
    public final int mode;
    public AudioDecoder decoder;

    public AudioDecoder2Auto(Context context, int mode) {
        super(context);
        this.mode = mode;
        decoder = CodecFactory.createAudioDecoder(context, mode);
    }

    @Override
    public boolean readFrame() {
        return decoder != null && decoder.readFrame();
    }

    @Override
    public ByteFrame getAudioFrame(int length) {
        return decoder != null ? decoder.getAudioFrame(length) : null;
    }

    @Override
    public boolean isPlaybackEnd() {
        return decoder == null || decoder.isPlaybackEnd();
    }

    @Override
    public void load(Uri uri) {
        if (decoder == null) {
            handleError(DecodeError.ffmpegAudioDecodeInit);
            return;
        }
        // Set before load so that any state the delegate reports while loading reaches the base
        // class's listener.
        decoder.setStateListener(stateListener);
        decoder.load(uri);
        // Kept in the inherited field, which getAudioInfo returns only when there is no delegate.
        audioInfo = decoder.getAudioInfo();
    }

    @Override
    public AudioInfo getAudioInfo() {
        return decoder != null ? decoder.getAudioInfo() : audioInfo;
    }

    @Override
    public void seekTo(long pos) {
        if (decoder != null) {
            decoder.seekTo(pos);
        }
    }

    @Override
    public void clearQueue() {
        if (decoder != null) {
            decoder.clearQueue();
        }
    }

    @Override
    public void release() {
        super.release();
        if (decoder != null) {
            decoder.release();
        }
    }
}
