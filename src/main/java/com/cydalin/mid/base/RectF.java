/*
 * Mutable rectangle of doubles plus an int aspect format, formatX:formatY, carried through three
 * paths: copy, JSON under the field names, and an Android Parcel. copy, JSON and the parcel each
 * carry all six fields. equals and hashCode look only at the geometry, so two rects that differ
 * only in format compare equal.
 */
package com.cydalin.mid.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.cydalin.mid.project.IDataSerializer;

import org.json.JSONObject;

/**
 * A rectangle in normalized coordinates: origin (x, y) and size (width, height).
 */
public class RectF implements ICopying<RectF>, IDataSerializer, Parcelable {
    public double x;
    public double y;
    public double width;
    public double height;
    /** The aspect format of a crop, formatX:formatY (0:0 free). */
    public int formatX;
    public int formatY;

    public RectF() {
    }

    public RectF(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }


    @Override
    public RectF copy() {
        RectF r = new RectF(x, y, width, height);
        r.formatX = formatX;
        r.formatY = formatY;
        return r;
    }

    @Override
    public JSONObject toSerializer() {
        JSONObject json = new JSONObject();
        try {
            json.put("x", x);
            json.put("y", y);
            json.put("width", width);
            json.put("height", height);
            json.put("formatX", formatX);
            json.put("formatY", formatY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void deSerializer(JSONObject json) {
        if (json == null) return;
        // Missing geometry keys read as NaN through optDouble, and missing format keys read as 0,
        // which is free.
        x = json.optDouble("x");
        y = json.optDouble("y");
        width = json.optDouble("width");
        height = json.optDouble("height");
        formatX = json.optInt("formatX");
        formatY = json.optInt("formatY");
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RectF)) return false;
        RectF r = (RectF) o;
        // The format fields are left out, so a 1:1 crop and a free crop of the same box are equal
        // and hash alike.
        return x == r.x && y == r.y && width == r.width && height == r.height;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(x) * 31 + Double.hashCode(y) * 17 + Double.hashCode(width) * 7 + Double.hashCode(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in CREATOR: x, y, width, height, then formatX
        // and formatY.
        dest.writeDouble(x);
        dest.writeDouble(y);
        dest.writeDouble(width);
        dest.writeDouble(height);
        dest.writeInt(formatX);
        dest.writeInt(formatY);
    }

    public static final Creator<RectF> CREATOR = new Creator<RectF>() {
        @Override
        public RectF createFromParcel(Parcel in) {
            // Java evaluates constructor arguments from left to right, so the four reads land in
            // x, y, width and height in the order they were written.
            RectF r = new RectF(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble());
            r.formatX = in.readInt();
            r.formatY = in.readInt();
            return r;
        }

        @Override
        public RectF[] newArray(int size) {
            return new RectF[size];
        }
    };
}
