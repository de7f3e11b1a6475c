package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.soldaza.phone.ui.settings.SettingsActivityTest;

/**
 * Feedback from the settings opens an e-mail app with the device line and the program's own
 * log (logged from the start); without one it only tells the user.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackEmailHelperTest {
    /** The mail attaches files of this test's app through FileProvider (see SettingsActivityTest). */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        new SettingsActivityTest().forgetFileProviderRoots();
    }

    @Test
    public void feedbackWithLogsGoesToAnEmailAppOrNowhere() throws Exception {
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        FeedbackEmailHelper.sendFeedback(settings, true);
        assertEquals(null, shadowOf(settings).getNextStartedActivity());

        installEmailApp();
        File logDir = new File(settings.getFilesDir(), "log");
        for (int i = 0; i < 100 && (logDir.list() == null || logDir.list().length == 0); i++) Thread.sleep(50);
        FeedbackEmailHelper.sendFeedback(settings, true);
        ArrayList<Uri> logs = feedbackLogs(shadowOf(settings).getNextStartedActivity());
        assertTrue("the program's own log: " + logs, logs.toString().contains("/files/log/"));
    }

    /** An e-mail app that takes attachments (also for SettingsActivityTest). */
    public static void installEmailApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        filter.addDataType("application/octet-stream");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
    }

    /** The feedback e-mail sent: to an app that takes several attachments, to the feedback address with its subject and the device line; gives the logs attached. */
    public static ArrayList<Uri> feedbackLogs(Intent sent) {
        assertNotNull(sent);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(FeedbackEmailHelper.INSTANCE.buildDeviceInfo()));
        assertEquals("feedback@example.com", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Video editor feedback", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        ArrayList<Uri> logs = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertNotNull(logs);
        return logs;
    }
}
