/*
 * Abstract base for audio playback, with positions and durations in ms. Subclasses implement
 * loading the source, play control, seeking, volume and teardown. The base keeps only the
 * application context and passes errors to one optional listener through notifyError.
 */
package media.codec;

import android.content.Context;
import android.net.Uri;

import errors.DecodeError2;

/**
 * Plays an audio source; positions and durations are in ms.
 */
public abstract class AudioPlayer {
    public final Context appContext;
    public AudioPlayerListener listener;

    public AudioPlayer(Context context) {
        // Keeping the application context means the player never holds on to a short-lived context
        // such as an activity.
        this.appContext = context.getApplicationContext();
    }

    public void setListener(AudioPlayerListener listener) {
        this.listener = listener;
    }

    public abstract void setDataSource(Uri uri);

    public abstract void prepare();

    public abstract void start();

    public abstract void pause();

    public abstract void stop();

    public abstract void seekTo(long ms);

    public abstract long getDuration();

    public abstract void setVolume(float left, float right);

    public abstract void destroy();

    public void notifyError(DecodeError2 error) {
        if (listener != null) {
            listener.onError(this, error);
        }
    }

    public interface AudioPlayerListener {
        void onError(AudioPlayer player, DecodeError2 error);
    }
}
