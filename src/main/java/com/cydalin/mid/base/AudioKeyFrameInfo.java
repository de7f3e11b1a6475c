/*
 * Stores one keyframe's timeline position, source frame and volume. copy gives an independent
 * instance, and toSerializer and deSerializer use the same three keys, so a saved keyframe reads
 * back with the same values.
 */
package com.cydalin.mid.base;

import com.cydalin.mid.project.IDataSerializer;

import org.json.JSONObject;

/**
 * A volume keyframe of an audio clip.
 */
public class AudioKeyFrameInfo implements ICopying<AudioKeyFrameInfo>, IDataSerializer {
    private double timeLinePos;
    private int originalFrame;
    private double volume;

    public AudioKeyFrameInfo() {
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

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }


    @Override
    public AudioKeyFrameInfo copy() {
        AudioKeyFrameInfo c = new AudioKeyFrameInfo();
        c.timeLinePos = timeLinePos;
        c.originalFrame = originalFrame;
        c.volume = volume;
        return c;
    }

    @Override
    public JSONObject toSerializer() {
        JSONObject json = new JSONObject();
        try {
            // put throws JSONException for a NaN or infinite double. The catch then returns the
            // object holding only the keys written before.
            json.put("timeLinePos", timeLinePos);
            json.put("originalFrame", originalFrame);
            json.put("volume", volume);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void deSerializer(JSONObject json) {
        // A null object leaves every current value unchanged.
        if (json == null) return;
        // A missing key gives NaN for the doubles and 0 for originalFrame, so a partial object
        // overwrites fields instead of keeping them.
        timeLinePos = json.optDouble("timeLinePos");
        originalFrame = json.optInt("originalFrame");
        volume = json.optDouble("volume");
    }
}
