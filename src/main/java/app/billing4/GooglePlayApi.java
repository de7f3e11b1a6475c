/*
 * Declares the Retrofit endpoints for Google's OAuth token service and the Android Publisher
 * purchases API; each method returns an unstarted Call that the caller enqueues.
 */
package app.billing4;

import com.soldaza.phone.business.iab.bean.GoogleAccsessTokenBean;
import com.soldaza.phone.business.iab.bean.ProductPurchase;
import com.soldaza.phone.business.iab.bean.SubscriptionPurchase;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface GooglePlayApi {

    /**
     * Exchanges a stored refresh token for a short-lived access token, with every credential sent
     * as a query parameter rather than in a form body.
     */
    @POST("/oauth2/v4/token")
    Call<GoogleAccsessTokenBean> refreshAccessToken(
            @Query("client_id") String clientId,
            @Query("grant_type") String grantType,
            @Query("client_secret") String clientSecret,
            @Query("refresh_token") String refreshToken
    );

    /**
     * Each purchase call passes the OAuth access token as the access_token query parameter, not as
     * an Authorization header, and fills the three path segments exactly as given.
     */
    @GET("/androidpublisher/v3/applications/{packageName}/purchases/products/{productId}/tokens/{token}")
    Call<ProductPurchase> getProductPurchase(
            @Path("packageName") String packageName,
            @Path("productId") String productId,
            @Path("token") String token,
            @Query("access_token") String accessToken
    );

    @GET("/androidpublisher/v3/applications/{packageName}/purchases/subscriptions/{subscriptionId}/tokens/{token}")
    Call<SubscriptionPurchase> getSubscriptionPurchase(
            @Path("packageName") String packageName,
            @Path("subscriptionId") String subscriptionId,
            @Path("token") String token,
            @Query("access_token") String accessToken
    );

    /**
     * The ":cancel" action is part of the path template, so the POST goes to the purchase-token
     * URL with that suffix appended.
     */
    @POST("/androidpublisher/v3/applications/{packageName}/purchases/subscriptions/{subscriptionId}/tokens/{token}:cancel")
    Call<Void> cancelSubscription(
            @Path("packageName") String packageName,
            @Path("subscriptionId") String subscriptionId,
            @Path("token") String token,
            @Query("access_token") String accessToken
    );
}
