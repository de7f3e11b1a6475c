/*
 * Decides when to show the survey dialog and records how each showing ended, keeping all state in
 * one NpsRecord that is stored as JSON in preferences. statisticsActive2 counts distinct active
 * days. isNpsDialogAvailable reads the flags and that count to decide whether a dialog is due.
 * onDismiss2 moves the record to its next stage after the dialog closes. Each call reloads the
 * record through getNpsRecord and writes it back through saveData2, so callers share nothing in
 * memory. Lite editions skip the whole flow.
 */
package nps;

import app.log.LogDispatcher;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.google.gson.Gson;

import utils.PreferenceUtils;

import app.util2.TimeFormat;

import app.check.EditionChecker;

public final class NpsHelper {
    /**
     * Shared instance behind the static entry points; it has no fields, so every call works only
     * on the stored record.
     */
    public static final NpsHelper INSTANCE = new NpsHelper();

    /**
     * Returns true only when the dialog was actually shown. No dismiss listener is attached on
     * this path.
     */
    public static final boolean checkAndShowNps(Context context, final boolean fromExport) {
        if (EditionChecker.isLiteEdition()) {
            return false;
        }

        return INSTANCE.checkNpsShow2(context,fromExport,null);
    }

    /**
     * Only reports whether a dialog is due and never shows it; even so, the availability check can
     * reset and save the record as a side effect.
     */
    public  static final boolean checkNpsShowFromExport2(Context context, final boolean fromExport, int source) {
        LogDispatcher.debug("NpsHelper", "checkNpsShowFromExport()");
        if (EditionChecker.isLiteEdition()) {
            return false;
        }
        if (isNpsDialogAvailable(true)) {
            return true;
        }
        return false;
    }

    /**
     * The branches are tested in order and the first match decides. For example, a fresh record
     * with activeDay 3 and no flags set matches the first-dialog case and returns true. The 45-day
     * span is 45L * 24 * 60 * 60 * 1000 = 3,888,000,000 ms; the L keeps this above int range
     * without overflowing.
     */
    public static final boolean isNpsDialogAvailable(boolean fromExport) {
        boolean available = false;
        if (EditionChecker.isLiteEdition()) {
            return false;
        }
        NpsHelper npsHelper = INSTANCE;
        NpsRecord npsRecord = npsHelper.getNpsRecord();
        // Blank preferences already yield a default record from getNpsRecord, so this branch
        // covers only a null result from the parser.
        if (npsRecord == null) {
            return true;
        }
        LogDispatcher.debug("NpsHelper", "checkNpsDialogAvailable(), npsRecord: " + npsRecord);
        long currentTimeMillis = System.currentTimeMillis();
        // Cooldown stage. Until 45 days pass it returns false. After that it clears the flags and
        // saves, but it returns true only if activeDay has already reached 3.
        if (npsRecord.isPopupNeed45Day()) {
            if (currentTimeMillis - npsRecord.getPreShowTime() >= 45L * 24 * 60 * 60 * 1000) {
                LogDispatcher.debug("NpsHelper", "checkNpsDialogAvailable(), set to popup need 45 day");
                // activeDay and preShowTime survive the reset, so a later call with activeDay >= 3
                // falls into the first-dialog case below.
                npsHelper.resetRecordData2(npsRecord, currentTimeMillis);
                LogDispatcher.debug("NpsHelper", "checkNpsDialogAvailable(), npsRecord: " + npsRecord);
                npsHelper.saveData2(npsRecord);
                if(npsRecord.getActiveDay() >= 3)
                    available = true;
            }
            return available;
        }
        if (!npsRecord.isFirstTimeConfirmDialog() && !npsRecord.isFirstTimeCancelDialog()&& npsRecord.getActiveDay() >= 3) {
            LogDispatcher.debug("NpsHelper", "checkNpsDialogAvailable(), in first dialog status");
            return true;
        }
        if (npsRecord.isFirstTimeConfirmDialog() && (currentTimeMillis - npsRecord.getPreShowTime()) >= 45L * 24 * 60 * 60 * 1000 && npsRecord.getActiveDay() >= 3) {
            LogDispatcher.debug("NpsHelper", "checkNpsDialogAvailable(), first dialog is confirm status, show second dialog");
            return true;
        }
        // After a first cancel, the next dialog is due after 3 more active days, with no 45-day
        // wait.
        if (npsRecord.isFirstTimeCancelDialog() && npsRecord.getActiveDay() >= 3 && !npsRecord.isFakeSecondTimeConfirm()) {
            LogDispatcher.debug("NpsHelper", "checkNpsDialogAvailable(), first dialog is false status, and active day >= 3 days");
            return true;
        }
        // After the fake second confirm, the dialog needs both the 45-day wait and 3 active days.
        if (npsRecord.isFirstTimeCancelDialog() && npsRecord.isFakeSecondTimeConfirm() && npsRecord.getActiveDay() >= 3 && currentTimeMillis - npsRecord.getPreShowTime() >= 45L * 24 * 60 * 60 * 1000) {
            LogDispatcher.debug("NpsHelper", "checkNpsDialogAvailable(), first dialog is false, in fake second dialog status");
            return true;
        }
        return false;
    }

