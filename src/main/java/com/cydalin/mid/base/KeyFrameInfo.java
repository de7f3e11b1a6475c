/*
 * Holds one keyframe's values: a timeline position, an original frame number, position, scale,
 * rotation, alpha, volume and a filter value. Its constructors fill subsets of these, copy
 * duplicates every field, and toSerializer and deSerializer map each field to a JSON key of the
 * same name. Scale and alpha start at 1 and everything else at 0, and deSerializer falls back to 1
 * for those same keys.
 */
package com.cydalin.mid.base;

import com.cydalin.mid.project.IDataSerializer;

import org.json.JSONObject;

/**
 * A transform keyframe: at timeLinePos (0..1 of the clip) the clip sits at (x, y) with scale and rotation.
 */
public class KeyFrameInfo implements ICopying<KeyFrameInfo>, IDataSerializer {
    private double timeLinePos;
    private int originalFrame;
    private double x;
    private double y;
    private double scaleX = 1;
    private double scaleY = 1;
    private double rotate;
    private double alpha = 1;
    private double volume;
    private int filterValue;

    public KeyFrameInfo() {
    }

    /**
     * Leaves timeLinePos, originalFrame, volume and filterValue at 0 and alpha at 1.
     */
    public KeyFrameInfo(double x, double y, double scaleX, double scaleY, double rotate) {
        this.x = x;
        this.y = y;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotate = rotate;
    }

    /**
     * Sets the transform through the five-argument constructor first, then the timeline position
     * and frame.
     */
    public KeyFrameInfo(double timeLinePos, double x, double y, double scaleX, double scaleY, double rotate, int originalFrame) {
        this(x, y, scaleX, scaleY, rotate);
        this.timeLinePos = timeLinePos;
        this.originalFrame = originalFrame;
    }

    public double getTimeLinePos() {
        return timeLinePos;
    }

    public void setTimeLinePos(double timeLinePos) {
        this.timeLinePos = timeLinePos;
    }

    public int getOriginalFrame() {
        return originalFrame;
    }

    public void setOriginalFrame(int originalFrame) {
        this.originalFrame = originalFrame;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getScaleX() {
        return scaleX;
    }

    public void setScaleX(double scaleX) {
        this.scaleX = scaleX;
    }

    public double getScaleY() {
        return scaleY;
    }

    public void setScaleY(double scaleY) {
        this.scaleY = scaleY;
    }

    public double getRotate() {
        return rotate;
    }

    public void setRotate(double rotate) {
        this.rotate = rotate;
    }

    public double getAlpha() {
        return alpha;
    }

    public void setAlpha(double alpha) {
        this.alpha = alpha;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public int getFilterValue() {
        return filterValue;
    }

    public void setFilterValue(int filterValue) {
        this.filterValue = filterValue;
    }


    /**
     * Copies all ten fields one by one; a new field must also be added here, in toSerializer and
     * in deSerializer, or copies and saved data lose it.
     */
    @Override
    public KeyFrameInfo copy() {
        KeyFrameInfo c = new KeyFrameInfo();
        c.timeLinePos = timeLinePos;
        c.originalFrame = originalFrame;
        c.x = x;
        c.y = y;
        c.scaleX = scaleX;
        c.scaleY = scaleY;
        c.rotate = rotate;
        c.alpha = alpha;
        c.volume = volume;
        c.filterValue = filterValue;
        return c;
    }

    @Override
    public JSONObject toSerializer() {
        JSONObject json = new JSONObject();
        // JSONObject.put throws JSONException for a NaN or infinite double; the exception is
        // printed and the object is returned with only the keys put before it.
        try {
            json.put("timeLinePos", timeLinePos);
            json.put("originalFrame", originalFrame);
            json.put("x", x);
            json.put("y", y);
            json.put("scaleX", scaleX);
            json.put("scaleY", scaleY);
            json.put("rotate", rotate);
            json.put("alpha", alpha);
            json.put("volume", volume);
            json.put("filterValue", filterValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void deSerializer(JSONObject json) {
        // A null object leaves every field as it was.
        if (json == null) return;
        // optDouble without a default yields NaN for a missing or non-numeric key, so an object
        // without x gives x = NaN, while optInt gives 0.
        timeLinePos = json.optDouble("timeLinePos");
        originalFrame = json.optInt("originalFrame");
        x = json.optDouble("x");
        y = json.optDouble("y");
        // Missing scale keys read back as 1, e.g. {"x":2} gives scaleX 1 and scaleY 1, but rotate
        // NaN.
        scaleX = json.optDouble("scaleX", 1);
        scaleY = json.optDouble("scaleY", 1);
        rotate = json.optDouble("rotate");
        alpha = json.optDouble("alpha", 1);
        volume = json.optDouble("volume");
        filterValue = json.optInt("filterValue");
    }
}
