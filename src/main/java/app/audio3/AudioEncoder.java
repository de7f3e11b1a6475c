/*
 * Adapts AudioEncodeCore to the media.codec.AudioEncoder base. configure starts the core and fills
 * csd and trackInfo from the same EncodeParam, encodeAudio forwards each frame's bytes, and finish
 * sends end-of-stream. stop releases the codec, and every packet the core produces is passed on
 * through dispatchPacket.
 */
package app.audio3;

import android.content.Context;

import com.cydelor.codecsdk.base.bean.Packet;
import com.cydelor.codecsdk.base.param.EncodeParam;
import com.cydelor.codecsdk.mediacodec.exception.MediaCodecEncodeException;

import frame.buffer.ByteFrame;

import media.AudioFormatUtils;

import java.nio.ByteBuffer;

/**
 * 音频编码的控制类<br>
 * {@link media.codec.AudioEncoder}
 *
 */
public final class AudioEncoder extends media.codec.AudioEncoder implements AudioEncodeCore.PacketListener {

    public AudioEncodeCore core;

    public AudioEncoder(Context context) {
        super(context);
        core = new AudioEncodeCore(context);
        core.setListener(this);
    }

    @Override
    public void onPacket(AudioEncodeCore audioEncodeCore, Packet packet) {
        dispatchPacket(packet);
    }

    @Override
    public boolean encodeAudio(ByteFrame audio) {
        // Encoder errors are printed and reported as false; the caller decides whether to
        // continue.
        try {
            core.encode(audio.data);
        } catch (MediaCodecEncodeException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void stop() {
        core.release();
    }

    @Override
    public void configure(EncodeParam param) {
        // Throws IllegalStateException so csd and trackInfo are never built for an encoder that
        // did not start.
        if (!core.start(param)) {
            throw new IllegalStateException("audio encoder core failed to start");
        }

        // build csd
        csd = AudioFormatUtils.buildCodecSpecificData(1, param.audio.sampleRate, param.audio.channels);

        // build track info
        trackInfo.sampleRate = param.audio.sampleRate;
        trackInfo.channels = param.audio.channels;
        // csd0 wraps the same array as csd, so a change to one shows in the other.
        trackInfo.csd0 = ByteBuffer.wrap(csd);
        trackInfo.bitrate = param.audio.bitrate;
    }

    @Override
    public void finish() {
        core.signalEndOfStream();
    }
}
