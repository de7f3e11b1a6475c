package media.codec;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.codecsdk.base.bean.AudioInfo;

import component.Component;
import error.DecodeError;
import errors.DecodeError2;
import frame.buffer.ByteFrame;
import pipeline.StageHolder;

/**
 * Base audio decoder. A subclass loads a source (load), produces decoded PCM (readFrame, called
 * in a loop on a reader thread) and hands it out in chunks (getAudioFrame). play/setRange start
 * a thread that passes chunks of 1024 samples to the AudioSessionListener, each stamped with its
 * time in ms, until the range ends; the last one is an end frame.
 */
public abstract class AudioDecoder2 extends StageHolder implements Component {
    public static final int SAMPLES_PER_FRAME = 1024;

    public Context appContext;
    public AudioInfo audioInfo = new AudioInfo();
    public Handler mainHandler;
    public AudioSessionListener sessionListener;
    public StateListener stateListener;
    public volatile boolean paused;
    public volatile boolean stopped;
    public final Object pauseLock = new Object();
    public Thread readThread;
    public Thread playThread;
    private volatile boolean rewound;

    public AudioDecoder2(Context context) {
        this.appContext = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /** Decodes the next piece into the subclass's buffer; false at the end of the source. */
    public abstract boolean readFrame();

    /** The next length bytes of PCM; null when there is nothing more. */
    public abstract ByteFrame getAudioFrame(int length);

    public abstract boolean isPlaybackEnd();

    /** Opens the source and fills audioInfo. */
    public abstract void load(Uri uri);

    public abstract void seekTo(long pos);

    /** Releases callers waiting for decoded data. */
    public abstract void clearQueue();

    public void setDataSource(Uri uri) {
        load(uri);
    }

    public void setSource(Uri uri) {
        load(uri);
    }

    public AudioInfo getAudioInfo() {
        return audioInfo;
    }

    public void setListener(AudioSessionListener listener) {
        this.sessionListener = listener;
    }

    public void setSessionListener(AudioSessionListener listener) {
        this.sessionListener = listener;
    }

    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    /** Plays [startMs, endMs). */
    public void setRange(long startMs, long endMs) {
        play(startMs, endMs - startMs, -1);
    }

    /**
     * Starts delivering frames from startMs for durationMs (to the end of the source when not
     * positive). With loopStart >= 0 the range repeats until stop.
     */
    public synchronized void play(long startMs, long durationMs, long loopStart) {
        if (playThread != null) {
            return;
        }
        stopped = false;
        if (startMs > 0) {
            seekTo(startMs);
        }
        readThread = new Thread(this::readLoop, "audio-read-" + hashCode());
        playThread = new Thread(() -> playLoop(startMs, durationMs, loopStart), "audio-play-" + hashCode());
        readThread.start();
        playThread.start();
    }

    private void readLoop() {
        do {
            rewound = false;
            while (!stopped && readFrame()) {
                waitWhilePaused();
            }
            // the player may be blocked waiting for data that will not come: wake it until it ends
            // or seeks back to loop
            while (!stopped && !rewound && playThread != null && playThread.isAlive()) {
                clearQueue();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        } while (!stopped && rewound);
    }

    private void playLoop(long startMs, long durationMs, long loopStart) {
        int channels = audioInfo.channels > 0 ? audioInfo.channels : 2;
        int sampleRate = audioInfo.sampleRate > 0 ? audioInfo.sampleRate : 44100;
        int length = SAMPLES_PER_FRAME * channels * 2;
        double msPerFrame = SAMPLES_PER_FRAME * 1000.0 / sampleRate;
        long endMs = durationMs > 0 ? startMs + durationMs : Long.MAX_VALUE;
        double pos = startMs;
        while (!stopped) {
            waitWhilePaused();
            ByteFrame frame = getAudioFrame(length);
            if (frame == null) {
                frame = new ByteFrame();
                frame.setEnd(true);
            }
            frame.setTimestamp((long) pos);
            pos += msPerFrame;
            boolean last = frame.isEnd() || pos >= endMs;
            if (last && loopStart >= 0 && !stopped) {
                seekTo(startMs);
                rewound = true;
                pos = startMs;
                frame.setEnd(false);
                deliver(frame);
                continue;
            }
            frame.setEnd(last);
            deliver(frame);
            if (last) {
                break;
            }
        }
        if (stateListener != null && !stopped) {
            stateListener.onCompleted(this);
        }
    }

    private void deliver(ByteFrame frame) {
        AudioSessionListener l = sessionListener;
        if (l != null && !stopped) {
            l.onAudioFrame(this, frame);
        }
    }

    private void waitWhilePaused() {
        synchronized (pauseLock) {
            while (paused && !stopped) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    @Override
    public void stop() {
        stopped = true;
        resume();
        clearQueue();
        playThread = null;
        readThread = null;
        super.stop();
    }

    public void destroy() {
        stop();
        release();
    }

    /** what 1: the source is loaded. */
    public void dispatchEvent(String tag, int what, long arg) {
        if (what == 1 && stateListener != null) {
            stateListener.onPrepared(this);
        }
    }

    public void handleError(DecodeError error) {
        if (stateListener != null) {
            stateListener.onError(this, error);
        }
    }

    /**
     * Receives the decoded frames; implementers override either name.
     */
    public interface AudioSessionListener {
        default void onAudioFrame(AudioDecoder2 decoder, ByteFrame frame) {
            onFrame(decoder, frame);
        }

        default void onFrame(AudioDecoder2 decoder, ByteFrame frame) {
        }
    }

    public interface StateListener {
        default void onPrepared(AudioDecoder2 decoder) {
        }

        default void onCompleted(AudioDecoder2 decoder) {
        }

        default void onError(AudioDecoder2 decoder, DecodeError2 error) {
        }
    }

    /** Where decoded audio may be written; by default it takes every frame. */
    public interface Sink {
        default boolean accept(ByteFrame frame) {
            return true;
        }
    }
}
