package com.soldaza.phone.business.track.bean;

/**
 * Properties of a material (sticker, filter, font ...) in the material events; the field names are the
 * event property names.
 */
public class TrackMaterialBean {

    public String material_unique_id;
    public String element_unique_id;
    public String material_name;
    public String material_type;
    public String material_element_loc;
    public String is_pro_material;
    public String cost_time;

    public TrackMaterialBean() {
    }

    /** "1" for a pro material, "0" otherwise. */
    public String getProValue(boolean isPro) {
        return isPro ? "1" : "0";
    }

    /** The event name of a market resource type, or null for a type that has none. */
    public static String getTypeName(int type) {
        switch (type) {
            case 1:
                return "filter";
            case 2:
            case 12:
                return "sticker";
            case 11:
                return "motion";
            case 5:
                return "transition";
            case 6:
                return "effect";
            case 9:
                return "sound_effect";
            case 13:
                return "font";
            case 14:
                return "subtitle";
            case 15:
                return "camera_sticker";
            case 16:
                return "camera_filter";
            case 17:
                return "theme";
            case 20:
                return "text_color_print";
            case 21:
                return "template";
            case 10:
            case 22:
                return "stock_video";
            case 23:
                return "template_gx";
            case 24:
                return "inspiration";
            case 27:
                return "canvas_background";
            case 28:
                return "project";
            default:
                return null;
        }
    }
}
