package com.soldaza.phone.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.soldaza.R;
import com.soldaza.phone.ui.homepage.HomePageActivityNewSinceV570;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import app.billing4.VipManager;
import app.config.StoragePaths;
import app.settings.FeedbackEmailHelperTest;
import app.settings.PrivacyDialog;
import app.util2.FileUriUtils;
import pushserver.MessageServerRule;

/**
 * The home's settings button opens SettingsActivity; its feedback item sends the e-mail with the
 * device line and the logs attached, the privacy item's dialog records the user's consent, and
 * restoring purchases with an unpaid store reports that nothing was restored.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Rule
    public MessageServerRule messageServer = new MessageServerRule();

    /**
     * FileProvider keeps the folders of the first app it served for the rest of the JVM; each test's
     * app is a new process with its own folders.
     */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        Map<?, ?> roots = (Map<?, ?>) cache.get(null);
        synchronized (roots) {
            roots.clear();
        }
    }

    /** The settings the launcher home's settings button opens (also for TutorialsFromTheHomeTest). */
    public static SettingsActivity openFromTheHome() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        HomePageActivityNewSinceV570 home = Robolectric.buildActivity(HomePageActivityNewSinceV570.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        ShadowLooper.idleMainLooper();
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the start itself opened
        }
        Thread.sleep(510); // the home ignores a tap within half a second of the last one (ClickUtil.isFastClick)
        home.findViewById(R.id.home_setting).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
    }

    @Test
    public void settingsFromTheHomeSendFeedbackAskPrivacyAndRestore() throws Exception {
        SettingsActivity settings = openFromTheHome();
        FeedbackEmailHelperTest.installEmailApp();
        // The engine's log, as libNLE5x leaves it in the log folder.
        File engineLog = new File(StoragePaths.getLogDir(), "NLELog.txt");
        engineLog.getParentFile().mkdirs();
        Files.write(engineLog.toPath(), "nle: open project".getBytes(StandardCharsets.UTF_8));
        settings.items.getChildAt(1).performClick();
        engineLog.delete();
        ArrayList<Uri> logs = FeedbackEmailHelperTest.feedbackLogs(shadowOf(settings).getNextStartedActivity());
        assertTrue(logs.toString(), logs.contains(FileUriUtils.getUri(engineLog)));

        settings.items.getChildAt(2).performClick();
        PrivacyDialog privacy = (PrivacyDialog) ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        privacy.agreeButton.performClick();
        assertFalse(privacy.isShowing());
        assertTrue(settings.getSharedPreferences(SettingsActivity.PREFS, Context.MODE_PRIVATE)
                .getBoolean(SettingsActivity.KEY_PRIVACY_AGREED, false));

        boolean vipBefore = VipManager.getInstance().isVip();
        settings.items.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(settings.getString(R.string.market_restore_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(vipBefore, VipManager.getInstance().isVip());
    }
}
