/*
 * Static helpers that connect the audio editing screens to the shared EditorManager, the preview
 * player and stored preferences. Clips are built through the editor's clip factory and added to
 * the timeline, and the editor is synced and refreshed after each successful add. Picked music
 * items are converted to MediaResourceInfo and kept in a most-recent-first list, stored as JSON
 * under one preference key. saveRecentMusic reads that list through loadRecentMusic before
 * rewriting it.
 */
package app.audio;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.soldaza.R;
import com.soldaza.phone.business.event.ToSelectNewClipEvent;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.ui.edit.audio.music.activity.bean.AudioMusicsDataItem;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;
import com.google.gson.reflect.TypeToken;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.common.json.JsonUtils;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.media.MediaClip;

import utils.PreferenceUtils;
import app.sticker3.ResourceUtils;

import app.ui.base2.AppContext;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.audio.effect.ResourceItemViewModel;

import org.json.JSONObject;

import app.media3.EditorManager;

import app.audio2.AudioPlayerManager;

public final class MusicClipHelper {

    /**
     * Returns the new clip when addClipAndFit accepts it; otherwise returns null, with no refresh
     * and no selection event posted.
     */
    public static Clip insertAudioClip(String path, String des, long du) {
        EditorManager editManager = EditorManager.getEditManager();

        // milliseconds to frame count
        long du_us = Math.round(du * 0.001f * AppContext.getInstance().getFrameRate()) - 1;

        //添加到时间线
        MediaClip mediaClip = (MediaClip) editManager.getClipFactory().createClip(path, 4);
        mediaClip.setTrimRange(new TimeRange(0, du_us));
        mediaClip.setContentRange(new TimeRange(0, du_us));
        mediaClip.setOriginContentEnd(du_us);
        mediaClip.setDes(des);
        if (editManager.addClipAndFit(mediaClip)) {
            editManager.syncAndRefresh();
            LiveEventBus.get(ToSelectNewClipEvent.class).post(new ToSelectNewClipEvent(mediaClip, false));

            return mediaClip;
        } else {
            return null;
        }
    }

