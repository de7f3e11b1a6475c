package com.cydelor.slideplayersdk.engine;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The play clock of a slide player. It keeps the position (ms) and the play state, ticks once per
 * frame while playing, and tells its listener of state changes (1 prepared, 2 play, 3 resume,
 * 4 pause, 5 stop), progress, seeks and held seeks.
 */
public class PlaybackController {

    public interface PlaybackListener {
        void onStateChanged(PlaybackController module, int state, boolean releaseOnStop);

        void onPlayProgress(PlaybackController module, long timeMs);

        void onHoldSeek(PlaybackController module, boolean hold);

        void onSeekTime(PlaybackController module, long timeMs);
    }

    /** Names of the lifecycle states, by state number. */
    public static final class StateNames {
        public static final String[] names = {"Idle", "Prepared", "Play", "Resume", "Pause", "Stop"};
    }

    public static final int STATE_PLAYING = 100;
    public static final int STATE_PAUSED = 200;
    public static final int STATE_STOPPED = 300;

    private final PlaybackListener listener;
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> ticker;
    private volatile int playState = STATE_STOPPED;
    private volatile boolean seeking;
    private volatile boolean pausedByActivity;
    private long lifetime;
    private float frameDuration = 40f;
    private volatile long startTime;
    private long playStartedAt;

    public PlaybackController(PlaybackListener listener) {
        this.listener = listener;
    }

    public void prepare(long lifetime, int startTime, float frameDuration) {
        this.lifetime = lifetime;
        this.startTime = Math.max(0, startTime);
        if (frameDuration > 0) {
            this.frameDuration = frameDuration;
        }
        playState = STATE_PAUSED;
        listener.onStateChanged(this, 1, false);
    }

    /** The position where playing starts or stood still, ms. */
    public long getStartTime() {
        return startTime;
    }

    public synchronized long getCurrentTime() {
        return playState == STATE_PLAYING ? startTime + (System.currentTimeMillis() - playStartedAt) : startTime;
    }

    /** The time of the frame that shows at timeMs: a whole number of frame durations. */
    public long alignToFrame(long timeMs) {
        return (long) (Math.floor(timeMs / frameDuration) * frameDuration);
    }

    public boolean isPlaying() {
        return playState == STATE_PLAYING;
    }

    public int getPlayState() {
        return playState;
    }

    public boolean isSeeking() {
        return seeking;
    }

    public void play() {
        startClock();
        listener.onStateChanged(this, 2, false);
    }

    public void resume() {
        startClock();
        listener.onStateChanged(this, 3, false);
    }

    public void pause() {
        stopClock(STATE_PAUSED);
        listener.onStateChanged(this, 4, false);
    }

    public void stop() {
        stopClock(STATE_STOPPED);
        startTime = 0;
        listener.onStateChanged(this, 5, false);
    }

    /** Back to the start, still playing. */
    public synchronized void restart() {
        startTime = 0;
        playStartedAt = System.currentTimeMillis();
    }

    public void seekTo(long timeMs) {
        synchronized (this) {
            startTime = Math.max(0, Math.min(timeMs, lifetime > 0 ? lifetime : timeMs));
            playStartedAt = System.currentTimeMillis();
        }
        listener.onSeekTime(this, startTime);
    }

    public void holdSeek(boolean hold) {
        seeking = hold;
        listener.onHoldSeek(this, hold);
    }

    /** The host went to the background: a playing clock pauses and resumes when it comes back. */
    public void onActivePause() {
        if (isPlaying()) {
            pausedByActivity = true;
            pause();
        }
    }

    public void onActiveResume() {
        if (pausedByActivity) {
            pausedByActivity = false;
            resume();
        }
    }

    public void release() {
        stopClock(STATE_STOPPED);
        clock.shutdownNow();
    }

    private synchronized void startClock() {
        if (playState == STATE_PLAYING || clock.isShutdown()) {
            return;
        }
        playState = STATE_PLAYING;
        playStartedAt = System.currentTimeMillis();
        ticker = clock.scheduleAtFixedRate(() -> {
            if (isPlaying()) {
                listener.onPlayProgress(this, getCurrentTime());
            }
        }, 0, Math.max(1, (long) frameDuration), TimeUnit.MILLISECONDS);
    }

    private synchronized void stopClock(int state) {
        startTime = getCurrentTime();
        playState = state;
        if (ticker != null) {
            ticker.cancel(false);
            ticker = null;
        }
    }
}
