package pushmessage;

import androidx.annotation.NonNull;

import app.util2.NotificationHelper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives the FCM messages and tokens: a message is shown as a notification that opens the home
 * with its extras, and the message centre is told; a new token is registered.
 */
public class PushMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);
        if (message.getNotification() != null) {
            NotificationHelper.showRemoteMessage(this, message);
        }
        PushManager.INSTANCE.onMessageReceived(message);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        PushManager.INSTANCE.onNewToken(token);
    }
}
