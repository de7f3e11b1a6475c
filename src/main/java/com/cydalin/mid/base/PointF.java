/*
 * Mutable point of doubles that copies itself, round-trips through JSON under the keys "x" and
 * "y", and compares by exact coordinate equality.
 */
package com.cydalin.mid.base;

import com.cydalin.mid.project.IDataSerializer;

import org.json.JSONObject;

/**
 * A point in normalized canvas coordinates, (0.5, 0.5) being the centre.
 */
public class PointF implements ICopying<PointF>, IDataSerializer {
    public double x;
    public double y;

    public PointF() {
    }

    public PointF(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public PointF copy() {
        return new PointF(x, y);
    }

    @Override
    public JSONObject toSerializer() {
        JSONObject json = new JSONObject();
        try {
            json.put("x", x);
            json.put("y", y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void deSerializer(JSONObject json) {
        if (json == null) return;
        // optDouble returns NaN for a missing key, so a partial object leaves NaN coordinates
        // rather than 0.
        x = json.optDouble("x");
        y = json.optDouble("y");
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PointF)) return false;
        // Exact double comparison, so results that differ in the last bit count as different
        // points; for example 0.1 + 0.2 and 0.3 are unequal.
        return x == ((PointF) o).x && y == ((PointF) o).y;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(x) * 31 + Double.hashCode(y);
    }
}