    /**
     * Shows the dialog only when one is due. The listener, if given, is attached to that dialog.
     */
    public final boolean checkNpsShow2(Context context, final boolean fromExport, DialogInterface.OnDismissListener listener) {
        LogDispatcher.debug("NpsHelper", "checkNpsShow()");
        if (isNpsDialogAvailable(false)) {
            LogDispatcher.debug("NpsHelper", "checkNpsShow(), show nps dialog");
            showNpsDialog(context, listener);
            return true;
        }
        return false;

    }


    /**
     * Returns a fresh object on each call, so any change must be written back with saveData2. Mask
     * 511 sets all nine default bits, which gives a record with every field zero or false.
     */
    public final NpsRecord getNpsRecord() {
        String json = PreferenceUtils.getString("nps_show_record", "");
        return TextUtils.isEmpty(json) ? new NpsRecord(0, 0L, 0L, false, false, false, false, false, false, 511, null) : new Gson().fromJson(json, NpsRecord.class);
    }

    /** The survey dialog was closed: confirm tells whether it was answered. */
    public static void onDismiss(boolean confirm) {
        INSTANCE.onDismiss2(confirm);
    }

    /**
     * Tests its branches in the same order and under the same conditions as isNpsDialogAvailable,
     * so it advances the stage that made the dialog due. Every branch that matches zeroes
     * activeDay, so at least 3 new active days are needed before the next showing.
     */
    public final void onDismiss2(final boolean confirm) {
        long currentTimeMillis = System.currentTimeMillis();
        NpsRecord npsRecord = getNpsRecord();
        if (npsRecord == null) {
            return;
        }
        // First showing: confirm or cancel selects which path the record follows from now on.
        if (!npsRecord.isFirstTimeConfirmDialog() && !npsRecord.isFirstTimeCancelDialog() && npsRecord.getActiveDay() >= 3) {
            npsRecord.setPreShowTime(currentTimeMillis);
            npsRecord.setActiveDay(0);
            if (confirm) {
                npsRecord.setFirstTimeConfirmDialog(true);
            } else {
                npsRecord.setFirstTimeCancelDialog(true);
            }
            LogDispatcher.debug("NpsHelper", "onDismiss(), in first dialog status, confirm: " + confirm);
            saveData2(npsRecord);
            return;
        }
        // Second showing after a first confirm: popupNeed45Day starts the cooldown that
        // isNpsDialogAvailable later clears.
        if (npsRecord.isFirstTimeConfirmDialog() && currentTimeMillis - npsRecord.getPreShowTime() >= 45L * 24 * 60 * 60 * 1000 && npsRecord.getActiveDay() >= 3) {
            npsRecord.setActiveDay(0);
            npsRecord.setPreShowTime(currentTimeMillis);
            npsRecord.setPopupNeed45Day(true);
            if (confirm) {
                npsRecord.setSecondTimeConfirmDialog(true);
            } else {
                npsRecord.setSecondTimeCancelDialog(true);
            }
            LogDispatcher.debug("NpsHelper", "onDismiss(), first dialog is confirm, second dialog confirm: " + confirm);
            saveData2(npsRecord);
            return;
        }
        // Second showing after a first cancel. Confirm moves the record to the fake-second stage;
        // cancel goes straight to the cooldown.
        if (npsRecord.isFirstTimeCancelDialog() && npsRecord.getActiveDay() >= 3 && !npsRecord.isFakeSecondTimeConfirm()) {
            LogDispatcher.debug("NpsHelper", "onDismiss(), first dialog is cancel, second dialog confirm: " + confirm);
            if (confirm) {
                npsRecord.setActiveDay(0);
                npsRecord.setPreShowTime(currentTimeMillis);
                npsRecord.setFakeSecondTimeConfirm(true);
            } else {
                npsRecord.setActiveDay(0);
                npsRecord.setPreShowTime(currentTimeMillis);
                npsRecord.setPopupNeed45Day(true);
            }
            saveData2(npsRecord);
            return;
        }
        // Last stage of the cancel path: the result is the same whatever confirm is.
        if (npsRecord.isFirstTimeCancelDialog() && npsRecord.isFakeSecondTimeConfirm() && npsRecord.getActiveDay() >= 3 && currentTimeMillis - npsRecord.getPreShowTime() >= 45L * 24 * 60 * 60 * 1000) {
            npsRecord.setActiveDay(0);
            npsRecord.setPreShowTime(currentTimeMillis);
            npsRecord.setPopupNeed45Day(true);
            LogDispatcher.debug("NpsHelper", "onDismiss(), first dialog is confirm, in fake second dialog status");
            saveData2(npsRecord);
        }
    }

