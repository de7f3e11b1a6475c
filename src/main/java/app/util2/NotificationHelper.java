/*
 * Turns incoming Firebase push messages and WGP notification objects into system notifications
 * that open the home page activity. showRemoteMessage and showWgpNotification each put the message
 * details into an intent as extras, then wrap it in an immutable PendingIntent whose request code
 * is the hash of the message id. Both then pass it to showNotification, which creates the channel
 * on API 26 and later and posts the notification under a random id. Both callers pass TAG as the
 * channel id, and showWgpNotification then reports the notification's nid to NotificationRegistry.
 */
package app.util2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.soldaza.R;
import com.soldaza.phone.ui.homepage.HomePageActivityNewSinceV570;
import com.google.firebase.messaging.RemoteMessage;
import com.cydalin.common.json.JsonUtils;
import com.cydalin.message.bean.WGPNotification;

import app.ui.base2.AppContext;
import app.log.LogDispatcher;
import pushregistry.NotificationRegistry;
import kotlin.Unit;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Random;

public class NotificationHelper {

    /**
     * Serves as log tag, as notification channel id and name, and as the fallback when a remote
     * message has no id.
     */
    public static final String TAG = "t";
    /**
     * Shared source of the notification ids drawn in showNotification.
     */
    public static final Random random = new Random();
    public static void showRemoteMessage(Context context, RemoteMessage remoteMessage) {
        if (null == remoteMessage || null == context) return;
        String notification = "";
        try {
            // Reads RemoteMessage's private "bundle" field through reflection to get one raw
            // payload entry; any failure is logged and leaves notification as the empty string,
            // and a missing key leaves it null.
            Field bundleField = RemoteMessage.class.getDeclaredField("bundle");
            bundleField.setAccessible(true);
            Bundle bundle = (Bundle) bundleField.get(remoteMessage);
            notification = (String) bundle.get("google.c.a.c_l");
        } catch (Exception e) {
            LogDispatcher.error(TAG, Log.getStackTraceString(e));
        }

        String mtitle = null;
        String mContext = null;
        // getNotification is null for data-only messages, and then the title and text passed on
        // stay null.
        RemoteMessage.Notification from = remoteMessage.getNotification();
        if (from != null) {
            mtitle = from.getTitle();
            mContext = from.getBody();
        }
        // The message id keys the pending intent; all remote messages share one notification
        // channel named after TAG.
        String id = remoteMessage.getMessageId() == null ? TAG : remoteMessage.getMessageId();
        // Keys missing from the data map give null extras; the activity receives every key
        // regardless.
        Map<String, String> data = remoteMessage.getData();
        Intent intent1 = new Intent(AppContext.getInstance().getContext(), HomePageActivityNewSinceV570.class);
        intent1.putExtra("messageKey", data.get("messageKey"));
        intent1.putExtra("messageTitle", data.get("messageTitle"));
        intent1.putExtra("messageContent", data.get("messageContent"));
        intent1.putExtra("messageUrl", data.get("messageUrl"));
        intent1.putExtra("messageActivityId", data.get("messageActivityId"));
        intent1.putExtra("messageTemplateId", data.get("messageTemplateId"));
        intent1.putExtra("messageMarketResId", data.get("messageMarketResId"));
        intent1.putExtra("messageMarketResType", data.get("messageMarketResType"));
        intent1.putExtra("messageMarketResCategory", data.get("messageMarketResCategory"));
        intent1.putExtra("messageNotification", notification);
        // The request code is derived from the message id, so each message keeps its own pending
        // intent; FLAG_CANCEL_CURRENT only replaces one with the same message id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id.hashCode(), intent1, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        showNotification(context, TAG, mtitle, mContext, pendingIntent);
    }

    /**
     * The id serves as both the channel id and the channel name, and the channel is created again
     * on each call before posting.
     */
    public static void showNotification(Context context, String id, String mtitle, String mContext, PendingIntent pendingIntent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(id, id, NotificationManager.IMPORTANCE_HIGH);
            if (null != notificationManager) notificationManager.createNotificationChannel(notificationChannel);
            notification = new Notification.Builder(context, id)
                    .setChannelId(id)
                    .setContentTitle(mtitle)
                    .setContentText(mContext)
                    .setSmallIcon(R.mipmap.ic_launcher_soldaza)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
        } else {
            // Below API 26 there are no channels, so the id given to the compat builder has no
            // effect; setOnlyAlertOnce is set only on this branch.
            androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(context, id)
                    .setContentTitle(mtitle)
                    .setContentText(mContext)
                    .setSmallIcon(R.mipmap.ic_launcher_soldaza)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);
            notification = builder.build();
        }
        // Each post draws a fresh id in [0, 100000), so notifications normally stack instead of
        // replacing each other; two posts that draw the same id replace one another.
        if (null != notificationManager) notificationManager.notify(random.nextInt(100000), notification);
    }

    public static void showWgpNotification(Context context, WGPNotification wgpNotification) {
        if (null == wgpNotification || null == context) return;
        // The nid keys the pending intent through its hashCode, so it must be non-null.
        String id = wgpNotification.getNid();
        String mTitle = wgpNotification.getTitle();
        String mContext = wgpNotification.getRemark();

        Intent wgpIntent = new Intent(AppContext.getInstance().getContext(), HomePageActivityNewSinceV570.class);
        // The whole object goes to the activity as one JSON string instead of separate extras.
        wgpIntent.putExtra("wgpNotification", JsonUtils.toJson(wgpNotification));
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id.hashCode(), wgpIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        showNotification(context, TAG, mTitle, mContext, pendingIntent);
        // Reports the nid only after the notification has been posted; the result passed to
        // onResult is discarded.
        NotificationRegistry.instance.report(wgpNotification.getNid(), NotificationHelper::onResult);
    }

    /**
     * Matches the Kotlin callback shape that report expects; it ignores the Boolean and returns
     * null in place of Unit.
     */
    public static Unit onResult(Boolean aBoolean) {
        return null;
    }
}
