/*
 * Holds one track's sample time in microseconds, starting at -1.
 */
package media.track;

import android.media.MediaFormat;

public class TrackInfo2 {
    public long sampleTimeUs;

    public TrackInfo2() {
        // TrackList.advanceTrack adds onto this value, so a first advance of 100 from -1 leaves
        // 99.
        this.sampleTimeUs = -1;
    }

    public void setMimeType(String mimeType) {

    }

    public void setLanguage(String language) {

    }

    public void setFormat(MediaFormat format) {

    }

    public void setOutputFormat(MediaFormat format) {

    }

    public long getSampleTimeUs() {
        return sampleTimeUs;
    }

    public void setSampleTimeUs(long sampleTimeUs) {
        this.sampleTimeUs = sampleTimeUs;
    }

}
