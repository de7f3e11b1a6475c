/*
 * Exposes the user-account endpoints through one lazily created UserApi that builds a UserService
 * with Retrofit. Each static method returns an unexecuted Call, and the caller decides whether to
 * execute or enqueue it, for example with a UserCallback. The base URL is applied in
 * onInitializeRetrofitBuilder, and the timeout and access token come from getTimeout and
 * getAccessToken. These hooks are overridden from BaseUserRequest, so the service obtained through
 * getService reflects them.
 */
package app.user.api;

import com.soldaza.phone.business.user.bean.CheckUserExistBean;
import com.soldaza.phone.business.user.bean.LoginHttpInfo;
import com.soldaza.phone.business.user.bean.UserAuthInfo;
import com.soldaza.phone.business.user.bean.UserBean;
import com.soldaza.phone.business.user.bean.UserSubscribeBean;
import com.soldaza.phone.business.user.request.BaseUserRequest;
import com.soldaza.phone.business.user.request.UserCloudBean;
import com.google.gson.JsonObject;

import config.DebugConfig;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Retrofit;

import app.user.UserStateManager;

public final class UserApi extends BaseUserRequest<UserService> {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static UserApi instance;
    // Test server when the debug config is on
    public static final String baseUrl = DebugConfig.isTestEnvironment() ? "https://api-test.example" : "https://api.example";

    /**
     * The service interface class is passed up so the base class can create its implementation.
     */
    public UserApi() {
        super(UserService.class);
    }

    public static UserApi getInstance() {
        if (UserApi.instance == null) {
            UserApi.instance = new UserApi();
        }
        return UserApi.instance;
    }

    /**
     * None of these static methods sends anything; a request goes out only when the returned Call
     * is executed or enqueued.
     */
    public static Call<UserCloudBean<ArrayList<UserSubscribeBean>>> getSubscribeSchemes() {
        return getInstance().getService().getSubscribeSchemes();
    }

    public static Call<UserCloudBean<LoginHttpInfo.BaseInfoBean>> thirdPartyRegister(final JsonObject info) {
        return getInstance().getService().thirdPartyRegister(info);
    }

    public static Call<UserCloudBean<UserBean>> createAccount(final JsonObject data) {
        return getInstance().getService().createAccount(data);
    }

    public static Call<UserCloudBean<UserBean>> bindAccountCaptcha(final JsonObject info) {
        return getInstance().getService().bindAccountCaptcha(info);
    }

    public static Call<UserCloudBean<CheckUserExistBean>> checkUserExist(final String email) {
        return getInstance().getService().checkUserExist(email);
    }

    public static Call<UserCloudBean<UserBean>> thirdPartyLogin(final JsonObject info) {
        return getInstance().getService().thirdPartyLogin(info);
    }

    public static Call<UserCloudBean<UserBean>> autoLogin(final JsonObject data) {
        return getInstance().getService().autoLogin(data);
    }

    public static Call<UserCloudBean<Object>> validateEmailCaptcha(final JsonObject data) {
        return getInstance().getService().validateEmailCaptcha(data);
    }

    public static Call<UserCloudBean<Object>> sendEmailCaptcha(final JsonObject data) {
        return getInstance().getService().sendEmailCaptcha(data);
    }

    public static Call<UserCloudBean<UserBean>> getAccount() {
        return getInstance().getService().getAccount();
    }

    /**
     * page and size go into the query as page and pagesize, and busId as busi_id.
     */
    public static Call<UserCloudBean<UserAuthInfo>> getPlanOwner(final String busId, final int page, final int size) {
        return getInstance().getService().getPlanOwner(busId, page, size);
    }

    public static Call<UserCloudBean<Object>> reportGooglePlayOrder(final JsonObject data) {
        return getInstance().getService().reportGooglePlayOrder(data);
    }

    /**
     * getClientToken and refreshClientToken hit the same endpoint; only the JSON the caller
     * supplies tells them apart.
     */
    public static Call<UserCloudBean<UserBean>> getClientToken(final JsonObject data) {
        return getInstance().getService().getClientToken(data);
    }

    public static Call<UserCloudBean<UserBean>> refreshClientToken(final JsonObject data) {
        return getInstance().getService().refreshClientToken(data);
    }

    public static Call<UserCloudBean<Object>> logout() {
        return getInstance().getService().logout();
    }

    /**
     * The base URL is set after the superclass's builder setup, so it takes effect over any base
     * URL set there.
     */
    @Override
    public void onInitializeRetrofitBuilder(Retrofit.Builder builder) {
        super.onInitializeRetrofitBuilder(builder);
        builder.baseUrl(baseUrl);
    }

    @Override
    public long getTimeout() {
        // A fixed timeout value returned to BaseUserRequest.
        return 15000L;
    }

    @Override
    public String getAccessToken() {
        // Read from UserStateManager each time it is asked for, so a login or logout is picked up
        // without recreating the API.
        return UserStateManager.getInstance().getAccessToken();
    }
}
