/*
 * Keeps a list of doubles that can be deep-copied and stored as a JSON object under the key data.
 * deSerializer always starts from a fresh empty list, so a null object or one without data leaves
 * the list empty rather than keeping old values.
 */
package com.cydalin.mid.base;

import com.cydalin.mid.project.IDataSerializer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of doubles kept on a clip (progress-bar split points and segment lengths).
 */
public class ArrayF implements ICopying<ArrayF>, IDataSerializer {
    public List<Double> data = new ArrayList<>();

    public ArrayF() {
    }

    @Override
    public ArrayF copy() {
        ArrayF c = new ArrayF();
        // A null list copies as the new instance's empty list.
        if (data != null) c.data = new ArrayList<>(data);
        return c;
    }

    @Override
    public JSONObject toSerializer() {
        JSONObject json = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            if (data != null) for (Double d : data) array.put(d.doubleValue());
            json.put("data", array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void deSerializer(JSONObject json) {
        data = new ArrayList<>();
        if (json == null) return;
        JSONArray array = json.optJSONArray("data");
        // optDouble gives NaN for an entry that is not a number, so such entries are read as NaN.
        if (array != null) for (int i = 0; i < array.length(); i++) data.add(array.optDouble(i));
    }
}
