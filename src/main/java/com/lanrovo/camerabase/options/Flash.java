/*
 * Enumerates flash modes, each with an int code from 0 to 3 and a lowercase string form, and
 * converts between the two.
 */
package com.lanrovo.camerabase.options;

public enum Flash {
    OFF(0x0),
    ON(0x1),
    AUTO(0x2),
    TORCH(0x3);

    public static final Flash DEFAULT = AUTO;
    private int value;

    private Flash(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    /**
     * Returns null when no mode has the given code; for example, fromValue(7) is null.
     */
    public static Flash fromValue(int value) {
        for (Flash mode : values()) {
            if (mode.value() == value) {
                return mode;
            }
        }
        return null;
    }

    /**
     * An unknown string falls back to OFF rather than null, so fromValue("red") is OFF; a null
     * string throws NullPointerException from the switch.
     */
    public static Flash fromValue(String strValue) {
        Flash mode = OFF;
        switch (strValue) {
            case "off":
                mode = OFF;
                break;
            case "on":
                mode = ON;
                break;
            case "auto":
                mode = AUTO;
                break;
            case "torch":
                mode = TORCH;
                break;
        }

        return mode;
    }

    /**
     * Every constant's code has a case, so the initial "off" survives only for OFF itself.
     */
    public String getStringValue() {
        String mode = "off";
        switch (value) {
            case 0:
                mode = "off";
                break;
            case 1:
                mode = "on";
                break;
            // AUTO (2) maps to "auto", so the string form round-trips through
            // fromValue(String).
            case 2:
                mode = "auto";
                break;
            case 3:
                mode = "torch";
                break;
        }

        return mode;
    }
}
