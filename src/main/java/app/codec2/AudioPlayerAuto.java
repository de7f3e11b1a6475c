/*
 * Plays an audio URI by pairing a decoder and a render made by CodecFactory for the mode. prepare
 * builds both, the decoder's frame callback writes each PCM buffer to the render, and start, pause
 * and stop drive the two together. setDataSource must come before prepare and prepare before
 * start; after destroy both are gone and start does nothing until prepare runs again.
 */
package app.codec2;

import android.content.Context;
import android.net.Uri;

import errors.DecodeError2;
import frame.buffer.ByteFrame;
import media.codec.AudioDecoder2;
import media.codec.AudioPlayer;
import media.codec.AudioRender;

/**
 * Description: AudioPlayerProxy. Decodes with the decoder of its mode and writes the PCM to the
 * audio render of its mode.
 */
public class AudioPlayerAuto extends AudioPlayer implements AudioDecoder2.AudioSessionListener, AudioDecoder2.StateListener {
    public final int mode;
    public AudioDecoder2 decoder;
    public AudioRender render;
    public Uri source;
    public long startMs;
    public float left = 1f;
    public float right = 1f;

    public AudioPlayerAuto(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    @Override
    public void setDataSource(Uri uri) {
        source = uri;
    }

    @Override
    public void prepare() {
        decoder = CodecFactory.createEncoder(appContext, mode);
        decoder.setStateListener(this);
        decoder.setListener(this);
        decoder.setDataSource(source);
        render = CodecFactory.createAudioRender(appContext, mode);
        if (render != null) {
            // The render is opened with the decoder's audio info, so it takes its format from the
            // source set before prepare.
            render.open(decoder.getAudioInfo());
            // A volume set before prepare is kept in left and right and applied here.
            render.setVolume(left, right);
        }
    }

    @Override
    public void start() {
        if (decoder == null) {
            return;
        }
        if (render != null) {
            render.play();
        }
        // Without a play thread, playback begins at startMs with -1 for the other two arguments;
        // otherwise the paused thread resumes.
        if (decoder.playThread == null) {
            decoder.play(startMs, -1, -1);
        } else {
            decoder.resume();
        }
    }

    @Override
    public void pause() {
        if (decoder != null) {
            decoder.pause();
        }
        if (render != null) {
            render.pause();
        }
    }

    @Override
    public void stop() {
        if (decoder != null) {
            decoder.stop();
        }
        if (render != null) {
            render.stop();
        }
    }

    /** Takes effect at the next start. */
    @Override
    public void seekTo(long ms) {
        startMs = ms;
        if (decoder != null) {
            // Stops the decoder and drops PCM the render still holds, so audio from before the
            // seek is not played after it.
            decoder.stop();
            if (render != null) {
                render.flush();
            }
        }
    }

    @Override
    public long getDuration() {
        // 0 before prepare or after destroy.
        return decoder != null ? decoder.getAudioInfo().duration : 0;
    }

    @Override
    public void setVolume(float left, float right) {
        this.left = left;
        this.right = right;
        if (render != null) {
            render.setVolume(left, right);
        }
    }

    @Override
    public void destroy() {
        if (decoder != null) {
            decoder.destroy();
            decoder = null;
        }
        if (render != null) {
            render.release();
            render = null;
        }
    }

    @Override
    public void onAudioFrame(AudioDecoder2 audio, ByteFrame frame) {
        // End frames and frames without data are skipped, so only real PCM reaches the render.
        if (render != null && frame.data != null && !frame.isEnd()) {
            render.write(frame.data);
        }
    }

    @Override
    public void onError(AudioDecoder2 audio, DecodeError2 error) {
        notifyError(error);
    }
}
