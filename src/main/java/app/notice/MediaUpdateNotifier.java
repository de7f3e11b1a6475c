/*
 * Decides whether to post a notification about new photos and videos, and posts it. scheduleAlarm
 * sets an exact alarm at the next 20:00 that starts NoticeServicers. The check runs
 * tryShowNotification through isShowIntervalPassed, hasMediaLibChanged and the permission check
 * before showNotification. Preferences hold the state: the last show time (at least 48 hours
 * between notices), the last media count (at least 3 new items), the alternating text type and the
 * time of the last 20:00 check. One shared instance is reached through getInstance.
 */
package app.notice;

import app.log.LogDispatcher;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.soldaza.R;
import com.soldaza.phone.business.poster.notification.NoticeServicers;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.ui.homepage.HomePageActivityNewSinceV570;

import app.sticker3.ResourceUtils;
import utils.PreferenceUtils;

import compat.NotificationSupport;

import app.util2.DeviceInfo;
import app.util2.TimeFormat;

import app.ui.base2.AppContext;

import java.util.Calendar;
import java.util.Random;

/**
 * 媒体库更新通知
 */
public class MediaUpdateNotifier {

    /**
     * Used both as the log tag and as the id and name of the notification channel.
     */
    public static final String TAG = "a";
    /**
     * Source of the random notification ids; it lives on the shared instance.
     */
    public final Random random = new Random();

    public static MediaUpdateNotifier getInstance() {
        return MediaUpdateNotifier.InstanceHolder.getInstance();
    }

    public static class InstanceHolder {
        /**
         * Created when InstanceHolder is first initialized, which getInstance triggers.
         */
        public static final MediaUpdateNotifier INSTANCE = new MediaUpdateNotifier();

        public static MediaUpdateNotifier getInstance() {
            return INSTANCE;
        }
    }


    /**
     * 计算当前时间距今日20点时间差
     */
    public final long timeUntilEightPm() {
        long currentTimeMillis = System.currentTimeMillis();
        LogDispatcher.debug(TAG, "currentTimeMillis = " + TimeFormat.formatDateTime(currentTimeMillis));
        // Calendar starts at the current time in the default time zone and is moved to
        // 20:00:00.000 of the same day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long veryTime = calendar.getTimeInMillis();
        LogDispatcher.debug(TAG, "veryTime = " + TimeFormat.formatDateTime(veryTime));
        long intervalTime = veryTime - currentTimeMillis;
        // Example: at 21:30 today's 20:00 lies 5,400,000 ms back, so 86,400,000 is added, giving
        // 81,000,000 ms (22.5 hours); at exactly 20:00 the result is 0.
        if (intervalTime < 0) {
            LogDispatcher.debug(TAG, "intervalTime < 0");
            intervalTime = intervalTime + 24 * 60 * 60 * 1000;
        }
        LogDispatcher.debug(TAG, "intervaTime= " + TimeFormat.formatTimecode(intervalTime));
        return intervalTime;
    }

    public final boolean hasMediaLibChanged(Context context) {
        // Sum of the device's image and video counts.
        int currentCount = DeviceInfo.getImagesCount(context) + DeviceInfo.getVideosCount(context);
        int preMediaLibCount = PreferenceUtils.getInt("media_lib_count", 0);
        // The new count is stored before the comparison, so each call resets the baseline even
        // when it returns false.
        PreferenceUtils.putInt("media_lib_count", currentCount);
        int diffCount = currentCount - preMediaLibCount;
        LogDispatcher.debug(TAG, "checkMediaLibChange preCount=" + preMediaLibCount + " currentCount=" + currentCount + " diffCount=" + diffCount);
        // Example: stored 10 and now 12 gives 2 and false, with 12 as the new baseline; a first
        // call compares against 0.
        return diffCount >= 3;
    }

    /**
     * 20点检查，满足条件时显示通知
     */
    public boolean checkAndShowNotification(Context context) {
        return tryShowNotification(context, true);
    }

    public boolean tryShowNotification(Context context, boolean is20PMChcek) {
        // The interval is checked first so that the media count baseline is not reset while the 48
        // hours are still running.
        if (!isShowIntervalPassed()) {
            LogDispatcher.debug(TAG, "\u4e24\u6b21\u663e\u793a\u65f6\u95f4\u95f4\u9694\u672a\u8d85\u8fc748H");
            return false;
        }
        // This call has already saved the new count, so if the permission check below fails, this
        // growth is not counted again.
        if (!hasMediaLibChanged(context)) {
            LogDispatcher.debug(TAG, "\u5a92\u4f53\u5e93\u6ca1\u65b0\u589e!");
            return false;
        }

        if (is20PMChcek) {
            LogDispatcher.debug(TAG, "20\u70b9\u68c0\u67e5,\u4fdd\u5b58\u68c0\u67e5\u65f6\u95f4!!");
            // Only the 20:00 path stores the check time; other callers pass false.
            saveMediaLibCheckTime();
        } else {
            LogDispatcher.debug(TAG, "\u975e20\u70b9\u68c0\u67e5....");
        }
        if (!areNotificationsEnabled(context)) {
            LogDispatcher.debug(TAG, "\u7cfb\u7edf\u6743\u9650\u672a\u5f00\u542f!");
            return false;
        }
        LogDispatcher.debug(TAG, "\u663e\u793a\u901a\u77e5!!!!!!");
        showNotification(context);
        return true;
    }

