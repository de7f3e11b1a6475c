/*
 * Wraps a NotificationCompat.Builder. Each setter forwards its value and returns the wrapper, so
 * calls can be chained before build() produces the Notification. The inner builder is public, so
 * settings with no wrapper method can be made on it directly.
 */
package compat;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * Notifications before Android O (no channels): a builder over NotificationCompat.Builder whose
 * setters return it for chaining.
 */
public final class NotificationSupport {
    private NotificationSupport() {
    }

    public static class CompatNotificationBuilder {
        public final NotificationCompat.Builder builder;

        /**
         * The channel id is passed through. NotificationCompat uses it only on Android O and
         * later, where the channel must already exist.
         */
        public CompatNotificationBuilder(Context context, String channelId) {
            builder = new NotificationCompat.Builder(context, channelId);
        }

        public CompatNotificationBuilder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public CompatNotificationBuilder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public CompatNotificationBuilder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public CompatNotificationBuilder setOnlyAlertOnce(boolean onlyAlertOnce) {
            builder.setOnlyAlertOnce(onlyAlertOnce);
            return this;
        }

        public CompatNotificationBuilder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public CompatNotificationBuilder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /**
         * Priority controls alerting only before Android O, and from O on the channel's importance
         * decides.
         */
        public CompatNotificationBuilder setPriority(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }
}
