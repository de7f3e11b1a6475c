/*
 * Builds replacement clips when a text clip and a text template clip swap form on the editor
 * timeline, working through the shared EditorManager singleton. Template creation copies placement
 * and transform from the text clip and sizes the clip to the template video. It can also register
 * a pro trial record, then inserts the clip and asks the UI to select it. Conversion back takes
 * the template's first combined text clip, either restores a supplied text clip or builds a new
 * one, and copies the template's transform. In both directions, animation fields are copied inside
 * a timeline sync callback, followed by another sync.
 */
package app.textedit;

import android.text.TextUtils;

import com.soldaza.phone.business.abtest.ProFeatureRecord;
import com.soldaza.phone.business.event.ToSelectNewClipEvent;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.ClipLayoutParam;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.text.TextTemplateClip;

import app.profeature.ProFeatureManager;

import app.user.ResourceStateManager2;

import java.util.List;

import app.text.font.TextFontHelper;

import app.texttemplate.TemplateItem;

import org.json.JSONObject;

import app.media3.EditorManager;

import app.media4.MediaLoader;

public class TextClipFactory {

    /**
     * Reads placement, transform, text and animation from textClip but does not remove it;
     * replaceWithTemplateClip removes it first.
     */
    public static Clip createTemplateClip(TextClip textClip, TemplateItem item, String des, boolean skipTrial) {
        EditorManager editManager = EditorManager.getEditManager();
        // Clip type 12 is cast to TextTemplateClip below, so the factory has to return that
        // subclass for this type.
        Clip clip = editManager.getClipFactory().createClip(item.getLocalPath(), 12);
        clip.setPosition(textClip.getPosition());
        clip.setUiLevel(textClip.getUiLevel());
        clip.setDes(des);
        clip.setMaterialId(item.getItemSlug());
        clip.setMaterialGroupId(item.getGroupOnlyKey());
        clip.setMaterialName(item.getGroupSlug());
        clip.setName(item.getName());
        clip.setTransformScale(textClip.getTransformScale());
        clip.setTransformAngle(textClip.getTransformAngle());
        clip.setTransformCenter(textClip.getTransformCenter());
        // Marked pro when the resource is not accessible; a null resource passes null as the
        // common bean.
        clip.setMaterialPro(!ResourceStateManager2.getInstance().isAccessible(item.getResource() == null ? null : item.getResource().getCommonBean(), item.getGroupOnlyKey(), 19));
        long duration = MediaLoader.getVideoDuration(item.getVideoPath());
        // With a known duration the clip spans frames 0 to frameCount-1, e.g. 3000 at 30 fps gives
        // 90 frames and a range of 0..89; otherwise the factory's default ranges stay.
        if (duration > 0) {
            int frameCount = TimeUtils.timeToFrames(duration);
            long end = frameCount - 1;
            clip.setContentRange(new TimeRange(0, end));
            clip.setTrimRange(new TimeRange(0, end));
        }
        TextTemplateClip templateClip = (TextTemplateClip) clip;
        templateClip.setFontPath(item.getFontPath());
        // Only the first text slot, index 0, receives the text.
        templateClip.setText(textClip.getText(), 0);
        // Unless skipped, records a pro trial with the template details, keyed by the clip's mid;
        // a JSON failure is printed and the clip is still added.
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
        // The selection event is posted only when the insert succeeds and the playhead is not
        // already at the clip's center. The center is position plus half the trim length, using
        // integer division, and the event asks the UI to seek there.
        if (editManager.addClipAt(clip, new ClipLayoutParam(textClip.getLevel(), textClip.getPosition(), 0))
                && EditorManager.getEditManager().getPlayPositionMs() != clip.getTrimLength() / 2 + clip.getPosition()) {
            ToSelectNewClipEvent event = new ToSelectNewClipEvent(clip, false);
            event.setSeekToCenter(true);
            LiveEventBus.get(ToSelectNewClipEvent.class).post(event);
        }
        // Animation is copied only when the sync callback runs, and a second sync then pushes the
        // copied values.
        editManager.syncTimelineWithCallback(false, new Runnable() {
            @Override
            public void run() {
                // 将文本片段的动画信息转移到模板片段
                clip.setInAnimation(textClip.getInAnimation());
                clip.setInAnimationTime(textClip.getInAnimationTime());
                clip.setOutAnimation(textClip.getOutAnimation());
                clip.setOutAnimationTime(textClip.getOutAnimationTime());
                clip.setAnimation(textClip.getAnimation());
                clip.setAnimationType(textClip.getAnimationType());
                clip.setAnimationTime(textClip.getAnimationTime());
                EditorManager.getEditManager().syncTimeline(false);
            }
        });
        return clip;
    }

