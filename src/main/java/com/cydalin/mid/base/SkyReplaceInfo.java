package com.cydalin.mid.base;

import com.cydalin.mid.project.IDataSerializer;

import org.json.JSONObject;

/**
 * The sky replacement chosen for a clip.
 */
public class SkyReplaceInfo implements ICopying<SkyReplaceInfo>, IDataSerializer {
    /** The replace request's id; -1 when none was made. */
    private int skyReplaceId = -1;
    private String skyReplacePathTemp;
    private String skyReplacePath;
    /** The clip's media before the sky was replaced. */
    private String pathBeforeSkyReplace;

    public SkyReplaceInfo() {
    }


    public int getSkyReplaceId() {
        return skyReplaceId;
    }

    public void setSkyReplaceId(int skyReplaceId) {
        this.skyReplaceId = skyReplaceId;
    }

    public String getPathBeforeSkyReplace() {
        return pathBeforeSkyReplace;
    }

    public void setPathBeforeSkyReplace(String pathBeforeSkyReplace) {
        this.pathBeforeSkyReplace = pathBeforeSkyReplace;
    }

    public String getSkyReplacePathTemp() {
        return skyReplacePathTemp;
    }

    public void setSkyReplacePathTemp(String skyReplacePathTemp) {
        this.skyReplacePathTemp = skyReplacePathTemp;
    }

    public String getSkyReplacePath() {
        return skyReplacePath;
    }

    public void setSkyReplacePath(String skyReplacePath) {
        this.skyReplacePath = skyReplacePath;
    }


    @Override
    public SkyReplaceInfo copy() {
        SkyReplaceInfo c = new SkyReplaceInfo();
        c.skyReplaceId = skyReplaceId;
        c.skyReplacePathTemp = skyReplacePathTemp;
        c.skyReplacePath = skyReplacePath;
        c.pathBeforeSkyReplace = pathBeforeSkyReplace;
        return c;
    }

    @Override
    public JSONObject toSerializer() {
        JSONObject json = new JSONObject();
        try {
            json.put("skyReplaceId", skyReplaceId);
            json.put("skyReplacePathTemp", skyReplacePathTemp);
            json.put("skyReplacePath", skyReplacePath);
            json.put("pathBeforeSkyReplace", pathBeforeSkyReplace);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void deSerializer(JSONObject json) {
        if (json == null) return;
        skyReplaceId = json.optInt("skyReplaceId", -1);
        skyReplacePathTemp = json.has("skyReplacePathTemp") ? json.optString("skyReplacePathTemp") : null;
        skyReplacePath = json.has("skyReplacePath") ? json.optString("skyReplacePath") : null;
        pathBeforeSkyReplace = json.has("pathBeforeSkyReplace") ? json.optString("pathBeforeSkyReplace") : null;
    }
}
