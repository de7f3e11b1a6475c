/*
 * Tests the rating prompt by rewriting the RatingRecord that the singleton RatingManager.INSTANCE
 * keeps, so time passes without waiting. Each test reads the record with loadRecord, moves its
 * stored times back and saves it, and then asks showRatingFromHome or canShowRating what they
 * decide from those times. A Robolectric package manager given a browser lets the prompt's
 * store-page view intent resolve, and the intent is then read back from the application's
 * started-activity queue.
 */
package app.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The rating prompt: the program's start counts the day of use, the home offers the prompt
 * once ten minutes of that day have passed, "Rate" opens the store page, and after an answer the
 * prompt waits thirty days.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingManagerTest {
    /**
     * Both constants are in milliseconds, the unit of the record's time fields that startedAgo
     * shifts.
     */
    private static final long MINUTE = 60L * 1000L;
    private static final long DAY = 24L * 60L * MINUTE;

    /** Moves the day of use recorded at the start back by the given time. */
    private static void startedAgo(long millis) {
        // Read, change, save: setting the active-day time earlier makes more time seem to have
        // passed since the start. For example, startedAgo(11 * MINUTE) puts it 11 minutes back,
        // past the ten-minute threshold.
        RatingRecord record = RatingManager.INSTANCE.loadRecord();
        record.setActiveDayTime(record.getActiveDayTime() - millis);
        RatingManager.INSTANCE.saveRecord(record);
    }

    /** The device has a web browser (and no store app). */
    private static void installBrowser(Activity activity) throws Exception {
        // Registers one component with a browsable, default VIEW filter for http and https, so an
        // intent opening a web page resolves to it.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        packageManager.addIntentFilterForActivity(browser, filter);
    }

    @Test
    public void homeOffersThePromptAfterTenMinutesOfADayOfUseAndRateOpensTheStore() throws Exception {
        // setup() runs the create, start and resume lifecycle, and the assertion below shows the
        // record holds one day of use once it has run.
        Activity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        installBrowser(home);
        assertEquals("the start counted a day of use", 1, RatingManager.INSTANCE.loadRecord().getActiveDay());

        // No time has passed since the start, so the ten-minute rule refuses; after the start is
        // moved 11 minutes back the same call shows the dialog.
        assertFalse("not within ten minutes of the start", RatingManager.showRatingFromHome(home, true));
        startedAgo(11 * MINUTE);
        assertTrue(RatingManager.showRatingFromHome(home, true));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The content frame's first child is the prompt's layout, and its child at index 1 is
        // taken as the Rate button, so this lookup depends on that child order.
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        Button rate = (Button) content.getChildAt(1);
        assertEquals("Rate", rate.getText().toString());
        rate.performClick();

        // The click closes the dialog and starts the view intent; Robolectric records the intent
        // as the next started activity instead of launching it.
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(home.getApplication()).getNextStartedActivity();
        assertNotNull("the store page opens", store);
        // The expected data is the store's details page for this app's own package name.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + home.getPackageName()), store.getData());
        assertTrue("the answer starts the thirty-day wait", RatingManager.INSTANCE.loadRecord().isFirstOpen());
    }

    @Test
    public void afterAnAnswerThePromptWaitsThirtyDays() {
        Activity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // No browser is installed here; dismissing the dialog still ends up counting as an answer,
        // since canShowRating is false afterwards.
        startedAgo(11 * MINUTE);
        assertTrue(RatingManager.showRatingFromHome(home, true));
        ShadowDialog.getLatestDialog().dismiss();

        // Moving the start a further day back rules out the ten-minute rule as the reason for
        // refusal, leaving only the wait after the answer.
        startedAgo(DAY);
        assertFalse("answered just now", RatingManager.canShowRating());
        assertFalse(RatingManager.showRatingFromHome(home, true));

        RatingRecord record = RatingManager.INSTANCE.loadRecord();
        // Moving preShowTime back by 30 days ends the wait, so canShowRating turns true without a
        // new showing.
        record.setPreShowTime(record.getPreShowTime() - 30 * DAY);
        RatingManager.INSTANCE.saveRecord(record);
        assertTrue("thirty days after the answer", RatingManager.canShowRating());
    }

    @Test
    public void recordsOfAnOlderVersionAreClearedAtTheStart() {
        // A record stored under an older version code, with days of use and an answer already set.
        // recordVersionCheck replaces it with a fresh record that carries the current code, so no
        // prompt is allowed until a day of use is counted again.
        RatingManager.INSTANCE.saveRecord(new RatingRecord(5, 1L, true, 1L, 700));
        RatingManager.recordVersionCheck();
        RatingRecord record = RatingManager.INSTANCE.loadRecord();
        assertEquals(0, record.getActiveDay());
        assertFalse(record.isFirstOpen());
        assertEquals(745, record.getCurrentVersionCode());
        assertFalse("no day of use counted yet", RatingManager.canShowRating());
    }
}
