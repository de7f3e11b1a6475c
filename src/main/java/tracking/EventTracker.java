package tracking;

import android.content.Context;

import com.soldaza.phone.business.track.TrackEventUtils;

/**
 * Event reporting of the ad and notification code. Every form hands one event to
 * {@link TrackEventUtils}: the event name, with its one parameter (key, value) where given.
 */
public final class EventTracker {

    /** Used for the (category, action, label, value) events of the message centre. */
    public static final EventTracker instance = new EventTracker();

    private EventTracker() {
    }

    /** The event named category, with its action, label and value as properties. */
    public void trackEvent(String category, String action, String label, long value) {
        TrackEventUtils.trackEvent(category, "action", action, "label", label, "value", value);
    }

    public static void track(Context context, String event) {
        TrackEventUtils.trackEvent(event);
    }

    public static void track(Context context, String event, String key, Object value) {
        TrackEventUtils.trackEvent(event, key, value);
    }

    public static void trackWithReason(Context context, String event, String key, Object reason) {
        track(context, event, key, reason);
    }

    public static void trackEvent(Context context, String event) {
        track(context, event);
    }

    public static void trackEventWithParam(Context context, String event, String key, Object value) {
        track(context, event, key, value);
    }

    public static void logEvent(Context context, String event) {
        track(context, event);
    }

    public static void logEvent(Context context, String event, String key, Object value) {
        track(context, event, key, value);
    }

    public static void logEventWithParam(Context context, String event, String key, Object value) {
        track(context, event, key, value);
    }

    public static void report(Context context, String event) {
        track(context, event);
    }

    public static void reportWithParam(Context context, String event, String key, Object value) {
        track(context, event, key, value);
    }
}
