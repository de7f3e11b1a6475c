/*
 * Reads a video's first frame with MediaMetadataRetriever through the Companion instance, so
 * callers write VideoUtil.Companion.getVideoThumb(...). Runtime errors from the retriever give
 * null, and the retriever is released on every path.
 */
package com.calnonex.component.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * Video helpers of the static layouts.
 */
public final class VideoUtil {

    public static final Companion Companion = new Companion();

    private VideoUtil() {
    }

    public static final class Companion {
        private Companion() {
        }

        /** The video's first frame, or null when it cannot be read. */
        public Bitmap getVideoThumb(Context context, String path) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                // getFrameAtTime can itself return null when no frame is available.
                return retriever.getFrameAtTime(0);
            } catch (RuntimeException e) {
                return null;
            } finally {
                // Errors from release are swallowed so they never override the returned frame.
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
