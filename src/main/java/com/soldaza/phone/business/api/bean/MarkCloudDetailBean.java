/*
 * Mirrors one market resource record as Gson fills it from the cloud's JSON. The public fields
 * keep the cloud's snake_case keys, so they map without annotations. The nested static classes
 * model the sub-objects: preview entries, the subscript configuration, the limited-free activity
 * and the extras for each type. Any sub-object stays null when the JSON omits it.
 */
package com.soldaza.phone.business.api.bean;

import java.util.ArrayList;

/**
 * A market resource as the cloud describes it.
 */
public class MarkCloudDetailBean {

    public String id;
    public String slug;
    public String name;
    public String description;
    /** JSON {"en-US":{"name key":"text"}} */
    public String language;
    public String version;
    /**
     * Numeric resource type as the cloud sends it; MarkCloudType lists the known ids and their
     * names.
     */
    public int type;
    public String type_name;
    public String pack_id;
    public String category_id;
    /**
     * All categories of the resource, besides the single category_id.
     */
    public ArrayList<String> category_ids;
    public int lock_mode;
    public String purchase_id;
    public String subscript;
    public ArrayList<String> thumbnail_url;
    public ArrayList<String> highlight_thumb;
    public ArrayList<PreviewUrlBean> preview_url;
    public SubscriptCfgBean subscript_cfg;
    public ActivityBean activity;
    public ExtraBean extra;

    /**
     * One preview entry of the resource, with its own type string and URL.
     */
    public static class PreviewUrlBean {
        public String title;
        public String type;
        public String url;
        public String poster;
    }

    public static class SubscriptCfgBean {
        public String type;
        public String start_time;
        public String end_time;
    }

    public static class ActivityBean {
        public int remaining_time_for_free;
        public String limited_free_tips;
        public long start_time_of_free;
        public long end_time_of_free;
    }

    /**
     * Fields are private with getters only, and Gson still fills them reflectively by field name.
     * The JSON keys follow the field names (effect, transition), not the getter names
     * (getEffectBean, getTransitionBean).
     */
    public static class ExtraBean {
        private ArrayList<String> unSupportFlavor;
        private GxFlagBean effect;
        private GxFlagBean transition;
        private TemplateBean template;
        private FontBean font;

        public ArrayList<String> getUnSupportFlavor() {
            return unSupportFlavor;
        }

        public GxFlagBean getEffectBean() {
            return effect;
        }

        public GxFlagBean getTransitionBean() {
            return transition;
        }

        public TemplateBean getTemplate() {
            return template;
        }

        public FontBean getFont() {
            return font;
        }
    }

    /**
     * Extra of an effect or a transition: whether it is a GX-engine resource.
     */
    public static class GxFlagBean {
        /**
         * Read from the JSON key isGx; stays false when the key is absent, because Gson leaves a
         * primitive at its default.
         */
        private boolean isGx;

        public boolean getIsGx() {
            return isGx;
        }
    }

    public static class FontBean {
        private ArrayList<String> supportLangs;

        public ArrayList<String> getSupportLangs() {
            return supportLangs;
        }
    }

    public static class TemplateBean {
        private String stylization_name;
        private TemplateInfoBean template_info;

        public String getStylization_name() {
            return stylization_name;
        }

        public TemplateInfoBean getTemplate_info() {
            return template_info;
        }

        /**
         * The info.json of a template.
         */
        public static class TemplateInfoBean {
            /**
             * One duration per clip of the template; totalDuration is a separate value from the
             * JSON, not a sum computed here.
             */
            private ArrayList<Double> clipDurationList;
            private double totalDuration;
            private float canvasRatio;
            private int templateMode;

            public ArrayList<Double> getClipDurationList() {
                return clipDurationList;
            }

            public double getTotalDuration() {
                return totalDuration;
            }

            public float getCanvasRatio() {
                return canvasRatio;
            }

            public int getTemplateMode() {
                return templateMode;
            }
        }
    }
}
