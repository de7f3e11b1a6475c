/*
 * Reads and changes a clip's blend mode and opacity and keeps the editor in step. Opacity is
 * stored on the clip as 0 to 255 but handled here as a 0 to 100 percent, with rounding in both
 * directions. The blend methods first send an analytics event; every change then refreshes the
 * playback controller, mutates the clip or clips and syncs the editor. applyBlendMode also adds or
 * removes a pro feature record for the clip, and applyBlendToAll labels an undo step and posts a
 * toast event.
 */
package app.blend;

import com.soldaza.R;
import com.soldaza.phone.business.abtest.ProFeatureRecord;
import com.soldaza.phone.business.event.EditToastEvent;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.google.gson.Gson;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.utils.CollectionUtils;

import app.profeature.RemoteFlags;
import app.profeature.ProFeatureManager;
import app.user.ResourceStateManager2;
import app.playback.PlaybackController;
import app.media3.EditorManager;

import app.sticker3.ResourceUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BlendUtils {
    /**
     * Position 0, the normal mode, is never gated; any other position is gated only while the
     * remote flag is on.
     */
    public static boolean needsProUnlock(int position) {
        return position != 0 && RemoteFlags.isJoinFunctionNeedPro();
    }

    public static int getBlendMode(Clip clip) {
        // A null clip reads as mode 0, the same as the adapter's first row.
        if (clip == null) {
            return 0;
        }
        return clip.getBlendMode();
    }

    /**
     * 将片段的透明度（0~255）换算为百分比（0~100）。
     */
    public static int getAlphaPercent(Clip clip) {
        if (clip == null) {
            return 0;
        }
        // Adding 0.5 before the int cast rounds: alpha 128 gives 50.196 + 0.5, cast to 50, and 255
        // gives 100. Negative results are clamped to 0.
        int value = (int) (clip.getAlpha() * 100F / 255 + 0.5F);
        if (value < 0) {
            value = 0;
        }
        return value;
    }

    /**
     * 按百分比（0~100）设置片段透明度（0~255）。
     */
    public static void setAlphaPercent(Clip clip, int alpha) {
        if (clip == null) {
            return;
        }
        PlaybackController.getInstance().refresh();
        // Inverse of getAlphaPercent with the same rounding: 50 percent gives 127.5 + 0.5, cast to
        // 128, so 128 round-trips through 50.
        clip.setAlpha((int) (alpha * 255F / 100 + 0.5f));
        EditorManager.getEditManager().syncTimeline(false);
    }

    public static void applyBlendMode(Clip clip, int blendMode) {
        if (clip == null) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            // Strength is logged as the percent, not as the raw 0 to 255 alpha.
            object.put("strength", getAlphaPercent(clip));
            object.put("pd_type", blendMode);
            object.put("pd_action", "single");
            TrackEventUtils.trackEvent("pip_blending", "pip_blending", object.toString());
            TrackEventUtils.trackJsonEvent("pip_blending", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PlaybackController.getInstance().refresh();
        clip.setBlendMode(blendMode);

        // Mode 0 clears the clip's pro trial data and its type 256 feature entry; any other mode
        // records that entry only for a non-VIP user while the remote flag is on, storing it both
        // as JSON on the clip and in ProFeatureManager under the clip's id.
        if (blendMode == 0) {
            clip.setProTrailData(null);
            ProFeatureManager.getInstance().removeFeature(clip.getMid(), 256, true);
        } else {
            if (!ResourceStateManager2.getInstance().isVip() && RemoteFlags.isJoinFunctionNeedPro()) {
                String groupName = ResourceUtils.getString(R.string.toolbar_blend);

                ProFeatureRecord proFeature = new ProFeatureRecord();
                proFeature.setFeatureType(256);
                proFeature.setGroupOnlyKey("");
                proFeature.setClipId(clip.getMid());
                proFeature.setGroupName(groupName);
                clip.setProTrailData(new Gson().toJson(proFeature));

                ProFeatureManager.getInstance().addProFeature(proFeature, true);
            }
        }

        EditorManager.getEditManager().syncTimeline(false);
    }

    public static void applyBlendToAll(int blendMode, int alpha) {
        List<Track> tracks = EditorManager.getEditManager().currentDataSource().getTracks();
        if (CollectionUtils.isEmpty(tracks)) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("strength", alpha);
            object.put("pd_type", blendMode);
            object.put("pd_action", "all");
            TrackEventUtils.trackEvent("pip_blending", "pip_blending", object.toString());
            TrackEventUtils.trackJsonEvent("pip_blending", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PlaybackController.getInstance().refresh();
        // Alpha arrives as a percent and is logged as such above, so it is converted to 0 to 255
        // only after the event is built; 100 becomes 255.
        alpha = (int) (alpha * 255F / 100 + 0.5f);
        for (Track track : tracks) {
            // Only tracks whose type is -1 are changed; null tracks, empty clip lists and null
            // clips are skipped.
            if (track != null && track.getTrackType() == -1) {
                List<Clip> clips = track.getClip();
                if (CollectionUtils.isEmpty(clips)) {
                    continue;
                }
                for (Clip clip : clips) {
                    if (clip == null) {
                        continue;
                    }
                    clip.setBlendMode(blendMode);
                    clip.setAlpha(alpha);
                }
            }
        }

        // Labels the undo step with the apply-to-all string, then syncs and refreshes the editor
        // and posts a toast event with the same text.
        EditorManager.getEditManager().pushUndoName(ResourceUtils.getString(R.string.apply_to_all));
        EditorManager.getEditManager().syncAndRefresh();
        LiveEventBus.get(EditToastEvent.class).post(new EditToastEvent(R.drawable.ic_apply_to_all,
                ResourceUtils.getString(R.string.apply_to_all)));
    }
}
