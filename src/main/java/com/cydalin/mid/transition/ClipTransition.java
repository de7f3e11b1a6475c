/*
 * Describes one transition placed between two clips, identified by their ids, together with the
 * material it uses, and stores it as a flat JSONObject keyed by the field names. copy() reuses
 * that format: it serializes this object and reads the result into a new instance, so every field
 * must be handled in both toSerializer and deSerializer or copies will lose it.
 */
package com.cydalin.mid.transition;

import com.cydalin.mid.base.ICopying;
import com.cydalin.mid.project.IDataSerializer;

import org.json.JSONObject;

/**
 * A transition between two neighbouring clips (left and right by mid), lasting range frames.
 */
public class ClipTransition implements ICopying<ClipTransition>, IDataSerializer {
    private int mId;
    private int mInstanceId;
    /**
     * Hold the ids of the clips on each side; nothing here checks that those clips exist.
     */
    private int mLeftClipId;
    private int mRightClipId;
    /**
     * Stored as a plain int; no bounds are enforced here.
     */
    private int mRange;
    private String mSourcePath;
    private String mName;
    private String mGroupName;
    private String mGroupOnlyKey;
    private String mMaterialId;
    private String mMaterialName;
    private boolean mMaterialPro;
    private String mBuryPoint;
    private boolean mIsSmart;

    public ClipTransition(int id) {
        mId = id;
    }

    /**
     * getMid and getId both return the same mId; there is no separate id field.
     */
    public int getMid() {
        return mId;
    }

    public void setMid(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public int getInstanceId() {
        return mInstanceId;
    }

    public void setInstanceId(int instanceId) {
        mInstanceId = instanceId;
    }

    public int getLeftClipId() {
        return mLeftClipId;
    }

    public void setLeftClipId(int id) {
        mLeftClipId = id;
    }

    public int getRightClipId() {
        return mRightClipId;
    }

    public void setRightClipId(int id) {
        mRightClipId = id;
    }

    public int getRange() {
        return mRange;
    }

    public void setRange(int range) {
        mRange = range;
    }

    public String getSourcePath() {
        return mSourcePath;
    }

    public void setSourcePath(String sourcePath) {
        mSourcePath = sourcePath;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public void setGroupName(String groupName) {
        mGroupName = groupName;
    }

    public String getGroupOnlyKey() {
        return mGroupOnlyKey;
    }

    public void setGroupOnlyKey(String groupOnlyKey) {
        mGroupOnlyKey = groupOnlyKey;
    }

    public String getMaterialId() {
        return mMaterialId;
    }

    public void setMaterialId(String materialId) {
        mMaterialId = materialId;
    }

    public String getMaterialName() {
        return mMaterialName;
    }

    public void setMaterialName(String materialName) {
        mMaterialName = materialName;
    }

    public boolean getMaterialPro() {
        return mMaterialPro;
    }

    public void setMaterialPro(boolean materialPro) {
        mMaterialPro = materialPro;
    }

    public String getBuryPoint() {
        return mBuryPoint;
    }

    public void setBuryPoint(String buryPoint) {
        mBuryPoint = buryPoint;
    }

    public boolean getIsSmart() {
        return mIsSmart;
    }

    public void setIsSmart(boolean isSmart) {
        mIsSmart = isSmart;
    }

    @Override
    public ClipTransition copy() {
        ClipTransition c = new ClipTransition(mId);
        // Round-trips through JSON, so the copy gets every serialized field, including mId, and
        // shares no mutable state with this transition.
        c.deSerializer(toSerializer());
        return c;
    }

    @Override
    public JSONObject toSerializer() {
        JSONObject json = new JSONObject();
        // JSONObject.put with a null value leaves the key out, so a null string field is absent
        // from the JSON rather than stored.
        try {
            json.put("mId", mId);
            json.put("mInstanceId", mInstanceId);
            json.put("mLeftClipId", mLeftClipId);
            json.put("mRightClipId", mRightClipId);
            json.put("mRange", mRange);
            json.put("mSourcePath", mSourcePath);
            json.put("mName", mName);
            json.put("mGroupName", mGroupName);
            json.put("mGroupOnlyKey", mGroupOnlyKey);
            json.put("mMaterialId", mMaterialId);
            json.put("mMaterialName", mMaterialName);
            json.put("mMaterialPro", mMaterialPro);
            json.put("mBuryPoint", mBuryPoint);
            json.put("mIsSmart", mIsSmart);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void deSerializer(JSONObject json) {
        if (json == null) return;
        // Only mId keeps its current value when the key is missing; every other absent key resets
        // its field to 0, false or null, so reading a partial object clears those fields.
        mId = json.optInt("mId", mId);
        mInstanceId = json.optInt("mInstanceId");
        mLeftClipId = json.optInt("mLeftClipId");
        mRightClipId = json.optInt("mRightClipId");
        mRange = json.optInt("mRange");
        // The null fallback pairs with put leaving out null values, so a null string written by
        // toSerializer reads back as null.
        mSourcePath = json.optString("mSourcePath", null);
        mName = json.optString("mName", null);
        mGroupName = json.optString("mGroupName", null);
        mGroupOnlyKey = json.optString("mGroupOnlyKey", null);
        mMaterialId = json.optString("mMaterialId", null);
        mMaterialName = json.optString("mMaterialName", null);
        mMaterialPro = json.optBoolean("mMaterialPro");
        mBuryPoint = json.optString("mBuryPoint", null);
        mIsSmart = json.optBoolean("mIsSmart");
    }
}
