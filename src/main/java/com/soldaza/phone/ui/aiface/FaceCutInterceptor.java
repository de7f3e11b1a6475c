package com.soldaza.phone.ui.aiface;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Marks every face fusion request with the app's package, so the service can tell its caller.
 */
public class FaceCutInterceptor implements Interceptor {
    private final String packageName;

    public FaceCutInterceptor(Context context) {
        this.packageName = context == null ? "" : context.getPackageName();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder().header("X-App-Package", packageName).build();
        return chain.proceed(request);
    }
}
