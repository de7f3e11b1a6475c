// Stand-in for the libNLE5x preview player (com.cydalin.jni.NativeMediaPlayer): keeps the timeline position, draws nothing.
package com.cydalin.jni;

import android.view.TextureView;

public class NativeMediaPlayer {
    public interface OnPlayListener {
        void onPlayProgress(NativeMediaPlayer player, long currentTime, long totalTime);

        void onPlayStatusChanged(NativeMediaPlayer player, long status);

        void onMotionStatusChanged(int style, double posRatioX, double posRatioY, double posRatioWidth, double posRatioHeight, double degree);
    }

    public interface OnVolumeCallBack {
        void onVolumeChanged(long timestamp);
    }

    private OnPlayListener mPlayListener;
    private OnVolumeCallBack mVolumeCallBack;
    private long mTimeline;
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

    public void setTimeline(long timeline) {
        mTimeline = timeline;
    }

    public void update() {
    }

    public void playEnd(long time) {
        mPlayEnd = time;
        mPlaying = true;
    }

    public void pause() {
        mPlaying = false;
    }

    public void stop() {
        mPlaying = false;
    }

    /** Progress is reported while playing; a paused player is only moved (its position is read back). */
    public void seek(long time, boolean exact) {
        mCurrent = time;
        if (mPlayListener != null && mPlaying) mPlayListener.onPlayProgress(this, mCurrent, mTimeline);
    }

    public long getCurrentTimeLine() {
        return mCurrent;
    }

    public long getCurrentFrameIndex() {
        return mCurrent;
    }

    public int getNLEFps() {
        return 0;
    }

    public void release() {
        mPlayListener = null;
        mVolumeCallBack = null;
    }
}
