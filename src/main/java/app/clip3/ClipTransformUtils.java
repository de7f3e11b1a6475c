/*
 * Static helpers that normalize, rotate, flip and mirror a clip's transform, then ask the shared
 * edit manager to resync so the change takes effect. Rotation picks syncNle or syncTimeline by the
 * engine flag, while flip and mirror always call syncNle.
 */
package app.clip3;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.media.MediaClip;

import app.media3.EditorManager;

public class ClipTransformUtils {

    /**
     * Rounds the angle, wraps it into 0..359, then maps anything above 180 to a negative value, so
     * the result lies in -179..180. For example, 270.4 rounds to 270 and becomes -90, and -540
     * wraps to 180 and stays 180. A null clip gives 0.
     */
    public static int getNormalizedAngle(Clip clip) {
        if (clip == null) {
            return 0;
        }
        int angle = (int) Math.round(clip.getTransformAngle());
        while (angle < 0) {
            angle += 360;
        }
        while (angle >= 360) {
            angle -= 360;
        }
        if (angle > 180) {
            angle -= 360;
        }
        return angle;
    }

    public static boolean setRotation(Clip clip, int angle, boolean isNewEngine) {
        if (clip == null) {
            return false;
        }
        // Adds 360 only once, so -90 is stored as 270, while -450 would still stay negative.
        if (angle < 0) {
            angle += 360;
        }
        clip.setTransformAngle(angle);
        if (isNewEngine) {
            EditorManager.getEditManager().syncNle(false);
        } else {
            EditorManager.getEditManager().syncTimeline(false);
        }
        return true;
    }

    public static boolean flipVertical(Clip clip) {
        if (!(clip instanceof MediaClip)) {
            return false;
        }
        MediaClip targetClip = (MediaClip) clip;
        targetClip.setFlipUp(!targetClip.getFlipUpEnable());

        double newY = 1.0 - targetClip.getCropRect().y - targetClip.getCropRect().height;
        targetClip.getCropRect().y = newY;
        EditorManager.getEditManager().syncNle(false);

        return true;
    }

    public static boolean mirrorHorizontal(Clip clip) {
        if (!(clip instanceof MediaClip)) {
            return false;
        }
        MediaClip targetClip = (MediaClip) clip;
        targetClip.setMirrorEnable(!targetClip.getMirrorEnable());

        double newX = 1.0 - targetClip.getCropRect().x - targetClip.getCropRect().width;
        targetClip.getCropRect().x = newX;
        EditorManager.getEditManager().syncNle(false);
        return true;
    }
}
