/*
 * Plays 16-bit PCM audio through an Android AudioTrack in streaming mode. open builds a track from
 * the sample rate and channel count, and keeps it only if it initialized. play, pause, write,
 * stop, flush and release then act on that kept track, and do nothing while there is none. Each of
 * these catches and logs its own exceptions; setVolume has no such guard.
 */
package audio.render;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.cydelor.codecsdk.base.bean.AudioInfo;

import app.log2.Logger;
import media.codec.AudioRender;

public final class AudioTrackRenderer extends AudioRender {
    /**
     * Set only by a successful open, so it stays null until then; every method checks it before
     * use.
     */
    public AudioTrack audioTrack;

    public AudioTrackRenderer(Context context) {
        super(context);
    }

    @Override
    public boolean open(AudioInfo info) {
        try {
            // Any channel count other than 1 maps to stereo; for example, 6 channels still plays
            // as stereo.
            int channelConfig = info.channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
            // The platform minimum for this rate and layout becomes the track buffer. For an
            // unsupported combination it is a negative error code, which makes construction throw,
            // so open returns false.
            int bufferSize = AudioTrack.getMinBufferSize(info.sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);

            AudioTrack track = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    info.sampleRate,
                    channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize,
                    AudioTrack.MODE_STREAM
            );
            // A track that failed to initialize is released at once so its native resources are
            // not held; any earlier kept track stays in place.
            if (track.getState() != AudioTrack.STATE_INITIALIZED) {
                track.release();
                return false;
            }
            audioTrack = track;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void play() {
        try {
            if (audioTrack != null)
                audioTrack.play();
        } catch (Exception e) {
            Logger.error("AudioRenderAT", "AudioTrack play error: " + e.toString());
        }
    }

    @Override
    public void pause() {
        try {
            if (audioTrack != null)
                audioTrack.pause();
        } catch (Exception e) {
            Logger.error("AudioRenderAT", "AudioTrack pause error: " + e.toString());
        }
    }

    @Override
    public void write(byte[] pcmData) {
        try {
            // In streaming mode this write blocks until all bytes are queued; a null array throws
            // inside the try and is only logged.
            if (audioTrack != null)
                audioTrack.write(pcmData, 0, pcmData.length);
        } catch (Exception e) {
            Logger.error("AudioRenderAT", "AudioTrack write error: " + e.toString());
        }
    }

    @Override
    public void stop() {
        try {
            if (audioTrack != null)
                audioTrack.stop();
        } catch (Exception e) {
            Logger.error("AudioRenderAT", "AudioTrack stop error: " + e.toString());
        }
    }

    @Override
    public void flush() {
        try {
            if (audioTrack != null)
                audioTrack.flush();
        } catch (Exception e) {
            Logger.error("AudioRenderAT", "AudioTrack stop error: " + e.toString());
        }
    }

    @Override
    public void release() {
        try {
            if (audioTrack != null)
                audioTrack.release();
        } catch (Exception e) {
            Logger.error("AudioRenderAT", "AudioTrack release error: " + e.toString());
        }
    }

    @Override
    public void setVolume(float left, float right) {
        if (audioTrack != null) {
            audioTrack.setStereoVolume(left, right);
        }
    }
}
