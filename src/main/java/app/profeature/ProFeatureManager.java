/*
 * Keeps the set of paid features that the current editing project uses on trial, as
 * ProFeatureRecord entries, and announces every change on LiveEventBus channels so other screens
 * can react. bind() rebuilds the set from the clips of a NonLinearEditingDataSource and adds
 * records for watermark removal, 1080p export and track-limit removal. It then observes the
 * PayViewModel's pro LiveData, and when that emits true, onChanged() clears every trial. The add
 * and remove methods edit the set afterwards; the 1080p and track-limit variants do nothing unless
 * abTestEnabled. needsRefresh is raised by additions and read once through consumeNeedsRefresh().
 * unbind() drops the project, the observer and all records.
 */
package app.profeature;

import android.text.TextUtils;
import android.util.ArraySet;

import androidx.lifecycle.Observer;

import com.android.billingclient.api.SkuDetails;
import com.soldaza.phone.business.abtest.ProFeatureRecord;
import com.soldaza.phone.ui.export.ExportParams;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.utils.CollectionUtils;

import utils.PreferenceUtils;

import app.util2.LocalProjectManager;

import app.user.ResourceStateManager2;

import app.check.EditionChecker;

import app.media3.EditorManager;

import app.billing4.PayViewModel;
import app.billing4.VipManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Observer<Boolean> so that bind() can register this instance on the pay view model's
 * pro LiveData and unbind() can remove it again.
 */
public class ProFeatureManager implements Observer<Boolean> {

    public String simpleClassName = ProFeatureManager.class.getSimpleName();
    /**
     * Set semantics come from ProFeatureRecord.equals/hashCode. Adding a record equal to one
     * already stored keeps the stored instance, which is why the add methods remove before they
     * add.
     */
    public final Set<ProFeatureRecord> proFeatureRecords;
    public NonLinearEditingDataSource editingDataSource;
    public PayViewModel editStateHolder;
    public SkuDetails skuDetails;
    public String sourceTag;
    /**
     * Fixed at construction from EditionChecker.isLiteEdition(). It gates the add and remove
     * methods for types 512 and 1024, the extra records in bind(), and whether getGroups() reports
     * those two types.
     */
    public boolean abTestEnabled;
    /**
     * Raised when a trial is added (addProFeature only on first use). Lowered by removals, a
     * purchase, clearAll() and consumeNeedsRefresh().
     */
    public boolean needsRefresh;

    /**
     * Holder idiom: INSTANCE is created when this nested class is first initialised, which the JVM
     * does once and under its class-init lock.
     */
    public static class SingletonHolder {
        public static final ProFeatureManager INSTANCE = new ProFeatureManager();

        public static ProFeatureManager getInstance() {
            return INSTANCE;
        }
    }

    public ProFeatureManager() {
        abTestEnabled = EditionChecker.isLiteEdition();

        proFeatureRecords = new ArraySet<>();
        needsRefresh = false;
        // allocated but never stored
        new HashMap<>();
        new HashMap<>();
    }

    public static ProFeatureManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Drops every type 512 record when abTestEnabled. It always posts "pro_feature_remove", and
     * also posts "all_pro_feature_removed" when the set ends up empty.
     */
    public void removeTrackLimitFeatures() {
        if (abTestEnabled == false) {
            return;
        }
        needsRefresh = false;
        // Matches are gathered into a separate list and removed afterwards, because removing from
        // the set while iterating over it would break the iteration.
        List<ProFeatureRecord> proFeatureRemoved = new ArrayList<>();
        for (ProFeatureRecord proFeatureRecord : proFeatureRecords) {
            if (proFeatureRecord.getFeatureType() == 512) {
                proFeatureRemoved.add(proFeatureRecord);
            }
        }
        proFeatureRecords.removeAll(proFeatureRemoved);

        LiveEventBus.get("pro_feature_remove").post(null);
        if (proFeatureRecords.size() == 0) {
            LiveEventBus.get("all_pro_feature_removed").post(null);
        }
    }

