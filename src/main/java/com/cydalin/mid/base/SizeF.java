/*
 * Float counterpart of Size, with the same JSON keys and field-by-field equality, plus a
 * constructor that takes doubles and narrows them to float.
 */
package com.cydalin.mid.base;

import com.cydalin.mid.project.IDataSerializer;

import org.json.JSONObject;

public class SizeF implements ICopying<SizeF>, IDataSerializer {
    public float mWidth;
    public float mHeight;

    public SizeF() {
    }

    public SizeF(float width, float height) {
        mWidth = width;
        mHeight = height;
    }

    public SizeF(double width, double height) {
        // Narrowing rounds each value to the nearest float, so some precision can be lost.
        this((float) width, (float) height);
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    @Override
    public SizeF copy() {
        return new SizeF(mWidth, mHeight);
    }

    @Override
    public JSONObject toSerializer() {
        JSONObject json = new JSONObject();
        try {
            // Widened to double for JSON, so 0.1f is written as 0.10000000149011612, not 0.1.
            json.put("mWidth", (double) mWidth);
            json.put("mHeight", (double) mHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void deSerializer(JSONObject json) {
        if (json == null) return;
        // A missing key gives NaN from optDouble, and the value stays NaN after the cast to float.
        mWidth = (float) json.optDouble("mWidth");
        mHeight = (float) json.optDouble("mHeight");
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SizeF)) return false;
        return mWidth == ((SizeF) o).mWidth && mHeight == ((SizeF) o).mHeight;
    }

    @Override
    public int hashCode() {
        // Hashes the raw float bit patterns; for example, 1.0f contributes 0x3F800000.
        return Float.floatToIntBits(mWidth) * 31 + Float.floatToIntBits(mHeight);
    }
}
