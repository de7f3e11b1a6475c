/*
 * Keeps the signed-in user's session in preferences and sends the account, login, registration and
 * purchase-report requests through UserApi. Each request passes its result to the caller's
 * ResultListener by way of UserCallback. One shared instance holds the in-memory state: the login
 * scene and platform that trackLoginEvent records and onLoginSuccess reads, the paging cursor and
 * list built up while entitlements are fetched page by page, and the cancelled-subscription SKU
 * mirrored to preferences. After a login, onLoginSuccess saves the tokens and reports cached
 * purchases, and that step then refreshes VIP state through updateVipByUserId.
 */
package app.user;

import app.log.LogDispatcher;

import android.text.TextUtils;

import com.soldaza.phone.business.iab.bean.PurchaseRecord;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.business.user.bean.CheckUserExistBean;
import com.soldaza.phone.business.user.bean.LoginHttpInfo;
import com.soldaza.phone.business.user.bean.UserAuthInfo;
import com.soldaza.phone.business.user.bean.UserBean;
import com.soldaza.phone.business.user.bean.UserSubscribeBean;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.JsonObject;
import com.jeremyliao.liveeventbus.LiveEventBus;

import config.DebugConfig;
import utils.PreferenceUtils;

import app.util2.GuideDisplayGate;
import app.util2.DateUtils;
import app.util2.LocaleUtils;

import app.user.api.ResultListener;
import app.user.api.UserApi;
import app.user.api.UserCallback;

import app.config.AppConfig;

import app.billing4.BillingManager;
import app.billing4.VipManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc 管理用户状态信息
 */

public class UserStateManager {

    private static final String TAG = "j";
    /**
     * Read once when the singleton is built, so a later change to the sandbox setting takes no
     * effect until the process restarts; appSecret and the order-report environment both depend on
     * it.
     */
    private final boolean sandbox = DebugConfig.isSandbox();
    private final String appSecret = AppConfig.getReleaseHash(sandbox);
    /**
     * One-based page cursor for updateVipByUserId; it moves forward across the recursive calls and
     * goes back to 1 when a run ends.
     */
    private int page = 1;
    /**
     * Collects entitlement items from every page of one updateVipByUserId run; it is cleared only
     * when a run starts at page 1.
     */
    private List<UserAuthInfo.AuInfoItem> authList = new ArrayList<>();
    /**
     * Set by trackLoginEvent and read by onLoginSuccess for the login analytics event, so
     * trackLoginEvent must run before the login completes.
     */
    private String platformType;
    private int loginScene;
    /**
     * In-memory copy of the preference "KEY_SUB_CANCEL_SKU"; setCancelSubSku writes both so they
     * stay in step.
     */
    private String cancelSubSku;

    /**
     * Private so instances come only from InstanceHolder; restores the saved cancelled SKU, which
     * may be null if none was stored.
     */
    private UserStateManager() {
        cancelSubSku = PreferenceUtils.getString("KEY_SUB_CANCEL_SKU", null);
        LogDispatcher.warn(TAG, "UserStateManager: init mCancelSubSku == " + cancelSubSku);
    }

    /**
     * Holder-class idiom: the JVM creates INSTANCE lazily, on the first getInstance call, and
     * class initialisation makes that creation happen once even across threads.
     */
    private static class InstanceHolder {
        private static final UserStateManager INSTANCE = new UserStateManager();

        private static UserStateManager getInstance() {
            return INSTANCE;
        }
    }

    public static UserStateManager getInstance() {
        return InstanceHolder.getInstance();
    }


    /**
     * Overwrites all five session values from the server response; isLoggedIn and autoLogin then
     * read these same keys back.
     */
    public void saveUserBean(UserBean bean) {
        PreferenceUtils.putString("access_token", bean.getAccess_token());
        PreferenceUtils.putString("user_refresh_token", bean.getRefresh_token());
        PreferenceUtils.putString("auto_login_token", bean.getAuto_login_token());
        PreferenceUtils.putString("user_email", bean.getEmail());
        PreferenceUtils.putLong("user_id", bean.getUid());
    }

