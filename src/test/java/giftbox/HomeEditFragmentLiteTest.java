/*
 * Starts the app's real launcher activity, found through the package manager's launch intent, and
 * checks what the home does on its own: the rating prompt on return, pinning the launcher
 * shortcut, tracking the add-button tap, and where the add menu's entries land. Each test builds
 * the home through launchHome and then drives Robolectric's main looper by hand. Work that runs
 * off the main thread is awaited with bounded loops that sleep in real time and idle the looper.
 * Tests share singletons and statics (RatingManager, PreferenceUtils, ClickUtil.lastFastClick, a
 * system property), so some steps reset them.
 */
package giftbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.pm.ShortcutManagerCompat;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.listener.SAEventListener;
import com.soldaza.R;
import com.soldaza.phone.business.api.gxcloud.GXCloudHost;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.market6.HomeNativeAdTest;
import app.rating.ProgressUtils;
import app.rating.RatingManager;
import app.rating.RatingRecord;
import app.util2.ClickUtil;
import gxcloud.GXCloudServer;
import utils.PreferenceUtils;

/**
 * The program's start sets up the analytics SDK, and a tap on the home's add button reaches it
 * as an event. When the user comes back to the home after ten minutes of a day of use, the
 * home's pop-up queue offers the rating prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeEditFragmentLiteTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Reads the launcher class from the launch intent's component, so the test follows whatever
     * the manifest declares. setup() takes the activity through create, start and resume. The idle
     * then runs the tasks the start posted. The controller is returned so callers can drive later
     * lifecycle steps.
     */
    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> launchHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        ActivityController<? extends Activity> home = Robolectric.buildActivity(launcher, launch).setup();
        ShadowLooper.idleMainLooper();
        return home;
    }

    @Test
    public void comingBackToTheHomeAfterTenMinutesOffersTheRatingPrompt() throws Exception {
        ActivityController<? extends Activity> home = launchHome();
        RatingRecord record = RatingManager.INSTANCE.loadRecord();
        assertEquals("the start counted a day of use", 1, record.getActiveDay());
        // Moves the stored time back by 11 × 60 × 1000 = 660,000 ms, so the record reads as eleven
        // minutes of use.
        record.setActiveDayTime(record.getActiveDayTime() - 11 * 60 * 1000L);
        // The shifted record only counts once it is saved back where loadRecord reads it; the
        // local object alone is not seen by the app.
        RatingManager.INSTANCE.saveRecord(record);

        // A full trip to the background and back, so the home's return path runs, not just a fresh
        // resume.
        home.pause().stop().restart().resume();
        ShadowLooper.idleMainLooper();

        Dialog prompt = null;
        // Keeps only a rating dialog that is still showing; one that was shown and then dismissed
        // does not pass.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressUtils && d.isShowing()) prompt = d;
        }
        assertNotNull("the rating prompt shows", prompt);
    }

    /** The first start on a launcher that pins shortcuts, its permission granted, pins the home's shortcut. */
    @Test
    public void firstStartPinsTheLauncherShortcut() throws Exception {
        // Both launcher shortcut permissions are granted before the start, since the pinning
        // happens during it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "com.android.launcher.permission.INSTALL_SHORTCUT", "com.android.launcher.permission.UNINSTALL_SHORTCUT");
        launchHome();
        // Polls for up to 250 × 20 ms, about five seconds. Each round sleeps in real time for
        // background work and advances the looper clock, and it stops as soon as the flag is set.
        for (int i = 0; i < 250 && !PreferenceUtils.getBoolean("key_launcher_shortcuts", false); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue("the shortcut is pinned", PreferenceUtils.getBoolean("key_launcher_shortcuts", false));
        // Exactly one pinned shortcut, so a second pin would also fail.
        assertEquals(1, ShortcutManagerCompat.getShortcuts(RuntimeEnvironment.getApplication(), ShortcutManagerCompat.FLAG_MATCH_PINNED).size());
    }

    @Test
    public void addButtonTapReachesTheAnalyticsSdk() throws Exception {
        // Events may be added from another thread while the loop below iterates; a copy-on-write
        // list allows both. The listener is registered before the launch so start-time events are
        // caught too.
        List<JSONObject> events = new CopyOnWriteArrayList<>();
        SensorsDataAPI.sharedInstance().addEventListener(new SAEventListener() {
            @Override public void trackEvent(JSONObject event) { events.add(event); }
            @Override public void login() { }
            @Override public void logout() { }
            @Override public void identify() { }
            @Override public void resetAnonymousId() { }
        });
        Activity home = launchHome().get();

        ClickUtil.lastFastClick = 0; // an earlier test's last tap is not taken for a double tap of this one
        home.findViewById(R.id.iv_home_lite_add_btn).performClick();

        JSONObject click = null;
        // Up to 100 rounds with 50 ms sleeps; the last match wins, and the failure message lists
        // every event seen.
        for (int i = 0; i < 100 && click == null; i++) {
            ShadowLooper.idleMainLooper();
            for (JSONObject e : events) {
                if ("lite_home_add_click".equals(e.optString("event"))) click = e;
            }
            if (click == null) Thread.sleep(50);
        }
        assertNotNull("lite_home_add_click not tracked; got " + events, click);
    }

    /** With the templates shown, the add button's menu opens over the bottom of the window: Drafts and New project lie inside it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void addMenuOverTheTemplatesShowsItsEntriesInTheWindow() throws Exception {
        // Serves four templates from a local server rooted in the temporary folder; the finally
        // block undoes its host property and stops it.
        GXCloudServer server = HomeNativeAdTest.serveFourTemplates(folder.getRoot());
        try {
            Activity home = launchHome().get();
            View templates = home.findViewById(R.id.vp_home_lite_template);
            // Waits up to 200 × 50 ms, about ten seconds, for the template pager to appear.
            for (int i = 0; i < 200 && templates.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            ClickUtil.lastFastClick = 0;
            home.findViewById(R.id.iv_home_lite_add_btn).performClick();
            // One simulated second lets the menu finish opening before its geometry is read.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

            assertTrue(templates.isShown());
            for (int id : new int[] {R.id.iv_home_lite_open_draft, R.id.tv_home_lite_open_draft, R.id.iv_home_lite_add_project}) {
                // getGlobalVisibleRect is false when no part of the view lies in the window; the
                // entry name tells which view failed.
                assertTrue(home.getResources().getResourceEntryName(id), home.findViewById(id).getGlobalVisibleRect(new Rect()));
            }
        } finally {
            // Clearing the property keeps later tests in the same JVM off this server's address.
            System.clearProperty(GXCloudHost.BASE_URL_PROPERTY);
            server.stop();
        }
    }
}
