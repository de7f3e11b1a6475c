/*
 * Holds a singleton, reachable as INSTANCE or instance, with the latest push token and whether
 * getting one failed. Binding a token and reporting a shown notification each send a request
 * through the message center on its executor, so both return at once. A successful bind stores the
 * server's machine number in the center, and each report sends that number with the notification
 * id.
 */
package pushregistry;

import app.log2.Logger;

import com.cydalin.message.bean.WGPPushChannel;
import com.cydalin.message.business.cloud.bean.BindTokenReq;
import com.cydalin.message.business.cloud.bean.BindTokenRes;
import com.cydalin.message.business.message.WGPMessageCenter;
import com.cydalin.message.common.http.bean.HttpResult;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Registers the device's push token with the message server and reports shown notifications.
 * Requests run on the message center's executor.
 */
public final class NotificationRegistry {
    public static final NotificationRegistry INSTANCE = new NotificationRegistry();
    public static final NotificationRegistry instance = INSTANCE;

    public String token;
    public boolean tokenFailed;

    private NotificationRegistry() {
    }

    public void registerToken(String token, WGPPushChannel channel) {
        // The token and the cleared failure flag are stored on the caller's thread, before the
        // request runs.
        this.token = token;
        this.tokenFailed = false;
        WGPMessageCenter center = WGPMessageCenter.INSTANCE;
        center.executor.execute(() -> {
            BindTokenReq req = new BindTokenReq(token, null, null, null, channel.getValue());
            HttpResult<BindTokenRes> result = center.post("v1/token/bind", req,
                    new TypeToken<HttpResult<BindTokenRes>>() { }.getType());
            // Only a result with code 0 and non-null data counts as bound; anything else is just
            // logged.
            if (result != null && result.getCode() == 0 && result.getData() != null) {
                center.setMachineNo(result.getData().getMachineNo());
            } else {
                Logger.INSTANCE.error("bind token failed");
            }
        });
    }

    public void onTokenFailed(WGPPushChannel channel) {
        tokenFailed = true;
        Logger.INSTANCE.error("no push token from " + channel);
    }

    /**
     * Tells the server that the notification nid was shown; the callback gets whether it took it.
     */
    public void report(String nid, Function1<Boolean, Unit> callback) {
        WGPMessageCenter center = WGPMessageCenter.INSTANCE;
        center.executor.execute(() -> {
            HashMap<String, String> body = new HashMap<>();
            body.put("nid", nid);
            body.put("machine_no", center.getMachineNo());
            HttpResult<Object> result = center.post("v1/notification/report", body,
                    new TypeToken<HttpResult<Object>>() { }.getType());
            // The callback runs on the executor thread and gets true only when the server answered
            // with code 0.
            if (callback != null) {
                callback.invoke(result != null && result.getCode() == 0);
            }
        });
    }
}
