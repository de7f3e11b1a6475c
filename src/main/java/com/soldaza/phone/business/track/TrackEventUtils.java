/*
 * Turns each analytics call into one send: every event method calls send with toSdk true
 * (trackOnceEvent only the first time), usually passing its arguments unchanged, while a few first
 * lowercase the event name or build the properties themselves. send picks the property form from
 * the number and kind of arguments. It uses toJsonObject to tell a properties holder from a plain
 * value and putPairs for key/value lists, then hands the result to the SDK, the log and the
 * observer. Two pieces of state are shared between threads: the ONCE set that gates trackOnceEvent
 * and the volatile observer. The other static helpers build JSON text, bucket durations and start
 * list expose trackers.
 */
package com.soldaza.phone.business.track;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.datareport.ReportApi;
import app.log.LogDispatcher;


/**
 * Front end of the analytics events. Every call names an event and its parameters in one of the forms
 * the screens use, and hands one event with a JSON object of properties to the Sensors Analytics SDK
 * and to the log (tag {@link #TAG}); the report events also go to the data report.
 * <ul>
 * <li>(event) : the event without properties;</li>
 * <li>(event, JSONObject | Map | Bundle | JSON text) : the event with those properties;</li>
 * <li>(event, value) : the event with the property "value";</li>
 * <li>(category, event, JSONObject | JSON text) : the event named second, with those properties;</li>
 * <li>(event, key, value [, key, value ...]) : the event with the pairs as properties.</li>
 * </ul>
 */
public final class TrackEventUtils {

    public static final String TAG = "TrackEvent";

    /** Events of trackOnceEvent already sent in this process. */
    public static final Set<String> ONCE = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /** Listener that receives each event after it was handed to the SDK (the debug float uses it). */
    public interface EventObserver {
        /**
         * Called on the sending thread after the log line, with the same properties object that
         * went to the SDK.
         */
        void onEvent(String event, JSONObject properties);
    }

    public static volatile EventObserver observer;

    private TrackEventUtils() {
    }

    /**
     * Like most of the methods below, this is an alias of send; all of them accept every argument
     * form listed above.
     */
    public static void trackEvent(Object event, Object... params) {
        send(true, event, params);
    }

    /**
     * The SDK gets the event first; the data report is added only for the three-argument form.
     */
    public static void reportEvent(Object event, Object... params) {
        send(true, event, params);
        toDataReport(event, params);
    }

    /**
     * A report event of the form (category, act, label) goes to the data report as well
     * (ReportApi.reportEvent, which queues it only while the report runs).
     */
    private static void toDataReport(Object category, Object... params) {
        // Example: reportEvent("edit", "export", "ok") reaches ReportApi as ("edit", "export",
        // "ok", 0), while send, finding no JSON in "ok", sends event "edit" with {"export":"ok"}.
        if (params != null && params.length == 2) {
            ReportApi.reportEvent(String.valueOf(category), String.valueOf(params[0]), String.valueOf(params[1]), 0);
        }
    }

