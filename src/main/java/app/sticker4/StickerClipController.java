/*
 * Process-wide singleton that owns the one sticker, GIF or emoji clip being edited in the sticker
 * panel and places it on the timeline through the shared edit manager. applyResource, applyGif and
 * applyEmoji either create and add a clip when none is held, or swap the held clip for a new one
 * at the same level and position, carrying over its transform, animation, ranges and key frames.
 * The public fields group, resource, gifDetail and position record where the held clip came from
 * and feed its description and pro-feature tracking data. clear removes the clip from the timeline
 * and notifies the listener, while reset only forgets it.
 */
package app.sticker4;

import android.graphics.Color;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import androidx.annotation.NonNull;

import com.soldaza.phone.business.abtest.ProFeatureRecord;
import com.soldaza.phone.business.event.ToSelectNewClipEvent;
import com.soldaza.phone.business.giphy.bean.GifDetailBean;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.ClipLayoutParam;
import com.cydalin.mid.base.KeyFrameInfo;
import com.cydalin.mid.base.SizeF;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.text.TextClip;

import app.profeature.ProFeatureManager;

import app.ui.base2.AppContext;

import app.gif.GifManager;
import app.media3.EditorManager;
import app.sticker.ResourceGroup2;
import app.sticker.ResourceItem;
import app.textedit.TimeUtils;
import app.text.font.TextFontHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class StickerClipController {

    /**
     * The clip under edit. While it is null, the next apply creates and adds a fresh clip instead
     * of replacing one.
     */
    public Clip clip;
    public GifDetailBean gifDetail;
    public ResourceGroup2 group;
    public ResourceItem resource;
    /**
     * Index of the last chosen item, built into clip descriptions such as "gif-3" or "emoji-3".
     */
    public int position;
    public ClearListener listener;

    /**
     * The JVM creates INSTANCE only when this holder class is first used, and class initialization
     * makes that creation happen once even across threads.
     */
    public static class InstanceHolder {
        public static final StickerClipController INSTANCE = new StickerClipController();

        public static StickerClipController getInstance() {
            return INSTANCE;
        }
    }

    public static StickerClipController getInstance() {
        return InstanceHolder.getInstance();
    }

    private StickerClipController() {

    }

    /**
     * Does nothing if either clip is null. Center and scale are copied through copy(), and each
     * key frame is copied one by one, so later edits to one clip don't reach the other. Animations
     * and ranges are handed over as the same values. If the source has no key-frame list, the
     * destination keeps its own. The destination is always marked for writeback.
     */
    public final void copyClipAttributes(Clip srcClip, Clip dstClip) {
        if (srcClip != null && dstClip != null) {
            dstClip.setTransformCenter(srcClip.getTransformCenter().copy());
            dstClip.setTransformAngle(srcClip.getTransformAngle());
            dstClip.setTransformScale(srcClip.getTransformScale().copy());
            dstClip.setTransformEnable(srcClip.getTransformEnable());
            dstClip.setTransformLocked(srcClip.getTransformLocked());
            dstClip.setAnimation(srcClip.getAnimation());
            dstClip.setAnimationTime(srcClip.getAnimationTime());
            dstClip.setAnimationType(srcClip.getAnimationType());
            dstClip.setInAnimation(srcClip.getInAnimation());
            dstClip.setInAnimationTime(srcClip.getInAnimationTime());
            dstClip.setOutAnimation(srcClip.getOutAnimation());
            dstClip.setOutAnimationTime(srcClip.getOutAnimationTime());
            dstClip.setContentRange(srcClip.getContentRange());
            dstClip.setTrimRange(srcClip.getTrimRange());
            List<KeyFrameInfo> srcList = srcClip.getKeyFrameInfoList();
            if (srcList != null) {
                List<KeyFrameInfo> dstList = new ArrayList<>();
                for (KeyFrameInfo info : srcList) {
                    dstList.add(info.copy());
                }
                dstClip.setKeyFrameInfoList(dstList);
            }
            dstClip.setWriteback(true);
        }
    }

    public final TextClip createEmojiClip(String emoji) {
        // Makes a text clip (factory type 14) from the emoji clip path with a fixed trim of 0..89.
        // The text stays at its default when emoji is null, but a font is still resolved for it.
        TextClip emojiClip = (TextClip) EditorManager.getEditManager().getClipFactory().createClip(TimeUtils.EMOJI_CLIP_PATH, 14);
        emojiClip.setDes("emoji-" + position);
        emojiClip.setTemplate(false);
        emojiClip.setTrimRange(new TimeRange(0, 89L));
        if (emoji != null) {
            emojiClip.setText(emoji);
        }
        emojiClip.setFontName(TextFontHelper.getInstance().resolveFontForText(emoji, null));
        return emojiClip;
    }

    public final Clip createMediaClip(String filepath, String coverImageUri, int position, boolean gif) {
        // Makes a media clip (factory type 2) whose content range is measured from the file. Long
        // content is cut: if end+1 reaches frameRate*15, the trim becomes 0..min(end/2,
        // frameRate*7). At 30 fps, an end of 600 gives 601 ≥ 450, so the trim is min(300, 210) =
        // 210. An end of 300 gives 301 < 450, so the whole range is kept. Descriptions are
        // "gif-N", "sticker-unknown-N" when no group is set, or "name-key-N".
        MediaClip gifClip = (MediaClip) EditorManager.getEditManager().getClipFactory().createClip(filepath, 2);
        TimeRange contentRange = getMediaTimeRange(filepath);
        gifClip.setContentRange(contentRange);
        if (contentRange.getEnd() + 1 >= AppContext.getInstance().getFrameRate() * 15) {
            gifClip.setTrimRange(new TimeRange(0, Math.min(contentRange.getEnd() / 2, AppContext.getInstance().getFrameRate() * 7)));
        } else {
            gifClip.setTrimRange(contentRange);
        }
        if (gif) {
            gifClip.setDes("gif-" + position);
        } else {
            if (group == null) {
                gifClip.setDes("sticker-unknown-" + position);
            } else {
                gifClip.setDes(group.getName() + "-" + group.getKey() + "-" + position);
            }
        }
        gifClip.setCoverImageUri(coverImageUri);
        return gifClip;
    }

    public Clip getClip() {
        return clip;
    }

    @NonNull
    public final TimeRange getMediaTimeRange(@NonNull String filepath) {
        TimeRange timeRange = new TimeRange(0, 89L);
        MediaExtractor extractor = new MediaExtractor();
        long duration = 0;
        try {
            extractor.setDataSource(filepath);
            int trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                    if (format.containsKey(MediaFormat.KEY_DURATION)) {
                        duration = format.getLong(MediaFormat.KEY_DURATION);
                    }
                    timeRange.setEnd((long) (1.0f * duration / 1000 / 1000 * AppContext.getInstance().getFrameRate()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releasing in finally frees the extractor even when setDataSource throws.
            extractor.release();
        }
        return timeRange;
    }

    public boolean hasClip() {
        return clip != null;
    }

    /**
     * Asks listeners to select the held clip, seek to its head and play it. Nothing is posted when
     * there is no clip.
     */
    public final void postSelectClipEvent() {
        if (clip != null) {
            ToSelectNewClipEvent event = new ToSelectNewClipEvent(clip, false);
            event.setSeekToHead(true);
            event.setPlayClip(true);
            LiveEventBus.get(ToSelectNewClipEvent.class).post(event);
        }
    }

    /**
     * A held text clip just gets the new emoji and resets its material fields in place. Otherwise
     * a new emoji clip takes over the held clip's attributes and replaces it at the same level and
     * position (layout mode 3) after its pro-feature record is dropped. When nothing is held, the
     * new clip is added without fitting. Unlike postSelectClipEvent, the event posted here passes
     * true as its second argument.
     */
    public void applyEmoji(int position, String emoji) {
        this.position = position;
        EditorManager editManager = EditorManager.getEditManager();
        if (clip instanceof TextClip) {
            ((TextClip) clip).setText(emoji);
            clip.setMaterialId("");
            clip.setMaterialGroupId("");
            clip.setMaterialName("emoji");
            clip.setName("emoji");
            clip.setMaterialPro(false);
            editManager.syncTimeline(false);
        } else {
            TextClip emojiClip = createEmojiClip(emoji);
            copyClipAttributes(clip, emojiClip);
            emojiClip.setMaterialId("");
            emojiClip.setMaterialGroupId("");
            emojiClip.setMaterialName("emoji");
            emojiClip.setName("emoji");
            emojiClip.setMaterialPro(false);

            // Set after copyClipAttributes, so this scale of 2.0 replaces the one copied from the
            // previous clip.
            emojiClip.setTransformScale(new SizeF(2.0, 2.0));
            emojiClip.setAlpha(255);
            emojiClip.setFillColor(Color.WHITE);

            if (clip != null) {
                editManager.removeClip(clip);
                ProFeatureManager.getInstance().removeFeature(clip.getMid(), 1, true);
                editManager.addClipAt(emojiClip, new ClipLayoutParam(clip.getLevel(), clip.getPosition(), 3));
            } else {
                editManager.addClipWithoutFit(emojiClip);
            }
            clip = emojiClip;

            editManager.syncTimeline(false);
        }
        LiveEventBus.get(ToSelectNewClipEvent.class).post(new ToSelectNewClipEvent(clip, true));
    }

    /**
     * A null gif is ignored and leaves all state unchanged. Resource and group are cleared, so
     * later descriptions and material fields treat the clip as a GIF. The timeline syncs only when
     * the add succeeds, but the field keeps the new clip even when the add fails.
     */
    public void applyGif(boolean recordPro, GifDetailBean gif, int position) {
        if (gif == null) {
            return;
        }
        this.position = position;
        this.gifDetail = gif;
        this.resource = null;
        this.group = null;
        if (clip == null) {
            clip = createMediaClip(GifManager.getInstance().getResourceFolder(gif), null, position, true);
            clip.setMaterialId("");
            clip.setMaterialGroupId("");
            clip.setMaterialName("gipjy");
            clip.setName("gipjy");
            clip.setMaterialPro(false);
            EditorManager editManager = EditorManager.getEditManager();
            if (editManager.addClipWithoutFit(clip)) {
                editManager.syncTimeline(false);
            }
        } else {
            replaceClip(GifManager.getInstance().getResourceFolder(gif), null, position, true, recordPro);
        }
        postSelectClipEvent();
    }

    /**
     * On first use, builds a clip from the resource and, when recordPro is set, attaches JSON
     * tracking data and registers a pro-feature record under the clip's id. A JSON failure only
     * prints a stack trace. The material-pro flag is the inverse of isLocked. When a clip is
     * already held, replaceClip swaps it instead.
     */
    public void applyResource(boolean recordPro, ResourceItem resource, ResourceGroup2 sticker, int position) {
        this.group = sticker;
        this.resource = resource;
        this.position = position;
        this.gifDetail = null;
        if (clip == null) {
            clip = createMediaClip(resource.getSourcePath(), resource.getDisplayName(), position, false);
            // 记录pro素材埋点数据
            if (recordPro) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("groupOnlyKey", sticker.getKey());
                    jsonObject.put("groupId", sticker.getName());
                    jsonObject.put("groupName", sticker.getTitle());
                    jsonObject.put("resourceId", this.resource.getSourcePath());
                    jsonObject.put("resourceName", this.resource.getPreviewUrl());
                    jsonObject.put("iconPath", sticker.getItem(0).getDisplayName());
                    jsonObject.put("featureType", 1);
                    clip.setProTrailData(jsonObject.toString());
                    ProFeatureRecord proRecord = new ProFeatureRecord(jsonObject, clip.getMid());
                    ProFeatureManager.getInstance().addProFeature(proRecord, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            clip.setMaterialId(this.resource.getResourceKey());
            clip.setMaterialGroupId(this.resource.getPackageKey());
            clip.setMaterialName(this.resource.getVersion());
            clip.setName(this.resource.getPreviewUrl());
            clip.setMaterialPro(!resource.isLocked());
            EditorManager editManager = EditorManager.getEditManager();
            if (editManager.addClipWithoutFit(clip)) {
                editManager.syncTimeline(false);
            }
        } else {
            // 非首次添加剪辑
            replaceClip(resource.getSourcePath(), resource.getDisplayName(), position, false, recordPro);
        }
        postSelectClipEvent();
    }

    /**
     * Removes the clip and syncs the timeline, then calls the listener, which StickerTabAdapter
     * sets to refresh its current page. Group, resource and gifDetail are kept.
     */
    public void clear() {
        if (clip == null) {
            return;
        }

        EditorManager editManager = EditorManager.getEditManager();
        editManager.removeClip(clip);
        editManager.syncTimeline(false);
        clip = null;
        if (listener != null) {
            listener.onCleared();
        }
    }

    /**
     * Returns without change when no clip is held, or when a non-GIF swap has no resource. The old
     * clip is removed and its pro-feature record dropped before the new clip is built. The new
     * clip copies the old one's attributes and reuses its level and position, which are read after
     * removal.
     */
    public final void replaceClip(String filepath, String coverImageUri, int position, boolean gif, boolean recordPro) {
        if (clip == null || (!gif && this.resource == null)) {
            return;
        }

        this.position = position;
        EditorManager editManager = EditorManager.getEditManager();
        editManager.removeClip(clip);
        ProFeatureManager.getInstance().removeFeature(clip.getMid(), 1, true);
        Clip newClip = createMediaClip(filepath, coverImageUri, position, gif);
        copyClipAttributes(clip, newClip);
        ClipLayoutParam fit = new ClipLayoutParam(clip.getLevel(), clip.getPosition(), 3);
        // A clip coming from an emoji text clip gets its copied scale replaced by 0.45.
        if (clip instanceof TextClip) {
            newClip.setTransformScale(new SizeF(0.45, 0.45));
        }

        // 记录pro素材埋点数据
        if (recordPro) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("groupOnlyKey", group.getKey());
                jsonObject.put("groupId", group.getName());
                jsonObject.put("groupName", group.getTitle());
                jsonObject.put("resourceId", resource.getSourcePath());
                jsonObject.put("resourceName", resource.getPreviewUrl());
                jsonObject.put("iconPath", group.getItem(0).getDisplayName());
                jsonObject.put("featureType", 1);
                newClip.setProTrailData(jsonObject.toString());
                ProFeatureRecord proRecord = new ProFeatureRecord(jsonObject, newClip.getMid());
                ProFeatureManager.getInstance().addProFeature(proRecord, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        newClip.setMaterialId(this.resource == null ? "" : this.resource.getResourceKey());
        newClip.setMaterialGroupId(this.resource == null ? "" : this.resource.getPackageKey());
        newClip.setMaterialName(this.resource == null ? "" : this.resource.getVersion());
        newClip.setName(this.resource == null ? "" : this.resource.getPreviewUrl());
        // Material-pro is true when there is no resource (the GIF case) or the resource is
        // unlocked.
        newClip.setMaterialPro(!(this.resource != null ? this.resource.isLocked() : false));

        editManager.addClipAt(newClip, fit);
        clip = newClip;

        editManager.syncTimeline(false);
    }

    /**
     * If a GIF was applied, reports its type prefix plus keyword to tracking and passes it to
     * GifManager.addToTrack. All fields, including the listener, are then cleared, but the clip
     * stays on the timeline.
     */
    public void reset() {
        if (gifDetail != null) {
            TrackEventUtils.trackCategoryAction(
                    "Sticker_Data",
                    "sticker_gif_apply",
                    GifManager.getInstance().getTypePrefix(gifDetail.getGifType()) + gifDetail.getKeyword()
            );
            GifManager.getInstance().addToTrack(gifDetail);
        }
        this.gifDetail = null;
        this.clip = null;
        this.group = null;
        this.listener = null;
        this.resource = null;
    }

    /**
     * Adopts an existing timeline clip by id, so the next apply replaces it instead of adding a
     * new one.
     */
    public void loadClip(int mid) {
        clip = EditorManager.getEditManager().getClipById(mid);
    }

    public void setListener(ClearListener listener) {
        this.listener = listener;
    }

    public interface ClearListener {

        void onCleared();
    }
}
