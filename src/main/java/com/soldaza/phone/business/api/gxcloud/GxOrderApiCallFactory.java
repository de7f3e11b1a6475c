/*
 * Turns Play Billing purchases into a JSON array and posts it to the order report endpoint in one
 * asynchronous call. The client is a lazily built singleton whose base URL is read only once, when
 * it is first created. So unlike the other GX factories, it does not follow a later change of the
 * base URL property. Its callbacks are empty, so neither the result nor a failure reaches the
 * caller.
 */
package com.soldaza.phone.business.api.gxcloud;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.soldaza.phone.business.api.gxcloud.bean.GXBaseCloudRes;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Reports Google Play orders to the GX order service, in the background; failures are ignored.
 */
public final class GxOrderApiCallFactory {

    interface OrderService {
        @POST("order/v1/googleplay/report")
        Call<GXBaseCloudRes<String>> uploadGooglePayOrder(@Body RequestBody body);
    }

    private static volatile GxOrderApiCallFactory instance;

    private final OrderService service;

    private GxOrderApiCallFactory() {
        service = new Retrofit.Builder()
                .baseUrl(GXCloudHost.Companion.getBASE_URL())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(OrderService.class);
    }

    public static GxOrderApiCallFactory getInstance() {
        if (instance == null) {
            synchronized (GxOrderApiCallFactory.class) {
                if (instance == null) instance = new GxOrderApiCallFactory();
            }
        }
        return instance;
    }

    /** Sends each purchase's order id, skus, token and time, with the price of the sku bought. */
    public void uploadGooglePayOrder(List<Purchase> purchases, SkuDetails skuDetails) {
        // Null or empty input sends no request at all.
        if (purchases == null || purchases.isEmpty()) return;
        JsonArray orders = new JsonArray();
        for (Purchase purchase : purchases) {
            JsonObject order = new JsonObject();
            order.addProperty("order_id", purchase.getOrderId());
            order.addProperty("purchase_token", purchase.getPurchaseToken());
            order.addProperty("purchase_time", purchase.getPurchaseTime());
            JsonArray skus = new JsonArray();
            for (String sku : purchase.getSkus()) {
                skus.add(sku);
                // Price and currency go only on an order holding the sku of skuDetails. For
                // example, with orders for skus A and B and skuDetails for B, only the B order
                // gets price_micros and currency.
                if (skuDetails != null && sku.equals(skuDetails.getSku())) {
                    order.addProperty("price_micros", skuDetails.getPriceAmountMicros());
                    order.addProperty("currency", skuDetails.getPriceCurrencyCode());
                }
            }
            order.add("skus", skus);
            orders.add(order);
        }
        // The body is a JSON array of objects with order_id, purchase_token, purchase_time and
        // skus, plus price fields where they matched, sent as application/json.
        RequestBody body = RequestBody.create(orders.toString(), MediaType.parse("application/json"));
        // enqueue returns at once and the request runs in the background, so this method never
        // blocks on the network.
        service.uploadGooglePayOrder(body).enqueue(new Callback<GXBaseCloudRes<String>>() {
            @Override
            public void onResponse(Call<GXBaseCloudRes<String>> call, Response<GXBaseCloudRes<String>> response) {
            }

            @Override
            public void onFailure(Call<GXBaseCloudRes<String>> call, Throwable t) {
            }
        });
    }
}
