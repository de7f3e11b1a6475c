/*
 * Adds or swaps effect clips on the editor timeline from a downloaded effect task. addClip and
 * replaceClip build the new clip the same way: the factory type follows the task's effect type,
 * and task fields fill the clip's material metadata. When isUnlocked reports false, they also
 * attach a pro-trial JSON and register a ProFeatureRecord. After a successful insert the timeline
 * is synced and a ToSelectNewClipEvent is posted, so listeners select the new clip and seek to its
 * start.
 */
package app.clip;

import android.text.TextUtils;

import com.soldaza.phone.business.abtest.ProFeatureRecord;
import com.soldaza.phone.business.event.ToSelectNewClipEvent;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.ClipLayoutParam;
import com.cydalin.mid.base.TimeRange;

import app.market.effect.EffectDownloadTask;
import app.media3.EditorManager;
import app.profeature.ProFeatureManager;
import app.user.ResourceStateManager2;

import org.json.JSONObject;

public final class BraviNixHelper2 {
    /**
     * Returns true for a null task. With a resource config, only lock mode 3 counts as locked;
     * without one, the answer comes from ResourceStateManager2's access check for the task's
     * market bean and resource id.
     */
    public static boolean isUnlocked(EffectDownloadTask task) {
        if (task != null) {
            if (task.getResConfig() != null) {
                return task.getResConfig().getLockMode() != 3;
            } else {
                return ResourceStateManager2.getInstance().isAccessible(task.getMarketBean(), task.getResId(), 6);
            }
        }
        return true;
    }

