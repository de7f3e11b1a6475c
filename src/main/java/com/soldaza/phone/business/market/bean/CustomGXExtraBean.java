/*
 * Holds a GX template's extra data as plain mutable fields, each read and written through its own
 * getter and setter, with no checks and no defaults. Two nested types carry the list entries:
 * ResMediaCfg describes one media slot of the template, and ResExtraDownload names one dependent
 * resource by type id and name. The lists are kept by reference, because setters store the given
 * ArrayList and getters return that same one, so a change made through either side shows in the
 * bean. Object fields stay null until set, and numeric fields stay 0.
 */
package com.soldaza.phone.business.market.bean;

import java.util.ArrayList;

/**
 * The app's copy of a GX template's extra data (see MarkBeanAdapter.fromGxTemplate).
 */
public class CustomGXExtraBean {

    private String groupName;
    private int resTypeId;
    private int category;
    private String fileName;
    /**
     * An int, not a boolean, and 0 until set; the class gives its values no meaning.
     */
    private int hasFloat;
    private String imgPrev;
    /**
     * Stored as given; no range is enforced here.
     */
    private float intensity;
    private String videoRatio;
    private String videPre;
    private String projectId;
    private String modelId;
    private String templateId;
    /** 2: images and videos, 1: videos only, 0: images only. */
    private int templateType;
    /**
     * Null until setResMediaCfg is called, so callers must check for null before iterating.
     */
    private ArrayList<ResMediaCfg> resMediaCfg;
    private ArrayList<ResExtraDownload> resExtraDownload;

    /**
     * One media slot: whether it is a video, its duration, its ratio string and a zoom factor; all
     * are plain values with no checks.
     */
    public static class ResMediaCfg {
        private boolean video;
        private long duration;
        private String ratio;
        private float zoom;

        public boolean isVideo() {
            return video;
        }

        public void setVideo(boolean video) {
            this.video = video;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public String getRatio() {
            return ratio;
        }

        public void setRatio(String ratio) {
            this.ratio = ratio;
        }

        public float getZoom() {
            return zoom;
        }

        public void setZoom(float zoom) {
            this.zoom = zoom;
        }
    }

    /** A resource the template depends on, downloaded with it. */
    public static class ResExtraDownload {
        /**
         * Kept as an int id beside the name, as on the outer bean; the pair identifies the
         * resource that is downloaded with the template.
         */
        private int resTypeId;
        private String resName;

        public int getResTypeId() {
            return resTypeId;
        }

        public void setResTypeId(int resTypeId) {
            this.resTypeId = resTypeId;
        }

        public String getResName() {
            return resName;
        }

        public void setResName(String resName) {
            this.resName = resName;
        }
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getResTypeId() {
        return resTypeId;
    }

    public void setResTypeId(int resTypeId) {
        this.resTypeId = resTypeId;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getHasFloat() {
        return hasFloat;
    }

    public void setHasFloat(int hasFloat) {
        this.hasFloat = hasFloat;
    }

    public String getImgPrev() {
        return imgPrev;
    }

    public void setImgPrev(String imgPrev) {
        this.imgPrev = imgPrev;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public String getVideoRatio() {
        return videoRatio;
    }

    public void setVideoRatio(String videoRatio) {
        this.videoRatio = videoRatio;
    }

    public String getVidePre() {
        return videPre;
    }

    public void setVidePre(String videPre) {
        this.videPre = videPre;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public int getTemplateType() {
        return templateType;
    }

    public void setTemplateType(int templateType) {
        this.templateType = templateType;
    }

    public ArrayList<ResMediaCfg> getResMediaCfg() {
        return resMediaCfg;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getResMediaCfg.
     */
    public void setResMediaCfg(ArrayList<ResMediaCfg> resMediaCfg) {
        this.resMediaCfg = resMediaCfg;
    }

    public ArrayList<ResExtraDownload> getResExtraDownload() {
        return resExtraDownload;
    }

    /**
     * Keeps the caller's list itself, in the same way as setResMediaCfg.
     */
    public void setResExtraDownload(ArrayList<ResExtraDownload> resExtraDownload) {
        this.resExtraDownload = resExtraDownload;
    }
}
