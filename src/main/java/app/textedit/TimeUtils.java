/*
 * Static helpers that change text and text template clips on the timeline through the
 * EditorManager singleton. They add a new text clip, apply or clear a text style, swap one
 * template for another, update text and copy animation. The style helpers find clips by mid in the
 * current data source, and a template clip's style lives on its inner clip from getClip(-1). Each
 * change ends with syncTimeline(false); template swapping also posts a selection event and copies
 * animation in the sync callback. timeToFrames turns millisecond durations into frame counts at
 * the app frame rate.
 */
package app.textedit;

import android.text.TextUtils;

import app.log.LogDispatcher;

import com.soldaza.phone.business.abtest.ProFeatureRecord;
import com.soldaza.phone.business.event.ToSelectNewClipEvent;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.ClipLayoutParam;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.text.TextTemplateClip;

import app.profeature.ProFeatureManager;

import app.ui.base2.AppContext;

import app.user.ResourceStateManager2;

import java.io.File;

import app.text.font.TextFontHelper;

import app.config.StoragePaths;

import app.textstyle.TextStyleItem;

import app.texttemplate.TemplateItem;

import org.json.JSONObject;

import app.media3.EditorManager;

import app.media4.MediaLoader;

/**
 * 文本片段相关的工具类
 */
public final class TimeUtils {
    /**
     * Built once, when the class loads, from the fonts directory; it is also the fallback material
     * when a clip path is empty.
     */
    public static final String defaultFontPath = StoragePaths.getFontsDir() + File.separator + "Roboto.xml";
    /** Text material of an emoji clip: the default font config, the emoji glyph is its text. */
    public static final String EMOJI_CLIP_PATH = defaultFontPath;


    /**
     * content is the material path handed to the clip factory and date is the text shown; an empty
     * date adds nothing.
     */
    public static void addTextClip(String content, String date, boolean isTemplate) {
        if (TextUtils.isEmpty(date)) {
            return;
        }
        EditorManager editManager = EditorManager.getEditManager();
        TextClip clip = (TextClip) editManager.getClipFactory().createClip(content, 5);
        clip.setTextSize(TextClip.NORMAL_TEXT_SIZE);
        clip.setTemplate(isTemplate);
        // New text clips span 90 frames, from 0 to 89.
        clip.setTrimRange(new TimeRange(0, 89));
        clip.setText(date);
        clip.setFontName(TextFontHelper.getInstance().resolveFontForText(date, null));
        // The sync and the selection event happen only when the clip was added; this path uses
        // addClipWithoutFit rather than addClipAt.
        if (editManager.addClipWithoutFit(clip)) {
            EditorManager.getEditManager().syncTimeline(false);
            LiveEventBus.get(ToSelectNewClipEvent.class).post(new ToSelectNewClipEvent(clip, true));
        }
    }

    public static void applyTextStyle(int mid, TextStyleItem item) {
        Clip clip = EditorManager.getEditManager().currentDataSource().getClipBy(mid);
        // Any clip that is neither text nor template, including a missing one, returns without
        // logging.
        if (!(clip instanceof TextClip) && !(clip instanceof TextTemplateClip)) {
            return;
        }
        if (item == null) {
            LogDispatcher.error("TextClipHelper", "addTextStyle(), item is null");
            return;
        }
        // For a template, the style path and material metadata go on the inner clip from
        // getClip(-1), which is cast to TextClip.
        if (clip instanceof TextTemplateClip) {
            Clip textClip = ((TextTemplateClip) clip).getClip(-1);
            if (textClip == null) {
                LogDispatcher.error("TextClipHelper", "addTextStyle(), getClip(-1) is null");
                return;
            }
            ((TextClip) textClip).setTextStylePath(item.getPath());
            textClip.setMaterialGroupId(item.getGroupSlug());
            textClip.setMaterialName(item.getItemName());
            textClip.setName(item.getName());
            textClip.setMaterialId(item.getSlug());
        } else {
            // 应用文本样式
            ((TextClip) clip).setTextStylePath(item.getPath());
            clip.setMaterialGroupId(item.getGroupSlug());
            clip.setMaterialName(item.getItemName());
            clip.setName(item.getName());
            clip.setMaterialId(item.getSlug());
        }
        // The outer clip, not the inner one, is marked non-pro in both branches.
        clip.setMaterialPro(false);
        EditorManager.getEditManager().syncTimeline(false);
    }

    /**
     * Copies the seven animation fields from templateClip onto clip, then syncs;
     * createClipFromTemplate runs this from a sync callback.
     */
    public static void copyAnimation(Clip clip, TextTemplateClip templateClip) {
        clip.setInAnimation(templateClip.getInAnimation());
        clip.setInAnimationTime(templateClip.getInAnimationTime());
        clip.setOutAnimation(templateClip.getOutAnimation());
        clip.setOutAnimationTime(templateClip.getOutAnimationTime());
        clip.setAnimation(templateClip.getAnimation());
        clip.setAnimationType(templateClip.getAnimationType());
        clip.setAnimationTime(templateClip.getAnimationTime());
        EditorManager.getEditManager().syncTimeline(false);
    }

