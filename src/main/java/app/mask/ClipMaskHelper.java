package app.mask;

import com.soldaza.R;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.KeyFrameInfo;
import com.cydalin.mid.base.RectF;
import com.cydalin.mid.bridge.MediaClipBridge;
import com.cydalin.mid.media.MediaClip;

import app.check.KeyFrameUtils;
import app.media3.EditorManager;

import java.util.List;
import java.util.Objects;

/**
 * Reads and modifies the mask settings of media clips.
 * Mask types: 0=none, 1=line, 2=mirror, 3=circle, 4=bounds, 5=circle bounds, 6=heart, 7=star.
 */
public final class ClipMaskHelper {

    public static final ClipMaskHelper INSTANCE = new ClipMaskHelper();

    /** Get mask type (0=none, 1=line, 2=mirror, ...) for a clip. */
    public static int getMaskTypeOfClip(int clipId) {
        // Any clip that is missing or not a MediaClip reads as type 0, the same as an unmatched or
        // null mask path.
        Clip<?> clip = EditorManager.getEditManager().getClipById(clipId);
        if (!(clip instanceof MediaClip)) return 0;
        String path = ((MediaClip) clip).getMaskImage();
        // Path-to-type mapping must stay in step with getMaskType and getMaskPath; Objects.equals
        // lets a null path fall through to 0.
        if (Objects.equals(path, MediaClipBridge.MASK_PNG_PATH_LINE))          return 1;
        if (Objects.equals(path, MediaClipBridge.MASK_PNG_PATH_MIRROR))        return 2;
        if (Objects.equals(path, MediaClipBridge.MASK_PNG_PATH_CIRCLE))        return 3;
        if (Objects.equals(path, MediaClipBridge.MASK_PNG_PATH_BOUNDS))        return 4;
        if (Objects.equals(path, MediaClipBridge.MASK_PNG_PATH_CIRCLE_BOUNDS)) return 5;
        if (Objects.equals(path, MediaClipBridge.MASK_PNG_PATH_HEART))         return 6;
        if (Objects.equals(path, MediaClipBridge.MASK_PNG_PATH_STAR))          return 7;
        return 0;
    }

    /** Copy all mask properties from source clip to target clip. */
    public static void copyMaskSettings(Clip<?> target, Clip<?> source) {
        if (!(target instanceof MediaClip) || !(source instanceof MediaClip)) return;

        MediaClip tgt = (MediaClip) target;
        MediaClip src = (MediaClip) source;

        // Copies only when both clips are MediaClips; otherwise the target is left untouched.
        tgt.setMaskImage(src.getMaskImage());
        tgt.setMaskScaleX(src.getMaskScaleX());
        tgt.setMaskScaleY(src.getMaskScaleY());
        tgt.setMaskAngle(src.getMaskAngle());
        tgt.setMaskCenterX(src.getMaskCenterX());
        tgt.setMaskCenterY(src.getMaskCenterY());
        tgt.setMaskBlurStrength(src.getMaskBlurStrength());
        tgt.setMaskInvert(src.getMaskInvert());

        // Also copy keyframes, so the target matches the source even when it has none
        List<KeyFrameInfo> kfs = src.getMaskKeyFrameInfoList();
        tgt.setMaskKeyFrameInfoList(kfs);
    }

    /** Apply a mask to the clip identified by {@code clipId}. */
    public static void applyMask(int clipId, String maskPath) {
        Clip<?> clip = EditorManager.getEditManager().getClipById(clipId);
        if (!(clip instanceof MediaClip)) return;

        MediaClip mc = (MediaClip) clip;
        mc.setMaskImage(maskPath);

        // Default scale for the clip's aspect ratio
        double[] wh = INSTANCE.computeMaskSize(mc, 1.0, 1.0);
        mc.setMaskScaleX(wh[0]);
        mc.setMaskScaleY(wh[1]);
        // Resets rotation, centers the mask at the clip middle (0.5, 0.5) and clears blur, so a
        // newly applied mask never inherits the previous shape's transform.
        mc.setMaskAngle(0.0);
        mc.setMaskCenterX(0.5);
        mc.setMaskCenterY(0.5);
        mc.setMaskBlurStrength(0.0);

        // A keyframe is recorded only when the clip already has keyframes, so the new mask values
        // hold at the playhead instead of being interpolated away.
        if (KeyFrameUtils.hasKeyFrames(clip)) {
            KeyFrameUtils.addTransformKeyFrameAtPlayhead(mc,
                    wh[0], wh[1], mc.getMaskAngle(),
                    mc.getMaskCenterX(), mc.getMaskCenterY(),
                    true);
        }
    }

    /** Toggle mask invert flag. */
    public static void toggleMaskInvert(int clipId) {
        Clip<?> clip = EditorManager.getEditManager().getClipById(clipId);
        if (!(clip instanceof MediaClip)) return;
        MediaClip mc = (MediaClip) clip;
        mc.setMaskInvert(!mc.getMaskInvert());
    }

