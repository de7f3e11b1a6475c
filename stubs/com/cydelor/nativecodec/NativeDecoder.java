// Stand-in for the native FFmpeg decoder (libcodec): reads the track's format and sample times with the host's MediaExtractor and hands out silent PCM / blank NV21 frames of the right size and timing.
package com.cydelor.nativecodec;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.cydelor.codecsdk.ffmpeg.decode.FrameReceiver;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class NativeDecoder {
    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, State> DECODERS = new HashMap<>();

    private static final class State {
        final int mediaType; // 1 audio, 2 video
        MediaExtractor extractor;
        MediaFormat format;
        FrameReceiver receiver;
        boolean end;
        long currentPos;
        long ptsLeft;
        long ptsRight;

        State(int mediaType) {
            this.mediaType = mediaType;
        }
    }

    private static synchronized State get(long handle) {
        return DECODERS.get(handle);
    }

    public static synchronized long create(Context context, int mediaType) {
        long handle = NEXT.getAndIncrement();
        DECODERS.put(handle, new State(mediaType));
        return handle;
    }

    /** 0 when the file has a track of the decoder's type. */
    public static int loadRes(long handle, String path) {
        State s = get(handle);
        if (s == null) {
            return -1;
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            String prefix = s.mediaType == 1 ? "audio/" : "video/";
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith(prefix)) {
                    extractor.selectTrack(i);
                    s.extractor = extractor;
                    s.format = f;
                    return 0;
                }
            }
        } catch (Exception e) {
            // unreadable source
        }
        extractor.release();
        return -1;
    }

    public static void registerFrameUploader(long handle, FrameReceiver receiver) {
        State s = get(handle);
        if (s != null) {
            s.receiver = receiver;
        }
    }

    public static int startDecode(long handle) {
        State s = get(handle);
        return s != null && s.extractor != null ? 0 : -1;
    }

    /** Moves to the next sample and uploads its frame; false at the end. */
    public static boolean dequeueFrame(long handle) {
        State s = get(handle);
        if (s == null || s.extractor == null || s.end) {
            return false;
        }
        long timeUs = s.extractor.getSampleTime();
        if (timeUs < 0) {
            s.end = true;
            return false;
        }
        s.currentPos = timeUs / 1000;
        s.ptsLeft = s.ptsLeft == 0 ? s.currentPos : Math.min(s.ptsLeft, s.currentPos);
        s.ptsRight = Math.max(s.ptsRight, s.currentPos);
        if (s.receiver != null) {
            if (s.mediaType == 1) {
                // This stub hands out a zero-filled buffer instead of decoded audio: 1024 16-bit
                // samples per channel, so stereo gives 1024 * 2 * 2 = 4096 bytes, and a channel
                // count of 0 still gives one channel's worth (2048 bytes).
                s.receiver.onFrame(new byte[1024 * Math.max(1, getChannelCount(handle)) * 2]);
            } else {
                int w = s.receiver.width > 0 ? s.receiver.width : getWidth(handle);
                int h = s.receiver.height > 0 ? s.receiver.height : (int) getHeight(handle);
                s.receiver.width = w;
                s.receiver.height = h;
                // This stub hands out a zero-filled buffer the size of an NV21 picture instead of
                // a decoded one: w * h luma bytes plus half as many chroma bytes, so 1920x1080
                // gives 3110400 bytes. A width or height of 0 gives an empty array.
                s.receiver.onFrame(new byte[w * h * 3 / 2]);
            }
        }
        if (!s.extractor.advance()) {
            s.end = true;
        }
        return true;
    }

    /** Decodes forward until a frame in [ptsMin, ptsMin + margin] is reached. */
    public static boolean findFrame(long handle, long ptsMin, long margin) {
        while (dequeueFrame(handle)) {
            State s = get(handle);
            if (s.currentPos >= ptsMin && s.currentPos <= ptsMin + Math.max(margin, 0)) {
                return true;
            }
            if (s.currentPos > ptsMin + Math.max(margin, 0)) {
                return false;
            }
        }
        return false;
    }

    public static void seek(long handle, float timeMs) {
        State s = get(handle);
        if (s != null && s.extractor != null) {
            s.extractor.seekTo((long) (timeMs * 1000), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            s.end = false;
            s.ptsLeft = 0;
            s.ptsRight = 0;
        }
    }

    public static void flush(long handle) {
    }

    public static boolean isEnd(long handle) {
        State s = get(handle);
        return s == null || s.end;
    }

    public static long getCurrentPos(long handle) {
        State s = get(handle);
        return s != null ? s.currentPos : 0;
    }

    public static long getPtsLeft(long handle) {
        State s = get(handle);
        return s != null ? s.ptsLeft : 0;
    }

    public static long getPtsRight(long handle) {
        State s = get(handle);
        return s != null ? s.ptsRight : 0;
    }

    private static int intKey(long handle, String key, int def) {
        State s = get(handle);
        if (s == null || s.format == null || !s.format.containsKey(key)) {
            return def;
        }
        try {
            return s.format.getInteger(key);
        } catch (ClassCastException e) {
            return (int) s.format.getFloat(key);
        }
    }

    private static long duration(long handle) {
        State s = get(handle);
        if (s == null || s.format == null || !s.format.containsKey(MediaFormat.KEY_DURATION)) {
            return 0;
        }
        return s.format.getLong(MediaFormat.KEY_DURATION) / 1000;
    }

    public static int getChannelCount(long handle) {
        return intKey(handle, MediaFormat.KEY_CHANNEL_COUNT, 0);
    }

    public static int getSampleRate(long handle) {
        return intKey(handle, MediaFormat.KEY_SAMPLE_RATE, 0);
    }

    public static long getBitRate(long handle) {
        return intKey(handle, MediaFormat.KEY_BIT_RATE, 0);
    }

    public static int getWidth(long handle) {
        return intKey(handle, MediaFormat.KEY_WIDTH, 0);
    }

    public static long getHeight(long handle) {
        return intKey(handle, MediaFormat.KEY_HEIGHT, 0);
    }

    public static double getFrameRate(long handle) {
        return intKey(handle, MediaFormat.KEY_FRAME_RATE, 0);
    }

    public static int getColorSpace(long handle) {
        return 0;
    }

    public static long getAudioDuration(long handle) {
        return duration(handle);
    }

    public static long getVideoDuration(long handle) {
        return duration(handle);
    }

    public static void setFrameCacheCount(long handle, int count) {
    }

    public static void setThreadCount(long handle, int count) {
    }

    public static synchronized void destroy(long handle) {
        State s = DECODERS.remove(handle);
        if (s != null && s.extractor != null) {
            s.extractor.release();
        }
    }

    private NativeDecoder() {
    }
}
