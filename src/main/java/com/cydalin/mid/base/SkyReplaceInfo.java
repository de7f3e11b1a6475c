package com.cydalin.mid.base;

import com.cydalin.mid.project.IDataSerializer;

import org.json.JSONObject;

/**
 * The sky replacement chosen for a clip.
 */
public class SkyReplaceInfo implements ICopying<SkyReplaceInfo>, IDataSerializer {
    private String skyReplaceId;
    private String skyReplacePathTemp;
    private String skyReplacePath;

    public SkyReplaceInfo() {
    }


    public String getSkyReplaceId() {
        return skyReplaceId;
    }

    public void setSkyReplaceId(String skyReplaceId) {
        this.skyReplaceId = skyReplaceId;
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
        return c;
    }

    @Override
    public JSONObject toSerializer() {
        JSONObject json = new JSONObject();
        try {
            json.put("skyReplaceId", skyReplaceId);
            json.put("skyReplacePathTemp", skyReplacePathTemp);
            json.put("skyReplacePath", skyReplacePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void deSerializer(JSONObject json) {
        if (json == null) return;
        skyReplaceId = json.has("skyReplaceId") ? json.optString("skyReplaceId") : null;
        skyReplacePathTemp = json.has("skyReplacePathTemp") ? json.optString("skyReplacePathTemp") : null;
        skyReplacePath = json.has("skyReplacePath") ? json.optString("skyReplacePath") : null;
    }
}
