/*
 * Receives Firebase Cloud Messaging tokens and messages and passes them on. init requests the
 * current token asynchronously, and both TokenCompleteListener and onNewToken hand tokens to
 * saveToken. saveToken registers a token with NotificationRegistry on the FCM channel only when it
 * differs from the last registered one. An incoming message has each of its extras logged as key
 * and value before the message center is notified.
 */
package pushmessage;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import app.log2.Logger;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.cydalin.message.bean.WGPPushChannel;
import com.cydalin.message.business.message.WGPMessageCenter;

import java.util.Objects;
import java.util.Set;

import pushregistry.NotificationRegistry;

public final class PushManager {
    public static final PushManager INSTANCE = new PushManager();
    /**
     * Shared across calls and null until the first registration, so the first non-null token is
     * always registered and an identical token afterwards is skipped.
     */
    public static String cachedToken;

    public void init(Application application) {
        FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
        firebaseMessaging.getToken()
                .addOnCompleteListener(TokenCompleteListener.INSTANCE);
    }

    public void onMessageReceived(RemoteMessage message) {
        Intent intent = message.toIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                Bundle bundle2 = intent.getExtras();
                Object value = bundle2 != null ? bundle2.get(key) : null;
                Logger.INSTANCE.debug(key + ":" + value);
            }
        }
        WGPMessageCenter.INSTANCE.onPushReceived();
    }

    public void onNewToken(String mToken) {
        Logger.INSTANCE.debug("fcm new token:" + mToken);
        saveToken(mToken);
    }


    public final void saveToken(String mToken) {
        if (mToken != null && (cachedToken == null || !Objects.equals(cachedToken, mToken))) {
            NotificationRegistry.INSTANCE.registerToken(mToken, WGPPushChannel.FCM);
            cachedToken = mToken;
        }
    }
}
