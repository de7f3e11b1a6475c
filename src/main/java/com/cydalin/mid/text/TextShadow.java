/*
 * Holds the shadow settings of a text as public fields and converts them to and from a JSONObject
 * keyed by the field names, so a shadow can be stored in the project JSON and read back. copy,
 * equals and hashCode work over the same six fields.
 */
package com.cydalin.mid.text;

import com.cydalin.mid.base.ICopying;
import com.cydalin.mid.project.IDataSerializer;

import org.json.JSONObject;

/**
 * The shadow of a text: on/off, colour, alpha, blur, distance and direction.
 */
public class TextShadow implements ICopying<TextShadow>, IDataSerializer {
    public boolean mEnable;
    public int mColor;
    public int mAlpha;
    public double mBlurRadius;
    public double mDistance;
    /**
     * Stored as given; no unit or range is enforced here, as with the distance.
     */
    public double mDirection;

    public TextShadow() {
    }

    public TextShadow(boolean enable, int color, int alpha, double blurRadius, double distance, double direction) {
        this.mEnable = enable;
        this.mColor = color;
        this.mAlpha = alpha;
        this.mBlurRadius = blurRadius;
        this.mDistance = distance;
        this.mDirection = direction;
    }

    public boolean isEnable() {
        return mEnable;
    }

    public void setEnable(boolean v) {
        mEnable = v;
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
     * Truncates toward zero, so 3.9 reads back as 3, while the full double is what gets serialized
     * and compared in equals.
     */
    public int getBlurRadius() {
        return (int) mBlurRadius;
    }

    public void setBlurRadius(double v) {
        mBlurRadius = v;
    }

    public double getDistance() {
        return mDistance;
    }

    public void setDistance(double v) {
        mDistance = v;
    }

    public double getDirection() {
        return mDirection;
    }

    public void setDirection(double v) {
        mDirection = v;
    }

    @Override
    public TextShadow copy() {
        // All six fields are primitives, so the copy shares no state with this shadow.
        return new TextShadow(mEnable, mColor, mAlpha, mBlurRadius, mDistance, mDirection);
    }

    @Override
    public JSONObject toSerializer() {
        JSONObject json = new JSONObject();
        // put throws JSONException for a NaN or infinite double; the catch prints it and returns
        // the object holding only the keys put before that value.
        try {
            json.put("mEnable", mEnable);
            json.put("mColor", mColor);
            json.put("mAlpha", mAlpha);
            json.put("mBlurRadius", mBlurRadius);
            json.put("mDistance", mDistance);
            json.put("mDirection", mDirection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void deSerializer(JSONObject json) {
        // Null input changes nothing; each missing key resets its field to false or 0 rather than
        // keeping the current value.
        if (json == null) return;
        mEnable = json.optBoolean("mEnable");
        mColor = json.optInt("mColor");
        mAlpha = json.optInt("mAlpha");
        mBlurRadius = json.optDouble("mBlurRadius", 0);
        mDistance = json.optDouble("mDistance", 0);
        mDirection = json.optDouble("mDirection", 0);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TextShadow)) return false;
        TextShadow b = (TextShadow) o;
        return mEnable == b.mEnable && mColor == b.mColor && mAlpha == b.mAlpha && mBlurRadius == b.mBlurRadius && mDistance == b.mDistance && mDirection == b.mDirection;
    }

    @Override
    public int hashCode() {
        // Built from the serialized JSON text of the compared fields, so shadows whose fields
        // serialize the same hash the same.
        return toSerializer().toString().hashCode();
    }
}
