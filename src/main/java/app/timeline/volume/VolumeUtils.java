/*
 * Converts clip volume between dB (-60 to 12) and a 0 to 200 percentage, and reads a media clip's
 * effective volume, using the keyframe value when it has volume keyframes. It also sets mute or
 * volume; a clip with keyframes gets a volume keyframe at the playhead instead of a plain setting.
 * Calls on clips that are not media clips return 0 or false.
 */
package app.timeline.volume;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.MultiKeyFrameInfo;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.media.MediaClip;

import app.media3.EditorManager;

import app.check.KeyFrameUtils;

public class VolumeUtils {

    /**
     * Maps a volume in dB (-60 to 12) to a percentage (0 to 200), where 0 dB is 100.
     */
    public static int dbToPercent(double db) {
        // The exact endpoints and 0 dB return directly.
        if (db == 0) {
            return 100;
        } else if (db == 12) {
            return 200;
        } else if (db == -60) {
            return 0;
        }
        int percent = 100;
        if (db < 0) {
            // Below 0 dB the range -60..0 maps linearly onto 0..100; for example -30 gives -30 /
            // -60 * 100 = 50.
            percent = (int) Math.round(-(db - (-60)) / (-60.0) * 100.0);
        } else if (db > 0) {
            // Above 0 dB the range 0..12 adds 0..100; for example 6 gives 100 + 50 = 150.
            percent = percent + (int) Math.round(db / 12.0 * 100.0);
        }
        return percent;
    }

    public static int getClipVolumePercent(Clip clip) {
        if (!isMediaClip(clip)) {
            return 0;
        }
        // A muted clip reads as 0 whatever its stored volume.
        if (isClipMuted(clip)) {
            return 0;
        }
        double volume;
        MediaClip mediaClip = (MediaClip) clip;

        // With volume keyframes, the value is the keyframe volume at the current position rather
        // than the clip's base volume.
        boolean hasKeyFrame = KeyFrameUtils.hasKeyFrameOfType(MultiKeyFrameInfo.TYPE_VOLUME, mediaClip);
        if (hasKeyFrame) {
            volume = mediaClip.getCurrentKeyFrameVolume();
        } else {
            volume = mediaClip.getVolume();
        }
        return dbToPercent(volume);
    }

    public static boolean isMediaClip(Clip clip) {
        return clip instanceof MediaClip;
    }

    public static boolean isClipMuted(Clip clip) {
        if (!(clip instanceof MediaClip)) {
            return false;
        }
        return ((MediaClip) clip).isMute();
    }

    public static boolean isMediaClipType(Clip clip) {
        return clip instanceof MediaClip;
    }

    public static boolean setClipMute(Clip clip, boolean mute) {
        if (!(clip instanceof MediaClip)) {
            return false;
        }

        MediaClip mediaClip = (MediaClip) clip;
        // A clip without audio support cannot be muted or unmuted and reports false.
        if (!mediaClip.getSupportAudio()) {
            return false;
        }

        mediaClip.setMute(mute);
        EditorManager.getEditManager().syncNle(false);
        return true;
    }

    /**
     * Sets the clip volume from a percentage in [0, 200], where 100 is 0 dB.
     */
    public static boolean setClipVolumePercent(Clip clip, int percent) {
        if (!isMediaClipType(clip)) {
            return false;
        }

        MediaClip mediaClip = (MediaClip) clip;
        boolean hasKeyFrame = KeyFrameUtils.hasKeyFrames(mediaClip);
        // Any keyframe on the clip, of any type, routes the change into a volume keyframe at the
        // playhead and unmutes the clip.
        if (hasKeyFrame) {
            double db = percentToDb(percent);
            KeyFrameUtils.addVolumeKeyFrameAtPlayhead(mediaClip, db);
            mediaClip.setMute(false);
        } else {
            // Without keyframes, 0 stores -60 dB and returns early, leaving the mute flag and the
            // main track as they were.
            if (percent == 0) {
                mediaClip.setVolume(-60);
                return true;
            }
            mediaClip.setMute(false);
            mediaClip.setVolume(percentToDb(percent));
        }
        // A positive volume on a clip of type 1 also unmutes the main track if it is muted.
        if (percent > 0 && clip.getType() == 1) {
            Track mainTrack = EditorManager.getEditManager().getMainTrack();
            if (mainTrack != null && mainTrack.getMute()) {
                mainTrack.setMute(false);
            }
        }
        return true;
    }

    /**
     * Maps a percentage (0 to 200) back to a volume in dB (-60 to 12).
     */
    public static double percentToDb(int percent) {
        if (percent == 0) {
            return -60;
        } else if (percent == 100) {
            return 0;
        } else if (percent == 200) {
            return 12;
        } else {
            int db = 0;
            if (percent < 100) {
                // Below 100 the result scales to -60 dB; for example 50 gives (100 - 50) * -60 =
                // -3000, then -3000 / 100 = -30.0.
                db = (100 - percent) * -60;
            } else {
                // Above 100 the result scales to 12 dB; for example 150 gives 50 * 12 = 600, then
                // 6.0.
                db = (percent - 100) * 12;
            }
            return db * 1.0F / 100;
        }
    }
}
