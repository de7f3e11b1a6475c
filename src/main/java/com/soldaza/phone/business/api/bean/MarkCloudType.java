/*
 * Gathers the market's numeric resource type ids as constants and maps each one to its string name
 * through intTypeToStringType. Only static members exist, and the private constructor keeps the
 * class from being instantiated.
 */
package com.soldaza.phone.business.api.bean;

/**
 * Market resource types: the numeric ids the cloud uses and their type names.
 */
public final class MarkCloudType {

    public static final int FILTER = 1;
    public static final int STICKER = 2;
    public static final int FUNCTION = 4;
    public static final int TRANSITION = 5;
    public static final int EFFECT = 6;
    public static final int TEMPLATE = 9;
    public static final int FONT = 15;
    public static final int SOUND = 17;
    public static final int TEXT_TEMPLATE = 19;
    public static final int MATERIAL = 23;
    public static final int TEXT_STYLE = 24;
    public static final int STYLE = 25;
    public static final int GX_TEMPLATE = 1001;
    public static final int CAMERA_STICKER = 1003;

    private MarkCloudType() {
    }

    /**
     * Unknown types become "other".
     */
    public static String intTypeToStringType(int type) {
        switch (type) {
            case FILTER:
                return "filter";
            case STICKER:
                return "sticker";
            case FUNCTION:
                return "function";
            case TRANSITION:
                return "transition";
            case EFFECT:
                return "effect";
            case TEMPLATE:
            // Two ids share one name: both TEMPLATE (9) and GX_TEMPLATE (1001) give "template", so
            // the name alone cannot tell them apart.
            case GX_TEMPLATE:
                return "template";
            case FONT:
                return "font";
            case SOUND:
                return "sound";
            case TEXT_TEMPLATE:
                return "text_template";
            case MATERIAL:
                return "material";
            case TEXT_STYLE:
                return "text_style";
            case STYLE:
                return "style";
            case CAMERA_STICKER:
                return "camera_sticker";
            // Any id without a case, for example 3 or 0, yields "other" rather than null, so
            // callers always get a non-null name.
            default:
                return "other";
        }
    }
}
