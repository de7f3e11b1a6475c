// Stand-in for the libNLE5x engine's clip factory (com.cydalin.jni.NativeClipFactory): hands out clip handles, renders nothing; a media clip's video size is read from its file (host MediaExtractor).
package com.cydalin.jni;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.cydalin.mid.base.Size;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class NativeClipFactory {
    private static final AtomicLong sNextRef = new AtomicLong(1);

    static long newRef() {
        return sNextRef.getAndIncrement();
    }

    /** The media file each media clip handle was opened on. */
    private static final Map<Long, String> sPaths = new ConcurrentHashMap<>();

    public static NativeMediaClip createNativeMediaClip(String path) {
        long ref = newRef();
        if (path != null) sPaths.put(ref, path);
        return new NativeMediaClip(ref);
    }

    /** The size of the video track of the clip's file, or null; asked by the native nativeGetVideoSize. */
    static Size probeVideoSize(long ref) {
        String path = sPaths.get(ref);
        if (path == null) return null;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    return new Size(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT));
                }
            }
        } catch (Exception ignored) {
        } finally {
            extractor.release();
        }
        return null;
    }

    public static void releaseClip(long ref) {
    }

    public static void setProjectFrameRate(NativeClipComposite composite, int frameRate) {
        if (composite != null) composite.setFrameRate(frameRate);
    }

    public static void setProjectSize(NativeClipComposite composite, int width, int height) {
        if (composite != null) composite.setSize(width, height);
    }
}
