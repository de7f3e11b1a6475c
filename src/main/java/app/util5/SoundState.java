/*
 * Treats the device as muted when the ringer stream volume is zero, and also when the context or
 * AudioManager is null or the lookup throws a RuntimeException.
 */
package app.util5;

import android.content.Context;
import android.media.AudioManager;

import app.log2.Logger;

public class SoundState {

    public final static String TAG = "q";

    public  boolean isMuted(Context context) {
        if (context == null) return true; //safe fallback is mute

        try {
            final AudioManager audioManager =
                    (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Only STREAM_RING is checked, so media volume has no effect on the result.
            return audioManager == null || audioManager.getStreamVolume(AudioManager.STREAM_RING) == 0;
        } catch (RuntimeException e) {
            Logger.w(TAG, "Error fetching sound state: " + e);
            return true; //safe fallback is mute
        }
    }
}
