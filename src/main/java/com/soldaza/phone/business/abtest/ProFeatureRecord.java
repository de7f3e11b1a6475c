package com.soldaza.phone.business.abtest;

import com.cydalin.mid.transition.ClipTransition;

import org.json.JSONObject;

/**
 * A pro feature that a non-VIP user tried in the project: its type, the clip it is on, and the
 * material (group, resource, icon) or the transition it came from. Stored on the clip as JSON
 * with the keys that deSerializer reads.
 */
public class ProFeatureRecord {

    private int featureType;
    private int clipId;
    private String groupId;
    private String groupOnlyKey;
    private String groupName;
    private String resourceId;
    private String resourceName;
    private String iconPath;
    private int transitionId;
    private int transitionLeftId;
    private int transitionRightId;

    public ProFeatureRecord() {
    }

    /** A locked transition on one side of a clip pair, read from the pro-trial JSON stored on the clip. */
    public ProFeatureRecord(JSONObject json, int clipId, boolean left, int transitionId) {
        deSerializer(json);
        this.clipId = clipId;
        setTransitionSide(transitionId, left);
    }

    /** A locked transition (type 64) on its left or right clip. */
    public ProFeatureRecord(ClipTransition transition, boolean left) {
        this.featureType = 64;
        this.clipId = left ? transition.getLeftClipId() : transition.getRightClipId();
        this.groupId = transition.getGroupOnlyKey();
        this.groupOnlyKey = transition.getGroupOnlyKey();
        this.groupName = transition.getGroupName();
        this.resourceId = transition.getSourcePath();
        this.resourceName = "";
        this.iconPath = "";
        setTransitionSide(transition.getMid(), left);
    }

    /** A pro material on a clip, read from the pro-trial JSON the panel stores on that clip. */
    public ProFeatureRecord(JSONObject json, int clipId) {
        deSerializer(json);
        this.clipId = clipId;
    }

    /** A locked sticker/effect material (type 8), with the fields BraviNixHelper2 stores on the clip. */
    public ProFeatureRecord(app.market.effect.EffectDownloadTask task, int clipId) {
        this(8, clipId, task.getPackageId(), task.getResId(), task.getThumbnail(), task.getPath(), task.getCategoryId(), task.getDisplayName());
    }

    /** A locked audio material (type 32), with the fields AudioEffectMusicPresenter stores on the clip. */
    public ProFeatureRecord(app.audio.effect.ResourceItemViewModel res, int clipId) {
        this(32, clipId, res.getGroupId(), res.getGroupOnlyKey(), res.getItemName(), res.getPath(), res.getItemName(), res.getThumbnail());
    }

    private ProFeatureRecord(int featureType, int clipId, String groupId, String groupOnlyKey, String groupName,
                             String resourceId, String resourceName, String iconPath) {
        this.featureType = featureType;
        this.clipId = clipId;
        this.groupId = groupId;
        this.groupOnlyKey = groupOnlyKey;
        this.groupName = groupName;
        this.resourceId = resourceId;
        this.resourceName = resourceName;
        this.iconPath = iconPath;
    }

    private void setTransitionSide(int transitionId, boolean left) {
        this.transitionId = transitionId;
        if (left) {
            this.transitionLeftId = transitionId;
        } else {
            this.transitionRightId = transitionId;
        }
    }

    /** Reads the record's fields from its stored JSON; missing keys keep their defaults. */
    public void deSerializer(JSONObject json) {
        featureType = json.optInt("featureType", featureType);
        groupId = json.optString("groupId", groupId);
        groupOnlyKey = json.optString("groupOnlyKey", groupOnlyKey);
        groupName = json.optString("groupName", groupName);
        resourceId = json.optString("resourceId", resourceId);
        resourceName = json.optString("resourceName", resourceName);
        iconPath = json.optString("iconPath", iconPath);
        transitionId = json.optInt("transitionId", transitionId);
        transitionLeftId = json.optInt("transitionLeftId", transitionLeftId);
        transitionRightId = json.optInt("transitionRightId", transitionRightId);
    }

    public int getFeatureType() {
        return featureType;
    }

    public void setFeatureType(int featureType) {
        this.featureType = featureType;
    }

    public int getClipId() {
        return clipId;
    }

    public void setClipId(int clipId) {
        this.clipId = clipId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupOnlyKey() {
        return groupOnlyKey;
    }

    public void setGroupOnlyKey(String groupOnlyKey) {
        this.groupOnlyKey = groupOnlyKey;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public int getTransitionId() {
        return transitionId;
    }

    public void setTransitionId(int transitionId) {
        this.transitionId = transitionId;
    }

    public int getTransitionLeftId() {
        return transitionLeftId;
    }

    public void setTransitionLeftId(int transitionLeftId) {
        this.transitionLeftId = transitionLeftId;
    }

    public int getTransitionRightId() {
        return transitionRightId;
    }

    public void setTransitionRightId(int transitionRightId) {
        this.transitionRightId = transitionRightId;
    }
}
