// Stand-in for the GIPHY UI SDK entry point (com.giphy.sdk.ui.Giphy): keeps the API key and the API base URL.
package com.giphy.sdk.ui;

import android.content.Context;

/**
 * configure() records the API key that content requests send. Requests go to the GIPHY API at the
 * base URL of the system property {@code giphy.api.base_url} (default https://api.giphy.com/v1/).
 */
public final class Giphy {
    public static final Giphy INSTANCE = new Giphy();
    public static final String BASE_URL_PROPERTY = "giphy.api.base_url";

    private volatile String apiKey;
    private volatile Context context;

    private Giphy() {
    }

    public void configure(Context context, String apiKey, boolean verificationMode) {
        this.context = context == null ? null : context.getApplicationContext();
        this.apiKey = apiKey;
    }

    public String getApiKey() {
        return apiKey;
    }

    public Context getContext() {
        return context;
    }

    public String getBaseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY, "https://api.giphy.com/v1/");
        return url.endsWith("/") ? url : url + "/";
    }
}
