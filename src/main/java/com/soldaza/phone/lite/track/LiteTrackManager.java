/*
 * Sends the lite edition's analytics events: each trackX method pairs its positional arguments
 * with a fixed list of property names and hands them to send, which builds a JSONObject, adds the
 * "lite_" prefix and passes it on to TrackEventUtils.send with true. trackEvent is the free-form
 * path, and it also attaches a "duration" when startTiming was called for the same name first; the
 * two share the timings map. One shared instance is reached through INSTANCE, getInstance() or
 * Companion.
 */
package com.soldaza.phone.lite.track;

import android.os.SystemClock;

import com.soldaza.phone.business.track.TrackEventUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The events of the lite edition (home, editor actions, materials, ads, purchase pages). Each method
 * sends the event named after it ("trackGiftBoxClick" sends "gift_box_click") with its arguments under
 * the property names of the method, through {@link TrackEventUtils} to the analytics SDK.
 */
public final class LiteTrackManager {

    /**
     * Goes in front of every event name sent. trackEvent adds it only when missing, so
     * trackEvent("home") and trackEvent("lite_home") both send "lite_home"; send always adds it,
     * so trackGiftBoxClick goes out as "lite_gift_box_click".
     */
    public static final String EVENT_PREFIX = "lite_";

    public static final LiteTrackManager INSTANCE = new LiteTrackManager();

    /** Kotlin-style access: LiteTrackManager.Companion.getInstance(). */
    public static final Companion Companion = new Companion();

    /**
     * Lets Kotlin-style callers reach the same INSTANCE; it holds no state of its own.
     */
    public static final class Companion {
        public LiteTrackManager getInstance() {
            return INSTANCE;
        }
    }

    /** Start times of startTiming, by event. */
    public final Map<String, Long> timings = new ConcurrentHashMap<>();

    public static LiteTrackManager getInstance() {
        return INSTANCE;
    }

    /**
     * The start time is removed, not just read, so a duration rides only on the first trackEvent
     * after startTiming, and later calls send empty properties until startTiming runs again. The
     * lookup uses the name as passed, before any prefix is added, so startTiming("home") pairs
     * with trackEvent("home") but not with trackEvent("lite_home").
     */
    public void trackEvent(String event) {
        JSONObject properties = new JSONObject();
        Long start = timings.remove(event);
        if (start != null) {
            try {
                // elapsedRealtime is monotonic and counts deep sleep, so a wall-clock change
                // cannot skew it; a start at 1000 and a call at 3500 send a duration of 2500.
                properties.put("duration", SystemClock.elapsedRealtime() - start);
            } catch (JSONException ignored) {
                // a long always fits
            }
        }
        TrackEventUtils.send(true, event.startsWith(EVENT_PREFIX) ? event : EVENT_PREFIX + event, properties);
    }

    /** The next trackEvent of this event carries the milliseconds since now as "duration". */
    public void startTiming(String event) {
        // Calling it again for the same event replaces the earlier start, so only the latest start
        // is measured.
        timings.put(event, SystemClock.elapsedRealtime());
    }

    /**
     * Sends edit_action (as lite_edit_action), not action, with the arguments bound in the order
     * action, position, menu, type, is_pro.
     */
    public void trackMenuAction(String action, int position, String menu, String type, boolean isPro) {
        trackEditAction(action, position, menu, type, isPro);
    }

    /**
     * type goes out as an empty string rather than being left out, so the edit_action properties
     * still carry all five keys.
     */
    public void trackMenuActionWithoutType(String action, int position, String menu, boolean isPro) {
        trackEditAction(action, position, menu, "", isPro);
    }

    /**
     * Same five keys as trackEditAction, but under the event lite_action.
     */
    public void trackAction(Object... values) {
        send("action", new String[]{"action", "position", "menu", "type", "is_pro"}, values);
    }

    public void trackAdEvent(Object... values) {
        send("ad_event", new String[]{"value"}, values);
    }

    public void trackAdPage(Object... values) {
        send("ad_page", new String[]{"value"}, values);
    }

    public void trackAdShow(Object... values) {
        send("ad_show", new String[]{"source", "loaded"}, values);
    }

    public void trackAdSource(Object... values) {
        send("ad_source", new String[]{"value"}, values);
    }

    public void trackClick(Object... values) {
        send("click", new String[]{"value"}, values);
    }

    public void trackClipLimitPopClick(Object... values) {
        send("clip_limit_pop_click", new String[]{"button", "is_vip"}, values);
    }

    public void trackClipLimitPopShow(Object... values) {
        send("clip_limit_pop_show", new String[]{"is_vip"}, values);
    }

    public void trackEditAction(Object... values) {
        send("edit_action", new String[]{"action", "position", "menu", "type", "is_pro"}, values);
    }

    public void trackExportClick(Object... values) {
        send("export_click", new String[]{"value"}, values);
    }

    public void trackExportPopupShow(Object... values) {
        send("export_popup_show", new String[]{"value"}, values);
    }

