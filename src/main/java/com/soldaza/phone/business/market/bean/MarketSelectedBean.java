/*
 * Describes one selected market item within a group, identified by the group key set at
 * construction. It also carries detail and server ids, category, name, two display flags and a
 * channel. setTypeMenu converts a menu code into a market type code through getMenuType before
 * storing it, so getTypeMenu returns the converted value. equals and hashCode use only that stored
 * type and the group key. So beans differing only in ids, names or flags count as the same entry
 * in hash-based collections. The bean crosses a Parcel as ten fields in one fixed order.
 */
package com.soldaza.phone.business.market.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class MarketSelectedBean implements Parcelable {

    /**
     * Holds the converted market code, not the raw menu value; 0 until set and for any unmapped
     * menu.
     */
    private int typeMenu;
    //详情id
    private String id;
    //服务端 item id
    private String packId;

    //分组唯一标示
    private String groupOnlyKey;
    //详情标准唯一值
    private String itemOnlyKey;

    //分类id
    private String categoryId;
    private String itemName;
    private boolean isShowType;//是否显示type
    private boolean isShowId; // 是否显示id
    // 渠道
    private String channle;

    /**
     * Other fields start null or false and typeMenu starts at 0 until their setters run.
     */
    public MarketSelectedBean(String groupOnlyKey) {
        this.groupOnlyKey = groupOnlyKey;
    }

    // 将菜单类型转换为市场类型
    private int getMenuType(int menuType) {
        // Example: menu 15 or 19 gives 1003 and menu 1 gives 1005. Menu 4 gives 1011 only when
        // groupOnlyKey is "remove_logo_roll" and 0 otherwise. Any other value gives 0.
        switch (menuType) {
            case 1:
                return 1005;
            case 2:
                return 1004;
            case 4:
                // Reads groupOnlyKey at call time, so the group key must be set before
                // setTypeMenu; changing it later does not recompute typeMenu.
                if ("remove_logo_roll".equals(groupOnlyKey)){
                    return 1011;
                }else {
                    return 0;
                }

            case 5:
                return 1010;
            case 6:
                return 1007;
            case 15:
            case 19:
                return 1003;
            default:
                return 0;

        }
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public boolean isShowType() {
        return isShowType;
    }

    public void setShowType(boolean showType) {
        isShowType = showType;
    }

    public boolean isShowId() {
        return isShowId;
    }

    public void setShowId(boolean showId) {
        isShowId = showId;
    }

    public int getTypeMenu() {
        return typeMenu;
    }

    public void setTypeMenu(int typeMenu) {
        // Applies the conversion on every call, so passing back a stored value such as 1005 maps
        // it to 0, since 1005 is not a menu case.
        this.typeMenu = getMenuType(typeMenu);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPackId() {
        return packId;
    }

    public void setPackId(String packId) {
        this.packId = packId;
    }

    public String getGroupOnlyKey() {
        return groupOnlyKey;
    }

    public void setGroupOnlyKey(String groupOnlyKey) {
        this.groupOnlyKey = groupOnlyKey;
    }

    public String getItemOnlyKey() {
        return itemOnlyKey;
    }

    public void setItemOnlyKey(String itemOnlyKey) {
        this.itemOnlyKey = itemOnlyKey;
    }

    public String getChannle() {
        return channle;
    }

    public void setChannle(String channle) {
        this.channle = channle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.typeMenu);
        dest.writeString(this.id);
        dest.writeString(this.packId);
        dest.writeString(this.groupOnlyKey);
        dest.writeString(this.itemOnlyKey);
        dest.writeString(this.categoryId);
        dest.writeString(this.itemName);
        // Booleans travel as bytes 1 or 0 and are read back as true for any non-zero byte.
        dest.writeByte(this.isShowType ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShowId ? (byte) 1 : (byte) 0);
        dest.writeString(this.channle);
    }

    /**
     * Reads fields in the same order writeToParcel writes them; reordering either side corrupts
     * every later field.
     */
    public MarketSelectedBean(Parcel in) {
        this.typeMenu = in.readInt();
        this.id = in.readString();
        this.packId = in.readString();
        this.groupOnlyKey = in.readString();
        this.itemOnlyKey = in.readString();
        this.categoryId = in.readString();
        this.itemName = in.readString();
        this.isShowType = in.readByte() != 0;
        this.isShowId = in.readByte() != 0;
        this.channle = in.readString();
    }

    public static final Creator<MarketSelectedBean> CREATOR = new Creator<MarketSelectedBean>() {
        @Override
        public MarketSelectedBean createFromParcel(Parcel source) {
            return new MarketSelectedBean(source);
        }

        @Override
        public MarketSelectedBean[] newArray(int size) {
            return new MarketSelectedBean[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MarketSelectedBean)) return false;
        MarketSelectedBean that = (MarketSelectedBean) o;
        // This bean's group key must be non-null for the comparison; a null key on the other bean
        // simply yields false.
        return getTypeMenu() == that.getTypeMenu() &&
                getGroupOnlyKey().equals(that.getGroupOnlyKey());
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal beans share a hash; Objects.hash
        // accepts a null key.
        return Objects.hash(getTypeMenu(), getGroupOnlyKey());
    }
}
