package com.soldaza.phone.ui.edit.clip.speed;

import app.media3.EditorManager;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.Rational;
import com.cydalin.mid.media.MediaClip;

/**
 * Constant (normal) speed of a media clip: reading it, its limits and applying a new value through
 * the editor. Speeds are kept as hundredths (Rational n/100).
 */
public final class SpeedHelper {
    public static final float MAX_SPEED = 10f;
    public static final float MIN_SPEED = 0.2f;

    private SpeedHelper() {
    }

    public static float getSpeed(Clip<?> clip) {
        return clip instanceof MediaClip ? ((MediaClip) clip).getSpeedFloat() : 1f;
    }

    /**
     * The fastest speed that still leaves at least one frame of the source on the track; pictures
     * (infinite length) get MAX_SPEED.
     */
    public static float getMaxSpeed(Clip<?> clip) {
        if (!(clip instanceof MediaClip) || clip.isInfiniteLength())
            return MAX_SPEED;
        long frames = clip.getContentLength();
        return frames <= 0 ? MAX_SPEED : Math.max(MIN_SPEED, Math.min(MAX_SPEED, frames));
    }

    public static float getMinSpeed(Clip<?> clip) {
        return MIN_SPEED;
    }

    public static Rational toRational(float speed) {
        return new Rational(Math.max(1, Math.round(speed * 100)), 100);
    }

    /**
     * Sets a constant speed on the clip through the editor (which drops any speed curve); the
     * flag is handed on as the editor's clearSpeedList. Returns false for a non-media clip.
     */
    public static boolean applySpeed(Clip<?> clip, float speed, boolean clearSpeedList) {
        if (!(clip instanceof MediaClip))
            return false;
        float limited = Math.max(getMinSpeed(clip), Math.min(getMaxSpeed(clip), speed));
        return EditorManager.getEditManager().changeClipSpeed(clip.getMid(), toRational(limited), clearSpeedList);
    }

    public static boolean applySpeedFloat(Clip<?> clip, float speed, boolean clearSpeedList) {
        return applySpeed(clip, speed, clearSpeedList);
    }
}
