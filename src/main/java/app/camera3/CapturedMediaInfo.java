/*
 * Holds one captured item: its media resource, two string keys and a nullable status number that
 * CameraClipAdapter turns into a badge. It works as a value object, because equality, hashing and
 * the text form all use the same four fields. Two instances with equal fields therefore compare
 * equal even when they are different objects.
 */
package app.camera3;

import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import kotlin.jvm.internal.Intrinsics;

/**
 * 单次拍摄的媒体信息
 */
public final class CapturedMediaInfo {
    public com.soldaza.phone.ui.resource.bean.MediaResourceInfo mediaResourceInfo;

    public String selectItemOnlyKey;

    public String selectGroupOnlyKey;

    /**
     * Nullable. The adapter treats 0 and 2 as the two badge states and anything else, null
     * included, as neither.
     */
    public Integer selectVipStatus;

    public CapturedMediaInfo(com.soldaza.phone.ui.resource.bean.MediaResourceInfo mediaResourceInfo, String selectItemOnlyKey, String selectGroupOnlyKey, Integer selectVipStatus) {
        this.mediaResourceInfo = mediaResourceInfo;
        this.selectItemOnlyKey = selectItemOnlyKey;
        this.selectGroupOnlyKey = selectGroupOnlyKey;
        this.selectVipStatus = selectVipStatus;
    }

    public final com.soldaza.phone.ui.resource.bean.MediaResourceInfo getMediaResourceInfo() {
        return this.mediaResourceInfo;
    }

    public final String getSelectGroupOnlyKey() {
        return this.selectGroupOnlyKey;
    }

    public final Integer getSelectVipStatus() {
        return this.selectVipStatus;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CapturedMediaInfo)) {
            return false;
        }
        CapturedMediaInfo otherInfo = (CapturedMediaInfo) other;
        // Compares all four fields with null-safe equality, so two nulls match. The media resource
        // is compared with its own equals.
        return !(!Intrinsics.areEqual(this.mediaResourceInfo, otherInfo.mediaResourceInfo)) && !(!Intrinsics.areEqual(this.selectItemOnlyKey, otherInfo.selectItemOnlyKey)) && !(!Intrinsics.areEqual(this.selectGroupOnlyKey, otherInfo.selectGroupOnlyKey)) && !(!Intrinsics.areEqual(this.selectVipStatus, otherInfo.selectVipStatus));
    }

    @Override
    public int hashCode() {
        com.soldaza.phone.ui.resource.bean.MediaResourceInfo mediaResourceInfo = this.mediaResourceInfo;
        int vipStatusHash = 0;
        int mediaResourceInfoHash = mediaResourceInfo == null ? 0 : mediaResourceInfo.hashCode();
        String selectItemOnlyKey = this.selectItemOnlyKey;
        int selectItemHash = selectItemOnlyKey == null ? 0 : selectItemOnlyKey.hashCode();
        String selectGroupOnlyKey = this.selectGroupOnlyKey;
        int selectGroupHash = selectGroupOnlyKey == null ? 0 : selectGroupOnlyKey.hashCode();
        Integer selectVipStatus = this.selectVipStatus;
        if (selectVipStatus != null) {
            vipStatusHash = selectVipStatus.hashCode();
        }
        // Combines the field hashes with the usual multiplier of 31, counting null as 0. Example:
        // with every field null except a status of 2, the result is ((0*31+0)*31+0)*31+2 = 2.
        return (((((mediaResourceInfoHash * 31) + selectItemHash) * 31) + selectGroupHash) * 31) + vipStatusHash;
    }

    @Override
    public String toString() {
        return "CapturedMediaInfo(mediaResourceInfo=" + this.mediaResourceInfo + ", selectItemOnlyKey=" + this.selectItemOnlyKey + ", selectGroupOnlyKey=" + this.selectGroupOnlyKey + ", selectVipStatus=" + this.selectVipStatus + ")";
    }
}
