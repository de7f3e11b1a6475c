/*
 * Holds a clip's chroma key settings: a packed colour, the same colour as separate red, green and
 * blue channels, a strength, a shadow and an on/off flag. copy() builds an independent instance
 * field by field. toSerializer() and deSerializer() write and read the same seven JSON keys, so a
 * key written out restores every field when read back. All fields change through setters, but
 * strength can also be written directly as a public field.
 */
package com.cydalin.mid.base;

import com.cydalin.mid.project.IDataSerializer;

import org.json.JSONObject;

/**
 * Chroma key (green screen) settings of a clip.
 */
public class ChromaKeyInfo implements ICopying<ChromaKeyInfo>, IDataSerializer {
    /**
     * setColor does not touch red, green or blue, and the channel setters do not touch color, so a
     * caller that changes one form must set the other itself.
     */
    private int color;
    /** A new key starts at 10/10, what the chroma key page's sliders show before they are moved. */
    public float strength = 10;
    /**
     * Shadow also starts at 10, alongside strength.
     */
    private float shadow = 10;
    /** The key colour's channels, 0..1. */
    private float red;
    private float green;
    private float blue;
    /**
     * A new key starts disabled.
     */
    private boolean enable;

    public ChromaKeyInfo() {
    }


    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getStrength() {
        return strength;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public float getShadow() {
        return shadow;
    }

    public void setShadow(float shadow) {
        this.shadow = shadow;
    }

    public float getRed() {
        return red;
    }

    public void setRed(float red) {
        this.red = red;
    }

    public float getGreen() {
        return green;
    }

    public void setGreen(float green) {
        this.green = green;
    }

    public float getBlue() {
        return blue;
    }

    public void setBlue(float blue) {
        this.blue = blue;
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
        c.red = red;
        c.green = green;
        c.blue = blue;
        c.enable = enable;
        return c;
    }

    @Override
    public JSONObject toSerializer() {
        JSONObject json = new JSONObject();
        // put can throw a JSONException, for example on a non-finite float; the catch prints it
        // and returns the object with only the keys written before the failure.
        try {
            json.put("color", color);
            json.put("strength", strength);
            json.put("shadow", shadow);
            json.put("red", red);
            json.put("green", green);
            json.put("blue", blue);
            json.put("enable", enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void deSerializer(JSONObject json) {
        // A null object leaves every field as it was.
        if (json == null) return;
        color = json.optInt("color");
        strength = (float) json.optDouble("strength");
        shadow = (float) json.optDouble("shadow");
        red = (float) json.optDouble("red");
        green = (float) json.optDouble("green");
        blue = (float) json.optDouble("blue");
        enable = json.optBoolean("enable");
    }
}
