/*
 * Wraps one shared MediaPlayer in a lazily created singleton that plays a network or local
 * address, tracks a paused flag and pushes playback progress to a listener. prepare and
 * prepareWithCallback reset the player and begin asynchronous preparation. onPrepared then applies
 * the stored seek position, calls the optional prepared callback, starts playback and submits the
 * progress task to the app executor. The progress task polls the position every 30 ms until
 * stopProgressThread clears its flag or interrupts it; pause, release and onCompletion all call
 * stopProgressThread. playOrPause toggles playback when the address matches lastUrl and
 * re-prepares otherwise, and it recreates the player if release has nulled it.
 */
package app.audio2;

import app.log.LogDispatcher;

import android.media.MediaPlayer;
import android.text.TextUtils;

import app.ui.base2.AppContext;

// seekTo需要在onPrepared中去做
public class AudioPlayerManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener {

    public static final String TAG = AudioPlayerManager.class.getSimpleName();
    private MediaPlayer mediaPlayer;
    /**
     * Start offset in milliseconds, applied in onPrepared only when greater than 0.
     */
    private int seekPosition = 0;

    /**
     * Set by pause and by onCompletion. onPrepared returns early while it is true, so a pause that
     * lands before asynchronous preparation finishes keeps the track from starting, and resume
     * only calls start when it is true.
     */
    private boolean paused;

    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnInfoListener infoListener;
    private MediaPlayer.OnErrorListener errorListener;

    private ProgressTask progressTask;
    private Thread progressThread;
    /**
     * Volatile because it is written on the caller's thread and read by the polling loop on an
     * executor thread.
     */
    private volatile boolean progressActive;
    private ProgressListener progressListener;
    private String lastUrl; // 记录上次播放的url(可以是网络地址也可以是本地地址)

    /**
     * Sent with every progress report; release sets it to an empty string.
     */
    private String dataSource;

    /**
     * The JVM initializes this holder on the first getInstance call, which gives lazy, thread-safe
     * creation without locking.
     */
    private static class InstanceHolder {
        private static final AudioPlayerManager instance = new AudioPlayerManager();
    }

    public static AudioPlayerManager getInstance() {
        return InstanceHolder.instance;
    }

    private AudioPlayerManager() {

        if (null == mediaPlayer) {
            mediaPlayer = new MediaPlayer();
        }else {
            mediaPlayer.reset();
        }
    }