    public static Clip createTextClip(String textMaterial, TextClip textClip, TextTemplateClip textTemplateClip) {
        EditorManager editManager = EditorManager.getEditManager();
        TextClip clip = (TextClip) editManager.getClipFactory().createClip(textMaterial, 5);
        // Without textClip, nothing is created and null is returned; with textClip,
        // textTemplateClip must be non-null because its level and position place the new clip.
        if (textClip != null) {
            clip.setUiLevel(textTemplateClip.getUiLevel());
            clip.setPosition(textTemplateClip.getPosition());
            clip.setTextSize(TextClip.NORMAL_TEXT_SIZE);
            clip.setTemplate(false);
            clip.setTrimRange(textClip.getTrimRange());
            clip.setText(textClip.getText());
            // The font is chosen for the text with no preferred font.
            clip.setFontName(TextFontHelper.getInstance().resolveFontForText(textClip.getText(), null));
            // Null is also returned when the insert fails.
            if (editManager.addClipAt(clip, new ClipLayoutParam(textTemplateClip.getLevel(), textTemplateClip.getPosition(), 0))) {
                return clip;
            }
        }
        return null;
    }

    public static Clip applyCombinedClip(TextTemplateClip textTemplateClip, TextClip textClip) {
        if (textTemplateClip == null) {
            return null;
        }
        List<? extends Clip> combineList = textTemplateClip.getCombineTextClipList();
        if (combineList == null || combineList.isEmpty()) {
            return null;
        }
        // The template is removed before the replacement is built, so it stays removed even when
        // this method later returns null.
        EditorManager.getEditManager().removeClip(textTemplateClip);

        // The first combined clip supplies the text and path, and is cast to TextClip.
        Clip templateTextClip = combineList.get(0);
        // A supplied textClip is restored and marked for writeback, and it keeps its own
        // animation; a newly built clip takes the template's animation instead.
        boolean resetStyle = textClip != null;
        Clip appliedClip;
        if (textClip != null) {
            appliedClip = EditorManager.getEditManager().restoreClip(textClip);
        } else {
            // An empty path falls back to the default font config.
            String textMaterial = TextUtils.isEmpty(templateTextClip.getPath())
                    ? TimeUtils.defaultFontPath : templateTextClip.getPath();
            appliedClip = createTextClip(textMaterial, (TextClip) templateTextClip, textTemplateClip);
        }
        // A null result from createTextClip skips this block and is returned as is.
        if (appliedClip instanceof TextClip) {
            appliedClip.setWriteback(resetStyle);
            // The transform comes from the template, and the text always comes from the first
            // combined clip, even on a restored clip.
            appliedClip.setTransformAngle(textTemplateClip.getTransformAngle());
            appliedClip.setTransformCenter(textTemplateClip.getTransformCenter());
            appliedClip.setTransformScale(textTemplateClip.getTransformScale());
            appliedClip.setTemplate(false);
            ((TextClip) appliedClip).setText(((TextClip) templateTextClip).getText());
            EditorManager.getEditManager().syncTimelineWithCallback(false, new Runnable() {
                @Override
                public void run() {
                    // Transfer animation information from TextTemplate to TextClip
                    if (!resetStyle) {
                        appliedClip.setInAnimation(textTemplateClip.getInAnimation());
                        appliedClip.setInAnimationTime(textTemplateClip.getInAnimationTime());
                        appliedClip.setOutAnimation(textTemplateClip.getOutAnimation());
                        appliedClip.setOutAnimationTime(textTemplateClip.getOutAnimationTime());
                        appliedClip.setAnimation(textTemplateClip.getAnimation());
                        appliedClip.setAnimationType(textTemplateClip.getAnimationType());
                        appliedClip.setAnimationTime(textTemplateClip.getAnimationTime());
                        EditorManager.getEditManager().syncTimeline(false);
                    }
                }
            });
        }
        return appliedClip;
    }

    /**
     * Removes textClip from the timeline before createTemplateClip copies its placement, so the
     * template takes its slot.
     */
    public static Clip replaceWithTemplateClip(TextClip textClip, TemplateItem item, String des, boolean skipTrial) {
        EditorManager.getEditManager().removeClip(textClip);
        return createTemplateClip(textClip, item, des, skipTrial);
    }

}
