/*
 * Converts between a clip's 0..255 alpha and an opacity progress value in the range
 * minAlpha..maxAlpha, which is 0..100 by default. The result is written to clips or keyframes, and
 * then the timeline is resynced.
 */
package app.opacity;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.MultiKeyFrameInfo;
import com.cydalin.mid.media.MediaClip;

import app.check.KeyFrameUtils;

import app.media3.EditorManager;

public final class AlphaUtils {

    public static final AlphaUtils INSTANCE = new AlphaUtils();

    /**
     * Both bounds are static and mutable, and each conversion reads them at call time, so changing
     * them changes every conversion. minAlpha defaults to 0.
     */
    public static float maxAlpha = 100.0f;

    public static float minAlpha;

    public final float getMaxAlpha() {
        return maxAlpha;
    }

    public final float getMinAlpha() {
        return minAlpha;
    }

    /**
     * Applies one alpha to every clip on the same kind of track: picture-in-picture clips for
     * types 9 and 16, main-track clips otherwise. With the default range, progress 40 gives
     * 40*255/100 = 102.
     */
    public static final void setClipAlpha(Clip<?> clip, int i) {
        if (clip != null) {
            AlphaUtils alphaUtils = INSTANCE;
            // The result is truncated when cast to int: progress 33 gives 84.15, which becomes 84.
            float minAlpha2 = (i - alphaUtils.getMinAlpha()) * 255;
            float maxAlpha2 = alphaUtils.getMaxAlpha();
            float minAlpha3 = alphaUtils.getMinAlpha();
            float f = minAlpha2 / (maxAlpha2 - minAlpha3);
            for (Clip<?> clip2 : ((clip.type == 9 || clip.type == 16) ? EditorManager.getEditManager().getPipClips() : EditorManager.getEditManager().getMainTrackClips())) {
                clip2.setAlpha((int) f);
            }
            EditorManager.getEditManager().syncTimeline(true);
        }
    }

    /**
     * Returns 0 for a null clip or one that is not a MediaClip. Without an alpha keyframe, alpha
     * 102 gives 102*100/255 + 0 + 0.5 = 40.5, truncated to 40; the added 0.5 rounds to the nearest
     * value. With an alpha keyframe, the keyframe alpha at the current position is scaled by the
     * range instead.
     */
    public static final int alphaToProgress(Clip<?> clip) {
        if (clip == null || !(clip instanceof MediaClip)) {
            return 0;
        }
        int progress;
        if (KeyFrameUtils.hasKeyFrameOfType(MultiKeyFrameInfo.TYPE_ALPHA, clip)) {
            progress = (int) (((MediaClip) clip).getCurrentKeyframeAlpha() * (maxAlpha - minAlpha));
        } else {
            progress = (int) (((MediaClip) clip).getAlpha() * (maxAlpha - minAlpha) / 255 + minAlpha + 0.5f);
        }
        return progress;
    }

    /**
     * Uses the same progress-to-alpha mapping in double precision: progress 40 gives 102.0. A clip
     * with any keyframes gets an alpha keyframe at the playhead with this value. A clip without
     * keyframes gets its alpha set directly, truncated to int.
     */
    public static final void setKeyframeAlpha(Clip<?> clip, int i) {
        if (clip != null) {
            AlphaUtils alphaUtils = INSTANCE;
            double minAlpha2 = (double) (i - alphaUtils.getMinAlpha()) * 255.0;
            double maxAlpha2 = (double) (alphaUtils.getMaxAlpha() - alphaUtils.getMinAlpha());
            double d = minAlpha2 / maxAlpha2;
            if (KeyFrameUtils.hasKeyFrames(clip)) {
                KeyFrameUtils.addAlphaKeyFrameAtPlayhead((MediaClip) clip, d);
            } else {
                clip.setAlpha((int) d);
            }
            EditorManager.getEditManager().syncTimeline(true);
        }
    }
}
