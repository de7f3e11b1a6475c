package callback;

/**
 * Told when the playhead enters (index >= 0) or leaves (-1) a key frame of the selected clip.
 */
public interface PlaybackCallback {

    void onKeyFrameIndexChanged(int index);
}
