/*
 * Holds the project canvas settings: size, background colour, blur amount, background mode and
 * background image path. copy() gives an independent canvas with its own Size. toSerializer()
 * writes the values to JSON. deSerializer() reads them back into the current instance, keeping the
 * current size and colour when their keys are absent and resetting blur, mode and image otherwise.
 */
package com.cydalin.mid.base;

import com.cydalin.mid.project.IDataSerializer;

import org.json.JSONObject;

/**
 * The project canvas: its size, background colour and background blur.
 */
public class EditorCanvas implements ICopying<EditorCanvas>, IDataSerializer {
    /**
     * A new canvas is 1080 by 1920 unless a size is set or deserialized.
     */
    private Size mSize = new Size(1080, 1920);
    /**
     * Starts as opaque black; deSerializer keeps this value when the JSON has no colour key.
     */
    private int mBackgroundColor = 0xFF000000;
    private float mBlur;
    /** 0 colour, 1 blur, 2 image. */
    private int mBackgroundMode;
    private String mBackgroundImg;

    public Size getSize() {
        return mSize;
    }

    public void setSize(Size size) {
        mSize = size;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public float getBlur() {
        return mBlur;
    }

    public void setBlur(float blur) {
        mBlur = blur;
    }

    public int getBackgroundMode() {
        return mBackgroundMode;
    }

    public void setBackgroundMode(int mode) {
        mBackgroundMode = mode;
    }

    public String getBackgroundImg() {
        return mBackgroundImg;
    }

    public void setBackgroundImg(String img) {
        mBackgroundImg = img;
    }

    @Override
    public EditorCanvas copy() {
        EditorCanvas c = new EditorCanvas();
        // Size is copied so resizing the copy leaves this canvas unchanged; the image path string
        // is shared.
        c.mSize = mSize == null ? null : mSize.copy();
        c.mBackgroundColor = mBackgroundColor;
        c.mBlur = mBlur;
        c.mBackgroundMode = mBackgroundMode;
        c.mBackgroundImg = mBackgroundImg;
        return c;
    }

    @Override
    public JSONObject toSerializer() {
        JSONObject json = new JSONObject();
        try {
            // A null size writes no key, and deSerializer then keeps whatever size the reading
            // canvas already had.
            if (mSize != null) json.put("mSize", mSize.toSerializer());
            json.put("mBackgroundColor", mBackgroundColor);
            json.put("mBlur", mBlur);
            json.put("mBackgroundMode", mBackgroundMode);
            // org.json drops a key whose value is null, so a canvas without an image writes no
            // mBackgroundImg.
            json.put("mBackgroundImg", mBackgroundImg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void deSerializer(JSONObject json) {
        if (json == null) return;
        JSONObject size = json.optJSONObject("mSize");
        // Only a present size object replaces mSize; the new Size is filled from the nested JSON.
        if (size != null) {
            mSize = new Size();
            mSize.deSerializer(size);
        }
        mBackgroundColor = json.optInt("mBackgroundColor", mBackgroundColor);
        mBlur = (float) json.optDouble("mBlur", 0);
        // Unlike the colour, these values fall back to 0 and null when their keys are missing, not
        // to the current values.
        mBackgroundMode = json.optInt("mBackgroundMode", 0);
        mBackgroundImg = json.optString("mBackgroundImg", null);
    }
}
