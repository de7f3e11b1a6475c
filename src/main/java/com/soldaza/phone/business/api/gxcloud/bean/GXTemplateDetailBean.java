/*
 * Holds one template resource of the GX cloud: its ids and names, version, package URL, image and
 * video preview URLs, ranking flags, and the GXExtraBean with its slot and dependency details.
 * Pricing is exposed only through isFree, and countryCod is the one value with a setter.
 */
package com.soldaza.phone.business.api.gxcloud.bean;

/**
 * A GX template resource.
 */
public class GXTemplateDetailBean {

    private int resId;
    private int resTypeId;
    private String resName;
    private String resShowName;
    private String version;
    private String packageUrl;
    private String v1PreviewUrl;
    private String v2PreviewUrl;
    private String videoPreviewUrl;
    private int priority;
    /** 0 free, else pro. */
    private int chargeLevel;
    private boolean hotRes;
    private boolean newRes;
    private String countryCod;
    /**
     * Media slot and dependency details of this template; the getter returns this object itself.
     */
    private GXExtraBean extra;

    public int getResId() {
        return resId;
    }

    public int getResTypeId() {
        return resTypeId;
    }

    public String getResName() {
        return resName;
    }

    public String getResShowName() {
        return resShowName;
    }

    public String getVersion() {
        return version;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public String getV1PreviewUrl() {
        return v1PreviewUrl;
    }

    public String getV2PreviewUrl() {
        return v2PreviewUrl;
    }

    public String getVideoPreviewUrl() {
        return videoPreviewUrl;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Any level other than 0, negative ones included, reports not free; for example, chargeLevel 2
     * gives false.
     */
    public boolean isFree() {
        return chargeLevel == 0;
    }

    public boolean isHotRes() {
        return hotRes;
    }

    public boolean isNewRes() {
        return newRes;
    }

    public String getCountryCod() {
        return countryCod;
    }

    public void setCountryCod(String countryCod) {
        this.countryCod = countryCod;
    }

    public GXExtraBean getExtra() {
        return extra;
    }
}
