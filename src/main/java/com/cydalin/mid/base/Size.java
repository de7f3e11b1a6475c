/*
 * Mutable integer width and height with a copy, a JSON round-trip under the keys "mWidth" and
 * "mHeight", and field-by-field equality.
 */
package com.cydalin.mid.base;

import com.cydalin.mid.project.IDataSerializer;

import org.json.JSONObject;

public class Size implements ICopying<Size>, IDataSerializer {
    public int mWidth;
    public int mHeight;

    public Size() {
    }

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public Size copy() {
        return new Size(mWidth, mHeight);
    }

    @Override
    public JSONObject toSerializer() {
        JSONObject json = new JSONObject();
        try {
            json.put("mWidth", mWidth);
            json.put("mHeight", mHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void deSerializer(JSONObject json) {
        if (json == null) return;
        // Missing keys read as 0, so a partial object yields a zero dimension.
        mWidth = json.optInt("mWidth");
        mHeight = json.optInt("mHeight");
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Size)) return false;
        return mWidth == ((Size) o).mWidth && mHeight == ((Size) o).mHeight;
    }

    @Override
    public int hashCode() {
        // For example, 1920x1080 hashes to 31 * 1920 + 1080 = 60600; distinct sizes can collide,
        // and equals tells them apart.
        return 31 * mWidth + mHeight;
    }
}
