/*
 * Carries the extra settings of one GX template: a category code, file and preview names, a video
 * ratio, project, model and template ids, and two lists. The first list describes the media slots
 * to fill and the second the files the template depends on. ResMediaCfg holds one slot's duration,
 * ratio and zoom, and ResDep holds one dependency's type and path. All values are read-only here,
 * and the getters return the stored lists themselves, not copies.
 */
package com.soldaza.phone.business.api.gxcloud.bean;

import java.util.ArrayList;

/**
 * The extra data of a GX template: its category code, media slots and dependencies.
 */
public class GXExtraBean {

    private int category;
    private String fileName;
    private int hasFloat;
    private String imgPrev;
    private float intensity;
    private String videoRatio;
    private String videoPrev;
    private String projectId;
    private String modelId;
    private String templateId;
    private int resImageNum;
    /**
     * One entry per media slot; resImageNum is stored separately and is not derived from this list
     * here.
     */
    private ArrayList<ResMediaCfg> resMediaCfg;
    /**
     * Dependencies of the template, each a type code and a path.
     */
    private ArrayList<ResDep> resDeP;

    public static class ResMediaCfg {
        /** ms; 0 for an image slot. */
        private long duration;
        private String ratio;
        private double zoom;

        public long getDuration() {
            return duration;
        }

        public String getRatio() {
            return ratio;
        }

        public double getZoom() {
            return zoom;
        }
    }

    public static class ResDep {
        private int type;
        private String path;

        public int getType() {
            return type;
        }

        public String getPath() {
            return path;
        }
    }

    public int getCategory() {
        return category;
    }

    public String getFileName() {
        return fileName;
    }

    public int getHasFloat() {
        return hasFloat;
    }

    public String getImgPrev() {
        return imgPrev;
    }

    public float getIntensity() {
        return intensity;
    }

    public String getVideoRatio() {
        return videoRatio;
    }

    public String getVideoPrev() {
        return videoPrev;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getModelId() {
        return modelId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public int getResImageNum() {
        return resImageNum;
    }

    public ArrayList<ResMediaCfg> getResMediaCfg() {
        return resMediaCfg;
    }

    public ArrayList<ResDep> getResDeP() {
        return resDeP;
    }
}
