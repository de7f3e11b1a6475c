/*
 * Wraps Android MediaPlayer to play one audio source at a time from a path or URL. setSource must
 * come before play, which discards any previous MediaPlayer and builds a fresh one with this
 * object registered for prepared, completion, buffering and error callbacks. The mediaPlayer,
 * wasPlaying and appContext fields are shared between the public controls and those callbacks.
 * pause records whether audio was running so that resume restarts it only in that case.
 */
package audio.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.IOException;

import kotlin.text.StringsKt;

public final class MediaAudioPlayer implements View.OnClickListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnErrorListener {

    public MediaPlayer mediaPlayer;
    public Context appContext;
    public boolean wasPlaying;
    public String sourcePath;
    public boolean remote;

    public MediaAudioPlayer() {
    }

    public MediaAudioPlayer setSource(Context context, String path) {
        // The application context is kept for data-source resolution and toasts; a null context
        // stays null.
        appContext = context == null ? null : context.getApplicationContext();
        sourcePath = path;
        // Paths starting with "http" (case-sensitive) count as remote and are prepared
        // asynchronously; a null path or any other prefix counts as local.
        remote = sourcePath != null && StringsKt.startsWith(sourcePath, "http", false);
        return this;
    }

    public void play() {
        // Releasing first means a repeated play never leaves an earlier MediaPlayer allocated.
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        //atach audioplayer event
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(appContext, Uri.parse(sourcePath));

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            if (remote) {
                // prepareAsync returns at once, and playback begins when onPrepared calls
                // startPlayer.
                mediaPlayer.prepareAsync();
            } else {
                // prepare blocks the calling thread until the local source is ready.
                mediaPlayer.prepare();//local src
            }
        } catch (IOException e) {
            Toast.makeText(appContext, "play error", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public void resume() {
        if (wasPlaying) startPlayer();
    }

    public void pause() {
        // Read before pausing, since isPlaying turns false afterwards; with no player the flag
        // becomes false and resume does nothing.
        wasPlaying = (mediaPlayer != null && mediaPlayer.isPlaying());
        pausePlayer();
    }

    public void destroy() {
        releasePlayer();
    }

    /**
     * Called when the view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only reports the click to the analytics helper; no playback action is tied to it.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    //override 4 methods of callback-APIs

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        startPlayer();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(appContext, "play error", Toast.LENGTH_SHORT).show();
        // The player is released here, so the next play starts from a new MediaPlayer; returning
        // false reports the error to MediaPlayer as unhandled.
        releasePlayer();
        return false;
    }

    public void pausePlayer() {
        // The null check lets this run before play or after release without effect.
        if (mediaPlayer != null) mediaPlayer.pause();
    }

    public void startPlayer() {
        if (mediaPlayer != null) mediaPlayer.start();
    }

    /**
     * The stop failure is only logged; the player is still released and mediaPlayer cleared.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }
}
