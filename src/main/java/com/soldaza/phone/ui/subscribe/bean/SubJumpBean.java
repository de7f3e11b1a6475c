/*
 * Carries where the subscribe page was opened from across an Android Parcel: writeToParcel writes
 * the nine fields in a fixed order, and CREATOR rebuilds the bean through the Parcel constructor,
 * which reads them back in that same order. The two booleans travel as single bytes. Fields are
 * public, and most also have a getter and a setter; fromType, resourceIsPro and firstActive have
 * only getters, so they are set through the fields.
 */
package com.soldaza.phone.ui.subscribe.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where the subscribe page was opened from, for its events: the entry (trackEventType) and the
 * material that led there. Passed to the page as the "from_bean" argument.
 */
public class SubJumpBean implements Parcelable {

    /** The entries of the subscribe page. */
    public static final class TrackEventType {
        /**
         * These are the strings set as trackEventType for each entry; they are plain constants,
         * and nothing here checks that trackEventType holds one of them.
         */
        public static final String PROJECT_PAGE = "project_page";
        public static final String FILTER = "filter";
        public static final String TRANSITION = "transition";
        public static final String SUBTITLE = "subtitle";
        public static final String STICKER = "sticker";
        public static final String EFFECT = "effect";
        public static final String STORE_DETAIL_1080P = "store_detail_1080p";
        public static final String STORE_DETAIL_RM_WATERMARK = "store_detail_rm_watermark";
        public static final String PROJECT_EXPORT_1080P = "project_export_1080p";
        public static final String PROJECT_EXPORT_2K = "project_export_2k";
        public static final String PROJECT_EXPORT_4K = "project_export_4k";
        public static final String PROJECT_EXPORT_REMOVE_WATERMARK = "project_export_remove_watermark";
        public static final String PROJECT_EXPORT_RIGHTUP_POPUP = "project_export_rightup_popup";

        /**
         * Private, so the class only holds constants.
         */
        private TrackEventType() {
        }
    }

    public String trackEventType;
    public String resourceOnlyKey;
    public String resourceTypeName;
    public String fromType;
    public boolean resourceIsPro;
    public boolean firstActive;
    public String categoryName;
    public int resInDex;
    public String templateId;

    /**
     * Used when the bean is built in code and filled through its fields or setters.
     */
    public SubJumpBean() {
    }

    /**
     * Must read in exactly the order writeToParcel writes, because Parcel values carry no names;
     * moving or adding a field on one side only shifts every later value into the wrong field.
     */
    protected SubJumpBean(Parcel in) {
        trackEventType = in.readString();
        resourceOnlyKey = in.readString();
        resourceTypeName = in.readString();
        fromType = in.readString();
        // Any nonzero byte reads as true, and writeToParcel writes only 1 or 0.
        resourceIsPro = in.readByte() != 0;
        firstActive = in.readByte() != 0;
        categoryName = in.readString();
        resInDex = in.readInt();
        templateId = in.readString();
    }

    /**
     * Null strings are fine here, since writeString and readString carry null through.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(trackEventType);
        dest.writeString(resourceOnlyKey);
        dest.writeString(resourceTypeName);
        dest.writeString(fromType);
        dest.writeByte((byte) (resourceIsPro ? 1 : 0));
        dest.writeByte((byte) (firstActive ? 1 : 0));
        dest.writeString(categoryName);
        dest.writeInt(resInDex);
        dest.writeString(templateId);
    }

    @Override
    public int describeContents() {
        // 0, because the bean holds no file descriptors.
        return 0;
    }

    /**
     * The Parcelable framework finds this static field by the name CREATOR to rebuild beans, and
     * newArray lets it make typed arrays of them.
     */
    public static final Creator<SubJumpBean> CREATOR = new Creator<SubJumpBean>() {
        @Override
        public SubJumpBean createFromParcel(Parcel in) {
            return new SubJumpBean(in);
        }

        @Override
        public SubJumpBean[] newArray(int size) {
            return new SubJumpBean[size];
        }
    };

    public String getTrackEventType() {
        return trackEventType;
    }

    public void setTrackEventType(String trackEventType) {
        this.trackEventType = trackEventType;
    }

    public String getResourceOnlyKey() {
        return resourceOnlyKey;
    }

    public void setResourceOnlyKey(String resourceOnlyKey) {
        this.resourceOnlyKey = resourceOnlyKey;
    }

    public String getResourceTypeName() {
        return resourceTypeName;
    }

    public void setResourceTypeName(String resourceTypeName) {
        this.resourceTypeName = resourceTypeName;
    }

    public String getFromType() {
        return fromType;
    }

    public boolean getResourceIsPro() {
        return resourceIsPro;
    }

    public boolean isFirstActive() {
        return firstActive;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getResInDex() {
        return resInDex;
    }

    public void setResInDex(int resInDex) {
        this.resInDex = resInDex;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }
}
