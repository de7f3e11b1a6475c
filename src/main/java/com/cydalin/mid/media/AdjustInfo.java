/*
 * Holds one adjustment entry (a property name, a numeric value and a timeline position) that can
 * be written to and read from JSON, duplicated, and kept in sorted or hashed collections.
 * toSerializer and deSerializer use the same three keys, so a written entry reads back through the
 * other. equals, hashCode and compareTo all rest on the same three fields, so sorted and hashed
 * collections agree on duplicates.
 */
package com.cydalin.mid.media;

import com.cydalin.mid.base.ICopying;
import com.cydalin.mid.project.IDataSerializer;

import java.util.Comparator;
import java.util.Objects;

import org.json.JSONObject;

public class AdjustInfo implements ICopying<AdjustInfo>, IDataSerializer, Comparable<AdjustInfo> {
    public String propName;
    public double value;
    public double timelinePos;

    @Override
    public int hashCode() {
        return Objects.hash(propName, value, timelinePos);
    }

    @Override
    public JSONObject toSerializer() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("propName", propName);
            jsonObject.put("value", value);
            jsonObject.put("timelinePos", timelinePos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void deSerializer(JSONObject jsonObject) {
        // A null object leaves every field unchanged.
        if (null == jsonObject) return;
        try {
            propName = jsonObject.optString("propName");
            // Absent keys do not throw: optString yields an empty string and optDouble yields NaN,
            // so a missing value reads back as NaN, not 0.
            value = jsonObject.optDouble("value");
            timelinePos = jsonObject.optDouble("timelinePos");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String getPropName() {
        return propName;
    }

    public double getTimelinePos() {
        return timelinePos;
    }

    public double getValue() {
        return value;
    }

    public AdjustInfo() {

    }

    /**
     * timelinePos keeps its default of 0.
     */
    public AdjustInfo(String propName, double value) {
        this.propName = propName;
        this.value = value;
    }

    public AdjustInfo(String propName, double value, double timelinePos) {
        this.propName = propName;
        this.value = value;
        this.timelinePos = timelinePos;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof AdjustInfo)) return false;
        AdjustInfo that = (AdjustInfo) object;
        // Double.compare counts two NaN values as equal and tells 0.0 from -0.0, which matches the
        // Double hashes used by Objects.hash.
        return Double.compare(that.value, value) == 0 &&
                propName.equals(that.propName) &&
                Double.compare(that.timelinePos, timelinePos) == 0;
    }



    // Orders by hash code, then by the fields equals compares, so only equal entries compare as 0.
    private static final Comparator<AdjustInfo> ORDER = Comparator.comparingInt(AdjustInfo::hashCode)
            .thenComparing(AdjustInfo::getPropName).thenComparingDouble(AdjustInfo::getValue)
            .thenComparingDouble(AdjustInfo::getTimelinePos);

    @Override
    public int compareTo(AdjustInfo other) {
        return ORDER.compare(this, other);
    }

    @Override
    public AdjustInfo copy() {
        // All fields are a String and two doubles, so the copy shares no mutable state with this
        // entry.
        return new AdjustInfo(propName, value, timelinePos);
    }
}
