/*
 * Abstract PCM output. Subclasses open it with an AudioInfo, then handle play, pause, write,
 * flush, stop, release and volume. The base keeps only the application context.
 */
package media.codec;

import android.content.Context;

import com.cydelor.codecsdk.base.bean.AudioInfo;

/**
 * Plays PCM: open with the stream's format, then write chunks.
 */
public abstract class AudioRender {
    public final Context appContext;

    public AudioRender(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public abstract boolean open(AudioInfo info);

    public abstract void play();

    public abstract void pause();

    public abstract void write(byte[] pcmData);

    public abstract void stop();

    public abstract void flush();

    public abstract void release();

    public abstract void setVolume(float left, float right);
}
