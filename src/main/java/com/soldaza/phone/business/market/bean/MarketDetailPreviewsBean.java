/*
 * Holds one preview entry for a market detail screen: a title key, an image URL, an optional
 * preview URL, a type string, item ids, a VIP status and an item type. Gson fills title and
 * iconUrl from the JSON keys "title" and "url". getTitle turns the stored title key into display
 * text through a MarketLanguageBean. It tries the IP-derived country code first and then the
 * device locale. setLanguage must be called before getTitle can return anything. The object
 * crosses a Parcel as ten fields written and read in one fixed order.
 */
package com.soldaza.phone.business.market.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MarketDetailPreviewsBean implements Parcelable {

    /**
     * A lookup key into the language map rather than display text; getTitleReplaceName returns it
     * unresolved.
     */
    @SerializedName("title")
    private String title;

    @SerializedName("url")
    private String iconUrl;

    private String previewUrl;

    private MarketLanguageBean language;

    /**
     * Language code that getTitle tries first; when it is null or empty, that lookup is skipped.
     */
    private String countryCodeWithIp;

    private String id;

    private String onlyKey;

    public static final Creator<MarketDetailPreviewsBean> CREATOR = new Creator<MarketDetailPreviewsBean>() {
        @Override
        public MarketDetailPreviewsBean createFromParcel(Parcel in) {
            return new MarketDetailPreviewsBean(in);
        }

        @Override
        public MarketDetailPreviewsBean[] newArray(int size) {
            return new MarketDetailPreviewsBean[size];
        }
    };

    public String getItemId() {
        return id;
    }

    public void setItemId(String id) {
        this.id = id;
    }

    public String getItemOnlyKey() {
        return onlyKey;
    }

    public void setItemOnlyKey(String onlyKey) {
        this.onlyKey = onlyKey;
    }

    public int getItemVipStatus() {
        return itemVipStatus;
    }

    public void setItemVipStatus(int itemVipStatus) {
        this.itemVipStatus = itemVipStatus;
    }

    /**
     * Starts at 1 for beans made by constructors; readFromParcel overwrites it with the parcelled
     * value.
     */
    private int itemVipStatus = 1;

    private int itemType;



    private String type;

    public MarketDetailPreviewsBean() {
    }

    public String getPreViewType() {
        return type;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setCountryCodeWithIp(String countryCodeWithIp) {
        this.countryCodeWithIp = countryCodeWithIp;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Names the two type strings "image" and "video"; nothing in this class forces the type field
     * to hold one of them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Preview_Type {
        String Image = "image";
        String Video = "video";
    }

    /**
     * Leaves previewUrl null.
     */
    public MarketDetailPreviewsBean(String title, String iconUrl, String type) {
        this(title, iconUrl, type, null);
    }

    public MarketDetailPreviewsBean(String title, String iconUrl, String type, String previewUrl) {
        this.title = title;
        this.iconUrl = iconUrl;
        this.type = type;
        this.previewUrl = previewUrl;
    }

    public String getUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Example: title "k1" with countryCodeWithIp "fr" calls language.getValue("k1", "fr"). That
     * call already falls back to the English or first table. Only an empty result there leads to
     * the locale-based getValue("k1").
     */
    public String getTitle() {
        if (language == null) {
            return null;
        }
        String countryCode = null;
        if(!TextUtils.isEmpty(countryCodeWithIp)) {
            countryCode = language.getValue(title, countryCodeWithIp);
        }
        // Despite its name, countryCode holds the resolved text, not a code.
        if(TextUtils.isEmpty(countryCode)) {
            return language.getValue(title);
        }
        return countryCode;
    }

    public String getTitleReplaceName(){
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLanguage(MarketLanguageBean language) {
        this.language = language;
    }

    public MarketDetailPreviewsBean(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must read in exactly the order writeToParcel writes; adding a field to only one side shifts
     * every later value.
     */
    public void readFromParcel(Parcel in){
        title = in.readString();
        iconUrl = in.readString();
        type = in.readString();
        previewUrl = in.readString();
        countryCodeWithIp = in.readString();
        id = in.readString();
        onlyKey = in.readString();
        itemVipStatus = in.readInt();
        itemType = in.readInt();
        // Passes MarketLanguageBean's class loader so the nested Parcelable's CREATOR can be
        // found.
        language = in.readParcelable(MarketLanguageBean.class.getClassLoader());
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(iconUrl);
        dest.writeString(type);
        dest.writeString(previewUrl);
        dest.writeString(countryCodeWithIp);
        dest.writeString(id);
        dest.writeString(onlyKey);
        dest.writeInt(itemVipStatus);
        dest.writeInt(itemType);
        dest.writeParcelable(language,flags);
    }
}
