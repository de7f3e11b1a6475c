/*
 * Decides when to show the rating prompt from one RatingRecord stored as JSON in preferences.
 * recordActiveDay counts distinct days of use, and onRatingDismiss stamps when the prompt was last
 * closed. isRatingAvailable uses both: it allows the prompt after any counted day until the first
 * dismissal, then only once 30 days have passed since the last one. The showRating* entry points
 * check availability, then create and show a ProgressUtils for the context. The home entry point
 * also waits 10 minutes after the day's first recorded activity.
 */
package app.rating;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.LogDispatcher;

import app.util2.TimeFormat;

import com.google.gson.Gson;

import utils.PreferenceUtils;

public final class RatingManager {
    public static final RatingManager INSTANCE = new RatingManager();
    public static final String TAG = RatingManager.class.getSimpleName();

    private static final String KEY_RATING_SHOW_RECORD = "new_rating_show_record";

    /**
     * 10 * 60 * 1000 = 600,000 ms, i.e. ten minutes.
     */
    private static final long DELAY_MILLS = 10L * 60L * 1000L;

    public static boolean canShowRating() {
        return INSTANCE.isRatingAvailable(false);
    }

    public static boolean showRatingIfAvailable(@NonNull Context context, boolean force, @Nullable DialogInterface.OnDismissListener listener) {
        boolean flag = INSTANCE.isRatingAvailable(force);
        if (!flag) {
            return false;
        }
        ProgressUtils progressUtils = new ProgressUtils(context);
        if (listener != null) {
            progressUtils.setOnDismissListener(listener);
        }
        progressUtils.show();
        return true;
    }

    public static boolean showRatingFromBuyPro(@NonNull Context context, boolean force,
                                               @Nullable DialogInterface.OnDismissListener listener) {
        LogDispatcher.debug(TAG, "checkRatingShowFromBuyPro()");
        boolean flag = INSTANCE.isRatingAvailable(force);
        if (!flag) {
            return false;
        }
        LogDispatcher.debug(TAG, "checkRatingShowFromBuyPro(), show dialog");
        ProgressUtils progressUtils = new ProgressUtils(context);
        // The listener is passed on even when null, unlike showRatingIfAvailable, which skips the
        // call for null.
        progressUtils.setOnDismissListener(listener);
        progressUtils.show();
        return true;
    }

    public static boolean showRatingFromExport(@NonNull Context context, boolean force,
                                               @Nullable DialogInterface.OnDismissListener listener) {
        LogDispatcher.debug(TAG, "checkRatingShowFromExport()");
        boolean flag = INSTANCE.isRatingAvailable(force);
        if (!flag) {
            return false;
        }
        LogDispatcher.debug(TAG, "checkRatingShowFromExport(), show dialog");
        ProgressUtils progressUtils = new ProgressUtils(context);
        progressUtils.setOnDismissListener(listener);
        progressUtils.show();
        return true;
    }

    public static boolean showRatingFromHome(@NonNull Context context, boolean force) {
        RatingRecord record1 = INSTANCE.loadRecord();
        long ct = System.currentTimeMillis();
        LogDispatcher.debug(TAG, "checkRatingShowFromHome(), record: " + record1 + ", currentTime: " + ct);
        // activeDayTime is the start of today's counted activity. If it was set at 9:00, a check
        // at 9:05 (300,000 ms) returns false, and at 9:10 it proceeds.
        if (ct - record1.getActiveDayTime() < DELAY_MILLS) {
            return false;
        }
        boolean flag = INSTANCE.isRatingAvailable(force);
        if (!flag) {
            return false;
        }
        LogDispatcher.debug(TAG, "checkRatingShowFromHome(), show dialog");
        ProgressUtils progressUtils = new ProgressUtils(context);
        progressUtils.show();
        return true;
    }

    /**
     * Resets any record with a version code below 745. reset stores 745, so the reset happens only
     * once per stored record.
     */
    public static void recordVersionCheck() {
        RatingRecord record1 = INSTANCE.loadRecord();
        if (record1.getCurrentVersionCode() < 745) {
            record1.reset();
            INSTANCE.saveRecord(record1);
        }
    }

    public static void recordActiveDay() {
        RatingRecord record = INSTANCE.loadRecord();
        if (record == null) {
            record = new RatingRecord();
        }
        long temp = System.currentTimeMillis();

        // Count each new day of use only once
        if (!TimeFormat.isSameDay(record.getActiveDayTime(), temp)) {
            record.setActiveDay(record.getActiveDay() + 1);
            record.setActiveDayTime(temp);

            LogDispatcher.debug(TAG, "statisticsActive(), record: " + record);
            INSTANCE.saveRecord(record);
        }
    }

    /**
     * An empty preference gives a default record, which is not saved until saveRecord is called.
     */
    public RatingRecord loadRecord() {
        String recordText = PreferenceUtils.getString(KEY_RATING_SHOW_RECORD, "");
        RatingRecord record1;
        if (!TextUtils.isEmpty(recordText)) {
            record1 = new Gson().fromJson(recordText, RatingRecord.class);
        } else {
            record1 = new RatingRecord();
        }
        return record1;
    }

    public void saveRecord(@NonNull RatingRecord record) {
        LogDispatcher.debug(TAG, "saveData(), record: " + record);
        PreferenceUtils.putString(KEY_RATING_SHOW_RECORD, new Gson().toJson(record));
    }

    /**
     * The first dismissal after at least one active day sets firstOpen. Every dismissal after that
     * only moves preShowTime, which restarts the 30-day wait.
     */
    public void onRatingDismiss(boolean submitted) {
        LogDispatcher.debug(TAG, "onDismiss(), confirm: " + submitted);
        RatingRecord record = loadRecord();

        if (record.isFirstOpen()) {
            LogDispatcher.debug(TAG, "onDismiss(), rating first open");
            record.setPreShowTime(System.currentTimeMillis());

            saveRecord(record);
        } else if (record.getActiveDay() >= 1) {
            record.setFirstOpen(true);
            record.setPreShowTime(System.currentTimeMillis());

            saveRecord(record);
        }
    }

    /**
     * The override argument is not read, so forced and unforced calls give the same result.
     */
    public boolean isRatingAvailable(boolean override) {

        RatingRecord record = loadRecord();

        if (record.isFirstOpen()) {
            LogDispatcher.debug(TAG, "ratingAvailable(), rating first open");
            long t = System.currentTimeMillis() - record.getPreShowTime();

            // The wait is 30 * 24 * 60 * 60 * 1000 = 2,592,000,000 ms, i.e. 30 days.
            return t >= 30L * 24L * 60L * 60L * 1000L;

        } else if (record.getActiveDay() >= 1) {

            return true;

        } else {
            return false;
        }
    }
}
