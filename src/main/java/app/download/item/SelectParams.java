/*
 * Holds one selection event: the selected item's and group's keys, its position and vip status, a
 * payload of any type, a track material bean, and two flags. It has only field access and a
 * toString for logging, with no checks on any value.
 */
package app.download.item;

import com.soldaza.phone.business.track.bean.TrackMaterialBean;

public class SelectParams<T> {
    public String itemOnlyKey;
    public String groupOnlyKey;
    public int itemPosition;
    public int vipStatus;

    /**
     * The payload type is fixed by the caller through the type parameter, and nothing here reads
     * it.
     */
    public T value;
    public TrackMaterialBean trackBean;
    /**
     * Both flags start true, so a caller must clear them explicitly when a selection is made in
     * code or covers more than a single sticker.
     */
    public boolean isUserSelected = true;
    public boolean isSingleSticker = true;

    public T getValue() {
        return value;
    }

    public String getGroupOnlyKey() {
        return groupOnlyKey;
    }

    public String getItemOnlyKey() {
        return itemOnlyKey;
    }

    public int getItemPosition() {
        return itemPosition;
    }

    public int getVipStatus() {
        return vipStatus;
    }

    public TrackMaterialBean getTrackBean() {
        return trackBean;
    }

    public boolean isSingleSticker() {
        return isSingleSticker;
    }

    public boolean isUserSelected() {
        return isUserSelected;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public void setGroupOnlyKey(String groupOnlyKey) {
        this.groupOnlyKey = groupOnlyKey;
    }

    public void setItemOnlyKey(String itemOnlyKey) {
        this.itemOnlyKey = itemOnlyKey;
    }

    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }

    public void setVipStatus(int vipStatus) {
        this.vipStatus = vipStatus;
    }

    public void setSingleSticker(boolean singleSticker) {
        isSingleSticker = singleSticker;
    }

    public void setTrackBean(TrackMaterialBean trackBean) {
        this.trackBean = trackBean;
    }

    public void setUserSelected(boolean userSelected) {
        isUserSelected = userSelected;
    }

    /**
     * Prints every field, with the payload and bean through their own toString.
     */
    @Override
    public String toString() {
        return "SelectParams{" +
                "selectItemOnlyKey='" + itemOnlyKey + '\'' +
                ", selectGroupOnlyKey='" + groupOnlyKey + '\'' +
                ", selectItemPosition=" + itemPosition +
                ", selectVipStatus=" + vipStatus +
                ", otherValue=" + value +
                ", trackBean=" + trackBean +
                ", isUserSelected=" + isUserSelected +
                ", isSingleSticker=" + isSingleSticker +
                '}';
    }
}
