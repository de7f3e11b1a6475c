/*
 * Wraps one MediaPlayer that draws to a Surface taken from a TextureView and passes its prepare,
 * size, completion and error events to a single listener. The prepared and playRequested flags let
 * play be called at any time: before preparation the request is kept, and the prepared callback
 * starts playback. Looping, volume and the surface are kept in fields and reapplied whenever the
 * player is reset or recreated. A released player is rebuilt by the next reset or setDataSource.
 */
package player;

import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * A MediaPlayer that shows a video in a TextureView (tutorials, the pro banner, the crop previews).
 * Setting a source prepares it; play/start before the player is prepared starts it once it is.
 */
public class VideoPlayer {

    private static final String TAG = "VideoPlayer";

    /** Player events; a screen overrides the ones it needs. */
    public interface PlayerListener {
        /**
         * Both completion callbacks and all three prepared callbacks are called each time, so a
         * listener overrides whichever form it uses.
         */
        default void onPrepared() { }
        default void onPrepared(VideoPlayer player) { }
        default void onMediaPrepared() { }
        default void onVideoSizeChanged(int width, int height) { }
        default void onPauseRequested(VideoPlayer player) { }
        default void onCompletion() { }
        default void onPlayComplete() { }
        default void onError(int what, int extra) { }
    }

    public MediaPlayer mediaPlayer;
    public PlayerListener listener;
    public Surface surface;
    public boolean prepared;
    public boolean playRequested;
    public boolean looping;
    public float volume = 1f;

    public VideoPlayer() {
        createPlayer();
    }

    /**
     * A fresh MediaPlayer knows none of the stored settings, so looping, volume and surface are
     * applied here.
     */
    private void createPlayer() {
        mediaPlayer = new MediaPlayer();
        prepared = false;
        mediaPlayer.setLooping(looping);
        mediaPlayer.setVolume(volume, volume);
        if (surface != null) mediaPlayer.setSurface(surface);
        mediaPlayer.setOnPreparedListener(mp -> {
            // prepared is set before the listeners and start run, so start now plays instead of
            // queuing the request again.
            prepared = true;
            PlayerListener l = listener;
            if (l != null) {
                l.onPrepared();
                l.onPrepared(this);
                l.onMediaPrepared();
            }
            if (playRequested) start();
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, w, h) -> {
            if (listener != null && w > 0 && h > 0) listener.onVideoSizeChanged(w, h);
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (listener != null) {
                listener.onCompletion();
                listener.onPlayComplete();
            }
        });
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Log.e(TAG, "play error " + what + "/" + extra);
            if (listener != null) listener.onError(what, extra);
            return true;
        });
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    /** Shows the video in the view, as soon as its surface is there. */
    public void setTextureView(TextureView view) {
        // A texture that is already available never fires onSurfaceTextureAvailable, so it is
        // attached right away.
        if (view.isAvailable()) replaceSurface(new Surface(view.getSurfaceTexture()));
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                replaceSurface(new Surface(texture));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                // The listener is asked to pause before the surface goes; returning true lets the
                // view release the SurfaceTexture.
                if (listener != null) listener.onPauseRequested(VideoPlayer.this);
                replaceSurface(null);
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    public void setSurface(TextureView view) {
        setTextureView(view);
    }

    public void setDisplay(TextureView view) {
        setTextureView(view);
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) mediaPlayer.setSurface(surface);
    }

    /**
     * The old surface is released only after the player has moved to the new one, and not when the
     * same surface is set again.
     */
    private void replaceSurface(Surface newSurface) {
        Surface old = surface;
        setSurface(newSurface);
        if (old != null && old != newSurface) old.release();
    }

    public void setDataSource(String path) {
        // MediaPlayer accepts a data source only when idle, so reset comes first; it also clears
        // any pending play request.
        reset();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, "cannot open " + path, e);
            if (listener != null) listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    public void setDataSource(AssetFileDescriptor afd) throws IOException {
        reset();
        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        mediaPlayer.prepareAsync();
    }

    /** Plays the file from its start, once prepared. */
    public void setVideoPath(String path) {
        setDataSource(path);
        // This is set after setDataSource because that call's reset clears playRequested.
        playRequested = true;
    }

    public void start() {
        if (mediaPlayer == null) return;
        if (prepared) {
            playRequested = false;
            mediaPlayer.start();
        } else {
            playRequested = true;
        }
    }

    public void play() {
        start();
    }

    public void pause() {
        // Clearing playRequested also cancels a start that is waiting for preparation.
        playRequested = false;
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    public void seekTo(int ms) {
        // A seek made before preparation is dropped, not saved for later.
        if (mediaPlayer != null && prepared) mediaPlayer.seekTo(ms);
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) mediaPlayer.setLooping(looping);
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) mediaPlayer.setVolume(volume, volume);
    }

    /** Back to no source; the listener, surface, looping and volume stay. */
    public void reset() {
        prepared = false;
        playRequested = false;
        // After release the player is null, so reset builds a new one.
        if (mediaPlayer == null) {
            createPlayer();
        } else {
            mediaPlayer.reset();
            mediaPlayer.setLooping(looping);
            mediaPlayer.setVolume(volume, volume);
            if (surface != null) mediaPlayer.setSurface(surface);
        }
    }

    public void release() {
        prepared = false;
        playRequested = false;
        // After this, setDataSource or reset makes a new player through createPlayer.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
