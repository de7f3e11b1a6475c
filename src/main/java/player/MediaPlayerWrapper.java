/*
 * Wraps a native player bound to a TextureView. setup creates the player and routes its progress,
 * status, motion and volume callbacks to whichever listeners are set when each callback fires. The
 * remaining methods forward to the player, and before setup they do nothing or return -1 or 0.
 * playUntil sets an end time, and the progress callback enforces it by pausing and seeking back to
 * it.
 */
package player;

import app.log.LogDispatcher;

import android.view.TextureView;

import com.cydalin.jni.NativeMediaPlayer;

import java.lang.ref.WeakReference;

public class MediaPlayerWrapper {

    public static final String TAG = "a";
    public NativeMediaPlayer player;
    public WeakReference<TextureView> textureView;
    public ProgressListener progressListener;
    public NativeMediaPlayer.OnVolumeCallBack volumeListener;
    /**
     * Starts at 0, so until playUntil is called, the first progress callback at time 0 or later
     * pauses playback.
     */
    public long playEndTime;

    public void setup(TextureView view) {
        this.textureView = new WeakReference<>(view);
        // The caller still holds the view here, so get() returns it; after this the wrapper keeps
        // only a weak reference.
        player = new NativeMediaPlayer(textureView.get());
        player.setOnPlayListener(new NativeMediaPlayer.OnPlayListener() {
            @Override
            public void onPlayProgress(NativeMediaPlayer player, long currentTime, long totalTime) {
                // Listener fields are read on every callback, so setProgressListener works whether
                // it is called before or after setup.
                if (null != progressListener) {
                    progressListener.onProgress(currentTime, totalTime);
                    progressListener.onFpsChanged(MediaPlayerWrapper.this.player.getNLEFps());
                }
                // Example: after playUntil(5000), a late progress report at 5040 still pauses
                // playback and seeks back to 5000.
                if (currentTime >= playEndTime) {
                    MediaPlayerWrapper.this.player.pause();
                    // The long end time is narrowed to int for seek, so values above
                    // Integer.MAX_VALUE wrap around.
                    MediaPlayerWrapper.this.seek((int) playEndTime);
                }
            }

            @Override
            public void onPlayStatusChanged(NativeMediaPlayer player, long status) {
                if (null != progressListener) {
                    progressListener.onPlayStatusChanged2(status);
                }
            }

            @Override
            public void onMotionStatusChanged(int style, double posRatioX, double posRatioY, double posRatioWidth, double posRatioHeight, double degree) {
                if (null != progressListener) {
                    progressListener.onMotionStatusChanged(style, posRatioX, posRatioY, posRatioWidth, posRatioHeight, degree);
                }
            }
        });
        player.setOnVolumeCallBack(new NativeMediaPlayer.OnVolumeCallBack() {
            @Override
            public void onVolumeChanged(long timestamp) {
                if (null != volumeListener) {
                    volumeListener.onVolumeChanged(timestamp);
                }
            }
        });
    }

    public void playUntil(long time) {
        if (player != null) {
            // The native player gets the end time as well, and the field copy drives the
            // pause-and-seek check in onPlayProgress.
            player.playEnd(time);
            playEndTime = time;
        }

    }


    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public void seek(int seek) {
        if (player != null) {
            player.seek(seek, true);
        }
    }

    public long getCurrentTime() {
        if (player != null) {
            return player.getCurrentTimeLine();
        }
        // -1 marks that setup has not run, while getCurrentFrame returns 0 in that case, which is
        // indistinguishable from frame 0.
        return -1;
    }

    public long getCurrentFrame() {
        if (player != null) {
            return player.getCurrentFrameIndex();
        }
        return 0;
    }

    public void release() {
        if (player != null) {
            player.release();
        }
        if (textureView != null) {
            textureView = null;
        }
    }


    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setVolumeListener(NativeMediaPlayer.OnVolumeCallBack volumeListener) {
        this.volumeListener = volumeListener;
    }

    public void setTimeline(long value) {
        // Logs whether a player exists, because without one the timeline value is dropped
        // silently.
        LogDispatcher.info(TAG, " setTimeline " + value + " nativePlay" + (player == null ? " null" : " not null"));
        if (player != null) {
            player.setTimeline(value);
        }
    }

    public void update() {
        if (player != null) {
            player.update();
        }
    }

    /**
     * onProgress and onFpsChanged fire together on every progress report; the other two callbacks
     * follow the native status and motion events.
     */
    public interface ProgressListener {

        void onFpsChanged(int fps);

        void onProgress(long current, long total);

        void onMotionStatusChanged(int style, double posRatioX, double posRatioY, double posRatioWidth, double posRatioHeight, double degree);

        void onPlayStatusChanged2(long status);
    }

    /**
     * Does nothing on every event, for callers that need a non-null listener that ignores them
     * all.
     */
    public static class EmptyProgressListener implements ProgressListener {

        @Override
        public void onFpsChanged(int fps) {

        }

        @Override
        public void onProgress(long current, long total) {

        }

        @Override
        public void onMotionStatusChanged(int style, double posRatioX, double posRatioY, double posRatioWidth, double posRatioHeight, double degree) {

        }

        @Override
        public void onPlayStatusChanged2(long status) {

        }
    }
}
