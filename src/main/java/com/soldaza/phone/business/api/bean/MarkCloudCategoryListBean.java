/*
 * Holds one market category and its nested sub-categories, filled by Gson from the cloud's JSON or
 * built by the app from just a name and a key. It crosses Android component boundaries as a
 * Parcelable whose whole content is one JSON string: writeToParcel serializes the object with Gson
 * and CREATOR parses that string back, so both sides see the same field set.
 */
package com.soldaza.phone.business.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * A market category with its sub-categories. Parcelled as its JSON.
 */
public class MarkCloudCategoryListBean implements Parcelable {

    /**
     * Reads exactly one string, so it only restores objects written by writeToParcel below; a
     * fresh Gson is created on every call.
     */
    public static final Creator<MarkCloudCategoryListBean> CREATOR = new Creator<MarkCloudCategoryListBean>() {
        @Override
        public MarkCloudCategoryListBean createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), MarkCloudCategoryListBean.class);
        }

        @Override
        public MarkCloudCategoryListBean[] newArray(int size) {
            return new MarkCloudCategoryListBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Only a string is written, never a file descriptor, so no special contents are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson serializes every field reflectively, including the sub-category list recursively,
        // so the whole category tree fits in one string.
        dest.writeString(new Gson().toJson(this));
    }

    private String id;
    private String onlyKey;
    private String name;
    private String iconUrl;
    private String fatherType;
    private int sort;
    private int subscriptTypeNew;
    /**
     * Sub-categories of the same type; left null when the JSON has no list, and getList then
     * returns null.
     */
    private ArrayList<MarkCloudCategoryListBean> list;

    public MarkCloudCategoryListBean() {
    }

    /** A category the app makes itself (emoji, featured, local, a GX template category). */
    public MarkCloudCategoryListBean(String name, String onlyKey) {
        this.name = name;
        this.onlyKey = onlyKey;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOnlyKey() {
        return onlyKey;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getFatherType() {
        return fatherType;
    }

    public void setFatherType(String fatherType) {
        this.fatherType = fatherType;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getSubscriptTypeNew() {
        return subscriptTypeNew;
    }

    public void setSubscriptTypeNew(int subscriptTypeNew) {
        this.subscriptTypeNew = subscriptTypeNew;
    }

    public ArrayList<MarkCloudCategoryListBean> getList() {
        return list;
    }
}