    public void trackExportSetting(Object... values) {
        send("export_setting", new String[]{"setting", "value"}, values);
    }

    public void trackFirstClick(Object... values) {
        send("first_click", new String[]{"value"}, values);
    }

    public void trackGiftBoxClick(Object... values) {
        send("gift_box_click", new String[]{"value"}, values);
    }

    public void trackGiftBoxConfirmClick(Object... values) {
        send("gift_box_confirm_click", new String[]{"value"}, values);
    }

    public void trackHomeClick(Object... values) {
        send("home_click", new String[]{"value"}, values);
    }

    public void trackHomeFirstClick(Object... values) {
        send("home_first_click", new String[]{"settings_exposed", "button"}, values);
    }

    public void trackInterstitialAction(Object... values) {
        send("interstitial_action", new String[]{"source", "action"}, values);
    }

    public void trackInterstitialShow(Object... values) {
        send("interstitial_show", new String[]{"value"}, values);
    }

    /**
     * duration here is whatever the caller passes; it is not taken from timings.
     */
    public void trackLoadingClose(Object... values) {
        send("loading_close", new String[]{"success", "duration"}, values);
    }

    public void trackMaterialClick(Object... values) {
        // Values bind by position: trackMaterialClick(type, 3) fills only material_type and
        // position, and the other four keys are left out.
        send("material_click", new String[]{"material_type", "position", "source", "name", "only_key", "button"}, values);
    }

    public void trackMaterialPreview(Object... values) {
        send("material_preview", new String[]{"material_type", "position", "source", "name", "only_key", "button"}, values);
    }

    public void trackNativeAdShow(Object... values) {
        send("native_ad_show", new String[]{"page", "tab", "position"}, values);
    }

    public void trackPackClick(Object... values) {
        send("pack_click", new String[]{"material_type", "position", "from_page", "pack_name", "only_key"}, values);
    }

    public void trackPackExpose(Object... values) {
        send("pack_expose", new String[]{"material_type", "position", "from_page", "pack_name", "only_key"}, values);
    }

    public void trackPackPreview(Object... values) {
        send("pack_preview", new String[]{"material_type", "position", "from_page", "pack_name", "only_key"}, values);
    }

    public void trackPage(Object... values) {
        send("page", new String[]{"value"}, values);
    }

    public void trackPageShow(Object... values) {
        send("page_show", new String[]{"first", "page"}, values);
    }

    public void trackPaySuccess(Object... values) {
        send("pay_success", new String[]{"source", "sku_id"}, values);
    }

    public void trackPurchasePage(Object... values) {
        send("purchase_page", new String[]{"value"}, values);
    }

    public void trackRewardAdResult(Object... values) {
        send("reward_ad_result", new String[]{"source", "success"}, values);
    }

    public void trackRewardAdShow(Object... values) {
        send("reward_ad_show", new String[]{"value"}, values);
    }

    public void trackRewardResult(Object... values) {
        send("reward_result", new String[]{"source", "success"}, values);
    }

    public void trackSkuList(Object... values) {
        send("sku_list", new String[]{"source", "sku_ids", "category", "index"}, values);
    }

    public void trackSubscribeAction(Object... values) {
        send("subscribe_action", new String[]{"action", "source", "sku_id"}, values);
    }

    public void trackTabExposed(Object... values) {
        send("tab_exposed", new String[]{"value"}, values);
    }

    public void trackTemplateClick(Object... values) {
        send("template_click", new String[]{"category", "position", "is_free", "template_id"}, values);
    }

    public void trackTemplateTabExpose(Object... values) {
        send("template_tab_expose", new String[]{"value"}, values);
    }

    public void trackTipClick(Object... values) {
        send("tip_click", new String[]{"button", "source"}, values);
    }

    public void trackTipShow(Object... values) {
        send("tip_show", new String[]{"value"}, values);
    }

    public void trackUse(Object... values) {
        send("use", new String[]{"value"}, values);
    }

    /**
     * Pairs values[i] with keys[i]. Values past the end of keys are named value2, value3 and so on
     * from their 1-based index, so trackGiftBoxClick("a", "b") sends {"value":"a","value2":"b"}.
     * Keys with no matching value are left out, a null value goes as an empty string, and a null
     * array sends an event with no properties.
     */
    public void send(String event, String[] keys, Object[] values) {
        JSONObject properties = new JSONObject();
        try {
            for (int i = 0; values != null && i < values.length; i++) {
                String key = i < keys.length ? keys[i] : "value" + (i + 1);
                // JSONObject.put throws on a NaN or infinite double, and that ends the whole loop:
                // keys already put stay, every later value is dropped, and the event is still
                // sent.
                properties.put(key, values[i] == null ? "" : values[i]);
            }
        } catch (JSONException ignored) {
            // NaN/infinite numbers are not sent
        }
        // Reached in every case, even when building the properties stopped early.
        TrackEventUtils.send(true, EVENT_PREFIX + event, properties);
    }
}
