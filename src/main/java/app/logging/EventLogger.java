/*
 * Listens for log events from an event source and sends them as JSON to a remote log endpoint,
 * gated by remote-config flags from the ad session. The constructor subscribes itself to the
 * source when one is given. onEvent chooses which flag gates the event, and sendLog hands the body
 * to a new LogSender whose callback only logs success or the failure message.
 */
package app.logging;

import android.content.Context;
import android.text.TextUtils;

import events.EventSource;
import events.LogEvent;
import events.LogEventListener;

import app.log2.Logger;

import org.json.JSONObject;

import session.AdSession;
import session.RemoteConfig;

public class EventLogger implements LogEventListener
{
    public static final String TAG = "c";

    public final Context context;
    public final AdSession adSession;
    public final String appToken;


    public static String getTag()
    {
        return TAG;
    }

    public EventLogger(Context context, EventSource adSessionManager, AdSession adSession,  String appToken)
    {
        this.context = context;
        this.adSession = adSession;
        this.appToken = appToken;

        if(adSessionManager != null)adSessionManager.addListener(this);
    }

    @Override
    public void onEvent(LogEvent event)
    {
        if (event != null && adSession != null)
        {
            RemoteConfig config = adSession.getConfig();


            // Error types ("error", "render_error") are sent when ad_errors is on. If that flag is
            // off, or the type is anything else, the event still goes out when ad_events is on.
            if (!TextUtils.isEmpty(event.getType()) &&
                    (event.getType().equals("error") || event.getType().equals("render_error")) &&
                    config.isEnabled("ad_errors"))
            {
                sendLog(event.toJson(), appToken);
            }
            else if (config.isEnabled("ad_events"))
            {
                sendLog(event.toJson(), appToken);
            }
        }
    }

    public final void sendLog(JSONObject body, String appToken)
    {
        final LogSender sender = new LogSender();
        sender.send(context, appToken, body, new LogSender.LogCallback()
        {
            @Override
            public void onSuccess3()
            {
                Logger.d(getTag(), "Log submitted successfully");
            }

            @Override
            public void onFailure2(Throwable exception)
            {
                Logger.e(getTag(), exception.getMessage());
            }
        });
    }
}
