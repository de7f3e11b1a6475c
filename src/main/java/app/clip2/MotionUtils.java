/*
 * Static helpers that edit a clip's motion slots and usually sync the editor timeline afterwards.
 * There are three slots, in, out and combo, and each holds a path and a duration in seconds. A
 * path that is empty or equals "clean_animation" counts as no motion. Clip positions and trim
 * lengths are in frames, so conversions use the app frame rate. Most methods that sync the
 * timeline first refresh the playback controller. applyMotionPreset changes the clip without
 * syncing, so its caller must sync.
 */
package app.clip2;

import app.log.LogDispatcher;

import android.text.TextUtils;

import com.soldaza.R;
import com.soldaza.phone.business.event.ToSelectNewClipEvent;
import com.soldaza.phone.ui.edit.bean.ChangeMotion;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.mid.base.Clip;

import app.sticker3.ResourceUtils;

import app.ui.base2.AppContext;

import app.util2.TimeUtils;

import java.util.List;

import app.resource3.ResourceManager;

import app.resource4.GroupResourceEntry;

import app.resource.local.LocalResourceRecord;

import app.playback.PlaybackController;

import app.media3.EditorManager;

public class MotionUtils {

    public static final String TAG = "i";

    /**
     * For each clip, clears the motion smart param. If justSelect has an empty path, all three
     * slots and their times are cleared. Otherwise only the in and out slots are copied from
     * justSelect, and combo is left as it is.
     */
    public static void applyMotionToClips(List<Clip> clips, Clip justSelect) {
        if (clips == null || justSelect == null) {
            return;
        }
        PlaybackController.getInstance().refresh();
        for (Clip clip : clips) {
            clip.clearSmartParam("key_smart_param_motion");
            if (TextUtils.isEmpty(justSelect.getPath())) {
                clip.clearAnimation();
                clip.clearInAnimation();
                clip.clearOutAnimation();
                clip.setAnimationTime(0);
                clip.setInAnimationTime(0);
                clip.setOutAnimationTime(0);
            } else {
                clip.setInAnimation(justSelect.getInAnimation());
                clip.setInAnimationTime(justSelect.getInAnimationTime());
                clip.setOutAnimation(justSelect.getOutAnimation());
                clip.setOutAnimationTime(justSelect.getOutAnimationTime());
            }
        }
        EditorManager.getEditManager().syncTimeline(false);
    }

    public static void clearMotion(Clip clip) {
        if (clip == null) {
            return;
        }
        PlaybackController.getInstance().refresh();
        clip.clearAnimation();
        clip.clearInAnimation();
        clip.clearOutAnimation();
        clip.setAnimationTime(0);
        clip.setInAnimationTime(0);
        clip.setOutAnimationTime(0);
        EditorManager.getEditManager().syncTimeline(false);
    }

    public static boolean hasMotion(String filepath) {
        return !TextUtils.isEmpty(filepath) && !filepath.equals("clean_animation");
    }

    /**
     * getMotionType() must not return null, because equals is called on it directly. An unknown
     * type clears nothing but still syncs.
     */
    public static void clearMotionByType(Clip clip, ChangeMotion changeMotion) {
        if (clip == null || changeMotion == null) {
            return;
        }
        String type = changeMotion.getMotionType();

        if (type.equals("motion_in")) {
            clip.clearInAnimation();
            clip.setInAnimationTime(0);
        } else if (type.equals("motion_out")) {
            clip.clearOutAnimation();
            clip.setOutAnimationTime(0);
        } else if (type.equals("motion_combo")) {
            clip.clearAnimation();
            clip.setAnimationTime(0);
        }
        // Clips of type 5 or 12 sync with true and get no undo name. All other clips push a "set
        // motion: none" undo entry first.
        if (clip.getType() == 5 || clip.getType() == 12) {
            EditorManager.getEditManager().syncTimeline(true);
        } else {
            EditorManager.getEditManager().pushUndoName(ResourceUtils.getResourcesString(R.string.edit_operation_set_motion, ResourceUtils.getString(R.string.none)));
            EditorManager.getEditManager().syncTimeline(false);
        }
    }

    public static void applyMotionPreset(Clip clip) {
        if (clip == null) {
            return;
        }
        // If the record or either entry is missing, that path becomes empty and its slot is left
        // cleared.
        LocalResourceRecord record = ResourceManager.getInstance().getPictureModule().findRecord("motion_preset_a");
        GroupResourceEntry fadein = null;
        GroupResourceEntry fadeout = null;
        if (record != null) {
            fadein = record.findEntry("motion_fade_in");
            fadeout = record.findEntry("motion_fade_out");
        }
        final String in = fadein == null ? "" : fadein.getPath();
        final String out = fadeout == null ? "" : fadeout.getPath();
        PlaybackController.getInstance().refresh();
        // Half the clip length in seconds, capped at 1 s. For example, 30 frames at 30 fps give
        // 0.5 s, and 120 frames give 1 s. This way the in and out animations together fit within
        // the clip.
        final double time = Math.min(1D, clip.getTrimLength() * 1D / AppContext.getInstance().getFrameRate() / 2D);
        clip.clearAnimation();
        clip.clearInAnimation();
        clip.clearOutAnimation();
        if (!TextUtils.isEmpty(in)) {
            clip.setInAnimation(in);
            clip.setInAnimationTime(time);
        }
        if (!TextUtils.isEmpty(out)) {
            clip.setOutAnimation(out);
            clip.setOutAnimationTime(time);
        }
        clip.setAnimationType(1);
    }

