/*
 * Walks every sample of the first video track with MediaExtractor and keeps all presentation times
 * plus the sync-flagged ones. Both are converted from microseconds to milliseconds and packed as
 * long arrays into a VideoPtsInfo.
 */
package media;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.cydelor.codecsdk.base.strategy.VideoPtsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the sample times (ms) of a file's video track, and those of its sync samples.
 */
public final class PtsInfoReader {

    /** Null when the file cannot be read or has no video track. */
    public static VideoPtsInfo read(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            // With "video/" as the argument, findTrack takes the first track of any video mime.
            int track = CodecSupport.findTrack(extractor, "video/");
            if (track < 0) {
                return null;
            }
            extractor.selectTrack(track);
            List<Long> pts = new ArrayList<>();
            List<Long> keyPts = new ArrayList<>();
            while (true) {
                long timeUs = extractor.getSampleTime();
                // getSampleTime returns -1 once no sample remains, which ends the walk.
                if (timeUs < 0) {
                    break;
                }
                // Integer division truncates, e.g. 33366 µs becomes 33 ms.
                pts.add(timeUs / 1000);
                if ((extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
                    keyPts.add(timeUs / 1000);
                }
                if (!extractor.advance()) {
                    break;
                }
            }
            // Samples arrive in decode order, which can differ from presentation order, so the
            // full list is sorted. The key list keeps read order.
            java.util.Collections.sort(pts);
            return new VideoPtsInfo(toArray(pts), toArray(keyPts));
        } catch (Exception e) {
            return null;
        } finally {
            // The extractor is released on every path, including the early null return.
            extractor.release();
        }
    }

    private static long[] toArray(List<Long> list) {
        long[] out = new long[list.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = list.get(i);
        }
        return out;
    }

    private PtsInfoReader() {
    }
}