    /**
     * 准备播放媒体文件
     * 注意有可能 没有异步准备完毕！！！
     */
    public void prepare(String data, int position, final ProgressListener progressListener) {

        // Null or empty input returns before any state or the current player is touched.
        if (TextUtils.isEmpty(data)) return;

        seekPosition = position;
        dataSource = data;
        this.progressListener = progressListener;

        if (null == mediaPlayer) {
            mediaPlayer = new MediaPlayer();
        }else {
            // stop throws IllegalStateException in the idle or unprepared states; it is swallowed
            // so that reset still runs.
            try {
                mediaPlayer.stop();
            }catch (Exception e){}
        }
        try {
            mediaPlayer.reset();
            paused = false;
            // lastUrl is cleared before setDataSource, so a failing source leaves it null and a
            // later playOrPause re-prepares instead of toggling.
            lastUrl = null;

            mediaPlayer.setDataSource(data);
            lastUrl = data;
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);

            // Returns at once; playback starts later, in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The callback is stored before preparing so that onPrepared sees it, and it stays set for
     * later prepare calls until release clears it.
     */
    public void prepareWithCallback(String data, int position, MediaPlayer.OnPreparedListener listener, final ProgressListener progressListener) {

        this.preparedListener = listener;
        prepare(data, position, progressListener);

    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * 暂停当前媒体文件进度通知线程并暂停当前媒体文件。
     *
     * @see #resume()
     */
    public void pause() {

        // Progress polling stops before the player pauses, so no further tick reports after the
        // pause.
        stopProgressThread();

        paused = true;

        try {
            if (null != mediaPlayer && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void stopProgressThread() {
        // The flag is cleared first, so the loop also exits when the interrupt arrives outside
        // sleep.
        progressActive = false;
        if (null != progressThread) {
            progressThread.interrupt();

            progressThread = null;
        }
    }

    /**
     * 当前媒体文件继续播放。
     * 同时重启用来通知播放进度的线程。
     *
     */
    public void resume() {

        // The task is submitted only when a listener exists and no loop is active, so two loops
        // never poll at once; the same task instance is reused.
        if (null != progressListener && !progressActive) {

            if (null == progressTask) {
                progressTask = new ProgressTask();
            }
            progressActive = true;
            AppContext.getInstance().getExecutor().execute(progressTask);

        }

        try {
            //如果不在播放状态并且当前播放器处于暂停状态
            if (null != mediaPlayer && !mediaPlayer.isPlaying() && paused) {
                mediaPlayer.start();
                paused = false;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止当前媒体文件。
     * 同时中止通知播放进度的线程。
     */
    public void release() {

        if (mediaPlayer != null) {
            // stop and reset run only while playing; release runs in either case.
            if (mediaPlayer.isPlaying()) {

                mediaPlayer.stop();
                mediaPlayer.reset();

            }
            paused=false;

            mediaPlayer.release();
            mediaPlayer = null;

            lastUrl = null;
            dataSource = "";
        }

        stopProgressThread();

        preparedListener = null;
        progressListener = null;
    }

    /**
     * 跳转到当前播放媒体文件的指定进度。
     */
    public void seekTo(int pos) {
        // Negative positions are ignored, and the position is not clamped to the duration.
        if (pos < 0) return;

        if (null != mediaPlayer) {
            try {
                mediaPlayer.seekTo(pos);
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getCurrentPosition() {
        // Returns 0 when there is no player or when the call throws, for example in an unprepared
        // state.
        if (null == mediaPlayer) return 0;

        int currentPosition = 0;
        try {
            currentPosition = mediaPlayer.getCurrentPosition();
        }catch (Exception e){}
        return currentPosition;
    }

    public String getDataSource() {
        return dataSource;
    }

    public int getDuration() {
        if (null == mediaPlayer) return 0;

        int duration = 0;
        try {
            duration = mediaPlayer.getDuration();
        }catch (Exception e){}
        return duration;
    }

    public interface ProgressListener {
        void onProgress(long progress, String data);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

        if (paused) return;

        try {

            // The seek comes before start, and the prepared callback runs after the seek but
            // before playback begins.
            if (seekPosition > 0) {
                mediaPlayer.seekTo(seekPosition);
            }
            if (null != preparedListener) {
                preparedListener.onPrepared(mediaPlayer);
            }

            mediaPlayer.start();

            if (null != progressListener) {
                if (null == progressTask) {
                    progressTask = new ProgressTask();
                }
                progressActive = true;
                AppContext.getInstance().getExecutor().execute(progressTask);
            }
        }catch (IllegalStateException e) {
            LogDispatcher.debug(TAG, "onPrepared  IllegalStateException!!");
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        // Marking the player paused lets resume restart a finished track through start.
        if (null != mediaPlayer && !mediaPlayer.isPlaying()) {
            paused = true;
        }

        stopProgressThread();

        if (progressListener != null) {
            // Reports the duration as the final progress, so listeners see the end position rather
            // than the last polled value.
            int currentPosition = getDuration();
            progressListener.onProgress(currentPosition, dataSource);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        if (null != infoListener) {
            infoListener.onInfo(mediaPlayer, what, extra);
        }
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (null != errorListener) {
            errorListener.onError(mediaPlayer, what, extra);
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }


    private class ProgressTask implements Runnable {

        @Override
        public void run() {

            // The thread is recorded so stopProgressThread can interrupt it. The loop ends either
            // when sleep throws on interrupt or when the active flag is cleared. While running, it
            // reports progress about every 30 ms.
            progressThread = Thread.currentThread();

            try {
                while (progressActive && !Thread.currentThread().isInterrupted()) {

                    // The sleep comes before each report; an interrupt during the sleep throws and
                    // ends the loop through the catch below.
                    Thread.sleep(30);

                    if (progressListener != null) {
                        progressListener.onProgress(getCurrentPosition(), dataSource);
                    }
                }
            } catch (Exception e) {
                LogDispatcher.warn("1718test", "run: e == " + e.getMessage());
            } finally {
                // A loop that ended on the active flag leaves no stale thread for a later interrupt.
                if (progressThread == Thread.currentThread()) {
                    progressThread = null;
                }
            }

        }
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isPlaying(){
        boolean playing = false;
        try {
            if (mediaPlayer != null){
                playing = mediaPlayer.isPlaying();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return playing;
    }

    // 同一地址时切换播放/暂停，否则重新准备并播放
    public void playOrPause(String url, MediaPlayer.OnCompletionListener listener){
        if (TextUtils.isEmpty(url))return;

        if (null == mediaPlayer) {
            mediaPlayer = new MediaPlayer();
        }
        try {
            //前后是同一个地址
            if (null != url && null != lastUrl && url.equals(lastUrl)) {
                if (mediaPlayer.isPlaying()) {
                    pause();
                } else {
                    // On this path the caller's listener replaces this class as the completion
                    // listener, so onCompletion here no longer runs for this track.
                    mediaPlayer.setOnCompletionListener(listener);
                    if (null == progressTask) {
                        progressTask = new ProgressTask();
                    }
                    progressActive = true;
                    AppContext.getInstance().getExecutor().execute(progressTask);
                    mediaPlayer.start();
                    paused = false;
                }
            } else {
                // A new url starts from the beginning, so the position left by prepare() is cleared.
                seekPosition = 0;
                paused = false;
                lastUrl = null;
                // reset returns the player to the idle state, where setDataSource is allowed.
                mediaPlayer.reset();

                mediaPlayer.setDataSource(url);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(listener);
                mediaPlayer.prepareAsync();
                // lastUrl is set only after prepareAsync succeeds, so an exception leaves it null
                // and the next call prepares again.
                lastUrl = url;
            }
        }catch (Exception e){}
    }
}
