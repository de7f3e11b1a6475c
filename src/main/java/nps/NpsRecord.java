/*
 * Holds the persisted progress of the survey flow: a count of active days, two timestamps and the
 * stage flags that NpsHelper reads and writes. Gson serialises it to and from preferences. The
 * public fields, getters and setters all expose the same nine values. The masked constructor fills
 * defaults, and equals, hashCode and toString cover all nine fields.
 */
package nps;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NpsRecord {
    /**
     * Number of distinct days counted by NpsHelper.statisticsActive2; it is reset to 0 each time a
     * dismiss advances the stage.
     */
    public int activeDay;
    /**
     * Time of the last counted active day, used for the once-per-day check.
     */
    public long activeDayTime;
    /**
     * Set when the second showing on the cancel path is confirmed; it starts a 45-day wait before
     * the last showing.
     */
    public boolean fakeSecondTimeConfirm;
    /**
     * Set when the first dialog is cancelled; it selects the cancel path.
     */
    public boolean firstTimeCancelDialog;
    /**
     * Set when the first dialog is confirmed; it selects the confirm path.
     */
    public boolean firstTimeConfirmDialog;
    /**
     * Marks the 45-day cooldown. NpsHelper clears it, together with the other stage flags, once
     * the wait has passed.
     */
    public boolean popupNeed45Day;
    /**
     * Time of the last dismiss; all 45-day waits are measured from it.
     */
    public long preShowTime;
    /**
     * Outcome of the second showing on the confirm path; the availability checks do not read it.
     */
    public boolean secondTimeCancelDialog;
    public boolean secondTimeConfirmDialog;

    /**
     * All-default record; Gson can build instances through this constructor when parsing.
     */
    public NpsRecord() {
        this(0, 0L, 0L, false, false, false, false, false, false, 511, null);
    }

    public NpsRecord(int activeDay, long activeDayTime, long preShowTime, boolean firstTimeConfirmDialog, boolean firstTimeCancelDialog, boolean fakeSecondTimeConfirm, boolean secondTimeConfirmDialog, boolean secondTimeCancelDialog, boolean popupNeed45Day) {
        this.activeDay = activeDay;
        this.activeDayTime = activeDayTime;
        this.preShowTime = preShowTime;
        this.firstTimeConfirmDialog = firstTimeConfirmDialog;
        this.firstTimeCancelDialog = firstTimeCancelDialog;
        this.fakeSecondTimeConfirm = fakeSecondTimeConfirm;
        this.secondTimeConfirmDialog = secondTimeConfirmDialog;
        this.secondTimeCancelDialog = secondTimeCancelDialog;
        this.popupNeed45Day = popupNeed45Day;
    }

    public final int getActiveDay() {
        return this.activeDay;
    }

    public final long getActiveDayTime() {
        return this.activeDayTime;
    }

    public final boolean isFakeSecondTimeConfirm() {
        return this.fakeSecondTimeConfirm;
    }

    public final boolean isFirstTimeCancelDialog() {
        return this.firstTimeCancelDialog;
    }

    public final boolean isFirstTimeConfirmDialog() {
        return this.firstTimeConfirmDialog;
    }

    public final boolean isPopupNeed45Day() {
        return this.popupNeed45Day;
    }

    public final long getPreShowTime() {
        return this.preShowTime;
    }

    public final void setActiveDay(int activeDay) {
        this.activeDay = activeDay;
    }

    public final void setActiveDayTime(long activeDayTime) {
        this.activeDayTime = activeDayTime;
    }

    public final void setFakeSecondTimeConfirm(boolean fakeSecondTimeConfirm) {
        this.fakeSecondTimeConfirm = fakeSecondTimeConfirm;
    }

    public final void setFirstTimeCancelDialog(boolean firstTimeCancelDialog) {
        this.firstTimeCancelDialog = firstTimeCancelDialog;
    }

    public final void setFirstTimeConfirmDialog(boolean firstTimeConfirmDialog) {
        this.firstTimeConfirmDialog = firstTimeConfirmDialog;
    }

    public final void setPopupNeed45Day(boolean popupNeed45Day) {
        this.popupNeed45Day = popupNeed45Day;
    }

    public final void setPreShowTime(long preShowTime) {
        this.preShowTime = preShowTime;
    }

    public final void setSecondTimeCancelDialog(boolean secondTimeCancelDialog) {
        this.secondTimeCancelDialog = secondTimeCancelDialog;
    }

    public final void setSecondTimeConfirmDialog(boolean secondTimeConfirmDialog) {
        this.secondTimeConfirmDialog = secondTimeConfirmDialog;
    }

    // Each set bit in mask replaces the matching argument with its default value.
    public NpsRecord(int activeDay, long activeDayTime, long preShowTime, boolean firstTimeConfirmDialog, boolean firstTimeCancelDialog, boolean fakeSecondTimeConfirm, boolean secondTimeConfirmDialog, boolean secondTimeCancelDialog, boolean popupNeed45Day, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 0 : activeDay, (mask & 2) != 0 ? 0L : activeDayTime, (mask & 4) != 0 ? 0L : preShowTime, (mask & 8) != 0 ? false : firstTimeConfirmDialog, (mask & 16) != 0 ? false : firstTimeCancelDialog, (mask & 32) != 0 ? false : fakeSecondTimeConfirm, (mask & 64) != 0 ? false : secondTimeConfirmDialog, (mask & 128) != 0 ? false : secondTimeCancelDialog, (mask & 256) != 0 ? false : popupNeed45Day);
    }

    /**
     * Compares all nine fields, so two records are equal only if they match in every stage flag
     * and timestamp.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NpsRecord)) {
            return false;
        }
        NpsRecord npsRecord = (NpsRecord) obj;
        return this.activeDay == npsRecord.activeDay && this.activeDayTime == npsRecord.activeDayTime && this.preShowTime == npsRecord.preShowTime && this.firstTimeConfirmDialog == npsRecord.firstTimeConfirmDialog && this.firstTimeCancelDialog == npsRecord.firstTimeCancelDialog && this.fakeSecondTimeConfirm == npsRecord.fakeSecondTimeConfirm && this.secondTimeConfirmDialog == npsRecord.secondTimeConfirmDialog && this.secondTimeCancelDialog == npsRecord.secondTimeCancelDialog && this.popupNeed45Day == npsRecord.popupNeed45Day;
    }

    /**
     * Folds the fields in the same order as equals with a factor of 31, so equal records give
     * equal hashes.
     */
    public int hashCode() {
        int hashCode = ((((Integer.hashCode(this.activeDay) * 31) + Long.hashCode(this.activeDayTime)) * 31) + Long.hashCode(this.preShowTime)) * 31;
        hashCode = (hashCode + (this.firstTimeConfirmDialog ? 1 : 0)) * 31;
        hashCode = (hashCode + (this.firstTimeCancelDialog ? 1 : 0)) * 31;
        hashCode = (hashCode + (this.fakeSecondTimeConfirm ? 1 : 0)) * 31;
        hashCode = (hashCode + (this.secondTimeConfirmDialog ? 1 : 0)) * 31;
        hashCode = (hashCode + (this.secondTimeCancelDialog ? 1 : 0)) * 31;
        return hashCode + (this.popupNeed45Day ? 1 : 0);
    }

    /**
     * Used in NpsHelper's debug logs to dump the full record.
     */
    public String toString() {
        return "NpsRecord(activeDay=" + this.activeDay + ", activeDayTime=" + this.activeDayTime + ", preShowTime=" + this.preShowTime + ", firstTimeConfirmDialog=" + this.firstTimeConfirmDialog + ", firstTimeCancelDialog=" + this.firstTimeCancelDialog + ", fakeSecondTimeConfirm=" + this.fakeSecondTimeConfirm + ", secondTimeConfirmDialog=" + this.secondTimeConfirmDialog + ", secondTimeCancelDialog=" + this.secondTimeCancelDialog + ", popupNeed45Day=" + this.popupNeed45Day + ')';
    }
}