    /**
     * Returns early only when a project is bound and its watermark trial flag is already false.
     * With no project bound it still strips type 4 records and posts the event.
     */
    public void removeWatermarkTrail() {
        if (editingDataSource != null) {
            if (!editingDataSource.isRemoveWatermarkProTrail()) {
                return;
            }
        }
        needsRefresh = false;
        if (editingDataSource != null) {
            editingDataSource.setRemoveWatermarkProTrail(false);
        }
        List<ProFeatureRecord> proFeatureRemoved = new ArrayList<>();
        for (ProFeatureRecord proFeatureRecord : proFeatureRecords) {
            if (proFeatureRecord.getFeatureType() == 4) {
                proFeatureRemoved.add(proFeatureRecord);
            }
        }
        proFeatureRecords.removeAll(proFeatureRemoved);

        LiveEventBus.get("remove_watermark_trail").post(null);
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public void release() {
        unbind();
    }

    /**
     * Idempotent for the set: a second call finds the type 1024 record and adds nothing. It still
     * raises needsRefresh and posts "pro_feature_add".
     */
    public void addExport1080pFeature() {

        if (abTestEnabled == false) {
            return;
        }
        needsRefresh = true;
        if (!hasExport1080pFeature()) {
            ProFeatureRecord record = createRecord(1024, "export_1080p_a");
            proFeatureRecords.add(record);
        }
        LiveEventBus.get("pro_feature_add").post(null);
    }

    /**
     * A null record is ignored without any event. Removing before adding makes sure the newest
     * instance is the one stored when an equal record already exists.
     */
    public void addProFeature(ProFeatureRecord proFeatureRecord, boolean isFirstUse) {

        if (proFeatureRecord == null) {
            return;
        }
        if (isFirstUse) {
            needsRefresh = true;
        }

        proFeatureRecords.remove(proFeatureRecord);
        proFeatureRecords.add(proFeatureRecord);
        LiveEventBus.get("pro_feature_add").post(null);
    }

    /**
     * Unlike addProFeature, this leaves needsRefresh untouched. An empty list returns without
     * posting.
     */
    public void addProFeatures(List<ProFeatureRecord> records) {

        if (CollectionUtils.isEmpty(records)) {
            return;
        }

        for (ProFeatureRecord record : records) {
            proFeatureRecords.remove(record);
            proFeatureRecords.add(record);
        }
        LiveEventBus.get("pro_feature_add").post(null);
    }

    /**
     * Same pattern as addExport1080pFeature, but for type 512 with group key "remove_track_limit".
     */
    public void addTrackLimitFeature() {

        if (abTestEnabled == false) {
            return;
        }
        needsRefresh = true;
        if (!hasTrackLimitFeature()) {
            ProFeatureRecord record = createRecord(512, "remove_track_limit");
            proFeatureRecords.add(record);
        }
        LiveEventBus.get("pro_feature_add").post(null);
    }

    /**
     * Not gated by abTestEnabled. Setting the flag on the project lets a later bind() of the same
     * project re-create the type 4 record from it.
     */
    public void addWatermarkTrailFeature() {
        if (editingDataSource != null) {
            editingDataSource.setRemoveWatermarkProTrail(true);
        }
        needsRefresh = true;

        if (!hasWatermarkTrailFeature()) {
            ProFeatureRecord record = createRecord(4, "remove_logo_roll");
            proFeatureRecords.add(record);
        }

        LiveEventBus.get("pro_feature_add").post(null);
    }

    /**
     * editStateHolder must not be null, because its pro LiveData is observed at the end. A null
     * editingDataSource skips all record building but still stores both arguments and registers
     * the observer.
     */
    public void bind(NonLinearEditingDataSource editingDataSource, PayViewModel editStateHolder) {

        // Clears the previous project's records and detaches the previous observer before the set
        // is rebuilt.
        unbind();
        if (editingDataSource != null) {
            for (Clip clip : editingDataSource.getClips()) {

                String proJson = "";
                // Type 2 clips carry their trial JSON directly. Types 1, 7, 9 and 16 are treated
                // as MediaClip and carry it on their filter clip.
                if (clip.getType() == 2) {
                    proJson = clip.getProTrailData();
                    if (!TextUtils.isEmpty(proJson)) {
                        try {
                            new StringBuilder().append("bind sticker proTrailData : ").append(proJson);
                            ProFeatureRecord proFeatureRecord = new ProFeatureRecord();
                            proFeatureRecord.deSerializer(new JSONObject(proJson));
                            proFeatureRecord.setClipId(clip.getMid());
                            // The JSON is parsed before the VIP check. For a VIP user, continue
                            // moves on to the next clip, so no clip-based record is kept.
                            if (ResourceStateManager2.getInstance().isVip()) {
                                continue;
                            }
                            proFeatureRecords.add(proFeatureRecord);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (clip.getType() == 1
                        || clip.getType() == 7
                        || clip.getType() == 9
                        || clip.getType() == 16) {
                    Clip filter1 = ((MediaClip) clip).getFilter();
                    if (filter1 != null) {
                        if (!TextUtils.isEmpty(filter1.getProTrailData())) {
                            try {
                                proJson = filter1.getProTrailData();
                                new StringBuilder().append("bind: filter prodata =").append(proJson);
                                ProFeatureRecord proFeatureRecord = new ProFeatureRecord();
                                proFeatureRecord.deSerializer(new JSONObject(proJson));
                                proFeatureRecord.setClipId(clip.getMid());
                                if (ResourceStateManager2.getInstance().isVip()) {
                                    continue;
                                }
                                proFeatureRecords.add(proFeatureRecord);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            // The project's watermark flag becomes a type 4 record unless the user is VIP or
            // isSessionId("remove_logo_roll") is true. In those cases the flag on the project is
            // cleared instead.
            if (editingDataSource != null) {
                if (editingDataSource.isRemoveWatermarkProTrail()) {
                    if (!ResourceStateManager2.getInstance().isVip() && !ResourceStateManager2.getInstance().isSessionId("remove_logo_roll")) {
                        ProFeatureRecord proFeatureRecord = new ProFeatureRecord();
                        proFeatureRecord.setFeatureType(4);
                        proFeatureRecord = createRecord(4, "remove_logo_roll");
                        proFeatureRecords.add(proFeatureRecord);
                    } else {
                        editingDataSource.setRemoveWatermarkProTrail(false);
                    }
                }
            }
            if (abTestEnabled) {
                // The stored quality choice defaults to QUAL_2. A 1080p record is added only when
                // the choice is neither QUAL_1 nor QUAL_2. For example, a stored QUAL_2 key adds
                // nothing, and any other key adds a type 1024 record for non-VIP users.
                String exportQua = PreferenceUtils.getString("Qual_choice", ExportParams.QUAL_2.getKey());
                if (!ResourceStateManager2.getInstance().isVip() && !ResourceStateManager2.getInstance().isSessionId("export_1080p_a")
                        && !exportQua.equals(ExportParams.QUAL_1.getKey()) && !exportQua.equals(ExportParams.QUAL_2.getKey())
                ) {
                    proFeatureRecords.add(createRecord(1024, "export_1080p_a"));
                }
                // The track-limit record needs a non-VIP user with no "remove_track_limit"
                // session, plus either the gate flag or an unlocked current project.
                if (!ResourceStateManager2.getInstance().isVip() && !ResourceStateManager2.getInstance().isSessionId("remove_track_limit")) {
                    if (ResourceStateManager2.getInstance().isGateEnabled() || LocalProjectManager.getInstance().isCurrentProjectUnlocked()) {
                        proFeatureRecords.add(createRecord(512, "remove_track_limit"));
                    }
                }
                // Same rule as the block above, for the watermark record, using isFeatureEnabled()
                // in place of isGateEnabled().
                if (!ResourceStateManager2.getInstance().isVip() && !ResourceStateManager2.getInstance().isSessionId("remove_logo_roll")) {
                    if (ResourceStateManager2.getInstance().isFeatureEnabled() || LocalProjectManager.getInstance().isCurrentProjectUnlocked()) {
                        proFeatureRecords.add(createRecord(4, "remove_logo_roll"));
                    }
                }
            }

            // Both events are posted with a 500 ms delay and only when at least one record was
            // built.
            if (hasAnyFeature()) {
                LiveEventBus.get("first_use_pro_feature").postDelay(null, 500L);
                LiveEventBus.get("pro_feature_add").postDelay(null, 500L);
            }
        }

        this.editingDataSource = editingDataSource;
        this.editStateHolder = editStateHolder;
        this.editStateHolder.getProLiveData().observeForever(this);
    }

    /**
     * Answers whether every recorded trial is currently allowed. An empty set returns true. Each
     * type is checked against its own ResourceStateManager2 flag, and any record of another type
     * returns false. Example: {type 4} with isLimitedFreeState() true returns true, while adding a
     * type 8 record makes it false.
     */
    public boolean canUseAllFeatures() {
        if (proFeatureRecords.isEmpty()) {
            return true;
        } else {
            boolean canUse = true;
            // 1024: export 1080p, 4: watermark removal, 512: track limit removal
            for (ProFeatureRecord proFeatureRecord : proFeatureRecords) {
                if (proFeatureRecord.getFeatureType() == 1024) {
                    if (!ResourceStateManager2.getInstance().isBadgeVisible()) return false;
                } else if (proFeatureRecord.getFeatureType() == 4) {
                    if (!ResourceStateManager2.getInstance().isLimitedFreeState()) return false;
                } else if (proFeatureRecord.getFeatureType() == 512) {
                    if (ResourceStateManager2.getInstance().isFreeState()) continue;
                    return false;
                } else {
                    return false;
                }
            }
            return canUse;
        }
    }

    /**
     * Also called at the start of bind() and from release(). The observer is removed only when a
     * holder and its LiveData exist, but the records are cleared in every case.
     */
    public final void unbind() {
        editingDataSource = null;
        if (editStateHolder != null && editStateHolder.getProLiveData() != null) {
            editStateHolder.getProLiveData().removeObserver(this);
            editStateHolder = null;
        }
        proFeatureRecords.clear();
    }

    /**
     * The same key goes into both groupOnlyKey and groupId, so onChanged() passes this key to
     * clearProTrial for these synthetic records.
     */
    public final ProFeatureRecord createRecord(int featureType, String groupKey) {
        ProFeatureRecord record = new ProFeatureRecord();
        record.setFeatureType(featureType);
        record.setGroupOnlyKey(groupKey);
        record.setGroupId(groupKey);
        return record;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public PayViewModel getEditStateHolder() {
        return editStateHolder;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    /**
     * Folds the records into one ProFeatureInfo per feature type. The first record of a type
     * creates the entry, and later records of that type only add their group name. Types 512 and
     * 1024 appear only when abTestEnabled, and types not listed in the switch are dropped. An
     * empty set yields an empty list.
     */
    public List<ProFeatureInfo> getGroups() {
        Set<ProFeatureInfo> popGroups = new ArraySet<>();

        ProFeatureInfo templateGroup = null;
        ProFeatureInfo exportGroup = null;
        ProFeatureInfo groupTransition = null;
        ProFeatureInfo groupFilter = null;
        ProFeatureInfo groupAudio = null;
        ProFeatureInfo groupSticker = null;
        ProFeatureInfo groupRemoveWatermark = null;
        ProFeatureInfo groupSpeed = null;
        ProFeatureInfo groupText = null;
        ProFeatureInfo groupAeCgTemplate = null;
        ProFeatureInfo groupRemoveTrackLimit = null;
        ProFeatureInfo groupExport1080p = null;

        // Example: two type 32 records named "a" and "b" give one groupSticker built from the
        // first record met, with the other's name added, so the result holds a single entry.
        if (proFeatureRecords.size() > 0) {
            for (ProFeatureRecord proFeatureRecord : proFeatureRecords) {
                switch (proFeatureRecord.getFeatureType()) {
                    case 4:
                        if (groupRemoveWatermark == null) {
                            groupRemoveWatermark = new ProFeatureInfo(proFeatureRecord);
                        } else {
                            groupRemoveWatermark.addGroupName(proFeatureRecord.getGroupName());
                        }
                        break;
                    case 8:
                        if (groupFilter == null) {
                            groupFilter = new ProFeatureInfo(proFeatureRecord);
                        } else {
                            groupFilter.addGroupName(proFeatureRecord.getGroupName());
                        }

                        break;
                    case 2:
                        if (groupTransition == null) {
                            groupTransition = new ProFeatureInfo(proFeatureRecord);
                        } else {
                            groupTransition.addGroupName(proFeatureRecord.getGroupName());
                        }
                        break;
                    case 16:
                        if (groupAudio == null) {
                            groupAudio = new ProFeatureInfo(proFeatureRecord);
                        } else {
                            groupAudio.addGroupName(proFeatureRecord.getGroupName());
                        }
                        break;
                    case 32:
                        if (groupSticker == null) {
                            groupSticker = new ProFeatureInfo(proFeatureRecord);
                        } else {
                            groupSticker.addGroupName(proFeatureRecord.getGroupName());
                        }
                        break;
                    case 128:
                        if (exportGroup == null) {
                            exportGroup = new ProFeatureInfo(proFeatureRecord);
                        } else {
                            exportGroup.addGroupName(proFeatureRecord.getGroupName());
                        }
                        break;
                    case 1:
                        if (templateGroup == null) {
                            templateGroup = new ProFeatureInfo(proFeatureRecord);
                        } else {
                            templateGroup.addGroupName(proFeatureRecord.getGroupName());
                        }
                        break;
                    case 64:
                        if (groupSpeed == null) {
                            groupSpeed = new ProFeatureInfo(proFeatureRecord);
                        } else {
                            groupSpeed.addGroupName(proFeatureRecord.getGroupName());
                        }
                        break;
                    case 2048:
                        if (groupAeCgTemplate == null) {
                            groupAeCgTemplate = new ProFeatureInfo(proFeatureRecord);
                        } else {
                            groupAeCgTemplate.addGroupName(proFeatureRecord.getGroupName());
                        }
                        break;
                    case 256:
                        if (groupText == null) {
                            groupText = new ProFeatureInfo(proFeatureRecord);
                        } else {
                            groupText.addGroupName(proFeatureRecord.getGroupName());
                        }
                        break;
                    case 512:
                        if (abTestEnabled) {
                            if (groupRemoveTrackLimit == null) {
                                groupRemoveTrackLimit = new ProFeatureInfo(proFeatureRecord);
                            } else {
                                groupRemoveTrackLimit.addGroupName(proFeatureRecord.getGroupName());
                            }
                        }
                        break;
                    case 1024:
                        if (abTestEnabled) {
                            if (groupExport1080p == null) {
                                groupExport1080p = new ProFeatureInfo(proFeatureRecord);
                            } else {
                                groupExport1080p.addGroupName(proFeatureRecord.getGroupName());
                            }
                        }
                        break;
                }
            }

            if (templateGroup != null) {
                popGroups.add(templateGroup);
            }
            if (groupTransition != null) {
                popGroups.add(groupTransition);
            }
            if (groupRemoveWatermark != null) {
                popGroups.add(groupRemoveWatermark);
            }
            if (groupFilter != null) {
                popGroups.add(groupFilter);
            }
            if (groupAudio != null) {
                popGroups.add(groupAudio);
            }
            if (groupSticker != null) {
                popGroups.add(groupSticker);
            }
            if (groupSpeed != null) {
                popGroups.add(groupSpeed);
            }
            if (exportGroup != null) {
                popGroups.add(exportGroup);
            }
            if (groupText != null) {
                popGroups.add(groupText);
            }
            if (groupAeCgTemplate != null) {
                popGroups.add(groupAeCgTemplate);
            }
            if (groupRemoveTrackLimit != null) popGroups.add(groupRemoveTrackLimit);
            if (groupExport1080p != null) popGroups.add(groupExport1080p);
        }
        return new ArrayList<>(popGroups);
    }

    /**
     * Linear scan that stops at the first type 1024 record. Used by addExport1080pFeature to avoid
     * adding a second record.
     */
    public boolean hasExport1080pFeature() {
        for (ProFeatureRecord proFeatureRecord : proFeatureRecords) {
            if (proFeatureRecord.getFeatureType() == 1024) {
                return true;
            }
        }
        return false;
    }

    public boolean hasAnyFeature() {
        return proFeatureRecords.size() > 0;
    }

    /**
     * Linear scan for a type 512 record, used by addTrackLimitFeature.
     */
    public boolean hasTrackLimitFeature() {
        for (ProFeatureRecord proFeatureRecord : proFeatureRecords) {
            if (proFeatureRecord.getFeatureType() == 512) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear scan for a type 4 record, used by addWatermarkTrailFeature.
     */
    public boolean hasWatermarkTrailFeature() {
        for (ProFeatureRecord proFeatureRecord : proFeatureRecords) {
            if (proFeatureRecord.getFeatureType() == 4) {
                return true;
            }
        }
        return false;
    }

    /**
     * Read-once check: it returns true only when needsRefresh is set, at least one record exists
     * and VipManager.syncProProperties() returns false, and it resets the flag every time.
     * Example: flag true, two records, sync false gives true; an immediate second call gives
     * false.
     */
    public boolean consumeNeedsRefresh() {
        boolean state = needsRefresh && hasAnyFeature() && !VipManager.getInstance().syncProProperties();
        needsRefresh = false;
        return state;
    }

    /**
     * A false value is ignored. On true, each record's trial is cleared in the editor by group id,
     * the set is emptied and "all_pro_trail_purchased" is posted.
     */
    @Override
    public void onChanged(Boolean aBoolean) {
        if (aBoolean) {
            for (ProFeatureRecord record : proFeatureRecords) {
                // This has to run before clear(), because the loop needs the records to know which
                // group ids to clear.
                EditorManager.getEditManager().clearProTrial(record.getGroupId());
            }
            needsRefresh = false;
            proFeatureRecords.clear();
            LiveEventBus.get("all_pro_trail_purchased").post(null);
        }
    }

    /**
     * Mirrors removeTrackLimitFeatures for type 1024 records, with the same abTestEnabled gate and
     * the same events.
     */
    public void removeExport1080pFeatures() {

        if (abTestEnabled == false) {
            return;
        }
        needsRefresh = false;
        List<ProFeatureRecord> proFeatureRemoved = new ArrayList<>();
        for (ProFeatureRecord proFeatureRecord : proFeatureRecords) {
            if (proFeatureRecord.getFeatureType() == 1024) {
                proFeatureRemoved.add(proFeatureRecord);
            }
        }
        proFeatureRecords.removeAll(proFeatureRemoved);

        LiveEventBus.get("pro_feature_remove").post(null);
        if (proFeatureRecords.size() == 0) {
            LiveEventBus.get("all_pro_feature_removed").post(null);
        }
    }

    /**
     * Clears everything and posts "remove_all_pro_feature". "remove_watermark_trail" is posted
     * only when a bound project still had its flag set. A removed 1080p trial puts the export
     * quality back to 720P.
     */
    public void clearAll() {
        for (ProFeatureRecord record : proFeatureRecords) {
            if (record.getFeatureType() == 1024) PreferenceUtils.putString("Qual_choice", ExportParams.QUAL_2.getKey());
        }
        proFeatureRecords.clear();
        needsRefresh = false;
        if (editingDataSource != null && editingDataSource.isRemoveWatermarkProTrail()) {
            editingDataSource.setRemoveWatermarkProTrail(false);
            LiveEventBus.get("remove_watermark_trail").post(null);
        }
        LiveEventBus.get("remove_all_pro_feature").post(null);
    }

    /**
     * Type 64 requests return at once, with no removal and no event. Otherwise at most one record
     * matching both clip id and type is removed, because of the break. The remove event is posted
     * even when nothing matched.
     */
    public void removeFeature(int clipId, int featureType, boolean refresh) {
        if (featureType == 64) return;
        if (refresh) {
            needsRefresh = false;
        }
        if (proFeatureRecords.size() > 0) {
            List<ProFeatureRecord> proFeatureRemoved = new ArrayList<>();
            for (ProFeatureRecord proFeatureRecord : proFeatureRecords) {
                if (proFeatureRecord.getClipId() == clipId && proFeatureRecord.getFeatureType() == featureType) {
                    proFeatureRemoved.add(proFeatureRecord);
                    break;
                }
            }
            proFeatureRecords.removeAll(proFeatureRemoved);
        }

        LiveEventBus.get("pro_feature_remove").post(null);
        if (proFeatureRecords.size() == 0) {
            LiveEventBus.get("all_pro_feature_removed").post(null);
        }
    }

    /**
     * Type 64 records are skipped, so they survive. Only the first other record with this clip id
     * is removed, even if the clip has several.
     */
    public void removeFeatureByClip(int clipId, boolean refresh) {
        if (refresh) {
            needsRefresh = false;
        }
        if (proFeatureRecords.size() > 0) {
            List<ProFeatureRecord> proFeatureRemoved = new ArrayList<>();
            for (ProFeatureRecord proFeatureRecord : proFeatureRecords) {
                if (proFeatureRecord.getFeatureType() == 64) continue;
                if (proFeatureRecord.getClipId() == clipId) {
                    proFeatureRemoved.add(proFeatureRecord);
                    break;
                }
            }
            proFeatureRecords.removeAll(proFeatureRemoved);
        }

        LiveEventBus.get("pro_feature_remove").post(null);
        if (proFeatureRecords.size() == 0) {
            LiveEventBus.get("all_pro_feature_removed").post(null);
        }
    }

    /**
     * left selects matching on transitionLeftId, otherwise transitionRightId. A transitionId of
     * zero or less removes nothing. No "pro_feature_remove" is posted, only
     * "all_pro_feature_removed", and that fires whenever the set is empty afterwards, including
     * when it was already empty.
     */
    public void removeTransitionFeatures(int transitionId, boolean left) {
        List<ProFeatureRecord> proFeatureRemoved = new ArrayList<>();

        if (proFeatureRecords.size() > 0 && transitionId > 0) {
            for (ProFeatureRecord proFeatureRecord : proFeatureRecords) {
                if ((proFeatureRecord.getTransitionLeftId() == transitionId) && left) {
                    proFeatureRemoved.add(proFeatureRecord);
                }
                if ((proFeatureRecord.getTransitionRightId() == transitionId) && !left) {
                    proFeatureRemoved.add(proFeatureRecord);
                }
            }
        }
        proFeatureRecords.removeAll(proFeatureRemoved);
        if (proFeatureRecords.size() == 0) {
            LiveEventBus.get("all_pro_feature_removed").post(null);
        }
    }

    /**
     * Matches on getTransitionId() for every record and removes all matches. The events follow the
     * same rules as removeTransitionFeatures.
     */
    public void removeTransitionFeatureById(int transitionId) {
        List<ProFeatureRecord> proFeatureRemoved = new ArrayList<>();

        if (proFeatureRecords.size() > 0 && transitionId > 0) {
            for (ProFeatureRecord proFeatureRecord : proFeatureRecords) {
                if (proFeatureRecord.getTransitionId() == transitionId) {
                    proFeatureRemoved.add(proFeatureRecord);
                }
            }
        }
        proFeatureRecords.removeAll(proFeatureRemoved);
        if (proFeatureRecords.size() == 0) {
            LiveEventBus.get("all_pro_feature_removed").post(null);
        }
    }
}
