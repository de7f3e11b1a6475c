/*
 * Keeps tracks in the order addTrack received them and changes a track's sample time, output
 * format or metadata by that position.
 */
package media.track;

import android.media.MediaFormat;

import java.util.ArrayList;
import java.util.List;

public class TrackList {
    /**
     * The capacity of 2 only sizes the first backing array; adding more tracks grows it.
     */
    public List<TrackInfo2> tracks = new ArrayList<TrackInfo2>(2);

    public void addTrack(MediaFormat format) {
        TrackInfo2 track = new TrackInfo2();
        track.setFormat(format);
        tracks.add(track);
    }

    public List<TrackInfo2> getTracks() {
        return tracks;
    }

    public void advanceTrack(int trackIndex, long sampleTimeUs) {
        // An index outside the list throws IndexOutOfBoundsException here and in the other
        // index-based setters.
        TrackInfo2 track = tracks.get(trackIndex);
        track.setSampleTimeUs(track.getSampleTimeUs() + sampleTimeUs);
    }

    public void setTrackFormat(int trackIndex, MediaFormat format) {
        TrackInfo2 track = tracks.get(trackIndex);
        track.setOutputFormat(format);
    }

    public void setTrackMetadata(int trackIndex, String mimeType, String language) {
        TrackInfo2 track = tracks.get(trackIndex);
        track.setMimeType(mimeType);
        track.setLanguage(language);
    }
}
