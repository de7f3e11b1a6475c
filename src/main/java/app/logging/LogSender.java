/*
 * Posts a JSON log body to the URL built from the app token and reports the outcome through
 * LogCallback.
 */
package app.logging;

import android.content.Context;
import android.text.TextUtils;

import app.log2.Logger;

import network.HttpRequester;

import org.json.JSONObject;

public class LogSender
{
    public static final String TAG = "b";

    public void send(Context context, String appToken, JSONObject body, LogCallback callback)
    {
        // A missing context or body, or an empty token, fails at once with an "Invalid log body."
        // exception and no request is made.
        if(context == null || body == null || TextUtils.isEmpty(appToken))
        {
            if(callback != null)
            {
                callback.onFailure2(new Exception("Invalid log body."));
            }
            return;
        }
        String url = LogUrlBuilder.buildLogUrl(appToken);
        try
        {
            // Success and failure from the requester are passed straight through, and a null
            // callback is tolerated here.
            HttpRequester.makeRequest(context, url, null,body.toString(), new HttpRequester.RequestListener()
            {
                @Override
                public void onSuccess(String response)
                {
                    if(callback != null) callback.onSuccess3();
                }

                @Override
                public void onFailure(Throwable exception)
                {
                    if(callback != null) callback.onFailure2(exception);
                }
            });
        }
        catch(Exception e)
        {
            // An exception thrown while starting the request is logged under TAG and then reported
            // as a failure.
            Logger.e(TAG, e.getMessage());
            callback.onFailure2(e);
        }
    }

    public interface LogCallback
    {
        void onSuccess3();

        void onFailure2(Throwable exception);
    }

}
