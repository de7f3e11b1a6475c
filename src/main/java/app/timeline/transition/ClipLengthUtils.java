/*
 * Length checks for transitions, measured against AppContext's frame rate. hasEnoughTrim decides
 * whether two adjacent clips are both long enough to carry a transition. getClipSpeedLimit caps a
 * transition value by the trim lengths of the clips on either side.
 */
package app.timeline.transition;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.TimeRange;

import app.media3.EditorManager;

import app.ui.base2.AppContext;

public class ClipLengthUtils {

    /**
     * 判断转场依附的两个Clip的{@link Clip#getTrimRange()}是否满足要求
     *
     * @param clip1 依附Clip
     * @param clip2 被依附Clip
     */
    public static boolean hasEnoughTrim(Clip clip1, Clip clip2) {
        // Any null clip or null trim range makes the pair ineligible.
        if (clip1 == null) {
            return false;
        }
        TimeRange range = clip1.getTrimRange();
        if (range == null) {
            return false;
        }
        // The minimum is 0.3 times the frame rate, truncated; at 30 fps that is 9, so a clip with
        // length 8 fails.
        int threshold = (int) (AppContext.getInstance().getFrameRate() * 0.3F);
        if (range.length() < threshold) {
            return false;
        }
        if (clip2 == null) {
            return false;
        }
        range = clip2.getTrimRange();
        if (range == null) {
            return false;
        }
        return range.length() >= threshold;
    }

    /**
     * Starts at 5.0, and each id that is 0 or above and resolves to a clip with a trim range
     * lowers the cap to length / frame rate. For example, at 30 fps with lengths 60 and 90 the
     * result is min(5, 2, 3) = 2.0. Negative ids are skipped.
     */
    public static float getClipSpeedLimit(int previousClipId, int currentClipId) {
        float maxSpeed = 5.0f;
        if (previousClipId >= 0) {
            Clip clip = EditorManager.getEditManager().getClipById(previousClipId);
            if (clip != null) {
                TimeRange range = clip.getTrimRange();
                if (range != null) {
                    maxSpeed = Math.min(maxSpeed, range.length() * 1.0f / AppContext.getInstance().getFrameRate());
                }
            }
        }

        if (currentClipId >= 0) {
            Clip clip = EditorManager.getEditManager().getClipById(currentClipId);
            if (clip != null) {
                TimeRange range = clip.getTrimRange();
                if (range != null) {
                    maxSpeed = Math.min(maxSpeed, range.length() * 1.0f / AppContext.getInstance().getFrameRate());
                }
            }
        }
        // Floors the result at 0.1, so a zero-length clip still yields 0.1.
        return Math.max(0.1F, maxSpeed);
    }
}