    /**
     * Compute the mask scale with a base of 1.0, adjusted to the clip's (cropped) aspect ratio.
     *
     * @param mediaClip the media clip to compute mask dimensions for.
     * @param baseX     base width scale.
     * @param baseY     base height scale.
     * @return double array [xScale, yScale].
     */
    public double[] computeMaskScale(MediaClip mediaClip, double baseX, double baseY) {
        double xScale = 1.0d;
        double yScale = baseY;
        if (MediaClipBridge.MASK_PNG_PATH_LINE.equals(mediaClip.getMaskImage())) {
            yScale = 1.0d;
        } else {
            int videoWidth = mediaClip.getVideoSize().mWidth;
            int videoHeight = mediaClip.getVideoSize().mHeight;
            if (MediaClipBridge.MASK_PNG_PATH_MIRROR.equals(mediaClip.getMaskImage())) {
                // Mirror masks halve the height and ignore the caller's baseX.
                yScale *= 0.5;
                baseX = 1.0d;
            }
            RectF cropRect = mediaClip.getCropRect();
            // The crop fractions are applied to the pixel size before the ratio is taken;
            // multiplying into an int truncates, and a zero side would divide by zero.
            if (cropRect != null) {
                videoWidth *= cropRect.width;
                videoHeight *= cropRect.height;
            }
            // A square or landscape frame goes to the else branch and only scales x.
            if (videoWidth < videoHeight) {
                xScale = baseX;
                yScale = yScale * videoHeight / videoWidth;
            } else {
                xScale = baseX * videoWidth / videoHeight;
            }
        }
        return new double[]{xScale, yScale};
    }

    /**
     * Compute the mask scale with a base of 4.0, adjusted inversely to the clip's (cropped) aspect ratio.
     *
     * @param mediaClip the media clip to compute mask dimensions for.
     * @param baseX     base width scale.
     * @param baseY     base height scale.
     * @return double array [xScale, yScale].
     */
    public double[] computeMaskSize(MediaClip mediaClip, double baseX, double baseY) {
        double xScale = 4.0d;
        double yScale = baseY;
        if (MediaClipBridge.MASK_PNG_PATH_LINE.equals(mediaClip.getMaskImage())) {
            yScale = 4.0d;
        } else {
            int videoWidth = mediaClip.getVideoSize().mWidth;
            int videoHeight = mediaClip.getVideoSize().mHeight;
            if (MediaClipBridge.MASK_PNG_PATH_MIRROR.equals(mediaClip.getMaskImage())) {
                // Mirror masks double the height and force baseX to 4.0.
                yScale *= 2;
                baseX = 4.0d;
            }
            RectF cropRect = mediaClip.getCropRect();
            if (cropRect != null) {
                videoWidth *= cropRect.width;
                videoHeight *= cropRect.height;
            }
            if (videoWidth < videoHeight) {
                xScale = baseX;
                yScale = yScale * videoWidth / videoHeight;
            } else {
                xScale = baseX * videoHeight / videoWidth;
            }
        }
        return new double[]{xScale, yScale};
    }

    /** Get mask image path for a mask type. */
    public String getMaskPath(int maskType) {
        switch (maskType) {
            case 1:  return MediaClipBridge.MASK_PNG_PATH_LINE;
            case 2:  return MediaClipBridge.MASK_PNG_PATH_MIRROR;
            case 3:  return MediaClipBridge.MASK_PNG_PATH_CIRCLE;
            case 4:  return MediaClipBridge.MASK_PNG_PATH_BOUNDS;
            case 5:  return MediaClipBridge.MASK_PNG_PATH_CIRCLE_BOUNDS;
            case 6:  return MediaClipBridge.MASK_PNG_PATH_HEART;
            case 7:  return MediaClipBridge.MASK_PNG_PATH_STAR;
            default: return null;
        }
    }

    /** Get the name of a mask type. */
    public static String getMaskName(int maskType) {
        switch (maskType) {
            case 1:  return "line";
            case 2:  return "mirror";
            case 3:  return "circle";
            case 4:  return "bounds";
            case 5:  return "circle_bounds";
            case 6:  return "heart";
            case 7:  return "star";
            default: return "none";
        }
    }

    /** Get drawable resource for mask type. */
    public int getMaskIconRes(int maskType) {
        switch (maskType) {
            case 1:  return R.drawable.selector_mask_line;
            case 2:  return R.drawable.selector_mask_mirror;
            case 3:  return R.drawable.selector_mask_circle;
            case 4:  return R.drawable.selector_mask_bounds;
            case 5:  return R.drawable.selector_mask_circle_bounds;
            case 6:  return R.drawable.selector_mask_heart;
            case 7:  return R.drawable.selector_mask_star;
            default: return R.drawable.selector_toolbar_none;
        }
    }

    /** Get mask type from mask image path. */
    public int getMaskType(String maskImage) {
        if (Objects.equals(maskImage, MediaClipBridge.MASK_PNG_PATH_LINE))          return 1;
        if (Objects.equals(maskImage, MediaClipBridge.MASK_PNG_PATH_MIRROR))        return 2;
        if (Objects.equals(maskImage, MediaClipBridge.MASK_PNG_PATH_CIRCLE))        return 3;
        if (Objects.equals(maskImage, MediaClipBridge.MASK_PNG_PATH_BOUNDS))        return 4;
        if (Objects.equals(maskImage, MediaClipBridge.MASK_PNG_PATH_CIRCLE_BOUNDS)) return 5;
        if (Objects.equals(maskImage, MediaClipBridge.MASK_PNG_PATH_HEART))         return 6;
        if (Objects.equals(maskImage, MediaClipBridge.MASK_PNG_PATH_STAR))          return 7;
        return 0;
    }

}
