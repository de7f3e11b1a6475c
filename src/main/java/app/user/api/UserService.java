/*
 * Declares the user, plan, subscription and order endpoints as a Retrofit interface. Every
 * response is wrapped in a UserCloudBean, and request bodies are raw JsonObject values built by
 * the caller. All paths begin with "/", so Retrofit resolves them from the host root of the base
 * URL that UserApi sets, not from any path in it.
 */
package app.user.api;

import com.soldaza.phone.business.user.bean.CheckUserExistBean;
import com.soldaza.phone.business.user.bean.LoginHttpInfo;
import com.soldaza.phone.business.user.bean.UserAuthInfo;
import com.soldaza.phone.business.user.bean.UserBean;
import com.soldaza.phone.business.user.bean.UserSubscribeBean;
import com.soldaza.phone.business.user.request.UserCloudBean;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UserService {
    @POST("/v3/user/account/third-login")
    Call<UserCloudBean<UserBean>> thirdPartyLogin(@Body JsonObject body);

    @GET("/v3/user/account")
    Call<UserCloudBean<UserBean>> getAccount();

    @POST("/v3/user/account/third-register")
    Call<UserCloudBean<LoginHttpInfo.BaseInfoBean>> thirdPartyRegister(@Body JsonObject info);

    @POST("/v3/user/account_captcha/bind")
    Call<UserCloudBean<UserBean>> bindAccountCaptcha(@Body JsonObject info);

    @POST("/v3/user/account")
    Call<UserCloudBean<UserBean>> createAccount(@Body JsonObject data);

    /**
     * The email is sent as a query parameter, so it appears in the request URL.
     */
    @GET("/v3/user/check-user-exists")
    Call<UserCloudBean<CheckUserExistBean>> checkUserExist(@Query("email") final String email);

    @POST("/v3/user/account/auto-login")
    Call<UserCloudBean<UserBean>> autoLogin(@Body JsonObject data);

    @POST("/v3/user/email-captcha/validate")
    Call<UserCloudBean<Object>> validateEmailCaptcha(@Body JsonObject body);

    @POST("/v3/user/email/captcha")
    Call<UserCloudBean<Object>> sendEmailCaptcha(@Body JsonObject data);

    /**
     * Query names differ from the Java parameter names: busi_id, page and pagesize.
     */
    @GET("/v3/plan/plan/owner")
    Call<UserCloudBean<UserAuthInfo>> getPlanOwner(@Query("busi_id") String busId, @Query("page") int page, @Query("pagesize") int size);

    @POST("/v1/pcapi/order/report/googleplay")
    Call<UserCloudBean<Object>> reportGooglePlayOrder(@Body JsonObject data);

    @GET("/v3/subscribe/user-schemes")
    Call<UserCloudBean<ArrayList<UserSubscribeBean>>> getSubscribeSchemes();

    @POST("/v3/user/client/token")
    Call<UserCloudBean<UserBean>> getClientToken(@Body JsonObject body);

    /**
     * Same POST path as getClientToken; what differs is only the body the caller builds.
     */
    @POST("/v3/user/client/token")
    Call<UserCloudBean<UserBean>> refreshClientToken(@Body JsonObject body);

    /**
     * Sends a DELETE with no body.
     */
    @DELETE("/v3/user/token")
    Call<UserCloudBean<Object>> logout();
}
