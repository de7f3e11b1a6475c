/*
 * Holds one market item's parameters as plain fields and carries them across components as a
 * Parcelable. The Parcel constructor reads the fields in exactly the order that writeToParcel
 * writes them: ints with readInt, strings with readString, and each boolean as one byte. Any field
 * that is added, removed or moved must change in both places at once, or every later field is read
 * from the wrong offset. Several fields have no setter and get a value only from a parcel, and
 * several getters are aliases that return the same field.
 */
package com.soldaza.phone.ui.market.details;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a market detail dialog is opened with (MarketFragmentFactory): the item's type, id and key,
 * its pack and category, where in the list it was tapped, and the source/event names that the
 * dialog reports with. Passed in the dialog's arguments as "BEAN".
 */
public class CommonParameterBean implements Parcelable {
    private int type;
    private String id;
    private String onlyKey;
    private String name;
    private String title;
    private String packId;
    private String packName;
    private String categoryId;
    private String categoryName;
    private int position;
    private String source;
    private String trackEventType;
    private String fromPage;
    private String sessionId;
    private String resourceKey;
    private int resourceType;
    private String coverUrl;
    private String picture;
    private String materialId;
    private boolean featured;
    private boolean free;
    private boolean fromDataList;
    /** The item is read from the local cache instead of the market server. */
    private boolean fromLocal;

    public CommonParameterBean() {
    }

    /**
     * Rebuilds an object from a parcel made by writeToParcel; each read here mirrors that method's
     * write at the same step.
     */
    protected CommonParameterBean(Parcel in) {
        type = in.readInt();
        id = in.readString();
        onlyKey = in.readString();
        name = in.readString();
        title = in.readString();
        packId = in.readString();
        packName = in.readString();
        categoryId = in.readString();
        categoryName = in.readString();
        position = in.readInt();
        source = in.readString();
        trackEventType = in.readString();
        fromPage = in.readString();
        sessionId = in.readString();
        resourceKey = in.readString();
        resourceType = in.readInt();
        coverUrl = in.readString();
        picture = in.readString();
        materialId = in.readString();
        // Booleans go over the parcel as single bytes, and any nonzero byte reads back as true.
        featured = in.readByte() != 0;
        free = in.readByte() != 0;
        fromDataList = in.readByte() != 0;
        fromLocal = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the wire format that the Parcel constructor depends on; strings
        // may be null, since writeString and readString keep a null as null.
        dest.writeInt(type);
        dest.writeString(id);
        dest.writeString(onlyKey);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(packId);
        dest.writeString(packName);
        dest.writeString(categoryId);
        dest.writeString(categoryName);
        dest.writeInt(position);
        dest.writeString(source);
        dest.writeString(trackEventType);
        dest.writeString(fromPage);
        dest.writeString(sessionId);
        dest.writeString(resourceKey);
        dest.writeInt(resourceType);
        dest.writeString(coverUrl);
        dest.writeString(picture);
        dest.writeString(materialId);
        dest.writeByte((byte) (featured ? 1 : 0));
        dest.writeByte((byte) (free ? 1 : 0));
        dest.writeByte((byte) (fromDataList ? 1 : 0));
        dest.writeByte((byte) (fromLocal ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    /**
     * The framework finds this Creator by the name CREATOR to rebuild instances; newArray only
     * allocates an empty array of the requested size.
     */
    public static final Creator<CommonParameterBean> CREATOR = new Creator<CommonParameterBean>() {
        @Override
        public CommonParameterBean createFromParcel(Parcel in) {
            return new CommonParameterBean(in);
        }

        @Override
        public CommonParameterBean[] newArray(int size) {
            return new CommonParameterBean[size];
        }
    };

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getOnlyKey() { return onlyKey; }
    public void setOnlyKey(String onlyKey) { this.onlyKey = onlyKey; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getPackId() { return packId; }
    /**
     * Returns the same value as getPackId. packId has no setter, so an object made with the
     * no-argument constructor keeps it null.
     */
    public String getPackageId() { return packId; }
    public String getPackName() { return packName; }
    public void setPackName(String packName) { this.packName = packName; }
    public String getCategoryId() { return categoryId; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
    /**
     * categoryName, trackEventType, sessionId, resourceKey and resourceType have only getters, so
     * they hold values only on objects rebuilt from a parcel.
     */
    public String getCategoryName() { return categoryName; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public String getTrackEventType() { return trackEventType; }
    public String getFromPage() { return fromPage; }
    /**
     * Writes fromPage, even though this setter is named differently from its getter.
     */
    public void setFrom(String from) { this.fromPage = from; }
    public String getSessionId() { return sessionId; }
    public String getResourceKey() { return resourceKey; }
    public int getResourceType() { return resourceType; }
    public String getCoverUrl() { return coverUrl; }
    public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }
    /**
     * picture, materialId, featured, free and fromDataList are set here and carried through the
     * parcel, but no getter in this class reads them back.
     */
    public void setPicture(String picture) { this.picture = picture; }
    public void setMaterialId(String materialId) { this.materialId = materialId; }
    public void setFeatured(boolean featured) { this.featured = featured; }
    public void setFree(boolean free) { this.free = free; }
    public void setFromDataList(boolean fromDataList) { this.fromDataList = fromDataList; }
    /**
     * All four of these getters return fromLocal. It has no setter, so it is false unless the
     * object came from a parcel whose byte for it was nonzero.
     */
    public boolean isFromCache() { return fromLocal; }
    public boolean getSourceType() { return fromLocal; }
    public boolean getExtra() { return fromLocal; }
    public boolean isPreviewOnly() { return fromLocal; }
}
