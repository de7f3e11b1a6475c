package com.soldaza.phone.business.user.request;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit service of the user API once, on first use. Subclasses set the base URL in
 * onInitializeRetrofitBuilder, the timeout in getTimeout and the bearer token in getAccessToken,
 * which is read again for every request.
 * <p>
 * The system property {@code user.api.base_url} (for example http://127.0.0.1:8090) sends every
 * request to that host instead of the one the subclass names.
 */
public abstract class BaseUserRequest<T> {
    public static final String KEY_BASE_URL = "user.api.base_url";

    public final Class<T> serviceClass;
    public T service;

    public BaseUserRequest(Class<T> serviceClass) {
        this.serviceClass = serviceClass;
    }

    public synchronized T getService() {
        if (service == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            onInitializeRetrofitBuilder(builder);
            service = builder.client(buildClient()).build().create(serviceClass);
        }
        return service;
    }

    public void onInitializeRetrofitBuilder(Retrofit.Builder builder) {
        builder.addConverterFactory(GsonConverterFactory.create());
    }

    public long getTimeout() {
        return 10000L;
    }

    public String getAccessToken() {
        return null;
    }

    public OkHttpClient buildClient() {
        long timeout = getTimeout();
        return new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    Request.Builder rb = request.newBuilder();
                    String token = getAccessToken();
                    if (!TextUtils.isEmpty(token)) {
                        rb.header("Authorization", "Bearer " + token);
                    }
                    HttpUrl target = HttpUrl.parse(String.valueOf(System.getProperty(KEY_BASE_URL)));
                    if (target != null) {
                        rb.url(request.url().newBuilder().scheme(target.scheme())
                                .host(target.host()).port(target.port()).build());
                    }
                    return chain.proceed(rb.build());
                })
                .build();
    }
}
