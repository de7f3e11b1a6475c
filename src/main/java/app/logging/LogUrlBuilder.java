/*
 * Builds the HTTPS log endpoint URL with the path "log" and the app token as the apptoken query
 * parameter.
 */
package app.logging;

import android.net.Uri;

public class LogUrlBuilder
{
    public static String buildLogUrl(String appToken)
    {
        Uri uri = new Uri.Builder()
                .scheme("https")
                .authority("api.pubnative.net")
                .appendPath("log")
                .appendQueryParameter("apptoken", appToken)
                .build();
        return uri.toString();
    }
}
