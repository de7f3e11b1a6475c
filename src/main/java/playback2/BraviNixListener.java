/*
 * Declares the calls a clip-list listener receives: adding, removing, clearing, updating,
 * selecting and enabling clips, plus changes to scale, progress and range.
 */
package playback2;

import com.cydalin.mid.base.Clip;

public interface BraviNixListener {

    void addClip(Clip clip);

    void removeClip(int index);

    void clearClips();

    void setScale(float scale);

    void updateClip(Clip clip, boolean s, boolean seek);

    void selectClip(int index);

    void setClipEnabled(int index, boolean enable);

    void setProgress(double progress);

    void notifyChanged();

    void onRangeChanged(boolean start, int min, int max);
}
