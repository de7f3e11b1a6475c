/*
 * Static helpers that apply, copy to all, update, remove and clear clip transitions through the
 * EditorManager edit manager, then sync the timeline. A transition is looked up by its first clip
 * id. When the resource is locked, pro-feature data is stored on clips and records are registered
 * with ProFeatureManager, using true for the first clip and false for the second; removal mirrors
 * those flags. applyTransition also posts a seek event so playback jumps to the transition.
 */
package app.timeline.transition;

import android.text.TextUtils;

import com.soldaza.phone.business.abtest.ProFeatureRecord;
import com.soldaza.phone.business.event.SeekToNewPositionEvent;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.resource.template.TemplateConfig;
import com.soldaza.phone.ui.edit.TimelineEditableTemplateResourceManger;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.transition.ClipTransition;
import com.cydalin.mid.utils.CollectionUtils;

import app.config.StoragePaths;
import app.media3.EditorManager;
import app.market5.DownloadTask;
import app.playback.PlaybackController;
import app.profeature.ProFeatureManager;
import app.user.ResourceStateManager2;
import app.util2.LocalProjectManager;

import app.ui.base2.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class TransitionUtils {
    /**
     * Returns false when the item or either clip is missing, when the same transition with the
     * same length is already there, or when creation fails; otherwise it applies the transition
     * and returns true.
     */
    public static boolean applyTransition(DownloadTask item,
                                          int moduleTagId,
                                          int clipId1,
                                          int clipId2,
                                          float progress) {
        if (item == null) {
            return false;
        }
        Clip clip1 = EditorManager.getEditManager().getClipById(clipId1);
        if (clip1 == null) {
            return false;
        }
        Clip clip2 = EditorManager.getEditManager().getClipById(clipId2);
        if (clip2 == null) {
            return false;
        }

        // The length is half of progress times the frame rate, rounded by adding 0.5 before the
        // cast. It is capped at 150 and at half the shorter trim length. Example: progress 1, 30
        // fps and trims 100 and 80 give min(15.5, min(150, 40)), which is 15.
        int duration = (int) Math.min(progress * AppContext.getInstance().getFrameRate() / 2f + 0.5, Math.min(150L, Math.min(clip1.getTrimLength(), clip2.getTrimLength()) >> 1));
        ClipTransition transition = EditorManager.getEditManager().getTransitionByClipId(clipId1, true);
        // Reselecting the same resource at the same length returns early, before the playback
        // refresh and the timeline sync.
        if (transition != null && transition.getSourcePath().equals(item.getLocalPath()) && transition.getRange() == duration) {
            return false;
        }
        PlaybackController.getInstance().refresh();
        TransitionParams transitionParams;
        // New transition: groupName and groupTitle both take the item's cover, materialId takes
        // the item name and resourceName the version. materialPro is true when the item is not
        // accessible.
        if (transition == null) {
            transitionParams = new TransitionParams();
            transitionParams.setSourcePath(item.getLocalPath());
            transitionParams.setGroupOnlyKey(item.getId());
            transitionParams.setGroupName(item.getCover());
            transitionParams.setMaterialId(item.getItemName());
            transitionParams.setGroupTitle(item.getCover());
            transitionParams.setResourceName(item.getVersion());
            transitionParams.setMaterialPro(!ResourceStateManager2.getInstance().isAccessible(item.getMarket(), item.getId(), 5));

            transition = EditorManager.getEditManager().createTransition(clipId1, clipId2, transitionParams, duration, "");
            if (transition == null) {
                return false;
            }
            // Bury point format is itemName-version-moduleTagId.
            transition.setBuryPoint(item.getItemName() + "-" + item.getVersion() + "-" + moduleTagId);
        } else {
            // Existing transition: the path and length are updated, then the metadata is
            // overwritten as in the create branch and the transition is marked not smart. The
            // local then holds a copy, whose mid is used for the pro records below.
            transition = EditorManager.getEditManager().updateTransition(clipId1, true, null, null, item.getLocalPath(), duration);
            transition.setBuryPoint(item.getItemName() + "-" + item.getVersion() + "-" + moduleTagId);
            transition.setGroupOnlyKey(item.getId());
            transition.setGroupName(item.getCover());
            transition.setMaterialId(item.getItemName());
            transition.setName(item.getVersion());
            transition.setMaterialName(item.getCover());
            transition.setMaterialPro(!ResourceStateManager2.getInstance().isAccessible(item.getMarket(), item.getId(), 5));
            transition.setIsSmart(false);
            transition = transition.copy();
        }

        // Locked resources get a JSON description with featureType 64, stored on clip1 as pro
        // trail data and registered as two records keyed by the transition's mid. A JSON failure
        // is only printed, so the transition stays applied and the sync and seek still run.
        if (!isResourceUnlocked(item.getMarket(), item.getId())) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("groupId", item.getPackageId());
                jsonObject.put("groupOnlyKey", item.getId());
                jsonObject.put("groupName", item.getCover());
                jsonObject.put("resourceId", item.getLocalPath());
                jsonObject.put("resourceName", item.getVersion());
                String imagPath = item.getOnlyKey();
                jsonObject.put("iconPath", imagPath);
                jsonObject.put("featureType", 64);
                clip1.setProTrailData(jsonObject.toString());
                ProFeatureManager.getInstance().addProFeature(new ProFeatureRecord(jsonObject, clipId1, true, transition.getMid()), false);
                ProFeatureManager.getInstance().addProFeature(new ProFeatureRecord(jsonObject, clipId2, false, transition.getMid()), true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ProFeatureManager.getInstance().removeFeatureByClip(clipId1, true);
            ProFeatureManager.getInstance().removeFeatureByClip(clipId2, false);
        }
        EditorManager.getEditManager().syncTimeline(false);
        // Seeks to progress × frame rate before clip1's end, clamped at 0, with a window of twice
        // that length. Example: position 100, trim 60, progress 0.5 at 30 fps gives value 15,
        // start 145 and end 175.
        int value = (int) ((progress) * AppContext.getInstance().getFrameRate());
        float timelineClipEnd = clip1.getPosition() + clip1.getTrimLength() - value;
        if (timelineClipEnd < 0) {
            timelineClipEnd = 0;
        }
        LiveEventBus.get(SeekToNewPositionEvent.class).post(new SeekToNewPositionEvent(timelineClipEnd, true, timelineClipEnd + 2 * progress * AppContext.getInstance().getFrameRate()));
        return true;
    }

    /**
     * Applies the given transition's resource, length and bury point to every eligible clip pair
     * through applyTransitionToAll. A null argument does nothing. Only after that call succeeds
     * are pro records built for the main track.
     */
    public static void addTransitionRecords(ClipTransition clipTransition) {
        if (clipTransition == null) {
            return;
        }
        TransitionParams transitionParams = new TransitionParams();
        transitionParams.setSourcePath(clipTransition.getSourcePath());
        transitionParams.setGroupOnlyKey(clipTransition.getGroupOnlyKey());
        transitionParams.setGroupName(clipTransition.getGroupName());
        transitionParams.setMaterialId(clipTransition.getMaterialId());
        transitionParams.setGroupTitle(clipTransition.getGroupName());
        transitionParams.setMaterialPro(clipTransition.getMaterialPro());
        transitionParams.setResourceName(clipTransition.getName());
        boolean success = EditorManager.getEditManager().applyTransitionToAll(transitionParams, clipTransition.getRange(), clipTransition.getBuryPoint());
        if (success) {
            List<Clip> clips = EditorManager.getEditManager().currentDataSource().getMainTrack().getClip();
            List<ProFeatureRecord> tempData = new ArrayList<>();
            // The i != size - 1 condition stops before the last clip, so clips.get(i + 1) stays in
            // range; an empty track never enters the loop.
            for (int i = 0; i < clips.size() && i != clips.size() - 1; i++) {
                Clip clip = clips.get(i);
                // Pairs too short for a transition get no pro data.
                if (!ClipLengthUtils.hasEnoughTrim(clip, clips.get(i + 1))) {
                    continue;
                }
                // isTransitionLocked returns true for free transitions, so a free transition
                // produces no records for any pair.
                if (isTransitionLocked(clipTransition)) {
                    continue;
                }
                try {
                    // Unlike applyTransition, groupId repeats the group only key, and resourceName
                    // and iconPath are left empty; each first clip of a pair gets this as pro
                    // trail data.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("groupId", clipTransition.getGroupOnlyKey());
                    jsonObject.put("groupOnlyKey", clipTransition.getGroupOnlyKey());
                    jsonObject.put("groupName", clipTransition.getGroupName());
                    jsonObject.put("resourceId", clipTransition.getSourcePath());
                    jsonObject.put("resourceName", "");
                    jsonObject.put("iconPath", "");
                    jsonObject.put("featureType", 64);
                    clip.setProTrailData(jsonObject.toString());
                    tempData.add(new ProFeatureRecord(clipTransition, true));
                    tempData.add(new ProFeatureRecord(clipTransition, false));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Records are added in one batch and only when any were built; the timeline is synced
            // either way after a successful apply.
            if (!CollectionUtils.isEmpty(tempData)) {
                ProFeatureManager.getInstance().addProFeatures(tempData);
            }
            EditorManager.getEditManager().syncTimeline(false);
        }
    }

    /**
     * An empty or null id counts as unlocked; otherwise accessibility is checked with type 5.
     */
    public static boolean isResourceUnlocked(MarketCommonBean market, String id) {
        if (!TextUtils.isEmpty(id)) {
            return ResourceStateManager2.getInstance().isAccessible(market, id, 5);
        }
        return true;
    }

    /**
     * Despite its name, true means the transition is free to use. In editable template projects
     * the template config decides, where only lock mode 3 is locked; otherwise the result follows
     * isResourceUnlocked.
     */
    public static boolean isTransitionLocked(ClipTransition clipTransition) {
        // Only timeline-editable projects consult the template; all others fall through to
        // isResourceUnlocked.
        if (LocalProjectManager.getInstance().getCurrentProject() != null && LocalProjectManager.getInstance().getCurrentProject().isTimelineEditable()) {
            // A resource under the templates folder of the resources directory, while no template
            // is loaded, counts as free.
            if (clipTransition.getSourcePath().contains(StoragePaths.getResourcesDir() + File.separator + "templates") && TimelineEditableTemplateResourceManger.INSTANCE.getTemplate() == null) {
                return true;
            }
            final TemplateConfig.ResConfig resConfig = TimelineEditableTemplateResourceManger.INSTANCE.getResConfig(clipTransition.getSourcePath());
            // With a template config, only lock mode 3 is locked; without one, the general
            // accessibility check on the group only key decides.
            if (resConfig != null) {
                return resConfig.getLockMode() != 3;
            }
        }

        return isResourceUnlocked(null, clipTransition.getGroupOnlyKey());
    }

    /**
     * @param transition 转场数据
     * @param clip1Id    转场依附的第一个Clip
     * @param clip2Id    转场依附的第二个Clip
     */
    public static void updateTransition(ClipTransition transition, int clip1Id, int clip2Id) {
        // Makes the editor's transition for the clip pair match the given transition, which may be
        // null. A missing clip, or neither transition existing, does nothing. Pro-feature records
        // are not touched here.
        Clip clip1 = EditorManager.getEditManager().getClipById(clip1Id);
        if (clip1 == null) {
            return;
        }
        Clip clip2 = EditorManager.getEditManager().getClipById(clip2Id);
        if (clip2 == null) {
            return;
        }
        ClipTransition srcTrans = EditorManager.getEditManager().getTransitionByClipId(clip1Id, true);
        if (transition == null && srcTrans == null) {
            return;
        }
        // No transition exists yet, so one is created from the given transition's metadata and
        // length.
        if (srcTrans == null) {
            TransitionParams transitionParams = new TransitionParams();
            transitionParams.setSourcePath(transition.getSourcePath());
            transitionParams.setGroupOnlyKey(transition.getGroupOnlyKey());
            transitionParams.setGroupName(transition.getGroupName());
            transitionParams.setMaterialId(transition.getMaterialId());
            transitionParams.setResourceName(transition.getName());
            transitionParams.setGroupTitle(transition.getGroupName());
            transitionParams.setMaterialPro(!TransitionUtils.isTransitionLocked(transition));
            EditorManager.getEditManager().createTransition(clip1Id, clip2Id, transitionParams, transition.getRange(), "");
            EditorManager.getEditManager().syncTimeline(true);
        } else {
            // A null target removes the existing transition from the first clip.
            if (transition == null) {
                EditorManager.getEditManager().removeTransitionsByClip(clip1Id, true);
                EditorManager.getEditManager().syncTimeline(true);
            } else if (!srcTrans.getSourcePath().equals(transition.getSourcePath()) ||
                    srcTrans.getRange() != transition.getRange()) {
                // Updates only when the path or length differs; an identical transition leaves the
                // editor unsynced.
                EditorManager.getEditManager().updateTransition(clip1Id, true, clip1Id, clip2Id, transition.getSourcePath(), transition.getRange());
                EditorManager.getEditManager().syncTimeline(true);
            }
        }
    }

    /**
     * Clears every transition, then syncs the timeline.
     */
    public static void clearTransitions() {
        EditorManager.getEditManager().clearAllTransitions();
        EditorManager.getEditManager().syncTimeline(false);
    }

    /**
     * Pro records are cleared, with the same first/second flags used when adding them, and the
     * timeline is synced only when the edit manager reports that a transition was removed.
     */
    public static void removeTransition(int clip1Id, int clip2Id) {
        boolean success = EditorManager.getEditManager().removeTransitionsByClip(clip1Id, true);
        if (success) {
            ProFeatureManager.getInstance().removeFeatureByClip(clip1Id, true);
            ProFeatureManager.getInstance().removeFeatureByClip(clip2Id, false);
            EditorManager.getEditManager().syncTimeline(false);
        }
    }
}
