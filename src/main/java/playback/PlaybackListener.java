/*
 * Declares a listener with a release hook and one integer computation over an index and two rates.
 */
package playback;

public interface PlaybackListener {

   void release();

    int computeValue(int index, int defaultFps, int targetFps);
}