    /**
     * Clears the six stage flags but not activeDay, activeDayTime or preShowTime. It does not save
     * the record, so the caller must call saveData2.
     */
    public final void resetRecordData2(NpsRecord npsRecord,long currentTime){
        LogDispatcher.debug("NpsHelper","resetRecordData()");
        npsRecord.setPopupNeed45Day(false);
        npsRecord.setFirstTimeConfirmDialog(false);
        npsRecord.setFirstTimeCancelDialog(false);
        npsRecord.setFakeSecondTimeConfirm(false);
        npsRecord.setSecondTimeConfirmDialog(false);
        npsRecord.setSecondTimeCancelDialog(false);
    }

    public final void saveData2(NpsRecord npsRecord) {
        LogDispatcher.debug("NpsHelper", "saveData(), record: " + npsRecord);
        // Overwrites the whole stored record under the same key that getNpsRecord reads.
        PreferenceUtils.putString("nps_show_record", new Gson().toJson(npsRecord));
    }

    public static final void showNpsDialog(Context context, DialogInterface.OnDismissListener onDismissListener) {
        NpsDialog npsDialog = new NpsDialog(context);

        if (onDismissListener != null) {
            npsDialog.setOnDismissListener(onDismissListener);
        }
        npsDialog.show();
    }

    /**
     * Adds at most one active day per calendar day, and adds none during a 45-day wait after a
     * showing.
     */
    public static final void statisticsActive2() {
        if (EditionChecker.isLiteEdition()) {
            return;
        }
        NpsHelper npsHelper = INSTANCE;
        NpsRecord npsRecord = npsHelper.getNpsRecord();
        if (npsRecord == null) {
            npsRecord = new NpsRecord(0, 0L, 0L, false, false, false, false, false, false, 511, null);
        }
        long currentTimeMillis = System.currentTimeMillis();
        // activeDayTime holds the last day counted, so a second call on the same day does nothing.
        if (TimeFormat.isSameDay(npsRecord.getActiveDayTime(), currentTimeMillis)) {
            return;
        }
        LogDispatcher.debug("NpsHelper", "statisticsActive(), record: " + npsRecord);
        // The three wait checks match the stages where isNpsDialogAvailable requires 45 days. Days
        // inside such a wait are not counted, so the 3 active days have to come after it.
        if (npsRecord.isPopupNeed45Day() && currentTimeMillis - npsRecord.getPreShowTime() <= 45L * 24 * 60 * 60 * 1000) {
            LogDispatcher.debug("NpsHelper", "statisticsActive(), popupNeed45Day not statistics active");
            return;
        }
        if (npsRecord.isFirstTimeConfirmDialog() && currentTimeMillis - npsRecord.getPreShowTime() <= 45L * 24 * 60 * 60 * 1000) {
            LogDispatcher.debug("NpsHelper", "statisticsActive(), first confirm dialog, not statistics active");
            return;
        }
        if (npsRecord.isFirstTimeCancelDialog() && npsRecord.isFakeSecondTimeConfirm() && currentTimeMillis - npsRecord.getPreShowTime() <= 45L * 24 * 60 * 60 * 1000) {
            LogDispatcher.debug("NpsHelper", "statisticsActive(), bottom second dialog confirm, not statistics active");
            return;
        }
        // Stamping the time before saving is what makes the same-day check above reject later
        // calls today.
        npsRecord.setActiveDayTime(currentTimeMillis);
        npsRecord.setActiveDay(npsRecord.getActiveDay() + 1);
        npsHelper.saveData2(npsRecord);
    }
}
