package app.listener;

import com.cydalin.mid.base.Clip;

/**
 * Trim gestures on the timeline: the start of a trim of a clip, then each horizontal step dx of
 * its start (trimType 0) or end edge. onTrim returns whether the step was applied.
 */
public interface ActionGuard {

    void onTrimStart(Clip clip);

    boolean onTrim(int clipIndex, int trimType, int dx);
}
