// Stand-in for the FFmpeg SDK's demuxer: reads the samples of all tracks in order with the host's MediaExtractor.
package com.cydelor.codecsdk.ffmpeg;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

import media.codec.MediaDecoder;

/**
 * Every track is selected, so readSampleData returns the samples of all tracks interleaved in the
 * extractor's order, tagging each as 1 for audio, 2 for video or 0 otherwise. durationMs is the
 * longest track's duration, or -1 when no track reports one.
 */
public class FFMediaDemuxer extends MediaDecoder {
    public MediaExtractor extractor;
    public long durationMs = -1;
    public int lastTrackType;

    @Override
    public void setDataSource(String path) {
        destroy();
        extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                extractor.selectTrack(i);
                MediaFormat f = extractor.getTrackFormat(i);
                if (f.containsKey(MediaFormat.KEY_DURATION)) {
                    durationMs = Math.max(durationMs, f.getLong(MediaFormat.KEY_DURATION) / 1000);
                }
            }
        } catch (Exception e) {
            destroy();
        }
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public int readSampleData(ByteBuffer buffer, int offset) {
        if (extractor == null) {
            return -1;
        }
        int track = extractor.getSampleTrackIndex();
        if (track < 0) {
            return -1;
        }
        String mime = extractor.getTrackFormat(track).getString(MediaFormat.KEY_MIME);
        lastTrackType = mime == null ? 0 : mime.startsWith("audio/") ? 1 : mime.startsWith("video/") ? 2 : 0;
        int size = extractor.readSampleData(buffer, offset);
        extractor.advance();
        return size;
    }

    @Override
    public int getTrackType() {
        return lastTrackType;
    }

    @Override
    public void seekTo(long ms) {
        if (extractor != null) {
            extractor.seekTo(ms * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }
    }

    @Override
    public void destroy() {
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }
}