    public static void removeTextStyle(int mid) {
        Clip clip = EditorManager.getEditManager().currentDataSource().getClipBy(mid);
        // For a template, the style is cleared on the inner clip only.
        if (clip instanceof TextTemplateClip) {
            Clip textClip = ((TextTemplateClip) clip).getClip(-1);
            if (textClip == null) {
                LogDispatcher.error("TextClipHelper", "addTextStyle(), getClip(-1) is null");
                return;
            }
            ((TextClip) textClip).setTextStylePath(null);
            EditorManager.getEditManager().syncTimeline(false);
            return;
        }
        if (!(clip instanceof TextClip)) {
            return;
        }
        // 移除文本样式
        ((TextClip) clip).setTextStylePath(null);
        EditorManager.getEditManager().syncTimeline(false);
    }

    /**
     * Swaps textTemplateClip for a template clip built from item, keeping its start and transform
     * and putting date in text slot 0.
     */
    public static Clip createClipFromTemplate(TextTemplateClip textTemplateClip, TemplateItem item, String date, String des, boolean skipTrial) {
        EditorManager editManager = EditorManager.getEditManager();

        // 获取选中的模板，看其在整个时间线中的起始时间，然后配置好 trimRange
        TimeRange clipRange = textTemplateClip.getTrimRange();
        // The old trim range was read just above, before this removal, so the new clip can reuse
        // the old start.
        editManager.removeClip(textTemplateClip);

        Clip clip = editManager.getClipFactory().createClip(item.getLocalPath(), 12);
        clip.setDes(des);
        clip.setTransformScale(textTemplateClip.getTransformScale());
        clip.setTransformAngle(textTemplateClip.getTransformAngle());
        clip.setTransformCenter(textTemplateClip.getTransformCenter());

        clip.setMaterialId(item.getItemSlug());
        clip.setMaterialGroupId(item.getGroupOnlyKey());
        clip.setMaterialName(item.getGroupSlug());
        clip.setName(item.getName());
        boolean isPro = !ResourceStateManager2.getInstance().isAccessible(item.getResource() == null? null : item.getResource().getCommonBean(), item.getGroupOnlyKey(), 19);
        clip.setMaterialPro(isPro);
        long duration = MediaLoader.getVideoDuration(item.getVideoPath());
        if (duration > 0) {
            int frameCount = timeToFrames(duration);
            TimeRange newRange;
            // A template at least as long as the old range keeps that range, and a shorter one
            // starts at the old start and lasts frameCount frames. For example, an old start of
            // 100 and a 60-frame template give 100..159 when the old range is longer.
            if (frameCount - 1 >= clipRange.length()) {
                newRange = clipRange.copy();
            } else {
                newRange = new TimeRange(clipRange.mStart, clipRange.mStart + frameCount - 1);
            }
            // Position, content range and trim range are set only when the duration is known.
            clip.setPosition(textTemplateClip.getPosition());
            clip.setContentRange(newRange);
            clip.setTrimRange(newRange);
        }
        TextTemplateClip templateClip = (TextTemplateClip) clip;
        templateClip.setFontPath(item.getFontPath());
        templateClip.setText(date, 0);
        ClipLayoutParam layoutParam = new ClipLayoutParam(textTemplateClip.getLevel(), textTemplateClip.getPosition(), 6);
        if (!skipTrial) {
            try {
                JSONObject object = new JSONObject();
                object.put("groupId", item.getGroupOnlyKey());
                object.put("groupOnlyKey", item.getGroupOnlyKey());
                object.put("groupName", item.getGroupSlug());
                object.put("resourceId", item.getLocalPath());
                object.put("resourceName", "");
                object.put("iconPath", item.getThumbnail());
                object.put("featureType", 16);
                clip.setProTrailData(object.toString());
                ProFeatureManager.getInstance().addProFeature(new ProFeatureRecord(object, clip.getMid()), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (editManager.addClipAt(clip, layoutParam)) {
            long playPositionMs = EditorManager.getEditManager().getPlayPositionMs();
            // Selection with seek-to-center is posted only when the playhead is not already at the
            // center of the new clip.
            if (playPositionMs != clip.getPosition() + clip.getTrimLength() / 2) {
                ToSelectNewClipEvent event = new ToSelectNewClipEvent(clip, false);
                event.setSeekToCenter(true);
                LiveEventBus.get(ToSelectNewClipEvent.class).post(event);
            }
        }
        // Animation is copied from the removed template once the sync completes.
        editManager.syncTimelineWithCallback(false, () -> copyAnimation(clip, textTemplateClip));
        return clip;
    }

    /**
     * Looks the clip up by id through getClipById, unlike the style helpers; the sync runs even
     * when no clip matches.
     */
    public static void updateText(int mid, String newText) {
        Clip clip = EditorManager.getEditManager().getClipById(mid);
        // Template text goes to slot -1.
        if (clip instanceof TextTemplateClip) {
            ((TextTemplateClip) clip).setText(newText, -1);
        }
        // For a text clip, the font is resolved again for the new text, passing the current font
        // name.
        if (clip instanceof TextClip) {
            ((TextClip) clip).setText(newText);
            ((TextClip) clip).setFontName(TextFontHelper.getInstance().resolveFontForText(newText, ((TextClip) clip).getFontName()));
        }
        EditorManager.getEditManager().syncTimeline(false);
    }

    /**
     * Treats time as milliseconds: frames = time × fps / 1000, rounded half up by adding 0.5
     * before truncation. For example, 1020 ms at 30 fps gives 30.6 + 0.5 = 31.1, which becomes 31.
     */
    public static int timeToFrames(long time) {
        return (int) (time * AppContext.getInstance().getFrameRate() * 0.001F + 0.5F);
    }
}
