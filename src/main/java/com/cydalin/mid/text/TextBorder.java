/*
 * Holds the outline settings of a text as public fields and turns them into and back from a
 * JSONObject keyed by the field names, so a border can be stored in the project JSON and read
 * back. copy, equals and hashCode all work over the same five fields.
 */
package com.cydalin.mid.text;

import com.cydalin.mid.base.ICopying;
import com.cydalin.mid.project.IDataSerializer;

import org.json.JSONObject;

/**
 * The outline of a text: on/off, width, colour, alpha and blur.
 */
public class TextBorder implements ICopying<TextBorder>, IDataSerializer {
    public boolean mEnable;
    public double mSize;
    public int mColor;
    public int mAlpha;
    public double mBlurRadius;

    public TextBorder() {
    }

    public TextBorder(boolean enable, double size, int color, int alpha, double blurRadius) {
        this.mEnable = enable;
        this.mSize = size;
        this.mColor = color;
        this.mAlpha = alpha;
        this.mBlurRadius = blurRadius;
    }

    public boolean isEnable() {
        return mEnable;
    }

    public void setEnable(boolean v) {
        mEnable = v;
    }

    public double getSize() {
        return mSize;
    }

    public void setSize(double v) {
        mSize = v;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int v) {
        mColor = v;
    }

    public int getAlpha() {
        return mAlpha;
    }

    public void setAlpha(int v) {
        mAlpha = v;
    }

    /**
     * Truncates toward zero, so a stored radius of 2.7 reads back as 2, while toSerializer and
     * equals still use the full double.
     */
    public int getBlurRadius() {
        return (int) mBlurRadius;
    }

    public void setBlurRadius(double v) {
        mBlurRadius = v;
    }

    @Override
    public TextBorder copy() {
        // All five fields are primitives, so the copy shares no state with this border.
        return new TextBorder(mEnable, mSize, mColor, mAlpha, mBlurRadius);
    }

    @Override
    public JSONObject toSerializer() {
        JSONObject json = new JSONObject();
        // JSONObject.put throws JSONException on a NaN or infinite double; the catch prints it and
        // returns the object holding only the keys put before that value.
        try {
            json.put("mEnable", mEnable);
            json.put("mSize", mSize);
            json.put("mColor", mColor);
            json.put("mAlpha", mAlpha);
            json.put("mBlurRadius", mBlurRadius);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void deSerializer(JSONObject json) {
        // A null object leaves every field as it was; a missing key resets its field to false or 0
        // rather than keeping the current value.
        if (json == null) return;
        mEnable = json.optBoolean("mEnable");
        mSize = json.optDouble("mSize", 0);
        mColor = json.optInt("mColor");
        mAlpha = json.optInt("mAlpha");
        mBlurRadius = json.optDouble("mBlurRadius", 0);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TextBorder)) return false;
        TextBorder b = (TextBorder) o;
        return mEnable == b.mEnable && mSize == b.mSize && mColor == b.mColor && mAlpha == b.mAlpha && mBlurRadius == b.mBlurRadius;
    }

    @Override
    public int hashCode() {
        // Hashes the serialized JSON text of the same five fields that equals compares, so borders
        // whose fields serialize the same get the same hash.
        return toSerializer().toString().hashCode();
    }
}
