/*
 * Checks Google Play purchases against the server and turns the answers into local VIP state.
 * Every verifying or cancelling operation first goes through ensureAccessToken, which reuses a
 * cached OAuth access token or refreshes it, and then issues one asynchronous Retrofit call per
 * purchase record. One-time product answers can grant or revoke lifetime VIP, marked by -1 in the
 * "pro_vip_expire_time" preference. Subscription answers store a positive expiry time unless that
 * lifetime marker is already present. The access token, its expiry and the hasPurchased flag are
 * mutable fields shared by the single instance.
 */
package app.billing4;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import app.network.CameraManager;

import app.config.AppConfig;
import app.log.LogDispatcher;
import app.user.UserStateManager;
import app.util2.TimeFormat;

import com.soldaza.phone.business.iab.bean.GoogleAccsessTokenBean;
import com.soldaza.phone.business.iab.bean.ProductPurchase;
import com.soldaza.phone.business.iab.bean.PurchaseRecord;
import com.soldaza.phone.business.iab.bean.SubscriptionPurchase;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.google.android.gms.common.util.CollectionUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.common.json.JsonUtils;

import utils.PreferenceUtils;

import app.subscribe.util.SkuUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GooglePurchaseVerifier extends CameraManager<GooglePlayApi> {
    public static final String TAG = "d";

    /**
     * Returns the one shared instance; the holder class defers construction until the first call,
     * by the JVM's lazy class-initialisation rule.
     */
    public static GooglePurchaseVerifier getInstance3() {
        return InstanceHolder.getInstance();
    }

    public static class InstanceHolder {
        public static final GooglePurchaseVerifier INSTANCE = new GooglePurchaseVerifier();

        public static GooglePurchaseVerifier getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Absolute wall-clock time in milliseconds after which accessToken must not be reused; 0 means
     * no expiry is known.
     */
    public long tokenExpiryMillis = 0L;
    /**
     * Cached OAuth access token shared by all requests; it is null until it is loaded from
     * preferences or refreshed.
     */
    public String accessToken = null;


    public GooglePurchaseVerifier() {
        super(GooglePlayApi.class);
        // Restores the token across restarts only if its saved expiry is still in the future, so
        // the constructor never loads an expired token into memory.
        tokenExpiryMillis = PreferenceUtils.getLong("key_google_api_token_time", 0L);
        if (tokenExpiryMillis > System.currentTimeMillis()) {
            accessToken = PreferenceUtils.getString("key_google_api_token", null);
        }
    }

    @Override
    public long getTimeout() {
        return 15 * 1000L;
    }

    /**********************************************谷歌后台****************************************************/
    public void cancelSubscription(String sku, String purchaseToken, CompletionCallback completionCallback) {
        // Cancellation runs only once a token is available; completionCallback fires only on a
        // successful response that carries a body, and not at all on a network failure.
        ensureAccessToken(token -> requestCancelSubscription(sku, purchaseToken, completionCallback, token));
    }

    private void requestCancelSubscription(String sku, String purchaseToken,  CompletionCallback completionCallback, String token) {
        getService().cancelSubscription(AppConfig.getPackageName(0), sku, purchaseToken, token).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                LogDispatcher.debug(TAG, "onResponse: ");
                if (response.isSuccessful() && response.body() != null && completionCallback != null) {
                    completionCallback.onCompleted();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                LogDispatcher.warn(TAG, "onFailure: ");
            }
        });
    }

    /**
     * token is the OAuth access token while purchaseToken identifies the Play purchase; both query
     * methods take the package name from AppConfig.getPackageName(0).
     */
    public void queryProductPurchase(String sku, String purchaseToken, String token, Callback<ProductPurchase> callback) {
        getService().getProductPurchase(AppConfig.getPackageName(0), sku, purchaseToken, token).enqueue(callback);
    }

    public void querySubscriptionPurchase(String sku, String purchaseToken, String token, Callback<SubscriptionPurchase> callback) {
        getService().getSubscriptionPurchase(AppConfig.getPackageName(0), sku, purchaseToken, token).enqueue(callback);
    }

    @Override
    public void onInitializeRetrofitBuilder(Retrofit.Builder builder) {
        super.onInitializeRetrofitBuilder(builder);
        // The base URL can be overridden with the "purchase.api.base_url" system property,
        // otherwise the default Google APIs host is used; Gson converts the JSON bodies into the
        // bean types.
        builder.baseUrl(System.getProperty("purchase.api.base_url", "https://www.googleapis.com"));
        builder.addConverterFactory(GsonConverterFactory.create());
    }

    public final void ensureAccessToken(final TokenCallback callback) {
        // Fast path: a non-empty token whose expiry has not passed is handed back synchronously,
        // so the callback may run on the caller's thread before this method returns.
        if (!TextUtils.isEmpty(accessToken) && tokenExpiryMillis >= System.currentTimeMillis()) {
            if (callback != null) {
                callback.onTokenReceived(accessToken);
            }
            return;
        }

        // Otherwise a refresh is enqueued and the callback runs later, from the Retrofit response.
        getService().refreshAccessToken(AppConfig.getOAuthClientId(), "refresh_token", AppConfig.getOAuthClientSecret(), AppConfig.getRefreshToken())
                .enqueue(new Callback<GoogleAccsessTokenBean>() {
                    @Override
                    public void onResponse(@NonNull Call<GoogleAccsessTokenBean> call, @NonNull Response<GoogleAccsessTokenBean> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            GoogleAccsessTokenBean tokenBean = response.body();
                            accessToken = tokenBean.getAccess_token();
                            // The expiry is stored 20 seconds early so a token is not used right
                            // at its limit; for expires_in 3600 it counts as valid for 3,600,000 -
                            // 20,000 = 3,580,000 ms from now.
                            tokenExpiryMillis = System.currentTimeMillis() + tokenBean.getExpires_in() * 1000 - 20000;
                            PreferenceUtils.putString("key_google_api_token", accessToken);
                            PreferenceUtils.putLong("key_google_api_token_time", tokenExpiryMillis);
                        }
                        // This also runs when the refresh response was unsuccessful, and then it
                        // receives the previous accessToken value, which may be null or stale.
                        if (callback != null) {
                            callback.onTokenReceived(accessToken);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<GoogleAccsessTokenBean> call, @NonNull Throwable t) {
                        // A transport failure ends the chain here: the callback is not invoked and
                        // the verify result is tracked as failed.
                        LogDispatcher.warn(TAG, "refreshToken onFailure: " + Log.getStackTraceString(t));
                        TrackEventUtils.trackPurchaseVerifyResult("google", "failed");
                    }
                });
    }

    public void verifyInAppPurchases(List<PurchaseRecord> spList, int retryTime, CompletionCallback completionCallback) {
        // An empty list returns at once, without fetching a token or calling completionCallback.
        if (CollectionUtils.isEmpty(spList)) {
            return;
        }
        ensureAccessToken(accessToken -> checkInAppPurchases(spList, completionCallback, accessToken));
    }

    /**
     * Set by any one-time product response in the current run that reports a purchase; it stops a
     * later state-1 response in the same run from revoking lifetime VIP.
     */
    public boolean hasPurchased;

    private void checkInAppPurchases(List<PurchaseRecord> spList, CompletionCallback completionCallback, String accessToken) {
        // Reset before any request is sent, so each run starts with no purchase found; its effect
        // then depends on the order in which the responses arrive.
        hasPurchased = false;
        for (int i = 0; i < spList.size(); i++) {
            PurchaseRecord s = spList.get(i);
            // Captured so the response handler can tell whether it belongs to the last record in
            // the list.
            int finalI = i;
            TrackEventUtils.trackEvent("billing_client", "query_in_app_purchase_token", s.getPurchaseToken());
            queryProductPurchase(s.getSku(), s.getPurchaseToken(), accessToken, new Callback<ProductPurchase>() {
                @Override
                public void onResponse(@NonNull Call<ProductPurchase> call, @NonNull Response<ProductPurchase> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        ProductPurchase purchaseData = response.body();
                        // Only purchaseState 0 counts as purchased; records whose SKU fails
                        // SkuUtils.isValidSku are still queried but leave VIP state untouched.
                        boolean isPurchased = purchaseData.getPurchaseState() == 0;
                        if (SkuUtils.isValidSku(s.sku)) {
                            if (isPurchased) {
                                hasPurchased = true;
                                UserStateManager.getInstance().setCancelSubSku(null);
                                //普通一次性商品，认定永久vip
                                VipManager.getInstance().setVip(true);
                                // -1 is the lifetime marker: checkSubscriptions will not overwrite
                                // it, and the same value is broadcast to expiry observers.
                                PreferenceUtils.putLong("pro_vip_expire_time", -1L);
                                PreferenceUtils.putString("pro_vip_valid_subs_sku", JsonUtils.toJson(s));
                                LiveEventBus.get("vip_expiry_time_notify").post(-1L);
                                LogDispatcher.debug(TAG, "已购买该一次性商品：" + s.getSku());
                            } else {
                                // Lifetime VIP is revoked only when the state is 1, no purchase
                                // has been seen so far in this run, and the stored expiry is
                                // negative. For example, a stored -1 with state 1 gives VIP false
                                // and expiry 0, while a positive stored subscription expiry is
                                // left alone.
                                if (purchaseData.getPurchaseState() == 1 && !hasPurchased) {
                                    long expiryTime = PreferenceUtils.getLong("pro_vip_expire_time", 0L);
                                    if (expiryTime < 0) {
                                        VipManager.getInstance().setVip(false);
                                        PreferenceUtils.putLong("pro_vip_expire_time", 0L);
                                    }
                                }
                                LogDispatcher.debug(TAG, "未购买该一次性商品：" + s.getSku() + ", purchaseTimeMillis == " + purchaseData.getPurchaseTimeMillis() + ", state == " + purchaseData.getPurchaseState());
                            }
                        }
                    }
                    // Completion runs when the response for the last list element arrives, whether
                    // that response succeeded or not.
                    if (finalI == spList.size() - 1 && completionCallback != null) {
                        completionCallback.onCompleted();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ProductPurchase> call, @NonNull Throwable t) {
                }
            });
        }
    }

    public void verifySubscriptions(List<PurchaseRecord> spList, int retryTime, CompletionCallback completionCallback) {
        if (CollectionUtils.isEmpty(spList)) {
            return;
        }
        // Same flow as verifyInAppPurchases, except that the records are queried as subscriptions.
        ensureAccessToken(accessToken -> checkSubscriptions(spList, completionCallback, accessToken));
    }

    private void checkSubscriptions(List<PurchaseRecord> spList, CompletionCallback completionCallback, String accessToken) {
        // Read once before the requests are sent, so every response in this run compares against
        // the same stored value; a negative value means lifetime VIP and blocks subscription
        // updates.
        long expiryTime1 = PreferenceUtils.getLong("pro_vip_expire_time", 0L);
        for (int i = 0; i < spList.size(); i++) {
            PurchaseRecord s = spList.get(i);
            int finalI = i;
            TrackEventUtils.trackEvent("billing_client", "query_subs_purchase_token", s.getPurchaseToken());
            querySubscriptionPurchase(s.getSku(), s.getPurchaseToken(), accessToken, new Callback<SubscriptionPurchase>() {
                @Override
                public void onResponse(@NonNull Call<SubscriptionPurchase> call, @NonNull Response<SubscriptionPurchase> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        SubscriptionPurchase subscriptionPurchase = response.body();
                        long expiryTimeMillis = subscriptionPurchase.getExpiryTimeMillis();

                        // A subscription counts as active only while its expiry is in the future;
                        // expired ones are logged but do not clear VIP here.
                        if (expiryTimeMillis > System.currentTimeMillis()) {
                            LogDispatcher.debug(TAG, "当前是会员：" + s.getSku() + ", expiryTimeMillis = " + TimeFormat.formatDateTime(expiryTimeMillis));

                            // A user-cancelled subscription that is still active keeps VIP; its
                            // SKU is recorded as the cancelled one, and otherwise the cancelled
                            // SKU is cleared.
                            if (subscriptionPurchase.checkIsUserCancel()) {
                                LogDispatcher.error(TAG, "onResponse: 取消订阅了 == " + s.getSku());
                                UserStateManager.getInstance().setCancelSubSku(s.getSku());
                            } else {
                                UserStateManager.getInstance().setCancelSubSku(null);
                            }

                            // Example: a stored 0 or an older expiry lets the new expiryTimeMillis
                            // be saved, broadcast and turned into VIP, while a stored -1 keeps
                            // lifetime VIP and only logs.
                            if (expiryTime1 >= 0) {
                                PreferenceUtils.putLong("pro_vip_expire_time", expiryTimeMillis);
                                PreferenceUtils.putString("pro_vip_valid_subs_sku", JsonUtils.toJson(s));
                                LiveEventBus.get("vip_expiry_time_notify").post(expiryTimeMillis);
                                VipManager.getInstance().setVip(true);

                            } else {
                                LogDispatcher.debug(TAG, "onResponse: 已经是永久vip");
                            }
                        } else {
                            LogDispatcher.debug(TAG, "会员已过期：expiryTimeMillis = " + TimeFormat.formatDateTime(expiryTimeMillis));
                        }
                        TrackEventUtils.trackSubscriptionPurchase(subscriptionPurchase);
                    }
                    // Success is tracked only when the last record's response arrives, after
                    // completionCallback has run.
                    if (finalI == spList.size() - 1 && completionCallback != null) {
                        completionCallback.onCompleted();
                        TrackEventUtils.trackPurchaseVerifyResult("google", "success");
                    }
                }

                @Override
                public void onFailure(@NonNull Call<SubscriptionPurchase> call, @NonNull Throwable t) {
                }
            });
        }
    }

    /**
     * Receives the access token, which may be null when a refresh answered unsuccessfully.
     */
    public interface TokenCallback {
        void onTokenReceived(String token);
    }

    /**
     * Signals that a batch or a cancel request finished; it carries no result.
     */
    public interface CompletionCallback {
        void onCompleted();
    }
}
