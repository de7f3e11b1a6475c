package com.soldaza.phone.business.poster.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.notice.MediaUpdateNotifier;

/**
 * Started by the evening alarm of MediaUpdateNotifier: shows the media-update notice when it is
 * due, schedules the next alarm and stops.
 */
public class NoticeServicers extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MediaUpdateNotifier notifier = MediaUpdateNotifier.getInstance();
        notifier.tryShowNotification(this, true);
        notifier.scheduleAlarm();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
