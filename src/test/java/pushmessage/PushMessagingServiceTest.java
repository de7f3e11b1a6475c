/*
 * Feeds PushMessagingService RemoteMessage bundles as FCM would, with a local message server that
 * MessageServerRule starts for each test. Data-only pushes make WGPMessageCenter fetch from that
 * server on its own executor. The tests drain that executor before reading the posted
 * notifications from the shadow NotificationManager and the ids the server recorded as reported.
 * Pushes with gcm.n keys carry their own notification, and its content intent is replayed into the
 * home activity to see which page it starts. The centre's popups, the cached token and the
 * tracking observer are static, so each test resets them.
 */
package pushmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.cydalin.message.business.message.WGPMessageCenter;
import com.google.firebase.messaging.RemoteMessage;
import com.soldaza.R;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.ui.homepage.HomePageActivityNewSinceV570;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import message.MessageDialog;
import pushserver.MessageServerRule;

/**
 * After the program's start, FCM's token binds the device to the message server, and a push
 * handed to the FCM service makes the message centre fetch the device's notifications from it;
 * each is posted in the status bar (opening the home with the message) and reported as shown; the home pops up the one with a pop type. A push that carries its own notification is
 * posted too, and tapping it opens its page from the home.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {
    @Rule
    public MessageServerRule messageServer = new MessageServerRule();

    @After
    public void clearPopups() {
        // The centre is a singleton that keeps queued popups; without clearing them, one test's
        // popup could appear on a later test's home.
        WGPMessageCenter.INSTANCE.popups.clear();
        // Clearing the token means no test starts with a token left over from an earlier one.
        PushManager.cachedToken = null;
    }

    /** Waits until the message centre's queue has run what was handed to it so far. */
    private static void drainMessageCentre() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The countdown is queued behind everything already handed to the centre.
        WGPMessageCenter.INSTANCE.executor.execute(done::countDown);
        // The test fails if the countdown has not run within 20 s.
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    /** The device has a web browser. */
    private static void installBrowser(Application app) throws Exception {
        // Registers an activity with a VIEW filter for http and https, so a page address resolves
        // to a startable activity under the shadow package manager.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
    }

    @Test
    public void aPushPostsTheMessageServersNotifications() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server holds a message with a web page that pops up; FCM hands the device its token,
        // which the message centre binds to a machine number.
        messageServer.setNotifications("[{\"nid\":\"1001\",\"title\":\"New templates\","
                + "\"remark\":\"Fresh templates are in the market\",\"h5_url\":\"https://www.example.com/news\","
                + "\"pop_type\":1,\"frequency\":1,\"show_frequency\":1,\"create_time\":0,\"expire_time\":0}]");
        // The token is given to the service before any push, so the centre has a device binding
        // when it fetches.
        PushMessagingService service = Robolectric.buildService(PushMessagingService.class).get();
        service.onNewToken("fcm-token-1");
        Bundle push = new Bundle();
        // Without gcm.n keys this is a data-only push. The notification checked below comes from
        // the server's list, not from the push itself.
        push.putString("google.message_id", "m-1");
        push.putString("messageKey", "news");
        service.onMessageReceived(new RemoteMessage(push));
        drainMessageCentre();
        // The centre is drained a second time so that tasks queued by the tasks of the first drain
        // have also run before the checks.
        drainMessageCentre();

        Notification news = null;
        // Notifications are matched by title because other notifications may also be posted; the
        // last match wins.
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if ("New templates".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) news = n;
        }
        assertNotNull("the message server's notification is posted", news);
        assertEquals("Fresh templates are in the market", String.valueOf(news.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertTrue("Android 12+ takes only an immutable (or mutable) intent", shadowOf(news.contentIntent).isImmutable());
        // The saved intent is what a tap would start. It names the home activity and carries the
        // message in a string extra that contains the page address.
        Intent open = shadowOf(news.contentIntent).getSavedIntent();
        assertEquals(HomePageActivityNewSinceV570.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra("wgpNotification").contains("https://www.example.com/news"));
        // The server records reported ids per machine number, so the lookup uses the centre's own
        // machine number.
        assertEquals("reported as shown", Collections.singletonList("1001"),
                messageServer.server.reported.get(WGPMessageCenter.INSTANCE.getMachineNo()));

        // The message came with a pop type: the home pops it up, and its button opens the page.
        installBrowser(app);
        // Building the home and idling the main looper gives it the chance to show the centre's
        // pending popup.
        Activity home = Robolectric.buildActivity(HomePageActivityNewSinceV570.class).setup().get();
        ShadowLooper.idleMainLooper();
        MessageDialog popup = null;
        // ShadowDialog lists every dialog shown so far, so only a MessageDialog that is still
        // showing counts.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof MessageDialog && d.isShowing()) popup = (MessageDialog) d;
        }
        assertNotNull("the home pops the message up", popup);
        assertEquals("New templates", popup.titleView.getText().toString());
        // The confirm button should start a VIEW intent for the message's page, which the
        // installed browser can handle.
        popup.findViewById(R.id.btn_confirm).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertNotNull("the message's page opens", page);
        assertEquals(Uri.parse("https://www.example.com/news"), page.getData());
    }

    /** A second push finds nothing new on the server: the fetched list is tracked as obtained only when it holds ids. */
    @Test
    public void aPushWithNothingNewTracksNoEmptyObtainEvent() throws Exception {
        // The list is synchronized because the observer may be called from the centre's thread
        // while the test thread reads it.
        List<String> obtained = Collections.synchronizedList(new ArrayList<>());
        // Only obtain actions of event wgp_p_s_m are recorded, and their label holds the fetched
        // ids.
        TrackEventUtils.observer = (event, properties) -> {
            if ("wgp_p_s_m".equals(event) && "obtain".equals(properties.optString("action"))) {
                obtained.add(properties.optString("label"));
            }
        };
        try {
            messageServer.setNotifications("[{\"nid\":\"1002\",\"title\":\"New effects\",\"remark\":\"Try the new effects\","
                    + "\"frequency\":1,\"show_frequency\":1,\"create_time\":0,\"expire_time\":0}]");
            PushMessagingService service = Robolectric.buildService(PushMessagingService.class).get();
            service.onNewToken("fcm-token-2");
            Bundle push = new Bundle();
            push.putString("google.message_id", "m-5");
            push.putString("messageKey", "news");
            service.onMessageReceived(new RemoteMessage(push));
            drainMessageCentre();
            drainMessageCentre();
            assertEquals("reported as shown", Collections.singletonList("1002"),
                    messageServer.server.reported.get(WGPMessageCenter.INSTANCE.getMachineNo()));

            // The same bundle is sent with a new message id, so it arrives as a second push. The
            // server still holds only 1002, which has already been reported.
            push.putString("google.message_id", "m-6");
            service.onMessageReceived(new RemoteMessage(push));
            drainMessageCentre();
            drainMessageCentre();
            // The single label comes from the first fetch; a second entry would mean the empty
            // fetch was tracked as well.
            assertEquals(Collections.singletonList("{\"ids\":\"1002\"}"), obtained);
        } finally {
            // The observer is static, so it is reset here even when an assertion fails.
            TrackEventUtils.observer = null;
        }
    }

    @Test
    public void tappingAnFcmNotificationOpensItsPageFromTheHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installBrowser(app);

        Bundle push = new Bundle();
        push.putString("google.message_id", "m-2");
        // gcm.n.e set to 1 marks a notification message, so its title and body come from the push
        // itself. The messageUrl key names the page that a tap should open.
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", "Summer offer");
        push.putString("gcm.n.body", "Half price this week");
        push.putString("messageKey", "20006");
        push.putString("messageUrl", "https://www.example.com/offer");
        // No drain follows this call, and the check comes straight after it, so this push is
        // posted within the call.
        Robolectric.buildService(PushMessagingService.class).get().onMessageReceived(new RemoteMessage(push));

        Notification offer = null;
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if ("Summer offer".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) offer = n;
        }
        assertNotNull("the push is posted", offer);
        Intent tap = shadowOf(offer.contentIntent).getSavedIntent();
        // The tap's saved intent launches the home, just as tapping the notification would.
        Activity home = Robolectric.buildActivity(HomePageActivityNewSinceV570.class, tap).setup().get();
        ShadowLooper.idleMainLooper();

        Intent page = null;
        // Every started activity is drained, and the last VIEW intent is kept, since the home may
        // start other activities as well.
        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(started.getAction())) page = started;
        }
        assertNotNull("the pushed page opens", page);
        assertEquals(Uri.parse("https://www.example.com/offer"), page.getData());
    }

    /** Two FCM pushes are in the status bar: tapping the older one still opens the home with its own message. */
    @Test
    public void theOlderOfTwoFcmNotificationsStillOpensItsMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushMessagingService service = Robolectric.buildService(PushMessagingService.class).get();
        // The two pushes share a messageKey but differ in id, title and page.
        service.onMessageReceived(new RemoteMessage(fcmPush("m-3", "Spring offer", "https://www.example.com/spring")));
        service.onMessageReceived(new RemoteMessage(fcmPush("m-4", "Autumn offer", "https://www.example.com/autumn")));
        drainMessageCentre();

        Notification spring = null;
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if ("Spring offer".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) spring = n;
        }
        assertNotNull("the older push is posted", spring);
        assertFalse("the older notification's tap was cancelled by the newer one", shadowOf(spring.contentIntent).isCanceled());
        // Sending the older notification's intent must start the home with the older push's own
        // messageUrl, not the newer one's.
        spring.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(HomePageActivityNewSinceV570.class.getName(), open.getComponent().getClassName());
        assertEquals("https://www.example.com/spring", open.getStringExtra("messageUrl"));
    }

    /** An FCM push that carries its own notification and a page. */
    private static Bundle fcmPush(String id, String title, String url) {
        // The helper uses the same keys as the single FCM push above, varying only the id, title
        // and page.
        Bundle push = new Bundle();
        push.putString("google.message_id", id);
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", title);
        push.putString("gcm.n.body", "This week only");
        push.putString("messageKey", "20006");
        push.putString("messageUrl", url);
        return push;
    }
}
