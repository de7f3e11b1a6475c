/*
 * Holds the display-count state of one notification, stored in the T_FREQUENCY_TASK rows that
 * FrequencyTaskDaoImpl reads and writes, and gives it value equality, hashing and a text form.
 * applyNotification copies the scheduling fields from a WGPNotification. For frequency codes 2 to
 * 5 it also stamps mark with a value from FrequencyType.instance. alreadyTimes is never changed
 * here; the DAO's SQL compares it with showFrequency to pick pending rows and to delete finished
 * ones. Every field except id can be reassigned, so equality and hash codes follow later changes.
 */
package app.notice.db;

import com.cydalin.message.bean.WGPNotification;

import device.FrequencyType;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FrequencyTask {

    /**
     * May be null; the insert adapter binds a null id as SQL NULL, and rows read back carry the
     * stored value or null.
     */
    public final Long id;

    /**
     * The constructor check rejects null, but the field stays reassignable, and applyNotification
     * overwrites it from the notification. The DAO matches rows by this value together with wsId.
     */
    public String nid;

    public int popType;

    /** 状态: -1 无限制 */
    public int showFrequency;

    /**
     * Period code: applyNotification sets mark only for codes 2 to 5, and deleteCompleted removes
     * capped rows only when this is 1.
     */
    public int frequency;

    /**
     * Compared with showFrequency in SQL: a row is pending while alreadyTimes < showFrequency, so
     * 2 of 3 is pending and 3 of 3 is not. updateMark resets it to 0.
     */
    public int alreadyTimes;

    /**
     * Written by applyNotification or by the DAO's updateMark; it keeps its old value for
     * frequency codes outside 2 to 5.
     */
    public int mark;

    public long createTime;

    /**
     * deleteExpired adds this to createTime, so it acts as an offset rather than an absolute time.
     */
    public long expireTime;

    /**
     * Rows stored with wsId 0 match every wsId in the DAO's scoped queries.
     */
    public long wsId;

    public String reservedText;

    public int reservedInt;

    public FrequencyTask() {
        // Mask 4095 is 2^12 - 1, one bit per field, so every argument here is replaced by its
        // default: id null, nid and reservedText empty strings, numbers 0. That is why passing
        // null for the two strings does not trip the non-null checks.
        this(null, null, 0, 0, 0, 0, 0, 0L, 0L, 0L, null, 0, 4095, null);
    }
    public FrequencyTask(Long id, String nid, int popType, int showFrequency, int frequency, int alreadyTimes, int mark, long createTime, long expireTime, long wsId, String reservedText, int reservedInt) {
        // Both checks throw before any field is assigned if a string is null; id is the only
        // reference parameter allowed to be null.
        Intrinsics.checkNotNullParameter(nid, "nid");
        Intrinsics.checkNotNullParameter(reservedText, "reservedText");
        this.id = id;
        this.nid = nid;
        this.popType = popType;
        this.showFrequency = showFrequency;
        this.frequency = frequency;
        this.alreadyTimes = alreadyTimes;
        this.mark = mark;
        this.createTime = createTime;
        this.expireTime = expireTime;
        this.wsId = wsId;
        this.reservedText = reservedText;
        this.reservedInt = reservedInt;
    }

    public final int getAlreadyTimes() {
        return this.alreadyTimes;
    }

    public final long getCreateTime() {
        return this.createTime;
    }

    public final long getExpireTime() {
        return this.expireTime;
    }

    public final int getFrequency() {
        return this.frequency;
    }

    public final Long getId() {
        return this.id;
    }

    public final int getMark() {
        return this.mark;
    }

    public final String getNid() {
        return this.nid;
    }

    public final int getPopType() {
        return this.popType;
    }

    public final int getReservedInt() {
        return this.reservedInt;
    }

    public final String getReservedText() {
        return this.reservedText;
    }

    public final int getShowFrequency() {
        return this.showFrequency;
    }

    public final long getWsId() {
        return this.wsId;
    }

    /**
     * Copies seven fields from the notification and recomputes mark; id, alreadyTimes,
     * reservedText and reservedInt keep their current values. The local copy of frequency lets the
     * branches below test the new code.
     */
    public final void applyNotification(WGPNotification notification) {
        Intrinsics.checkNotNullParameter(notification, "notification");
        this.nid = notification.getNid();
        this.createTime = notification.getCreateTime();
        this.expireTime = notification.getExpireTime();
        this.popType = notification.getPopType();
        this.showFrequency = notification.getShowFrequency();
        int frequency = notification.getFrequency();
        this.frequency = frequency;
        this.wsId = notification.getWsId();
        // Example: frequency 3 sets mark to FrequencyType.instance.getWeekOfYear(); codes 2, 4 and
        // 5 use getDayOfYear(), getMonth() and getQuarter().
        if (frequency == 2) {
            this.mark = FrequencyType.instance.getDayOfYear();
        } else if (frequency == 3) {
            this.mark = FrequencyType.instance.getWeekOfYear();
        } else if (frequency == 4) {
            this.mark = FrequencyType.instance.getMonth();
        } else {
            // Any other code, such as 1, returns here and leaves the previous mark in place.
            if (frequency != 5) {
                return;
            }
            this.mark = FrequencyType.instance.getQuarter();
        }
    }

    public String toString() {
        Long id = this.id;
        String nid = this.nid;
        return "DBFrequencyTask(id=" + id + ", nid='" + nid + "', popType=" + this.popType + ", showFrequency=" + this.showFrequency + ", frequency=" + this.frequency + ", alreadyTimes=" + this.alreadyTimes + ", mark=" + this.mark + ", createTime=" + this.createTime + ", expireTime=" + this.expireTime + ", wsId=" + this.wsId + ", reservedText='" + this.reservedText + "', reservedInt=" + this.reservedInt + ")";
    }

    /**
     * Bit n of mask (1, 2, 4 up to 2048) selects the default for the n-th parameter in declaration
     * order; the marker argument is never read.
     */
    public FrequencyTask(Long id, String nid, int popType, int showFrequency, int frequency, int alreadyTimes, int mark, long createTime, long expireTime, long wsId, String reservedText, int reservedInt, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : id, (mask & 2) != 0 ? "" : nid, (mask & 4) != 0 ? 0 : popType, (mask & 8) != 0 ? 0 : showFrequency, (mask & 16) != 0 ? 0 : frequency, (mask & 32) != 0 ? 0 : alreadyTimes, (mask & 64) != 0 ? 0 : mark, (mask & 128) != 0 ? 0L : createTime, (mask & 256) != 0 ? 0L : expireTime, (mask & 512) != 0 ? 0L : wsId, (mask & 1024) != 0 ? "" : reservedText, (mask & 2048) != 0 ? 0 : reservedInt);
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof FrequencyTask) {
                FrequencyTask frequencyTask = (FrequencyTask) other;
                // All twelve fields take part, id included, so a task with a null id never equals
                // the same data read back with a stored id.
                if (Intrinsics.areEqual(this.id, frequencyTask.id) && Intrinsics.areEqual(this.nid, frequencyTask.nid) && this.popType == frequencyTask.popType && this.showFrequency == frequencyTask.showFrequency && this.frequency == frequencyTask.frequency && this.alreadyTimes == frequencyTask.alreadyTimes && this.mark == frequencyTask.mark && this.createTime == frequencyTask.createTime && this.expireTime == frequencyTask.expireTime && this.wsId == frequencyTask.wsId && Intrinsics.areEqual(this.reservedText, frequencyTask.reservedText) && this.reservedInt == frequencyTask.reservedInt) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        Long id = this.id;
        int reservedTextHash = 0;
        // Folds the same twelve fields as equals, in the same order, multiplying by 31 at each
        // step. The null guards cover strings reassigned to null after construction. Because the
        // fields are mutable, changing one after using the task as a hash key strands the entry.
        int result = (id != null ? id.hashCode() : 0) * 31;
        String nid = this.nid;
        int result2 = (((((((((((((((((result + (nid != null ? nid.hashCode() : 0)) * 31) + Integer.hashCode(this.popType)) * 31) + Integer.hashCode(this.showFrequency)) * 31) + Integer.hashCode(this.frequency)) * 31) + Integer.hashCode(this.alreadyTimes)) * 31) + Integer.hashCode(this.mark)) * 31) + Long.hashCode(this.createTime)) * 31) + Long.hashCode(this.expireTime)) * 31) + Long.hashCode(this.wsId)) * 31;
        String reservedText = this.reservedText;
        if (reservedText != null) {
            reservedTextHash = reservedText.hashCode();
        }
        return ((result2 + reservedTextHash) * 31) + Integer.hashCode(this.reservedInt);
    }
}
