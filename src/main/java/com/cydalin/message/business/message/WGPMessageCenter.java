/*
 * A process-wide singleton that needs init first. Without a context, getServerUrl only reads the
 * system property, fetchNotifications returns an empty list and prefs() cannot be used.
 * onPushReceived runs fetchNotifications on a single background thread. That thread makes a
 * blocking GET through get and execute, saves the returned machine number, posts each new
 * unexpired notification and records its nid in preferences. Notifications with a pop type also
 * join a queue that other threads read through peekPopup and pollPopup under the queue's lock.
 */
package com.cydalin.message.business.message;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import app.log2.Logger;
import app.util2.NotificationHelper;

import com.cydalin.message.bean.WGPNotification;
import com.cydalin.message.business.cloud.bean.QueryNotificationListRes;
import com.cydalin.message.common.http.bean.HttpResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import notification.NotificationReporter;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The message center: talks to the push message server. A push only says "there is news": the
 * center then fetches the device's notifications and shows each new one in the status bar.
 * The server's address is a setting (system property "message.server.url" or the preference
 * "message_server_url"); without one no request is made.
 */
public final class WGPMessageCenter {
    public static final WGPMessageCenter INSTANCE = new WGPMessageCenter();
    public static final String PREFS = "wgp_message_center";
    public static final String KEY_SERVER_URL = "message_server_url";
    public static final String KEY_MACHINE_NO = "machine_no";
    public static final String KEY_SHOWN = "shown_nids";
    /**
     * Content type of the bodies that post sends.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    public Context context;
    public final OkHttpClient client = new OkHttpClient();
    public final Gson gson = new Gson();
    /**
     * A single thread, so fetches started by onPushReceived run one after another and do not
     * interleave their read and write of the shown-id set.
     */
    public Executor executor = Executors.newSingleThreadExecutor();
    /** Fetched notifications with a pop type, waiting to pop up in the app (PopupManager). */
    public final java.util.LinkedList<WGPNotification> popups = new java.util.LinkedList<>();

    private WGPMessageCenter() {
    }

    public void init(Context context) {
        // Keeps the application context, so this singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    @Nullable
    public String getServerUrl() {
        // The system property wins over the stored preference. A slash is appended when missing,
        // so relative paths such as v1/notification/list join directly: a base ending in api
        // becomes api/.
        String url = System.getProperty("message.server.url");
        if ((url == null || url.isEmpty()) && context != null) {
            url = prefs().getString(KEY_SERVER_URL, null);
        }
        if (url == null || url.isEmpty()) {
            return null;
        }
        return url.endsWith("/") ? url : url + "/";
    }

    public SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getMachineNo() {
        // Empty before init, so the first list request sends an empty machine_no.
        return context == null ? "" : prefs().getString(KEY_MACHINE_NO, "");
    }

    public void setMachineNo(String machineNo) {
        // A null machine number from the server leaves the stored one as it was.
        if (context != null && machineNo != null) {
            prefs().edit().putString(KEY_MACHINE_NO, machineNo).apply();
        }
    }

    /**
     * A push arrived: fetch and show the notifications in the background.
     */
    public void onPushReceived() {
        executor.execute(this::fetchNotifications);
    }

    /**
     * Fetches the device's notifications and shows those not shown before; returns the new ones.
     */
    public ArrayList<WGPNotification> fetchNotifications() {
        ArrayList<WGPNotification> shown = new ArrayList<>();
        if (context == null || getServerUrl() == null) {
            return shown;
        }
        Type type = new TypeToken<HttpResult<QueryNotificationListRes>>() { }.getType();
        HttpResult<QueryNotificationListRes> result = get("v1/notification/list?machine_no=" + getMachineNo(), type);
        // A failed request, a non-zero code or a missing list returns the empty result, with no
        // machine number saved and nothing reported.
        if (result == null || result.getCode() != 0 || result.getData() == null || result.getData().getList() == null) {
            return shown;
        }
        QueryNotificationListRes data = result.getData();
        setMachineNo(data.getMachineNo());
        // Reports the whole list, including entries that the loop below skips as already shown or
        // expired.
        NotificationReporter.INSTANCE.reportObtain(data.getList());
        // Seconds, the unit of expireTime.
        long now = System.currentTimeMillis() / 1000;
        // Copied into a new set because the set that getStringSet returns must not be modified.
        java.util.Set<String> shownIds = new java.util.HashSet<>(prefs().getStringSet(KEY_SHOWN, new java.util.HashSet<>()));
        for (WGPNotification notification : data.getList()) {
            if (notification == null || shownIds.contains(notification.getNid())
                    || (notification.getExpireTime() > 0 && notification.getExpireTime() < now)) {
                continue;
            }
            NotificationHelper.showWgpNotification(context, notification);
            if (notification.getPopType() > 0) {
                // Locked because the popup readers may run on other threads while this thread
                // adds.
                synchronized (popups) {
                    popups.add(notification);
                }
            }
            // Adding the nid here also skips a repeated nid later in the same list.
            shownIds.add(notification.getNid());
            shown.add(notification);
        }
        prefs().edit().putStringSet(KEY_SHOWN, shownIds).apply();
        return shown;
    }

    @Nullable
    public WGPNotification peekPopup() {
        synchronized (popups) {
            // Leaves the head in place, while pollPopup removes it; both return null on an empty
            // queue.
            return popups.peek();
        }
    }

    @Nullable
    public WGPNotification pollPopup() {
        synchronized (popups) {
            return popups.poll();
        }
    }

    @Nullable
    public <T> HttpResult<T> get(String path, Type type) {
        String base = getServerUrl();
        if (base == null) {
            return null;
        }
        // The call blocks on the network, so get and post belong off the main thread, as
        // fetchNotifications runs through the executor.
        return execute(new Request.Builder().url(base + path).get().build(), type);
    }

    @Nullable
    public <T> HttpResult<T> post(String path, Object body, Type type) {
        String base = getServerUrl();
        if (base == null) {
            return null;
        }
        RequestBody requestBody = RequestBody.create(gson.toJson(body), JSON);
        return execute(new Request.Builder().url(base + path).post(requestBody).build(), type);
    }

    @Nullable
    private <T> HttpResult<T> execute(Request request, Type type) {
        // Try-with-resources closes the response after the body string has been read inside it.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                Logger.INSTANCE.error("message server " + request.url() + ": " + response.code());
                return null;
            }
            // The type must be the full generic type, as built with TypeToken in
            // fetchNotifications, because the T of a call is erased at runtime.
            return gson.fromJson(response.body().string(), type);
        } catch (IOException | RuntimeException e) {
            Logger.INSTANCE.error("message server " + request.url() + ": " + e);
            return null;
        }
    }
}