    public static void trackClickEvent(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackDataEvent(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackCategoryAction(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackKeyValue(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackButtonEvent(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackJsonEvent(Object event, Object... params) {
        send(true, event, params);
    }

    public static void onEvent(Object event, Object... params) {
        send(true, event, params);
    }

    public static void logEvent(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackAction(Object event, Object... params) {
        send(true, event, params);
    }

    public static void reportAction(Object event, Object... params) {
        send(true, event, params);
        toDataReport(event, params);
    }

    public static void trackSensorsEvent(Object event, Object... params) {
        send(true, event, params);
    }

    public static void onSensorsEvent(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackClick(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackJson(Object event, Object... params) {
        send(true, event, params);
    }

    public static void track(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackRealtime(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackNlaEvent(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackJsonObject(Object event, Object... params) {
        send(true, event, params);
    }

    public static void logJsonEvent(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackEventJson(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackEventWithJson(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackPageEvent(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackCustomEvent(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackOnceEvent(Object event, Object... params) {
        // The key joins the event and the printed params, so ("open", "a", 1) gives "open[a, 1]";
        // arguments that print alike count as the same event. add is atomic on the concurrent set,
        // so racing callers send it once.
        if (ONCE.add(event + java.util.Arrays.toString(params))) send(true, event, params);
    }

    public static void trackLowercaseEvent(Object event, Object... params) {
        // Locale.US keeps the lowercasing independent of the device language; a null event stays
        // null, and send then drops it.
        send(true, event == null ? null : String.valueOf(event).toLowerCase(java.util.Locale.US), params);
    }

    public static void trackSensorsJson(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackResult(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackProperty(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackOrderEvent(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackKeyingEvent(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackFirebaseEvent(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackEventWithParam(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackEventParam(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackCategoryEvent(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackButtonClick(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackSensors(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackPurchaseVerifyResult(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackPageShow(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackFlowEvent(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackEventWithCategory(Object event, Object... params) {
        send(true, event, params);
    }

    public static void onSensorsJsonEvent(Object event, Object... params) {
        send(true, event, params);
    }

    public static void logData(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackJsonText(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackValue(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackUserLogin(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackSubEvent(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackResultEvent(Object event, Object... params) {
        send(true, event, params);
    }


    public static void trackMapEvent(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackEventWithSource(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackEventWithParams(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackEventLowercase(Object event, Object... params) {
        // Same as trackLowercaseEvent: Locale.US lowercasing, and null stays null.
        send(true, event == null ? null : String.valueOf(event).toLowerCase(java.util.Locale.US), params);
    }

    public static void trackBusiness(Object event, Object... params) {
        send(true, event, params);
    }

    public static void trackBundleEvent(Object event, Object... params) {
        send(true, event, params);
    }

    public static void reportJsonEvent(Object event, Object... params) {
        send(true, event, params);
    }

    public static void onWgpEvent(Object event, Object... params) {
        send(true, event, params);
    }

    public static void onCountEvent(Object event, Object... params) {
        send(true, event, params);
    }


    public static void trackPurchaseDetail(Object skuDetails, Object purchase, int index) {
        // The six arguments take the pair path of send: {"sku":…, "purchase":…, "index":index},
        // where a null object turns into the text "null".
        send(true, "purchase_detail", "sku", String.valueOf(skuDetails), "purchase", String.valueOf(purchase), "index", index);
    }

    public static void trackSubscriptionPurchase(Object subscriptionPurchase) {
        // Gson writes the object as JSON text and toJsonObject parses it back. A null object gives
        // the text "null", which is not a braced object, so send receives one null parameter and
        // sends the event without properties.
        send(true, "subscription_purchase", toJsonObject(new Gson().toJson(subscriptionPurchase)));
    }

    /** Builds the event and hands it on; returns the properties that were sent. */
    public static JSONObject send(boolean toSdk, Object eventArg, Object... params) {
        // A null event stays null rather than becoming "null", so the check below drops it.
        String event = eventArg == null ? null : String.valueOf(eventArg);
        JSONObject properties = new JSONObject();
        try {
            if (params == null || params.length == 0) {
                // the event alone
            } else if (params.length == 1) {
                // A lone argument that holds properties becomes the properties; any other non-null
                // value goes in as text, so trackEvent("share", 3) sends {"value":"3"}.
                JSONObject json = toJsonObject(params[0]);
                if (json != null) properties = json;
                else if (params[0] != null) properties.put("value", String.valueOf(params[0]));
            } else if (params.length == 2 && toJsonObject(params[1]) != null) {
                // In the (category, event, JSON) form the first argument is dropped:
                // trackEvent("edit", "export", "{\"a\":1}") sends event "export" with {"a":1}.
                event = String.valueOf(params[0]);
                properties = toJsonObject(params[1]);
            } else {
                // Every other case is a pair list, for example ("k", "v") gives {"k":"v"}.
                putPairs(properties, params);
            }
        } catch (JSONException e) {
            // The event still goes out, with the pairs put before the failing one.
            LogDispatcher.error(TAG, "bad properties of " + event + ": " + e);
        }
        // With no event name nothing is sent, logged or observed, but the properties are still
        // returned.
        if (TextUtils.isEmpty(event)) return properties;
        if (toSdk) {
            // Only this step depends on toSdk; logging and the observer run either way.
            SensorsDataAPI.sharedInstance().track(event, properties);
        }
        LogDispatcher.info(TAG, event + " " + properties);
        // The volatile field is read once, so a listener cleared by another thread between the
        // check and the call cannot cause a null dereference.
        EventObserver o = observer;
        if (o != null) o.onEvent(event, properties);
        return properties;
    }

    private static void putPairs(JSONObject properties, Object[] pairs) throws JSONException {
        // The i + 1 bound drops a trailing key without a value: ("k1", "v1", "k2") gives
        // {"k1":"v1"}.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i] == null) continue;
            // A null key skips its pair. A null value is stored as "" because org.json's put with
            // null removes the key instead of storing it.
            properties.put(String.valueOf(pairs[i]), pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
    }

    /** The properties that an argument holds, or null when it is a plain value. */
    public static JSONObject toJsonObject(Object value) {
        try {
            // The object itself is returned, not a copy.
            if (value instanceof JSONObject) return (JSONObject) value;
            if (value instanceof Map) {
                JSONObject json = new JSONObject();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    // Keys become text, so a null key becomes "null". If a put throws, the catch
                    // below returns null and send treats the whole map as a plain "value".
                    json.put(String.valueOf(e.getKey()), e.getValue());
                }
                return json;
            }
            if (value instanceof Bundle) {
                Bundle bundle = (Bundle) value;
                JSONObject json = new JSONObject();
                for (String key : bundle.keySet()) json.put(key, bundle.get(key));
                return json;
            }
            if (value instanceof String) {
                String text = ((String) value).trim();
                // Only text wrapped in braces is parsed; "[1,2]" or "abc" give null. Broken text
                // such as "{a" throws, so it also ends as a plain value.
                if (text.startsWith("{") && text.endsWith("}")) return new JSONObject(text);
            }
        } catch (JSONException ignored) {
            // not JSON: a plain value
        }
        return null;
    }

    /** A JSON object text of key/value pairs: {"k1":"v1","k2":"v2"}. */
    public static String toJsonString(String[] pairs) {
        // The cast passes the array itself as the pair list.
        return joinParams((Object[]) pairs);
    }

    public static String joinParams(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            putPairs(json, pairs);
        } catch (JSONException e) {
            LogDispatcher.error(TAG, "joinParams: " + e);
        }
        // Pair rules match send; after a failing put, the text holds the pairs put before it.
        return json.toString();
    }

    /**
     * buildParams, buildJsonString, buildKey and keyValue2JSONString all give the same text as
     * joinParams.
     */
    public static String buildParams(Object... pairs) {
        return joinParams(pairs);
    }

    public static String buildJsonString(Object... pairs) {
        return joinParams(pairs);
    }

    public static String buildKey(Object... pairs) {
        return joinParams(pairs);
    }

    public static String keyValue2JSONString(Object... pairs) {
        return joinParams(pairs);
    }

    /** Source value of a template import event: "id_name". */
    public static String buildTrackSource(String templateId, String templateName) {
        // Null parts become empty, so (null, "Intro") gives "_Intro".
        return (templateId == null ? "" : templateId) + "_" + (templateName == null ? "" : templateName);
    }

    /**
     * The id of the template that a project was made from (its getTemplateId()), or null. Read by
     * name, so the tracking classes build without the project model.
     */
    public static String getPageFlowId(Object project) {
        if (project == null) return null;
        try {
            // getMethod finds only public no-argument methods; a missing method or a throwing
            // getter ends in the catch as null. A non-text id is turned into text, so 42L gives
            // "42".
            Object id = project.getClass().getMethod("getTemplateId").invoke(project);
            return id == null ? null : String.valueOf(id);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** Bucket of a duration between two times in milliseconds, for the cancel/cost events. */
    public static String getDurationName(long startMillis, long endMillis) {
        // A negative span counts as zero. Whole seconds are truncated and lower bounds are
        // inclusive: 4999 ms gives "0-5s", 5000 ms gives "5-10s" and 60000 ms gives "60s+".
        long seconds = Math.max(0, endMillis - startMillis) / 1000;
        if (seconds < 5) return "0-5s";
        if (seconds < 10) return "5-10s";
        if (seconds < 30) return "10-30s";
        if (seconds < 60) return "30-60s";
        return "60s+";
    }

    /** Cost in whole seconds, rounded up (1500 ms gives "2"). */
    public static String calcCostTime(long millis) {
        // Adding 999 before the division rounds up: 1 ms and 1000 ms both give "1", while 0 and
        // negative values give "0".
        return String.valueOf((Math.max(0, millis) + 999) / 1000);
    }

    /**
     * Sends the expose event for each item of the list that becomes visible (once per id), with the
     * properties that the provider gives for its position.
     */
    public static RecyclerExposeTracker trackRecyclerExpose(RecyclerView recyclerView, String category, String event,
                                                            String key, int viewId, Object provider) {
        // The tracker is started before it is returned, so the caller only keeps the returned
        // reference.
        RecyclerExposeTracker tracker = new RecyclerExposeTracker(recyclerView, category, event, key, viewId, provider);
        tracker.startTracking();
        return tracker;
    }

    public static RecyclerExposeTracker trackRecyclerExpose(RecyclerView recyclerView, String category, String event,
                                                            Object provider) {
        // The short form uses the event name as the key and view id 0.
        return trackRecyclerExpose(recyclerView, category, event, event, 0, provider);
    }
}
