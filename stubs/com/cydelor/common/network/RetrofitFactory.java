// Stand-in for the media SDK's network factory: a Retrofit client with a Gson converter for the given host.
package com.cydelor.common.network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitFactory {

    public static Retrofit getRetrofit(String host) {
        String base = host.endsWith("/") ? host : host + "/";
        return new Retrofit.Builder().baseUrl(base).addConverterFactory(GsonConverterFactory.create()).build();
    }

    private RetrofitFactory() {
    }
}
