// Stand-in for the libNLE5x preview player (com.cydalin.jni.NativeMediaPlayer): keeps the timeline position, draws nothing, reports its status; it runs no algorithm, so it reports each media clip it plays as processed (100).
package com.cydalin.jni;

import android.view.TextureView;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.media.MediaClip;

import app.media3.EditorManager;

public class NativeMediaPlayer {
    public interface OnPlayListener {
        void onPlayProgress(NativeMediaPlayer player, long currentTime, long totalTime);

        void onPlayStatusChanged(NativeMediaPlayer player, long status);

        void onMotionStatusChanged(int style, double posRatioX, double posRatioY, double posRatioWidth, double posRatioHeight, double degree);
    }

    public interface OnVolumeCallBack {
        void onVolumeChanged(long timestamp);
    }

    /** Statuses reported to OnPlayListener.onPlayStatusChanged, on the calling thread (the program posts them to main). */
    public static final long STATUS_RENDERER_READY = 100;
    public static final long STATUS_PAUSED = 103;
    public static final long STATUS_PLAYING = 104;
    public static final long STATUS_STOPPED = 106;

    private OnPlayListener mPlayListener;
    private OnVolumeCallBack mVolumeCallBack;
    private long mTimeline = -1;
    private long mCurrent;
    private long mPlayEnd;
    private boolean mPlaying;

    public NativeMediaPlayer(TextureView view) {
    }

    public static boolean isHDRplayer() {
        return false;
    }

    public void setOnPlayListener(OnPlayListener listener) {
        mPlayListener = listener;
    }

    public void setOnVolumeCallBack(OnVolumeCallBack callBack) {
        mVolumeCallBack = callBack;
    }

    /** A timeline handed to the player is ready to be drawn on its view: the renderer is ready, and each media clip it plays (those of the editor's data source) is processed. */
    public void setTimeline(long timeline) {
        mTimeline = timeline;
        mPlaying = false;
        mCurrent = 0;
        NonLinearEditingDataSource played = EditorManager.getInstance().getDataSource();
        if (played != null) {
            for (Clip clip : played.getClips()) {
                if (clip instanceof MediaClip) ((MediaClip) clip).setAlgorithmProcess(100);
            }
        }
        report(STATUS_RENDERER_READY);
    }

    /** Plays on from the current position. */
    public void update() {
        play();
    }

    public void playEnd(long time) {
        mPlayEnd = time;
        play();
    }

    public void pause() {
        if (!mPlaying) return;
        mPlaying = false;
        report(STATUS_PAUSED);
    }

    public void stop() {
        mPlaying = false;
        report(STATUS_STOPPED);
    }

    private void play() {
        if (mTimeline < 0 || mPlaying) return;
        mPlaying = true;
        report(STATUS_PLAYING);
    }

    private void report(long status) {
        if (mPlayListener != null) mPlayListener.onPlayStatusChanged(this, status);
    }

    /** Progress is reported while playing; a paused player is only moved (its position is read back). */
    public void seek(long time, boolean exact) {
        mCurrent = time;
        if (mPlayListener != null && mPlaying) mPlayListener.onPlayProgress(this, mCurrent, mTimeline);
    }

    /** The timeline the player holds (PlaybackController.open compares it with the one it opens). */
    public long getCurrentTimeLine() {
        return mTimeline;
    }

    public long getCurrentFrameIndex() {
        return mCurrent;
    }

    public int getNLEFps() {
        return 0;
    }

    public void release() {
        mPlaying = false;
        mTimeline = -1;
        mPlayListener = null;
        mVolumeCallBack = null;
    }
}