    /**
     * Copies src, points the copy at the audio file at path, and marks it as a separate, unmuted,
     * write-back clip linked to src through its mid. Returns whether addAudioClip accepted it, and
     * refreshes only on success.
     */
    public static boolean extractAudio(MediaClip src, String path) {
        EditorManager editManager = EditorManager.getEditManager();

        //提取音频
        MediaClip mediaClip = (MediaClip) EditorManager.getEditManager().getClipFactory().copyClip(src);
        mediaClip.setPath(path);
        mediaClip.setType(4);
        mediaClip.setLevel(0);
        mediaClip.setUiLevel(0);
        mediaClip.setMute(false);
        mediaClip.setWriteback(true);
        mediaClip.setIsSeparate(true);
        mediaClip.setSeparateID(src.getMid());
        mediaClip.setMaterialType(4);
        mediaClip.setDes(ResourceUtils.getString(R.string.bottom_clip_audio_extract_text));
        if (editManager.addAudioClip(mediaClip)) {
            editManager.syncAndRefresh();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Handles the two item types below; null or any other object returns null. Both branches set
     * type 8, but only the ResourceItemViewModel branch sets audioType, and it leaves coverPath
     * unset.
     */
    public static MediaResourceInfo toMediaResourceInfo(Object o) {
        if (o != null && (o instanceof AudioMusicsDataItem)) {
            MediaResourceInfo resourceInfo = new MediaResourceInfo();
            AudioMusicsDataItem item = (AudioMusicsDataItem) o;
            resourceInfo.type = 8;
            resourceInfo.path = item.getPath();
            resourceInfo.name = item.getName();
            resourceInfo.coverPath = item.getCover();
            resourceInfo.duration = item.getDuration();

            return resourceInfo;
        } else if (o != null && (o instanceof ResourceItemViewModel)) {
            MediaResourceInfo resourceInfo = new MediaResourceInfo();
            ResourceItemViewModel item = (ResourceItemViewModel) o;
            resourceInfo.type = 8;
            resourceInfo.path = item.getPath();
            resourceInfo.name = item.getItemName();
            resourceInfo.duration = item.getDuration();
            resourceInfo.audioType = 2;

            return resourceInfo;
        } else {
            return null;
        }
    }

    /**
     * Returns an empty list when nothing has been stored yet; otherwise the stored JSON is parsed
     * back into entries in saved order.
     */
    public static List<MediaResourceInfo> loadRecentMusic() {
        String recentPath = PreferenceUtils.getString("recently_music_record", "");
        List<MediaResourceInfo> recentPaths;
        if (TextUtils.isEmpty(recentPath)) {
            recentPaths = new ArrayList<>();
        } else {
            Type listType = new TypeToken<List<MediaResourceInfo>>() {
            }.getType();
            recentPaths = (List<MediaResourceInfo>) JsonUtils.fromJson(recentPath, listType);
        }

        return recentPaths;
    }

    public static void saveRecentMusic(MediaResourceInfo path) {
        if (path == null) return;

        // The range fields are zeroed before the list is searched and saved, so the stored entry
        // carries no trim range.
        path.startUs = 0;
        path.endUs = 0;
        List<MediaResourceInfo> localRecentPaths = loadRecentMusic();
        // The lookup relies on MediaResourceInfo.equals. An entry that is already first leaves
        // storage untouched; otherwise it moves to the front, so [A, B, C] with C saved becomes
        // [C, A, B].
        boolean currentPathIsExited = localRecentPaths.contains(path);
        if (currentPathIsExited) {
            int currentPathIndex = localRecentPaths.indexOf(path);
            if (currentPathIndex == 0) {
                return;
            } else {
                localRecentPaths.remove(currentPathIndex);
                localRecentPaths.add(0, path);
                String newRecentPath = JsonUtils.toJson(localRecentPaths);
                PreferenceUtils.putString("recently_music_record", newRecentPath);
            }
        } else {
            // keep at most 10 recent entries
            while (localRecentPaths.size() >= 10) {
                localRecentPaths.remove(localRecentPaths.size() - 1);
            }
            localRecentPaths.add(0, path);
            String newRecentPath = JsonUtils.toJson(localRecentPaths);
            PreferenceUtils.putString("recently_music_record", newRecentPath);
        }
    }

    public static void playAudio(String path, MediaPlayer.OnCompletionListener listener) {
        if (TextUtils.isEmpty(path)) return;

        AudioPlayerManager.getInstance().playOrPause(path, listener);
    }

    public static void pausePreview() {
        AudioPlayerManager.getInstance().pause();
    }

    public static void resumePreview() {
        AudioPlayerManager.getInstance().resume();
    }

    public static void setTimelinePosition(int t) {
        EditorManager editManager = EditorManager.getEditManager();
        editManager.removeSeparateAudio(t);
    }

    /**
     * The clip's own type is checked before its material type, so main and picture-in-picture
     * video get those labels whatever their material type. A failed cast to MediaClip or a JSON
     * error is caught here and only printed.
     */
    public static void trackNoiseReduceEvent(Clip audioMaterial) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (audioMaterial.getType() == 1) {
                jsonObject.put("object", "mainvideo");
            } else if (audioMaterial.getType() == 9) {
                jsonObject.put("object", "pipvideo");
            } else {
                if (audioMaterial.getMaterialType() == 3) {
                    jsonObject.put("object", "record");
                } else if (audioMaterial.getMaterialType() == 4) {
                    jsonObject.put("object", "extract");
                } else {
                    jsonObject.put("object", "music");
                }
            }
            // Sends 1 when denoising is enabled and 2 when it is off.
            jsonObject.put("type", ((MediaClip) audioMaterial).getDenoiseEnable() ? "1" : "2");
            TrackEventUtils.track("noisereduce_sus", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