    public final boolean isShowIntervalPassed() {
        long preNotiShowTime = PreferenceUtils.getLong("media_update_noti_show_time", 0);
        // The extra minute lets a notice shown 47 h 59 min ago count as 48 h. With nothing stored,
        // the gap is measured from 0 and always passes.
        long deltaTime = System.currentTimeMillis() - preNotiShowTime + 60 * 1000;
        long hours = deltaTime / 1000 / 60 / 60;
        LogDispatcher.debug(TAG, "checkTimeInterval() currentHour=" + hours);
        deltaTime = System.currentTimeMillis() - preNotiShowTime + 60 * 1000;
        hours = deltaTime / 1000 / 60 / 60;
        return hours >= 48;
    }


    /*
     *获取需要显示的通知类型，和反转通知类型
     */
    public final int getAndToggleNoticeType() {
        // Returns the stored type and stores the other one, giving 0, 1, 0, ...; any nonzero
        // stored value is returned and replaced by 0.
        int type = PreferenceUtils.getInt("media_update_noti_show_type", 0);
        if (type == 0) {
            PreferenceUtils.putInt("media_update_noti_show_type", 1);
        } else {
            PreferenceUtils.putInt("media_update_noti_show_type", 0);
        }
        return type;
    }

    public boolean areNotificationsEnabled(Context context) {
        return DeviceInfo.areNotificationsEnabled(context);
    }

    /**
     * 保存媒体库检查的时间
     */
    public final void saveMediaLibCheckTime() {
        PreferenceUtils.putLong("time_media_lib_changed", System.currentTimeMillis());
    }


    public void scheduleAlarm() {
        Intent intent = new Intent(AppContext.getInstance().getApplication(), NoticeServicers.class);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses the same PendingIntent, so a new schedule
        // replaces the earlier alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getService(AppContext.getInstance().getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) AppContext.getInstance().getApplication().getSystemService(Context.ALARM_SERVICE);
        // timeUntilEightPm returns 0 up to 24 hours, so this is the next 20:00.
        long excuteTime = System.currentTimeMillis() + timeUntilEightPm();
        LogDispatcher.debug(TAG, "excuteTime = " + TimeFormat.formatDateTime(excuteTime));
        // Below KITKAT neither branch runs and no alarm is set; from M the alarm also fires while
        // the device is idle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, excuteTime, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, excuteTime, pendingIntent);
        }
    }

    public void showNotification(Context context) {
        if (context == null) {
            LogDispatcher.debug(TAG, "context == null");
            return;
        }
        String title = ResourceUtils.getString(R.string.notification_title_type0);
        String content = ResourceUtils.getString(R.string.notification_content_type0);
        // The type is toggled before the notification is built, so the next notification uses the
        // other title and content.
        int type = getAndToggleNoticeType();
        if (type == 1) {
            title = ResourceUtils.getString(R.string.notification_title_type1);
            content = ResourceUtils.getString(R.string.notification_content_type1);
        }
        Intent intent = new Intent(context, HomePageActivityNewSinceV570.class);
        // The home page receives the type, title and content as extras.
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("title", title);
        bundle.putString("content", content);
        intent.putExtras(bundle);

        // The notification id is the request code, so FLAG_CANCEL_CURRENT drops only an earlier
        // intent with the same id, and the extras always hold this notification's type and text.
        int notificationId = random.nextInt(100000);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = null;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channel_String = TAG;
            // On O and later the notification needs a channel; this one has high importance and
            // uses TAG as its id and name.
            NotificationChannel notificationChannel = new NotificationChannel(channel_String, channel_String, NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            notification = new Notification.Builder(context, channel_String)
                    .setChannelId(channel_String)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.mipmap.ic_launcher_soldaza)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
        } else {
            // Before O the high priority is set on the builder, since there is no channel.
            NotificationSupport.CompatNotificationBuilder builder = new NotificationSupport.CompatNotificationBuilder(context, TAG)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.mipmap.ic_launcher_soldaza)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_MAX);
            notification = builder.build();
        }
        // Both the show time and the tracked event are recorded only when notify is called, so a
        // null manager leaves the 48-hour timer unchanged.
        if (notificationManager != null) {
            notificationManager.notify(notificationId, notification);
            saveNoticeShowTime();
            TrackEventUtils.trackEvent("System_Data", "notification_expose", "notification_test");
        }
    }


    /**
     * 保存通知展示时间
     */
    public void saveNoticeShowTime() {
        PreferenceUtils.putLong("media_update_noti_show_time", System.currentTimeMillis());
    }
}