    public static void applyMotion(Clip clip, ChangeMotion changeMotion) {
        if (clip == null || changeMotion == null) {
            return;
        }
        // The type picks which single slot gets the path and duration. Any other type changes only
        // the cleared smart param.
        final double duration = changeMotion.getMotionDuration();
        final String filepath = changeMotion.getMotionPath();
        final String name = changeMotion.getMotionName();
        final String type = changeMotion.getMotionType();

        double mediaDuration = TimeUtils.framesToSeconds(clip.getTrimLength(), AppContext.getInstance().getFrameRate());
        long curTime = clip.getPosition();
        clip.clearSmartParam("key_smart_param_motion");
        if ("motion_in".equals(type)) {
            clip.setInAnimation(filepath);
            clip.setInAnimationTime(duration);
        } else if ("motion_out".equals(type)) {
            clip.setOutAnimation(filepath);
            clip.setOutAnimationTime(duration);
        } else if ("motion_combo".equals(type)) {
            clip.setAnimation(filepath);
            clip.setAnimationTime(duration);
        }
        // The select event is posted before the timeline sync.
        ToSelectNewClipEvent event = new ToSelectNewClipEvent(clip, false);
        event.setSeekToHead(true);
        event.setPlayClip(true);
        LiveEventBus.get(ToSelectNewClipEvent.class).post(event);
        EditorManager.getEditManager().syncTimeline(false);
    }

    /**
     * Trims motion between two clips around minPosition, a frame position. If clip's in animation
     * reaches past minPosition, its time is set to clip's whole trim length, and other's in slot
     * is cleared. For example, at 30 fps, position 0, an in time of 2 s gives 60 frames, and with
     * minPosition 45 that counts as past. The out case works the same way, measured back from
     * other's end. A combo gives both clips clip's trim length as its time.
     */
    public static void clampMotionDurations(Clip clip, Clip other, long minPosition) {
        boolean in = hasMotion(clip.getInAnimation());
        boolean out = hasMotion(clip.getOutAnimation());
        boolean combo = hasMotion(clip.getAnimation());
        if (in) {
            long newTimeMs = (long) (clip.getInAnimationTime() * 1000);
            if (clip.getPosition() + TimeUtils.millisToFrames(newTimeMs, AppContext.getInstance().getFrameRate()) > minPosition) {
                double newTime = TimeUtils.framesToSeconds(clip.getTrimLength(), AppContext.getInstance().getFrameRate());
                clip.setInAnimationTime(newTime);
            }
            other.clearInAnimation();
            other.setInAnimationTime(0D);
        }
        if (out) {
            long newTimeMs = (long) (clip.getOutAnimationTime() * 1000);
            if (other.getPosition() + other.getTrimLength() - TimeUtils.millisToFrames(newTimeMs, AppContext.getInstance().getFrameRate()) < minPosition) {
                double newTime = TimeUtils.framesToSeconds(other.getTrimLength(), AppContext.getInstance().getFrameRate());
                other.setOutAnimationTime(newTime);
            }
            clip.clearOutAnimation();
            clip.setOutAnimationTime(0D);
        }
        if (combo) {
            double newTime = TimeUtils.framesToSeconds(clip.getTrimLength(), AppContext.getInstance().getFrameRate());
            clip.setAnimationTime(newTime);
            other.setAnimationTime(newTime);
        }
    }

    /**
     * If in plus out is longer than the clip, both times are scaled down in proportion. For
     * example, in 2 s and out 1 s on a 60-frame clip at 30 fps (2 s) become 1.333 s and 0.667 s.
     * The clip is always posted on "event_update_motion".
     */
    public static void notifyMotionUpdated(Clip clip) {
        long duration = clip.getTrimLength();
        boolean inAnimation = hasMotion(clip.getInAnimation());
        boolean outAnimation = hasMotion(clip.getOutAnimation());
        if (inAnimation || outAnimation) {
            double inTime = clip.getInAnimationTime();
            double outTime = clip.getOutAnimationTime();
            double total = inTime + outTime;
            double value = TimeUtils.framesToSeconds(duration, AppContext.getInstance().getFrameRate());
            if (value < total) {
                double p = inTime / total;
                double q = outTime / total;
                clip.setInAnimationTime(p * value);
                clip.setOutAnimationTime(value * q);
            }
        }
        LiveEventBus.get("event_update_motion").post(clip);
        LogDispatcher.debug(TAG,"InAnimationTime:" + clip.getInAnimationTime()
                +" OutAnimationTime："+ clip.getOutAnimationTime());
    }

    /**
     * Angles above 180 are mapped through 360 minus (angle % 360), then negated. For example, 270
     * gives -90 and 540 gives -180. Other angles only get % 360, which keeps the sign, so -90
     * stays -90.
     */
    public static double normalizeAngle(double angle) {
        if (angle > 180) {
            return -((360 - angle % 360)) % 360;
        } else {
            return angle % 360;
        }
    }
}
