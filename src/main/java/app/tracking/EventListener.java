/*
 * Callback contract shared by all five registry slots: two event-tracking calls and three
 * lifecycle calls that each receive a Context.
 */
package app.tracking;

import android.content.Context;

import java.util.Map;

public interface EventListener {

    void trackEvent(Context context,String eventId);

    void trackEventWithParams(Context context,String eventId,Map<String,String>params);

    void onStart(Context context);

    void onResume(Context context);

    void onStop(Context context);
}
