package com.cydalin.mid.base;

import com.cydalin.mid.project.IDataSerializer;

import org.json.JSONObject;

/**
 * The project canvas: its size, background colour and background blur.
 */
public class EditorCanvas implements ICopying<EditorCanvas>, IDataSerializer {
    private Size mSize = new Size(1080, 1920);
    private int mBackgroundColor = 0xFF000000;
    private double mBlur;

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

    public double getBlur() {
        return mBlur;
    }

    public void setBlur(double blur) {
        mBlur = blur;
    }

    @Override
    public EditorCanvas copy() {
        EditorCanvas c = new EditorCanvas();
        c.mSize = mSize == null ? null : mSize.copy();
        c.mBackgroundColor = mBackgroundColor;
        c.mBlur = mBlur;
        return c;
    }

    @Override
    public JSONObject toSerializer() {
        JSONObject json = new JSONObject();
        try {
            if (mSize != null) json.put("mSize", mSize.toSerializer());
            json.put("mBackgroundColor", mBackgroundColor);
            json.put("mBlur", mBlur);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void deSerializer(JSONObject json) {
        if (json == null) return;
        JSONObject size = json.optJSONObject("mSize");
        if (size != null) {
            mSize = new Size();
            mSize.deSerializer(size);
        }
        mBackgroundColor = json.optInt("mBackgroundColor", mBackgroundColor);
        mBlur = json.optDouble("mBlur", 0);
    }
}
