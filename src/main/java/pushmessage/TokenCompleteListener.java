/*
 * Callback for the token request started in PushManager.init: a successful task's token is logged
 * and passed to saveToken, while any exception thrown by getResult or by saving is logged and
 * reported to NotificationRegistry as an FCM token failure.
 */
package pushmessage;

import app.log2.Logger;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.cydalin.message.bean.WGPPushChannel;

import pushregistry.NotificationRegistry;

public final class TokenCompleteListener<TResult> implements OnCompleteListener<String> {
    public static final TokenCompleteListener INSTANCE = new TokenCompleteListener();

    @SuppressWarnings("ConstantConditions")
    @Override
    public final void onComplete(Task<String> task) {
        try {
            String token = task.getResult();
            Logger.INSTANCE.debug("fcm init token:" + token);
            PushManager.INSTANCE.saveToken(token);
        } catch (Exception e) {
            Logger.INSTANCE.error("init token fail:" + e);
            NotificationRegistry.INSTANCE.onTokenFailed(WGPPushChannel.FCM);
        }
    }
}
