/*
 * Holds one stored notification record of 23 fields and gives it value-based equality, hashing and
 * a text form. The no-argument constructor goes through the mask constructor, which swaps in
 * defaults before the full constructor runs its non-null checks. equals and hashCode both cover
 * all 23 fields in declaration order, so they stay consistent with each other. Every field except
 * id is public and reassignable, so both results follow later changes.
 */
package app.notice.db;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class NotificationRecord {

    /**
     * Equality includes this field, so two records that differ only by a null versus a set id are
     * unequal.
     */
    public final Long id;

    public String nid;

    public String typeClass;

    public long createTime;

    public long expireTime;

    public long receivedTime;

    public String title;

    public String remark;

    public String iconUrl;

    public String h5Url;

    public String jump;

    /**
     * Defaults to 1 rather than 0 when its mask bit 2048 is set; every other int field defaults to
     * 0.
     */
    public int box;

    public int popType;

    public int showFrequency;

    public int frequency;

    public int sticky;

    public long stickyExpire;

    public String msgType;

    public long wsId;

    public String clientSign;

    /**
     * Kept as an int; the isRead() getter returns it unchanged instead of converting it to a
     * boolean.
     */
    public int isRead;

    public String ext;

    public int adPositionId;

    public NotificationRecord() {
        // Mask 8388607 is 2^23 - 1, one bit per field, so all 23 arguments are replaced by
        // defaults: id null, the ten strings empty, box 1 and the other numbers 0. The nulls
        // passed here therefore never reach the non-null checks.
        this(null, null, null, 0L, 0L, 0L, null, null, null, null, null, 0, 0, 0, 0, 0, 0L, null, 0L, null, 0, null, 0, 8388607, null);
    }

    /**
     * The ten String parameters are passed to Intrinsics.checkNotNullParameter together with their names. id is the only
     * reference parameter that may legitimately be null.
     */
    public NotificationRecord(Long id, String nid, String typeClass, long createTime, long expireTime, long receivedTime, String title, String remark, String iconUrl, String h5Url, String jump, int box, int popType, int showFrequency, int frequency, int sticky, long stickyExpire, String msgType, long wsId, String clientSign, int isRead, String ext, int adPositionId) {
        // A failed check throws before any field is assigned.
        Intrinsics.checkNotNullParameter(nid, "nid");
        Intrinsics.checkNotNullParameter(typeClass, "typeClass");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(remark, "remark");
        Intrinsics.checkNotNullParameter(iconUrl, "iconUrl");
        Intrinsics.checkNotNullParameter(h5Url, "h5Url");
        Intrinsics.checkNotNullParameter(jump, "jump");
        Intrinsics.checkNotNullParameter(msgType, "msgType");
        Intrinsics.checkNotNullParameter(clientSign, "clientSign");
        Intrinsics.checkNotNullParameter(ext, "ext");
        this.id = id;
        this.nid = nid;
        this.typeClass = typeClass;
        this.createTime = createTime;
        this.expireTime = expireTime;
        this.receivedTime = receivedTime;
        this.title = title;
        this.remark = remark;
        this.iconUrl = iconUrl;
        this.h5Url = h5Url;
        this.jump = jump;
        this.box = box;
        this.popType = popType;
        this.showFrequency = showFrequency;
        this.frequency = frequency;
        this.sticky = sticky;
        this.stickyExpire = stickyExpire;
        this.msgType = msgType;
        this.wsId = wsId;
        this.clientSign = clientSign;
        this.isRead = isRead;
        this.ext = ext;
        this.adPositionId = adPositionId;
    }

    public final int getAdPositionId() {
        return this.adPositionId;
    }

    public final int getBox() {
        return this.box;
    }

    public final String getClientSign() {
        return this.clientSign;
    }

    public final long getCreateTime() {
        return this.createTime;
    }

    public final long getExpireTime() {
        return this.expireTime;
    }

    public final String getExt() {
        return this.ext;
    }

    public final int getFrequency() {
        return this.frequency;
    }

    public final String getH5Url() {
        return this.h5Url;
    }

    public final String getIconUrl() {
        return this.iconUrl;
    }

    public final Long getId() {
        return this.id;
    }

    public final String getJump() {
        return this.jump;
    }

    public final String getMsgType() {
        return this.msgType;
    }

    public final String getNid() {
        return this.nid;
    }

    public final int getPopType() {
        return this.popType;
    }

    public final long getReceivedTime() {
        return this.receivedTime;
    }

    public final String getRemark() {
        return this.remark;
    }

    public final int getShowFrequency() {
        return this.showFrequency;
    }

    public final int getSticky() {
        return this.sticky;
    }

    public final long getStickyExpire() {
        return this.stickyExpire;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getTypeClass() {
        return this.typeClass;
    }

    public final long getWsId() {
        return this.wsId;
    }

    public final int isRead() {
        return this.isRead;
    }

    /**
     * Bit k of mask, from 1 up to 4194304, selects the default for the (k+1)-th parameter; for
     * example, mask 2048 alone keeps every passed value except box, which becomes 1. The marker
     * argument is never read.
     */
    public NotificationRecord(Long id, String nid, String typeClass, long createTime, long expireTime, long receivedTime, String title, String remark, String iconUrl, String h5Url, String jump, int box, int popType, int showFrequency, int frequency, int sticky, long stickyExpire, String msgType, long wsId, String clientSign, int isRead, String ext, int adPositionId, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : id, (mask & 2) != 0 ? "" : nid, (mask & 4) != 0 ? "" : typeClass, (mask & 8) != 0 ? 0L : createTime, (mask & 16) != 0 ? 0L : expireTime, (mask & 32) != 0 ? 0L : receivedTime, (mask & 64) != 0 ? "" : title, (mask & 128) != 0 ? "" : remark, (mask & 256) != 0 ? "" : iconUrl, (mask & 512) != 0 ? "" : h5Url, (mask & 1024) != 0 ? "" : jump, (mask & 2048) != 0 ? 1 : box, (mask & 4096) != 0 ? 0 : popType, (mask & 8192) != 0 ? 0 : showFrequency, (mask & 16384) != 0 ? 0 : frequency, (mask & 32768) != 0 ? 0 : sticky, (mask & 65536) != 0 ? 0L : stickyExpire, (mask & 131072) != 0 ? "" : msgType, (mask & 262144) != 0 ? 0L : wsId, (mask & 524288) != 0 ? "" : clientSign, (mask & 1048576) != 0 ? 0 : isRead, (mask & 2097152) != 0 ? "" : ext, (mask & 4194304) != 0 ? 0 : adPositionId);
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof NotificationRecord) {
                NotificationRecord notificationRecord = (NotificationRecord) other;
                // Compares all 23 fields: strings through Intrinsics.areEqual, which treats two
                // nulls as equal, and numbers with ==.
                if (Intrinsics.areEqual(this.id, notificationRecord.id) && Intrinsics.areEqual(this.nid, notificationRecord.nid) && Intrinsics.areEqual(this.typeClass, notificationRecord.typeClass) && this.createTime == notificationRecord.createTime && this.expireTime == notificationRecord.expireTime && this.receivedTime == notificationRecord.receivedTime && Intrinsics.areEqual(this.title, notificationRecord.title) && Intrinsics.areEqual(this.remark, notificationRecord.remark) && Intrinsics.areEqual(this.iconUrl, notificationRecord.iconUrl) && Intrinsics.areEqual(this.h5Url, notificationRecord.h5Url) && Intrinsics.areEqual(this.jump, notificationRecord.jump) && this.box == notificationRecord.box && this.popType == notificationRecord.popType && this.showFrequency == notificationRecord.showFrequency && this.frequency == notificationRecord.frequency && this.sticky == notificationRecord.sticky && this.stickyExpire == notificationRecord.stickyExpire && Intrinsics.areEqual(this.msgType, notificationRecord.msgType) && this.wsId == notificationRecord.wsId && Intrinsics.areEqual(this.clientSign, notificationRecord.clientSign) && this.isRead == notificationRecord.isRead && Intrinsics.areEqual(this.ext, notificationRecord.ext) && this.adPositionId == notificationRecord.adPositionId) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        Long id = this.id;
        // Each step multiplies the running value by 31 and adds the next field's hash, in the
        // order equals compares them. A null string adds 0, which covers fields set to null after
        // construction. Changing any field changes the hash, so a record used as a hash key must
        // not be mutated.
        int result1 = (id != null ? id.hashCode() : 0) * 31;
        String nid = this.nid;
        int result2 = (result1 + (nid != null ? nid.hashCode() : 0)) * 31;
        String typeClass = this.typeClass;
        int result3 = (((((((result2 + (typeClass != null ? typeClass.hashCode() : 0)) * 31) + Long.hashCode(this.createTime)) * 31) + Long.hashCode(this.expireTime)) * 31) + Long.hashCode(this.receivedTime)) * 31;
        String title = this.title;
        int result4 = (result3 + (title != null ? title.hashCode() : 0)) * 31;
        String remark = this.remark;
        int result5 = (result4 + (remark != null ? remark.hashCode() : 0)) * 31;
        String iconUrl = this.iconUrl;
        int result6 = (result5 + (iconUrl != null ? iconUrl.hashCode() : 0)) * 31;
        String h5Url = this.h5Url;
        int result7 = (result6 + (h5Url != null ? h5Url.hashCode() : 0)) * 31;
        String jump = this.jump;
        int result8 = (((((((((((result7 + (jump != null ? jump.hashCode() : 0)) * 31) + Integer.hashCode(this.box)) * 31) + Integer.hashCode(this.popType)) * 31) + Integer.hashCode(this.showFrequency)) * 31) + Integer.hashCode(this.frequency)) * 31) + Integer.hashCode(this.sticky)) * 31;
        int stickyExpireHash = Long.hashCode(this.stickyExpire);
        String msgType = this.msgType;
        int result10 = (((((result8 + stickyExpireHash) * 31) + (msgType != null ? msgType.hashCode() : 0)) * 31) + Long.hashCode(this.wsId)) * 31;
        String clientSign = this.clientSign;
        int result11 = (((result10 + (clientSign != null ? clientSign.hashCode() : 0)) * 31) + Integer.hashCode(this.isRead)) * 31;
        String ext = this.ext;
        return ((result11 + (ext != null ? ext.hashCode() : 0)) * 31) + Integer.hashCode(this.adPositionId);
    }

    public String toString() {
        Long id = this.id;
        String nid = this.nid;
        String typeClass = this.typeClass;
        // Unlike FrequencyTask's text form, string values here are not wrapped in quotes.
        return "DBNotification(id=" + id + ", nid=" + nid + ", typeClass=" + typeClass + ", createTime=" + this.createTime + ", expireTime=" + this.expireTime + ", receivedTime=" + this.receivedTime + ", title=" + this.title + ", remark=" + this.remark + ", iconUrl=" + this.iconUrl + ", h5Url=" + this.h5Url + ", jump=" + this.jump + ", box=" + this.box + ", popType=" + this.popType + ", showFrequency=" + this.showFrequency + ", frequency=" + this.frequency + ", sticky=" + this.sticky + ", stickyExpire=" + this.stickyExpire + ", msgType=" + this.msgType + ", wsId=" + this.wsId + ", clientSign=" + this.clientSign + ", isRead=" + this.isRead + ", ext=" + this.ext + ", adPositionId=" + this.adPositionId + ")";
    }
}
