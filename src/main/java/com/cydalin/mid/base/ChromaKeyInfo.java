package com.cydalin.mid.base;

import com.cydalin.mid.project.IDataSerializer;

import org.json.JSONObject;

/**
 * Chroma key (green screen) settings of a clip.
 */
public class ChromaKeyInfo implements ICopying<ChromaKeyInfo>, IDataSerializer {
    private int color;
    public double strength;
    private double shadow;
    private boolean enable;

    public ChromaKeyInfo() {
    }


    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public double getStrength() {
        return strength;
    }

    public void setStrength(double strength) {
        this.strength = strength;
    }

    public double getShadow() {
        return shadow;
    }

    public void setShadow(double shadow) {
        this.shadow = shadow;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }


    @Override
    public ChromaKeyInfo copy() {
        ChromaKeyInfo c = new ChromaKeyInfo();
        c.color = color;
        c.strength = strength;
        c.shadow = shadow;
        c.enable = enable;
        return c;
    }

    @Override
    public JSONObject toSerializer() {
        JSONObject json = new JSONObject();
        try {
            json.put("color", color);
            json.put("strength", strength);
            json.put("shadow", shadow);
            json.put("enable", enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void deSerializer(JSONObject json) {
        if (json == null) return;
        color = json.optInt("color");
        strength = json.optDouble("strength");
        shadow = json.optDouble("shadow");
        enable = json.optBoolean("enable");
    }
}
