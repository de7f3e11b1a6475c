/*
 * Follows the media-update notice end to end. The alarm scheduled when the application started is
 * read back, and three empty jpg files are installed in MediaStoreProvider as new photos. Firing
 * the alarm must start NoticeServicers. Running that service's command must post a notification on
 * MediaUpdateNotifier.TAG's channel with the type-0 title and schedule another alarm. Sending the
 * notice's content intent must start the home activity with type 0 and the same title.
 */
package app.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.soldaza.R;
import com.soldaza.phone.business.poster.notification.NoticeServicers;
import com.soldaza.phone.ui.homepage.HomePageActivityNewSinceV570;
import com.soldaza.phone.ui.resource.MediaStoreProvider;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The app's start sets the evening alarm; when it fires with three new photos in the media
 * library, its service posts the media-update notice, which opens the home with the notice's text.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaUpdateNotifierTest {

    @Test
    public void eveningAlarmPostsTheNoticeThatOpensTheHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Null here means the application's start scheduled no alarm.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull("the start sets the evening alarm", alarm);
        // The trigger may be at most 86,400,000 ms (one day) from now.
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() <= 24 * 60 * 60 * 1000L);

        File[] photos = new File[3];
        for (int i = 0; i < 3; i++) {
            photos[i] = new File(app.getExternalFilesDir(null), "new-photo-" + i + ".jpg");
            photos[i].createNewFile();
        }
        // The photos must be in place before the alarm fires, since the service runs right after
        // it.
        MediaStoreProvider.install(photos);

        // Notifications are allowed on this device (the stand-in's importance is 0, "blocked", until set).
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Without this the notification manager reports importance 0, which means blocked.
        shadowOf(notifications).setImportance(NotificationManager.IMPORTANCE_DEFAULT);
        alarms.fireAlarm(alarm);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NoticeServicers.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1 to the service.
        Robolectric.buildService(NoticeServicers.class, started).create().startCommand(0, 1);

        Notification notice = null;
        // Notifications on other channels are skipped; if several share the channel, the last one
        // wins.
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            if (MediaUpdateNotifier.TAG.equals(n.getChannelId())) notice = n;
        }
        assertNotNull("the media-update notice is posted", notice);
        String title = app.getString(R.string.notification_title_type0);
        assertEquals(title, notice.extras.getString(Notification.EXTRA_TITLE));
        // After the service has run, another alarm must be queued.
        assertNotNull("the next evening's alarm is set", alarms.peekNextScheduledAlarm());

        // Sending the pending intent records an activity start, which the next line reads back.
        notice.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(HomePageActivityNewSinceV570.class.getName(), opened.getComponent().getClassName());
        assertEquals(0, opened.getIntExtra("type", -1));
        assertEquals(title, opened.getStringExtra("title"));
    }
}
