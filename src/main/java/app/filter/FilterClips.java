/*
 * Builds filter effect clips from a downloaded filter item, attaches them to media clips on the
 * editor timeline, and takes them off again. Each apply path creates an EffectClip through the
 * editor's clip factory and copies the item's naming and material fields onto it. It marks the
 * clip's material as pro when the resource is not accessible, then sets the clip and a strength
 * value on the target. applyFilterToAllClips records a ProFeatureRecord for every media clip,
 * applyFilterWithTrail records one only for a locked resource, and removeFilter drops the clip's
 * record. applyFilterToAllClips, applyFilterWithTrail and removeFilter sync the timeline; the
 * other mutating methods do not.
 */
package app.filter;

import com.soldaza.phone.business.abtest.ProFeatureRecord;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.IMediaClip;
import com.cydalin.mid.base.MultiKeyFrameInfo;
import com.cydalin.mid.effect.EffectClip;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.utils.CollectionUtils;

import app.profeature.ProFeatureManager;

import app.resource3.ResourceManager;

import app.resource.model.ResourceList;

import app.media3.EditorManager;

import app.check.KeyFrameUtils;

import app.user.ResourceStateManager2;

import market.filter.FilterDownloadItem;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class FilterClips {
    /**
     * Access type handed to ResourceStateManager2.isAccessible here and in FilterListAdapter; the
     * calls that pass a literal 1 use the same value.
     */
    static final int ACCESS_TYPE_FILTER = 1;

    /**
     * Targets the pip clips when self is true, otherwise the main track, and only MediaClip
     * entries get the filter. One EffectClip is built and passed to each clip's setFilter. A null
     * item returns before any clip is touched.
     */
    public static void applyFilterToAllClips(
            FilterDownloadItem item, int currentPlayIndex, int level, boolean self) {
        if (item == null) return;
        EditorManager editManager = EditorManager.getEditManager();
        List<Clip> clips;
        if (self) {
            clips = editManager.getPipClips();
        } else {
            clips = editManager.getMainTrack().getClip();
        }
        EffectClip filter = (EffectClip) editManager.getClipFactory().createClip(item.getFilePath(), 6);
        filter.setLevel(51);
        filter.setUiLevel(51);
        filter.setCoverImageUri(item.getGroupName());
        filter.setBuryPoint(item.getFilterKey() + "-" + item.getPackageName() + "-" + currentPlayIndex);
        // usable only decides whether pro trail data is attached; the ProFeatureRecords below are
        // collected for every media clip either way.
        boolean usable = isUnlocked(item);
        ResourceList installedResourceList = ResourceManager.getInstance().getTemplateModule().findResourceById(item.getResourceId());
        List<ProFeatureRecord> addFeatureList = new ArrayList<>();
        if (!usable) {
            JSONObject proJsonData;
            // Pro trail payload: group fields from the installed resource list, the item's file
            // path and package name as resource id and name, and featureType 2. An exception while
            // building it is printed and the filter keeps no trail data.
            try {
                proJsonData = new JSONObject();
                proJsonData.put("groupId", installedResourceList.getId());
                proJsonData.put("groupOnlyKey", installedResourceList.getOnlyKey());
                proJsonData.put("groupName", installedResourceList.getGroupName());
                proJsonData.put("resourceId", item.getFilePath());
                proJsonData.put("resourceName", item.getPackageName());
                proJsonData.put("iconPath", installedResourceList.getIconPath());
                proJsonData.put("featureType", 2);
                filter.setProTrailData(proJsonData.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        filter.setMaterialId(item.getFilterKey());
        filter.setMaterialGroupId(item.getResourceId());
        filter.setMaterialName(item.getThumbnail());
        filter.setName(item.getPackageName());
        // Computed separately from usable with the same arguments; when not accessible the
        // material is flagged as pro.
        boolean access = ResourceStateManager2.getInstance().isAccessible(item.getBean(), item.getResourceId(), 1);
        filter.setMaterialPro(!access);
        for (Clip clip : clips) {
            if (clip instanceof MediaClip) {
                MediaClip mediaClip = (MediaClip) clip;
                mediaClip.setFilter(filter);
                mediaClip.setFilterValue(level);
                addFeatureList.add(new ProFeatureRecord(item, installedResourceList, clip.getMid()));
            }
        }
        // Only non-empty batches are submitted, so a list with no media clips adds no records.
        if (!CollectionUtils.isEmpty(addFeatureList)) {
            // 批量添加 ProFeatureRecord
            ProFeatureManager.getInstance().addProFeatures(addFeatureList);
        }
        // Synced once after the loop rather than once per clip.
        EditorManager.getEditManager().syncTimeline(true);
    }

    /**
     * A null item counts as unlocked; otherwise ResourceStateManager2 decides from the item's bean
     * and resource id.
     */
    public static boolean isUnlocked(FilterDownloadItem item) {
        boolean usable = true;
        if (item != null) {
            usable = ResourceStateManager2.getInstance().isAccessible(item.getBean(), item.getResourceId(), ACCESS_TYPE_FILTER);
        }
        return usable;
    }

    /**
     * Single-clip variant with level 51 that attaches no pro trail data, adds no ProFeatureRecord
     * and does not sync the timeline. Clips that are not IMediaClip are ignored.
     */
    public static void applyFilterWithoutTrail(
            FilterDownloadItem item, int currentPlayIndex, Clip clip, int level) {
        if (!(clip instanceof IMediaClip)) return;
        IMediaClip mediaClip = (IMediaClip) clip;
        EffectClip filter = (EffectClip) EditorManager.getEditManager().getClipFactory().createClip(item.getFilePath(), 6);
        filter.setLevel(51);
        filter.setUiLevel(51);
        filter.setCoverImageUri(item.getGroupName());
        filter.setName(item.getPackageName());
        filter.setBuryPoint(item.getFilterKey() + "-" + item.getPackageName() + "-" + currentPlayIndex);
        filter.setMaterialId(item.getFilterKey());
        filter.setMaterialGroupId(item.getResourceId());
        filter.setMaterialName(item.getThumbnail());
        filter.setName(item.getPackageName());
        boolean access = ResourceStateManager2.getInstance().isAccessible(item.getBean(), item.getResourceId(), 1);
        filter.setMaterialPro(!access);
        mediaClip.setFilter(filter);
        mediaClip.setFilterValue(level);
    }

    /**
     * Single-clip variant that uses level 0 instead of 51. For a locked resource it attaches the
     * pro trail JSON and registers a ProFeatureRecord for the clip's mid.
     */
    public static void applyFilterWithTrail(
            FilterDownloadItem item, int currentPlayIndex, Clip clip, int level) {
        if (!(clip instanceof IMediaClip)) return;
        IMediaClip mediaClip = (IMediaClip) clip;
        EffectClip filter = (EffectClip) EditorManager.getEditManager().getClipFactory().createClip(item.getFilePath(), 6);
        filter.setLevel(0);
        filter.setUiLevel(0);
        filter.setCoverImageUri(item.getGroupName());
        filter.setName(item.getPackageName());
        boolean usable = isUnlocked(item);
        if (!usable) {
            ResourceList installedResourceList = ResourceManager.getInstance().getTemplateModule().findResourceById(item.getResourceId());
            JSONObject proJsonData;
            try {
                proJsonData = new JSONObject();
                proJsonData.put("groupId", installedResourceList.getId());
                proJsonData.put("groupOnlyKey", installedResourceList.getOnlyKey());
                proJsonData.put("groupName", installedResourceList.getGroupName());
                proJsonData.put("resourceId", item.getFilePath());
                proJsonData.put("resourceName", item.getPackageName());
                proJsonData.put("iconPath", installedResourceList.getIconPath());
                proJsonData.put("featureType", 2);
                filter.setProTrailData(proJsonData.toString());
                ProFeatureRecord proFeatureRecord = new ProFeatureRecord(item, installedResourceList, clip.getMid());
                // Registered inside the same try, so an exception while building the JSON also
                // skips the record.
                ProFeatureManager.getInstance().addProFeature(proFeatureRecord, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        filter.setBuryPoint(item.getFilterKey() + "-" + item.getPackageName() + "-" + currentPlayIndex);
        filter.setMaterialId(item.getFilterKey());
        filter.setMaterialGroupId(item.getResourceId());
        filter.setMaterialName(item.getThumbnail());
        filter.setName(item.getPackageName());
        boolean access = ResourceStateManager2.getInstance().isAccessible(item.getBean(), item.getResourceId(), 1);
        filter.setMaterialPro(!access);
        mediaClip.setFilter(filter);
        mediaClip.setFilterValue(level);
        // Once the sync finishes, each filter keyframe on the clip has its filter version raised
        // by one, for example 3 to 4, and a second sync with false follows. Clips without filter
        // keyframes get no second sync.
        EditorManager.getEditManager().syncTimelineWithCallback(true, new Runnable() {
            @Override
            public void run() {
                if (KeyFrameUtils.hasKeyFrameOfType(MultiKeyFrameInfo.TYPE_FILTER, clip)) {
                    List<MultiKeyFrameInfo> keyFrames = KeyFrameUtils.getMultiKeyFramesOfType((MediaClip) clip, MultiKeyFrameInfo.TYPE_FILTER);
                    if (keyFrames != null) {
                        for (MultiKeyFrameInfo keyFrame : keyFrames) {
                            keyFrame.updateFilterVersion(keyFrame.getFilterVersion() + 1);
                        }
                    }
                    EditorManager.getEditManager().syncTimeline(false);
                }
            }
        });
    }

    /**
     * Detaches the filter and stores -1 as the value without touching pro records, keyframes or
     * the timeline. Only MediaClip input is handled.
     */
    public static void clearFilter(Clip clip) {
        if (!(clip instanceof MediaClip)) return;
        MediaClip mediaClip = (MediaClip) clip;
        mediaClip.setFilter(null);
        mediaClip.setFilterValue(-1);
    }

    /**
     * Returns null when the clip is not an IMediaClip or has no filter attached.
     */
    public static String getFilterPath(Clip clip) {
        if (clip instanceof IMediaClip) {
            EffectClip filter = ((IMediaClip) clip).getFilter();
            if (filter != null) {
                return filter.getPath();
            }
        }
        return null;
    }

    /**
     * Yields 0..100 for display, and 50 for a non-MediaClip. In keyframe mode the keyframe value
     * is scaled by 100/70 with integer division, so 35 gives 50 and 84 gives 120, clamped to 100.
     * Otherwise the stored value is clamped, so the -1 left by a cleared filter reads as 0.
     */
    public static int getFilterValue2(boolean isKeyframe, Clip clip) {
        if (!(clip instanceof MediaClip)) return 50;
        MediaClip mediaClip = (MediaClip) clip;
        if (isKeyframe) {
            int currentKeyframeFilterValue = mediaClip.getCurrentKeyframeFilterValue();
            int value = currentKeyframeFilterValue * 100 / 70;
            value = Math.min(value, 100);
            value = Math.max(value, 0);
            return value;
        }
        int filterValue = mediaClip.getFilterValue();
        filterValue = Math.min(100, filterValue);
        return Math.max(0, filterValue);
    }

    /**
     * Unlike clearFilter, also drops the clip's pro-feature record when a filter was set. It sets
     * every filter keyframe's version to -1 and syncs the timeline.
     */
    public static void removeFilter(Clip editClip) {
        if (!(editClip instanceof MediaClip)) return;
        MediaClip mediaClip = (MediaClip) editClip;
        EffectClip filter = mediaClip.getFilter();
        if (filter != null) {
            ProFeatureManager.getInstance().removeFeatureByClip(editClip.getMid(), true);
        }
        mediaClip.setFilter(null);
        mediaClip.setFilterValue(-1);
        if (KeyFrameUtils.hasKeyFrameOfType(MultiKeyFrameInfo.TYPE_FILTER, editClip)) {
            List<MultiKeyFrameInfo> keyFrames = KeyFrameUtils.getMultiKeyFramesOfType((MediaClip) editClip, MultiKeyFrameInfo.TYPE_FILTER);
            if (keyFrames != null) {
                for (MultiKeyFrameInfo keyFrame : keyFrames) {
                    keyFrame.updateFilterVersion(-1);
                }
            }
        }
        EditorManager.getEditManager().syncTimeline(true);
    }

    /**
     * Main track only; pip clips keep their filters, and no pro records, keyframes or sync are
     * touched.
     */
    public static void clearAllFilters() {
        for (Clip clip : EditorManager.getEditManager().getMainTrack().getClip()) {
            if (clip instanceof MediaClip) {
                MediaClip mediaClip = (MediaClip) clip;
                mediaClip.setFilter(null);
                mediaClip.setFilterValue(-1);
            }
        }
    }

    /**
     * Stores the level on any IMediaClip as given, with no clamping and no timeline sync.
     */
    public static void setFilterValue2(Clip mEditClip, int level) {
        if (mEditClip instanceof IMediaClip) {
            IMediaClip mediaClip = (IMediaClip) mEditClip;
            mediaClip.setFilterValue(level);
        }
    }
}
