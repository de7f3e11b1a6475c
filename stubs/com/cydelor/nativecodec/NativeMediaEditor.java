// Stand-in for the native media editor (libcodec): the frame rate query reads the video track's declared rate with the host's MediaExtractor.
package com.cydelor.nativecodec;

import android.media.MediaExtractor;
import android.media.MediaFormat;

public final class NativeMediaEditor {

    public static void initFFMpeg() {
    }

    /** The declared frame rate of the first video track; 0 when unknown. */
    public static float getVideoFPS(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/") && f.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    return f.getInteger(MediaFormat.KEY_FRAME_RATE);
                }
            }
        } catch (Exception ignored) {
            // unreadable source
        } finally {
            extractor.release();
        }
        return 0f;
    }

    private NativeMediaEditor() {
    }
}
