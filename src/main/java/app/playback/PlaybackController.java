/*
 * Wraps one player instance as an app-wide controller for playing timeline clips. open hands a
 * clip id and mode to the player. setCallback installs one forwarding listener on the player,
 * which records each status and reposts status, frame, motion and progress events onto the
 * main-thread handler. From there the events are fanned out to weakly held listeners. Status 100
 * marks playback finished, and status 106 frees the native clip when the mode is -1. Seeks and
 * restarts are skipped while an export runs.
 */
package app.playback;

import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.cydalin.jni.NativeClipFactory;
import com.cydalin.mid.utils.CollectionUtils;

import app.core.ListUtils;

import player.MediaPlayerWrapper;
import player.PlayerFactory;

import app.edit.presenter.EditPresenter;
import app.export2.ExportManager;
import app.media3.EditorManager;

import activity.PlayerEngine;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class PlaybackController {
    /**
     * Last status code from the player listener, read by isPrepared and release.
     */
    public volatile long progress;
    /**
     * Id of the open clip, or -1 when none; hasClip and releaseClip rely on this value.
     */
    public long clipId = -1;

    public final MediaPlayerWrapper player = PlayerFactory.createPlayer();
    /**
     * Set when status 100 arrives and cleared by stop.
     */
    public final AtomicBoolean finished = new AtomicBoolean(false);

    public Handler handler;
    /**
     * Every change and dispatch in this class runs inside tasks posted to the main-thread handler.
     */
    public ArrayList<WeakReference<MediaPlayerWrapper.ProgressListener>> callbacks;
    /**
     * Mode from the last open call, reset to -1 by release; while it is -1, status 106 frees the
     * clip.
     */
    public int mode = -1;

    public static PlaybackController instance;

    public static PlaybackController getInstance() {
        // Created on the first call and shared after that.
        if (instance == null) {
            instance = new PlaybackController();
        }
        return instance;
    }

    public PlaybackController() {
        // The player starts with no listeners until setCallback installs one.
        player.setProgressListener(null);
        player.setVolumeListener(null);

        handler = new Handler(Looper.getMainLooper());
        // Runs EditPresenter.initNle if it hasn't been loaded yet.
        if (!EditPresenter.nleLoaded) {
            EditPresenter.initNle();
        }
    }

    public void open(long clipId, int mode){
        if (player == null) return;
        // Negative ids are ignored and leave the stored id and mode unchanged.
        if (clipId < 0) return;
        this.clipId = clipId;
        this.mode = mode;
        // When the player's current time equals the id, only a seek with the mode is done;
        // otherwise the timeline is set first.
        if(player.getCurrentTime() == clipId){
            player.seek(mode);
            return;
        }
        player.setTimeline(clipId);
        player.seek(mode);
    }

    public void stop(){
        // finished is cleared before the null check, so every stop resets it.
        finished.set(false);
        if (player == null) return;
        player.stop();
    }

    public void restart(){
        if (player == null) return;
        if (ExportManager.getInstance().isExporting()) return;
        player.update();
    }

    private void addCallback(MediaPlayerWrapper.ProgressListener callback){
        if (callbacks == null) {
            callbacks = new ArrayList<>(3);
        }
        // Adds a listener only when ListUtils.indexOf finds no match for it in the list.
        if (ListUtils.indexOf(callbacks, callback) < 0){
            callbacks.add(new WeakReference<>(callback));
        }
    }

    private void clearCallbacks(){
        if (callbacks != null){
            for (int i = callbacks.size() - 1; i >= 0; i--) {
                callbacks.remove(i);
            }
        }
        // Also drops every pending post on this handler, including queued dispatches.
        handler.removeCallbacksAndMessages(null);
    }

    private void removeCallback(MediaPlayerWrapper.ProgressListener callback){
        int index = ListUtils.indexOf(callbacks, callback);
        if (index >= 0){
            callbacks.remove(index);
        }
    }

    public void setCallback(MediaPlayerWrapper.ProgressListener callback) {
        if (player == null) return;

        // A null listener detaches the player's listener but leaves registered listeners in the
        // list.
        if (callback == null) {
            player.setProgressListener(null);
        } else {
            if (handler != null) {
                // Registration is posted, so a listener only starts receiving events after the
                // main thread runs this task.
                handler.post(() -> addCallback(callback));
            }
            player.setProgressListener(new MediaPlayerWrapper.ProgressListener() {
                @Override
                public void onPlayStatusChanged2(final long status) {
                    progress = status;

                    // Status 100 sets finished, and status 106 with mode -1 releases the clip on
                    // the main thread.
                    if (100 == progress) {
                        finished.set(true);
                    }
                    if (106 == progress && mode == -1) {
                        new Handler(Looper.getMainLooper()).post(this::releaseClipSafely);
                    }
                    if (handler != null) {
                        handler.post(() -> dispatchPlayStatus(status));
                    }
                }

                @Override
                public void onFpsChanged(int frame) {
                    if (handler != null) {
                        handler.post(() -> dispatchFrameChanged(frame));
                    }
                }

                @Override
                public void onMotionStatusChanged(final int frame, final double x, final double y, final double w, final double h, final double r) {
                    if (handler != null) {
                        handler.post(() -> dispatchMotion(frame, x, y, w, h, r));
                    }
                }

                @Override
                public void onProgress(final long position, long duration){
                    if (handler != null) {
                        handler.post(() -> dispatchProgress(position, duration));
                    }
                    // When no activity is in the foreground, each progress tick pauses the player.
                    if (PlayerEngine.getInstance().getForegroundActivity() == null){
                        refresh();
                    }
                }

                private void releaseClipSafely(){
                    PlaybackController.this.releaseClip();
                }

                private void dispatchPlayStatus(final long status){
                    if(CollectionUtils.isEmpty(callbacks)){
                        return;
                    }
                    for (WeakReference<MediaPlayerWrapper.ProgressListener> wf : callbacks) {
                        MediaPlayerWrapper.ProgressListener l = wf.get();
                        // Cleared references are skipped, so listeners that have been collected
                        // are passed over.
                        if (l != null) l.onPlayStatusChanged2(status);
                    }
                }

                private void dispatchFrameChanged(int frame){
                    if(CollectionUtils.isEmpty(callbacks)){
                        return;
                    }
                    for (WeakReference<MediaPlayerWrapper.ProgressListener> wf : callbacks) {
                        MediaPlayerWrapper.ProgressListener l = wf.get();
                        if (l != null) l.onFpsChanged(frame);
                    }
                }

                private void dispatchMotion(int frame, double x, double y, double w, double h, double r){
                    if(CollectionUtils.isEmpty(callbacks)){
                        return;
                    }
                    for (WeakReference<MediaPlayerWrapper.ProgressListener> wf : callbacks) {
                        MediaPlayerWrapper.ProgressListener l = wf.get();
                        if (l != null) l.onMotionStatusChanged(frame, x, y, w, h, r);
                    }
                }

                private void dispatchProgress(long position, long duration){
                    if(CollectionUtils.isEmpty(callbacks)){
                        return;
                    }
                    for (WeakReference<MediaPlayerWrapper.ProgressListener> wf : callbacks) {
                        MediaPlayerWrapper.ProgressListener l = wf.get();
                        if (l != null) l.onProgress(position, duration);
                    }
                }
            });
        }
    }

    public void releaseClip() {
        // Releases the native clip only while an id is set and then resets it to -1, so later
        // calls do nothing.
        if (clipId > -1) {
            NativeClipFactory.releaseClip(clipId);
            clipId = -1;
        }
    }

    public long getCurrentPosition(){
        if (player != null) {
            // Returns the player's current frame, or 0 without a player.
            return player.getCurrentFrame();
        }
        return 0;
    }

    public boolean isFinished() {
        return finished.get();
    }

    public boolean isPrepared() {
        // True only while the last reported status is 104.
        return progress == 104;
    }

    public boolean hasClip() {
        return clipId >= 0;
    }

    public void setVideoView(TextureView view){
        player.setup(view);
    }

    public void refresh(){
        if (player != null) {
            // Refreshing only pauses the player.
            player.pause();
        }
    }

    public void resetPosition() {
        // Passes the timeline's full duration to seekTo, which plays up to that point.
        seekTo(EditorManager.getEditManager().getTimelineDuration());
    }

    public void seekTo(int position){
        if (player == null) return;
        if (ExportManager.getInstance().isExporting()) return;
        // Plays up to the given position rather than jumping to it.
        player.playUntil(position);
    }

    public void release(){
        // With mode reset to -1, a status 106 that arrives later also frees the clip; because
        // releaseClip resets the id, the clip is freed at most once.
        mode = -1;
        stop();
        player.release();

        if (handler != null) {
            // Clearing is posted so it runs on the same thread as the other listener-list work.
            handler.post(this::clearCallbacks);
        }

        // Frees the clip here if the last status seen was already 106.
        if (106 == progress) {
            releaseClip();
        }
    }
    public void removeCallbackAsync(MediaPlayerWrapper.ProgressListener callback) {
        if (handler != null) {
            handler.post(() -> removeCallback(callback));
        }
    }

    public void restartAt(int position) {
        if (player == null) return;
        if (ExportManager.getInstance().isExporting()) return;
        // Pauses first, then seeks, so playback stays paused at the new position.
        player.pause();
        player.seek(position);
    }

    public void bindTextureView(TextureView view) {
        // bindTextureView, addProgressListener, removeProgressListener, play and pause forward
        // directly to setVideoView, setCallback, removeCallbackAsync, open and refresh.
        setVideoView(view);
    }

    public void addProgressListener(MediaPlayerWrapper.ProgressListener listener) {
        // Each call installs a new forwarding listener on the player, while all registered
        // listeners keep receiving events.
        setCallback(listener);
    }

    public void removeProgressListener(MediaPlayerWrapper.ProgressListener listener) {
        removeCallbackAsync(listener);
    }

    public void play(long time, int mode) {
        open(time, mode);
    }

    public void pause() {
        refresh();
    }

    /** A timeline is open and has not reported its end (status 100). */
    public boolean isPlaying() {
        return hasClip() && !isFinished();
    }
}
