/*
 * Holds one notification as Gson reads it from the message server's list. The SerializedName keys
 * map snake_case JSON keys onto camelCase fields; unannotated fields match their JSON key by name.
 * Strings default to empty and box defaults to 1, so a key missing from the JSON keeps that
 * default, while an explicit JSON null still sets a string field to null. Only some fields have
 * setters; the rest keep what was parsed.
 */
package com.cydalin.message.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One notification of the message server: its texts and link, how it pops up (popType), how often
 * it may show (frequency, showFrequency) and its validity (createTime to expireTime, seconds).
 */
public class WGPNotification {
    /**
     * WGPMessageCenter stores the nids it has shown and skips any notification whose nid is among
     * them, so each nid is posted once.
     */
    private String nid = "";
    @SerializedName("type_class")
    private String typeClass = "";
    @SerializedName("create_time")
    private long createTime;
    /**
     * Seconds, like createTime. WGPMessageCenter skips a notification whose expireTime is positive
     * and before the current second, so 0 never expires. For example, with now at 1000, 999 is
     * skipped while 0 and 1000 are shown.
     */
    @SerializedName("expire_time")
    private long expireTime;
    private String title = "";
    private String remark = "";
    @SerializedName("icon_url")
    private String iconUrl = "";
    @SerializedName("h5_url")
    private String h5Url = "";
    private String jump = "";
    /**
     * Stays 1 when the JSON has no box key.
     */
    private int box = 1;
    /**
     * Above 0, WGPMessageCenter also queues the notification as an in-app popup. At 0, the
     * default, it is only posted to the status bar.
     */
    @SerializedName("pop_type")
    private int popType;
    @SerializedName("show_frequency")
    private int showFrequency;
    private int frequency;
    private int sticky;
    @SerializedName("sticky_expire")
    private long stickyExpire;
    @SerializedName("msg_type")
    private String msgType = "";
    @SerializedName("wsid")
    private long wsId;
    @SerializedName("client_sign")
    private String clientSign = "";
    private String ext = "";
    @SerializedName("ad_position_id")
    private int adPositionId;

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getTypeClass() {
        return typeClass;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getJump() {
        return jump;
    }

    public int getBox() {
        return box;
    }

    public int getPopType() {
        return popType;
    }

    public void setPopType(int popType) {
        this.popType = popType;
    }

    public int getShowFrequency() {
        return showFrequency;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getSticky() {
        return sticky;
    }

    public long getStickyExpire() {
        return stickyExpire;
    }

    public String getMsgType() {
        return msgType;
    }

    public long getWsId() {
        return wsId;
    }

    public String getClientSign() {
        return clientSign;
    }

    public String getExt() {
        return ext;
    }

    public int getAdPositionId() {
        return adPositionId;
    }
}
