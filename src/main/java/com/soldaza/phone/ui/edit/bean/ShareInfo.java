/*
 * Holds one share target as a plain mutable bean: an icon resource id, a label, the target app's
 * package id, a tips string resource id and a tracking label, each with its own getter and setter.
 */
package com.soldaza.phone.ui.edit.bean;

/**
 * A share target: icon, label, the app's package, a hint shown before sharing, and its tracking name.
 */
public class ShareInfo {
    /**
     * Like the tips id, it is 0 until set.
     */
    private int iconResId;
    private String text;
    private String packageId;
    private int tipsResId;
    private String trackText;

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public int getTipsResId() {
        return tipsResId;
    }

    public void setTipsResId(int tipsResId) {
        this.tipsResId = tipsResId;
    }

    public String getTrackText() {
        return trackText;
    }

    public void setTrackText(String trackText) {
        this.trackText = trackText;
    }
}
