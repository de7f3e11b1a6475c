/*
 * Holds one labelled effect parameter whose value can be any object. copy() builds a new
 * EffectProp holding the same label and value references. Serialization writes the two fields
 * under their own names, and deSerializer reads them back in place.
 */
package com.cydalin.mid.base;

import com.cydalin.mid.project.IDataSerializer;

import org.json.JSONObject;

/**
 * One labelled parameter of an effect clip (for a mosaic: its type, size, opacity).
 */
public class EffectProp implements ICopying<EffectProp>, IDataSerializer {
    public String mEffectLabel;
    public Object mEffectValue;

    public EffectProp() {
    }

    public EffectProp(String label, Object value) {
        mEffectLabel = label;
        mEffectValue = value;
    }

    @Override
    public EffectProp copy() {
        // The value object is shared, not copied, so a mutable value changed through the copy also
        // changes here.
        return new EffectProp(mEffectLabel, mEffectValue);
    }

    @Override
    public JSONObject toSerializer() {
        JSONObject json = new JSONObject();
        try {
            json.put("mEffectLabel", mEffectLabel);
            json.put("mEffectValue", mEffectValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void deSerializer(JSONObject json) {
        if (json == null) return;
        mEffectLabel = json.optString("mEffectLabel");
        // A missing value reads back as null and a missing label as an empty string.
        mEffectValue = json.opt("mEffectValue");
    }
}