    public void setUserEmail(String email) {
        PreferenceUtils.putString("user_email", email);
    }

    /**
     * 发送验证码
     *
     * @param email          邮箱地址
     * @param captchaType    验证码类型
     * @param resultListener 结果回调
     */
    public void sendEmailCaptcha(String email, int captchaType, ResultListener<Object> resultListener) {
        final JsonObject params = new JsonObject();
        params.addProperty("email", email);
        params.addProperty("captcha_type", captchaType);
        params.addProperty("brand", "filmora");
        // The response body is handed to resultListener through UserCallback; nothing is stored
        // here.
        UserApi.sendEmailCaptcha(params).enqueue(new UserCallback<>(resultListener));
    }

    public void setCancelSubSku(String sku) {
        // Passing null clears both the field and the stored preference, as the VIP and
        // subscription checks do when a subscription is active.
        cancelSubSku = sku;
        PreferenceUtils.putString("KEY_SUB_CANCEL_SKU", sku);
    }

    public void trackLoginEvent(int scene, String platformType) {
        // Kept for onLoginSuccess, which sends its own analytics event with these values and then
        // resets loginScene to 0.
        loginScene = scene;
        this.platformType = platformType;
        try {
            JSONObject jsonObject = new JSONObject();
            Map<String, String> map = new HashMap<>();
            jsonObject.put("platform_type", platformType);
            map.put("platform_type", platformType);
            // Scenes 1, 2 and 3 map to a scene label; any other value leaves "scene" out of both
            // payloads, while platform_type and is_forced are still sent.
            switch (scene) {
                case 1:// 去我的项目云按钮登陆
                    jsonObject.put("scene", "cloud_control");
                    map.put("scene", "cloud_control");
                    break;
                case 3://push 自动登陆
                    jsonObject.put("scene", "push");
                    map.put("scene", "push");
                    break;
                case 2://去我的登陆
                    jsonObject.put("scene", "set_center_pro");
                    map.put("scene", "set_center_pro");
                    break;
                default:
                    break;
            }
            // The map and the JSON object carry the same keys so the two tracking calls report
            // matching data.
            jsonObject.put("is_forced", "0");
            map.put("is_forced", "0");
            //登录入口埋点
            TrackEventUtils.trackMapEvent("login_data", "login", map);
            TrackEventUtils.trackJsonEvent("login", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loginByGoogleIdToken(String idToken, ResultListener<UserBean> resultListener) {
        final JsonObject params = new JsonObject();
        // Google login sends only the ID token, with the platform id hard-coded;
        // registerWithGoogle below sends the same id plus profile fields.
        params.addProperty("platform_id", 6); // 分配好的平台id
        params.addProperty("id_token", idToken);
        UserApi.thirdPartyLogin(params).enqueue(new UserCallback<>(resultListener));
    }


    public void registerWithGoogle(GoogleSignInAccount acct, ResultListener<LoginHttpInfo.BaseInfoBean> resultListener) {
        final JsonObject params = new JsonObject();
        params.addProperty("platform_id", 6); // 分配好的平台id
        params.addProperty("id_token", acct.getIdToken());
        params.addProperty("firstname", acct.getGivenName());
        params.addProperty("lastname", acct.getFamilyName());
        params.addProperty("nickname", acct.getDisplayName());
        // Country and language come from the device locale, not from the Google account.
        params.addProperty("country", LocaleUtils.getIso3Country());
        params.addProperty("lang", LocaleUtils.getLocaleTag());
        params.addProperty("lastname", acct.getFamilyName());
        params.addProperty("reg_source", AppConfig.getVersionCode());
        params.addProperty("reg_brand", AppConfig.getVersionCode());
        params.addProperty("region_type", 1);
        params.addProperty("register_type", 2);
        UserApi.thirdPartyRegister(params).enqueue(new UserCallback<>(resultListener));
    }


    /**
     * 更新 VIP 状态
     */
    public void updateVipByUserId() {
        LogDispatcher.warn(TAG, "updateVipByUserId: ");
        // A fresh run (page 1) drops the items collected by the previous run; later pages of a run
        // keep adding to authList.
        if (page == 1) {
            authList.clear();
        }
        // Requests 12 items per page; the callback either asks for the next page or, once all
        // pages are in, evaluates the whole list.
        UserStateManager.getInstance().fetchAuthList(page, 12, new ResultListener<UserAuthInfo>() {
            @Override
            public void onResponse(UserAuthInfo authItem) {
                // A null body ends the run as a failure and resets the cursor, so a later call
                // starts over from page 1.
                if (authItem == null) {
                    page = 1;
                    TrackEventUtils.trackResult("cydalin", "failed");
                    return;
                }
                List<UserAuthInfo.AuInfoItem> list = authItem.getList();
                authList.addAll(list);
                // Fetches the next page only while the server total is above what has been
                // collected and the last page was not empty. Example: total 30 gives 12, 24, then
                // 30 items over pages 1 to 3, then stops; an empty page also stops the run early.
                if (authItem.getTotal() > authList.size() && list.size() > 0) {
                    page++;
                    updateVipByUserId();
                    return;
                }
                // page is reset here on completion. The null-response and onFailure paths reset it
                // too, so the next call clears authList and starts again from the first page.
                page = 1;
                TrackEventUtils.trackResult("cydalin", "success");
                // With no entitlements this method changes no VIP state; the VIP flag is cleared
                // only by clearUserData.
                if (CollectionUtils.isEmpty(authList)) return;
                LogDispatcher.debug(TAG, "authList Size:" + authList.size());
                // Items are checked in server order, and the first permanent or still-active item
                // ends the loop, so later items are not looked at.
                for (UserAuthInfo.AuInfoItem itemInfo : authList) {
                    long expiryTimeMillis = itemInfo.getExpire_time();
                    int status = itemInfo.getStatus();
                    String name = itemInfo.getName();
                    String itemId = itemInfo.getAuth_item_id();
                    //判断是否是永久会员，过期时间统一设置为-1
                    boolean isPermanentVip = name != null && name.contains("permanently") && status == 1 && expiryTimeMillis == 0;
                    if (isPermanentVip) {
                        // -1 in "user_id_vip_expire_time" marks a permanent membership, so readers
                        // must not treat it as an expired timestamp.
                        PreferenceUtils.putLong("user_id_vip_expire_time", -1);
                        LogDispatcher.debug(TAG, "已购买永久会员：" + itemInfo.getName());
                        VipManager.getInstance().setVip(true);
                        getInstance().setCancelSubSku(null);
                        return;
                    } else {
                        // Written for every item that is not permanent, so if none is active the
                        // stored value ends up as the last item's expiry time.
                        PreferenceUtils.putLong("user_id_vip_expire_time", expiryTimeMillis);
                        // Expiry is compared with System.currentTimeMillis(), so it is taken as
                        // epoch milliseconds.
                        if (expiryTimeMillis > System.currentTimeMillis()) {
                            LiveEventBus.get("vip_expiry_time_notify").post(expiryTimeMillis);
                            VipManager.getInstance().setVip(true);
                            LogDispatcher.debug(TAG, "当前是会员：expiryTimeMillis = " + DateUtils.formatDateTime(expiryTimeMillis));
                            // Only an active time-limited membership goes on to check the
                            // subscription list, which may clear the cancelled-SKU marker.
                            queryUserSubscribe();
                            return;
                        } else {
                            LogDispatcher.debug(TAG, "会员已过期：expiryTimeMillis = " + DateUtils.formatDateTime(expiryTimeMillis));
                            //判断是否是一次性商品
                            boolean isLimitedFree = itemId.equals("2786") && status == 1 && expiryTimeMillis == 0;
                            if (isLimitedFree) {
                                LogDispatcher.debug(TAG, "当前购买一次性商品：" + name);
                                ResourceStateManager2.getInstance().setLimitedFreeStatus(1);
                            }
                            boolean isBadge = itemId.equals("2783") && status == 1 && expiryTimeMillis == 0;
                            if (isBadge) {
                                ResourceStateManager2.getInstance().setBadgeStatus(1);
                                LogDispatcher.debug(TAG, "当前购买一次性商品：" + name);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int msg, String errorMsg) {
                LogDispatcher.debug(TAG, "updateVipByUserId Failure：" + errorMsg);
                page = 1;
                TrackEventUtils.trackResult("cydalin", "failed");
            }
        });
    }

    /**
     * Asks the server for the user's subscriptions; the first one that is active and not cancelled
     * clears the cancelled SKU and resets the renewal guide. If none matches, both are left
     * unchanged.
     */
    private void queryUserSubscribe() {
        LogDispatcher.warn(TAG, "queryUserSubscribe: ");
        UserApi.getSubscribeSchemes().enqueue(new UserCallback<>(new ResultListener<ArrayList<UserSubscribeBean>>() {
            @Override
            public void onResponse(ArrayList<UserSubscribeBean> response) {
                if (com.cydalin.mid.utils.CollectionUtils.isEmpty(response)) {
                    LogDispatcher.warn(TAG, "onResponse: return null");
                    return;
                }
                for (UserSubscribeBean itemInfo : response) {
                    LogDispatcher.debug(TAG, "onResponse: info == " + itemInfo.toString());
                    if (itemInfo.checkIsActive() && !itemInfo.checkIsCancel()) {
                        getInstance().setCancelSubSku(null);
                        GuideDisplayGate.getInstance().resetSubRenew();
                        break;
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                LogDispatcher.error(TAG, "queryUserSubscribe: failure code == " + code + ", msg == " + msg);
            }
        }));
    }

    public void uploadGooglePayOrder(String userId, String sku, String token, ResultListener<Object> resultListener) {
        // The package name and the sandbox flag tell the server which app and which purchase
        // environment the token belongs to.
        final String bundleId = AppConfig.getPackageName(0);
        final JsonObject ret = new JsonObject();
        ret.addProperty("notification_type", "PAYMENT");
        ret.addProperty("latest_receipt", token);
        ret.addProperty("user_id", userId);
        ret.addProperty("product_code", sku);
        ret.addProperty("environment", sandbox ? "SANDBOX" : "PROD");
        ret.addProperty("package_name", bundleId);
        ret.addProperty("country", LocaleUtils.getIso3Country());
        UserApi.reportGooglePlayOrder(ret).enqueue(new UserCallback<>(resultListener));
    }

    public void uploadPurchaseRecords(List<PurchaseRecord> records) {
        // Purchases are reported only for a signed-in user, meaning one with a non-empty
        // auto-login token.
        if (!getInstance().isLoggedIn()) {
            return;
        }
        if (CollectionUtils.isEmpty(records)) {
            // 如果没有要上报的记录则查询会员状态后直接返回
            updateVipByUserId();
            return;
        }
        long userId = getUserId();
        // 0 is the default getUserId returns when no id is stored, so no order is uploaded without
        // one.
        if (userId == 0) return;
        for (int i = 0; i < records.size(); i++) {
            PurchaseRecord record = records.get(i);
            // A copy of the loop counter, so each callback knows which record it belongs to.
            int index = i;
            // All uploads are sent at once without waiting for each other.
            uploadGooglePayOrder(String.valueOf(userId), record.sku, record.purchaseToken, new ResultListener<Object>() {
                @Override
                public void onResponse(Object response) {
                    LogDispatcher.debug(TAG, "uploadGooglePayOrder Success userId：" + userId + " suk:" +
                            record.sku + " purchaseToken:" + record.purchaseToken);
                    // The VIP refresh runs when the callback for the last record in the list
                    // arrives, on success or failure; the other records' callbacks only log.
                    if (index == records.size() - 1) {
                        updateVipByUserId();
                    }
                }

                @Override
                public void onFailure(int msg, String errorMsg) {
                    LogDispatcher.debug(TAG, "uploadGooglePayOrder Failure userId：" + userId + " suk:" +
                            record.sku + " purchaseToken:" + record.purchaseToken);
                    if (index == records.size() - 1) {
                        updateVipByUserId();
                    }
                }
            });
        }
    }

    /**
     * 验证邮箱验证码
     *
     * @param email          邮箱地址
     * @param captcha        验证码
     * @param captchaType    验证码类型
     * @param resultListener 验证结果回调
     */
    public void checkCaptcha(String email, String captcha, int captchaType, ResultListener<Object> resultListener) {
        final JsonObject params = new JsonObject();
        params.addProperty("email", email);
        params.addProperty("captcha_type", captchaType);
        params.addProperty("captcha", captcha);
        UserApi.validateEmailCaptcha(params).enqueue(new UserCallback<>(resultListener));
    }

    public void loginWithOAuthCaptcha(String email, String captcha, String oAuthId, ResultListener<UserBean> resultListener) {
        final JsonObject params = new JsonObject();
        params.addProperty("email", email);
        // Sends the captcha together with the OAuth id and product id to bind the account and sign
        // in with one request.
        params.addProperty("account_type", 2);
        params.addProperty("captcha_type", 8);
        params.addProperty("captcha", captcha);
        params.addProperty("oauth_id", oAuthId);
        //分配好的平台id
        params.addProperty("platform_id", 6);
        //验证码
        params.addProperty("captcha", captcha);
        //注册来源
        params.addProperty("reg_source", AppConfig.getVersionCode());
        //产品id
        params.addProperty("source_product_id", AppConfig.getTicketId(1));
        UserApi.bindAccountCaptcha(params).enqueue(new UserCallback<>(resultListener));
    }

    public void refreshUserInfo() {
        // Uses the stored auto-login credentials; a non-null result runs the full login-success
        // path, so tokens are saved again and purchases are reported again. Failures are dropped.
        getInstance().autoLogin(new ResultListener<UserBean>() {
            @Override
            public void onResponse(UserBean userBean) {
                if (userBean != null) {
                    getInstance().onLoginSuccess(userBean);
                }
            }
            @Override
            public void onFailure(int i, String s) {
            }
        });
    }

    public void autoLogin(ResultListener<UserBean> resultListener) {
        final JsonObject params = new JsonObject();
        // Every field here comes from what saveUserBean stored; before any login they are "" and
        // 0.
        params.addProperty("app_secret", appSecret);
        params.addProperty("username", getUserEmail());
        params.addProperty("auto_login_token", getAutoLoginToken());
        params.addProperty("uid", getUserId());
        UserApi.autoLogin(params).enqueue(new UserCallback<>(resultListener));
    }

    public void checkUserExist(String email, ResultListener<CheckUserExistBean> resultListener) {
        UserApi.checkUserExist(email).enqueue(new UserCallback<>(resultListener));
    }

    /**
     * Writes empty or zero values rather than removing keys. Afterwards isLoggedIn returns false,
     * getUserId returns 0, and VIP status and expiry are reset.
     */
    public void clearUserData() {
        PreferenceUtils.putString("access_token", "");
        PreferenceUtils.putString("user_refresh_token", "");
        PreferenceUtils.putString("auto_login_token", "");
        PreferenceUtils.putString("user_email", "");
        PreferenceUtils.putLong("user_id", 0);
        VipManager.getInstance().setVip(false);
        PreferenceUtils.putLong("user_id_vip_expire_time", 0);
    }

    public String getAccessToken() {
        return PreferenceUtils.getString("access_token", "");
    }


    public String getEnvironment() {
        return AppConfig.getBuildHash(sandbox);
    }

    public String getAutoLoginToken() {
        return PreferenceUtils.getString("auto_login_token", "");
    }

    public String getCancelSubSku() {
        return cancelSubSku;
    }

    public String getSubscriptionSku() {
        return getCancelSubSku();
    }

    public String getUserEmail() {
        return PreferenceUtils.getString("user_email", "");
    }

    public long getUserId() {
        return PreferenceUtils.getLong("user_id", 0);
    }

    public void fetchAuthList(int page, int pageSize, ResultListener<UserAuthInfo> resultListener) {
        UserApi.getPlanOwner(String.valueOf(AppConfig.getVersionCode()), page, pageSize).enqueue(new UserCallback<>(resultListener));
    }

    /**
     * Logged-in state depends only on the auto-login token, not on the access token or user id.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(PreferenceUtils.getString("auto_login_token", ""));
    }

    public void fetchSubscribeInfo(ResultListener<Object> resultListener) {
        UserApi.logout().enqueue(new UserCallback<>(resultListener));
    }

    public void loginWithPassword(String email, String password, ResultListener<UserBean> resultListener) {
        final JsonObject params = new JsonObject();
        params.addProperty("grant_type", "password");
        params.addProperty("app_secret", appSecret);
        params.addProperty("username", email);
        params.addProperty("password", password);
        UserApi.getClientToken(params).enqueue(new UserCallback<>(resultListener));
    }

    public void onLoginSuccess(UserBean response) {
        // Saving comes first, so that uploadPurchaseRecords below sees the new token and user id
        // and does not return early.
        saveUserBean(response);
        LiveEventBus.get("user_login_success").post(loginScene);
        //登录成功埋点
        TrackEventUtils.trackUserLogin(loginScene, platformType, String.valueOf(response.getUid()));
        // Reports the purchase records cached by BillingManager; this ends in updateVipByUserId
        // whether or not records exist.
        uploadPurchaseRecords(BillingManager.getInstance().getCachedRecords());
        // Reset after use so a later login without a new trackLoginEvent call reports scene 0.
        loginScene = 0;
    }

    public void registerByEmail(String account, String password,
                                String firstName, String lastName,
                                String country,
                                ResultListener<UserBean> resultListener) {
        final JsonObject params = new JsonObject();
        // Email registration uses the same account_type value that loginWithOAuthCaptcha sends.
        params.addProperty("account_type", 2);
        params.addProperty("email", account);
        params.addProperty("password", password);
        params.addProperty("firstname", firstName);
        params.addProperty("lastname", lastName);
        params.addProperty("country", country);
        params.addProperty("lang", LocaleUtils.getLocaleTag());
        params.addProperty("reg_source", AppConfig.getVersionCode());
        params.addProperty("reg_brand", AppConfig.getVersionCode());
        params.addProperty("region_type", 1);
        params.addProperty("register_type", 2);
        UserApi.createAccount(params).enqueue(new UserCallback<>(resultListener));
    }

    public void loginWithClientCredentials(ResultListener<UserBean> resultListener) {
        final JsonObject params = new JsonObject();
        // The client_credentials grant sends only the app secret, with no user credentials.
        params.addProperty("grant_type", "client_credentials");
        params.addProperty("app_secret", appSecret);
        UserApi.refreshClientToken(params).enqueue(new UserCallback<>(resultListener));
    }

    public void loginAsGuest(ResultListener<UserBean> resultListener) {
        UserApi.getAccount().enqueue(new UserCallback<>(resultListener));
    }

    public void setAccessToken(String accessToken) {
        PreferenceUtils.putString("access_token", accessToken);
    }
}
