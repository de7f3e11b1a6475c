/*
 * Wraps a frame extractor for one video layer during export. load builds the extractor for the
 * current mode, points it at the path and prepares it; start, getFrame, pause and stop then
 * forward to it, and release frees it. Decoding errors reach the ResultCallback with the error's
 * code and message. Each forwarding method does nothing, or returns null, while there is no
 * extractor.
 */
package zendato;

import android.content.Context;
import android.net.Uri;

import app.codec2.CodecFactory;
import errors.DecodeError2;
import frame.buffer.ImageFrame;
import media.codec.VideoFrameExtractor;
import zendato.listener.ResultCallback;

/**
 * Reads the frames of one video layer for an export, frame by frame at the times asked for (ms),
 * with the frame extractor of its mode.
 */
public class VideoExporter {
    public final Context appContext;
    public int mode = 1;
    public int logLevel;
    public ResultCallback<VideoExporter> callback;
    public VideoFrameExtractor extractor;
    /**
     * Volatile so that a thread polling isLoaded sees the value written by load or release on
     * another thread.
     */
    public volatile boolean loaded;

    public VideoExporter(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public void setCallback(ResultCallback<VideoExporter> callback) {
        this.callback = callback;
    }

    /**
     * Only load reads the mode, so a change takes effect from the next load on.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void load(String path) {
        extractor = CodecFactory.createVideoRecorder(appContext, mode);
        extractor.setErrorCallback(new VideoFrameExtractor.ErrorCallback() {
            @Override
            public void onError(VideoFrameExtractor source, DecodeError2 error) {
                if (callback != null) {
                    callback.onResult(VideoExporter.this, error.code, error.msg);
                }
            }
        });
        extractor.setSource(Uri.parse(path));
        extractor.prepare();
        // Set only after prepare returns, so a throwing prepare does not mark this exporter as
        // loaded.
        loaded = true;
    }

    public void start() {
        if (extractor != null) {
            extractor.start();
        }
    }

    /** The frame at timeMs; null before load. */
    public ImageFrame getFrame(float timeMs) {
        // The time is truncated to whole milliseconds, so 33.9 asks for the frame at 33 ms.
        return extractor != null ? extractor.extractFrame((long) timeMs) : null;
    }

    public void pause() {
        if (extractor != null) {
            extractor.onPause();
        }
    }

    public void stop() {
        if (extractor != null) {
            extractor.stop();
        }
    }

    public void release() {
        // The extractor is cleared after release, so a second release and any later calls find no
        // extractor and do nothing.
        loaded = false;
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }
}