    /**
     * Returns the new clip's mid, or -1 when the task has no path or the editor refuses the clip.
     */
    public static int addClip(EffectDownloadTask task, int position) {
        if (TextUtils.isEmpty(task.getPath())) {
            return -1;
        }
        final EditorManager dataSource = EditorManager.getEditManager();
        final Clip newClip;
        // Effect type 2 produces a type 13 clip with margin mode 6; every other effect type
        // produces a type 3 clip.
        if (task.getEffectType() == 2) {
            newClip = dataSource.getClipFactory().createClip(task.getPath(), 13);
            newClip.setMarginMode(6);
        } else {
            newClip = dataSource.getClipFactory().createClip(task.getPath(), 3);
        }
        newClip.setDes(task.getCategoryId());
        newClip.setCoverImageUri(task.getDisplayName());
        // Starts with a fixed 0 to 150 range, which applyContentRange replaces later if the clip's
        // content length is above 1.
        newClip.setTrimRange(new TimeRange(0, 150));
        // For search key "k", category "c" and position 4 this gives "k-c-4".
        newClip.setBuryPoint(task.getSearchKey() + "-" + task.getCategoryId() + "-" + position);
        newClip.setMaterialId(task.getSearchKey());
        newClip.setMaterialGroupId(task.getResId());
        newClip.setMaterialName(task.getThumbnail());
        newClip.setName(task.getCategoryId());
        newClip.setMaterialPro(!task.isLocked());
        final boolean added = dataSource.addClipWithoutFit(newClip);
        if (added) {
            // The pro-trial payload is written only after the clip is in the editor, so a clip
            // that failed to add registers no pro feature; a JSON or registration exception is
            // printed and the add still returns the mid.
            if (!isUnlocked(task)) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("groupId", task.getPackageId());
                    object.put("groupOnlyKey", task.getResId());
                    object.put("groupName", task.getThumbnail());
                    object.put("resourceId", task.getPath());
                    object.put("resourceName", task.getCategoryId());
                    object.put("iconPath", task.getDisplayName());
                    object.put("featureType", 8);
                    newClip.setProTrailData(object.toString());
                    ProFeatureRecord record = new ProFeatureRecord(task, newClip.getMid());
                    ProFeatureManager.getInstance().addProFeature(record, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            EditorManager.getEditManager().syncTimeline(true);
            // The content range is applied on the editor's async runner after the first sync, and
            // it syncs again if it changes the trim.
            EditorManager.getEditManager().runAsync(null, () -> applyContentRange(newClip));
            final ToSelectNewClipEvent event = new ToSelectNewClipEvent(newClip, false);
            event.setSeekToHead(true);
            LiveEventBus.get(ToSelectNewClipEvent.class).post(event);
            return newClip.getMid();
        }
        return -1;
    }


    /**
     * Swaps the clip with mid selectedClipMid for one built from the task, at the same level and
     * position. Returns the new mid, or 0 when the mid is not positive, the task has no resource,
     * the clip is missing or not type 3 or 13, or the insert fails.
     */
    public static int replaceClip(EffectDownloadTask task, int position, int selectedClipMid) {
        if (selectedClipMid <= 0) {
            return 0;
        }
        if (!task.hasResource()) {
            return 0;
        }
        final EditorManager dataSource = EditorManager.getEditManager();
        final Clip prevClip = dataSource.currentDataSource().getClipBy(selectedClipMid);
        if (prevClip == null) {
            return 0;
        }
        if (prevClip.type != 3 && prevClip.getType() != 13)
            return 0;
        // The new clip keeps the old trim length less one: an old length of 100 gives the range 0
        // to 99.
        long trimLength = prevClip.getTrimLength() - 1;
        // The old clip is removed before the new one is inserted; if that insert fails, the old
        // clip is put back with the same layout param.
        dataSource.removeClip(prevClip);
        final Clip newClip;
        if (task.getEffectType() == 2) {
            newClip = dataSource.getClipFactory().createClip(task.getPath(), 13);
            newClip.setMarginMode(6);
        } else {
            newClip = dataSource.getClipFactory().createClip(task.getPath(), 3);
        }
        newClip.setDes(task.getCategoryId());
        newClip.setTrimRange(new TimeRange(0, trimLength));
        newClip.setCoverImageUri(task.getDisplayName());
        final ClipLayoutParam layoutParam = new ClipLayoutParam(prevClip.getLevel(),
                prevClip.getPosition(), 6);
        newClip.setBuryPoint(task.getSearchKey() + "-" + task.getCategoryId() + "-" + position);
        newClip.setMaterialId(task.getSearchKey());
        newClip.setMaterialGroupId(task.getResId());
        newClip.setMaterialName(task.getThumbnail());
        newClip.setName(task.getCategoryId());
        newClip.setMaterialPro(!task.isLocked());
        if (!isUnlocked(task)) {
            try {
                JSONObject object = new JSONObject();
                object.put("groupId", task.getPackageId());
                object.put("groupOnlyKey", task.getResId());
                object.put("groupName", task.getThumbnail());
                object.put("resourceId", task.getPath());
                object.put("resourceName", task.getCategoryId());
                object.put("iconPath", task.getDisplayName());
                object.put("featureType", 8);
                newClip.setProTrailData(object.toString());
                ProFeatureRecord record = new ProFeatureRecord(task, selectedClipMid);
                ProFeatureManager.getInstance().addProFeature(record, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final boolean added = dataSource.addClipAt(newClip, layoutParam);
        if (added) {
            // Unlike addClip, this sync passes false and no content range is applied afterwards.
            EditorManager.getEditManager().syncTimeline(false);
            final ToSelectNewClipEvent event = new ToSelectNewClipEvent(newClip, false);
            event.setSeekToHead(true);
            LiveEventBus.get(ToSelectNewClipEvent.class).post(event);
        } else {
            dataSource.addClipAt(prevClip, layoutParam);
            return 0;
        }
        return newClip.getMid();
    }

    // Trims the clip to its whole content range when it has content.
    public static void applyContentRange(Clip clip) {
        // A content length of 0 or 1 leaves the current trim untouched, and only a changed trim
        // triggers a timeline sync.
        if (clip.getContentLength() > 1) {
            clip.setTrimRange(clip.getContentRange());
            EditorManager.getEditManager().syncTimeline(true);
        }
    }

}
