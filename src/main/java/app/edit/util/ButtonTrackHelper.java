/*
 * Turns numeric editor button and sub-menu codes into analytics events sent through
 * TrackEventUtils and LiteTrackManager. trackButtonClick handles taps on top-level buttons and
 * sends a fixed set of events for each code. logMenuEvent and logMenuEventLite first ask
 * resolveEventName for an action name from a parent code and a sub code. They then report that
 * name under a page area chosen by the parent code, and send nothing when no name is found.
 * buildButtonParams returns a JSON parameter object for a home-menu button instead of sending
 * anything. All methods are static and the class keeps no state.
 */
package app.edit.util;

import android.text.TextUtils;

import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.lite.track.LiteTrackManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ButtonTrackHelper {

    /**
     * Codes that match no case send nothing. Most cases send three events: edit_button_click with
     * a function name, a page_flow category action under "MainEdit_UI", and a page_flow key-value
     * under lowercase "mainedit_ui". The trim, pip, music, sticker, effect and text cases also
     * send a *_mode_show event. Those cases, plus scale and background, also send a
     * LiteTrackManager menu action in area menu_home.
     */
    public static void trackButtonClick(int type) {
        switch (type) {
            // 10010 and 10011 share the trim events and differ only in the inner branch. 10011
            // sends photo_mode_show with group main_pic, and 10010 sends video_mode_show with
            // group main_video; both use the same menu order.
            case 10010:
            case 10011:
                TrackEventUtils.trackButtonEvent("edit_button_click", "function", "trim");
                TrackEventUtils.trackCategoryAction("page_flow", "MainEdit_UI", "main_trim");
                TrackEventUtils.trackKeyValue("page_flow", "mainedit_ui", "main_trim");
                if (type == 10011) {
                    TrackEventUtils.trackButtonEvent("photo_mode_show", "from", "button");
                    // The number passed to trackMenuAction is a fixed menu order per button, for example 1 for
                    // edit, 2 for pip and 8 for background. It is not the on-screen position.
                    LiteTrackManager.getInstance().trackMenuAction("edit", 1, "menu_home", "main_pic", false);
                } else {
                    TrackEventUtils.trackButtonEvent("video_mode_show", "from", "button");
                    LiteTrackManager.getInstance().trackMenuAction("edit", 1, "menu_home", "main_video", false);
                }
                break;
            // Here the *_mode_show event is sent before edit_button_click, the reverse of the trim
            // case. The music, sticker, effect and text cases keep this same order.
            case 1006:
                TrackEventUtils.trackButtonEvent("pip_mode_show", "from", "button");
                TrackEventUtils.trackButtonEvent("edit_button_click", "function", "pip");
                TrackEventUtils.trackCategoryAction("page_flow", "MainEdit_UI", "main_pip");
                TrackEventUtils.trackKeyValue("page_flow", "mainedit_ui", "main_pip");
                LiteTrackManager.getInstance().trackMenuAction("pip", 2, "menu_home", "pip", false);
                break;
            case 1002:
                TrackEventUtils.trackButtonEvent("music_mode_show", "from", "button");
                TrackEventUtils.trackButtonEvent("edit_button_click", "function", "music");
                TrackEventUtils.trackCategoryAction("page_flow", "MainEdit_UI", "main_music");
                TrackEventUtils.trackKeyValue("page_flow", "mainedit_ui", "main_music");
                LiteTrackManager.getInstance().trackMenuAction("music", 3, "menu_home", "music", false);
                break;
            case 1004:
                TrackEventUtils.trackButtonEvent("sticker_mode_show", "from", "button");
                TrackEventUtils.trackButtonEvent("edit_button_click", "function", "sticker");
                TrackEventUtils.trackCategoryAction("page_flow", "MainEdit_UI", "main_sticker");
                TrackEventUtils.trackKeyValue("page_flow", "mainedit_ui", "main_sticker");
                LiteTrackManager.getInstance().trackMenuAction("sticker", 6, "menu_home", "sticker", false);
                break;
            case 1007:
                TrackEventUtils.trackButtonEvent("effect_mode_show", "from", "button");
                TrackEventUtils.trackButtonEvent("edit_button_click", "function", "effect");
                TrackEventUtils.trackCategoryAction("page_flow", "MainEdit_UI", "main_effect");
                TrackEventUtils.trackKeyValue("page_flow", "mainedit_ui", "main_effect");
                LiteTrackManager.getInstance().trackMenuAction("effect", 5, "menu_home", "effect", false);
                break;
            case 1003:
                TrackEventUtils.trackButtonEvent("text_mode_show", "from", "button");
                TrackEventUtils.trackButtonEvent("edit_button_click", "function", "text");
                TrackEventUtils.trackCategoryAction("page_flow", "MainEdit_UI", "main_text");
                TrackEventUtils.trackKeyValue("page_flow", "mainedit_ui", "main_text");
                LiteTrackManager.getInstance().trackMenuAction("text", 4, "menu_home", "text", false);
                break;
            // Transition, filter and adjust send only the three page-flow events, with no
            // mode-show event and no menu action.
            case 1010:
                TrackEventUtils.trackButtonEvent("edit_button_click", "function", "transition");
                TrackEventUtils.trackCategoryAction("page_flow", "MainEdit_UI", "main_transition");
                TrackEventUtils.trackKeyValue("page_flow", "mainedit_ui", "main_transition");
                break;
            case 1005:
                TrackEventUtils.trackButtonEvent("edit_button_click", "function", "filter");
                TrackEventUtils.trackCategoryAction("page_flow", "MainEdit_UI", "main_filter");
                TrackEventUtils.trackKeyValue("page_flow", "mainedit_ui", "main_filter");
                break;
            case 1008:
                TrackEventUtils.trackButtonEvent("edit_button_click", "function", "adjust");
                TrackEventUtils.trackCategoryAction("page_flow", "MainEdit_UI", "main_adjust");
                TrackEventUtils.trackKeyValue("page_flow", "mainedit_ui", "main_adjust");
                break;

            // From mosaic on, some values drop the main_ prefix: mosaic, scale, background and
            // watermark send bare names, while canvas and inspiration keep main_. Anything that
            // matches on these strings must use them exactly as written here.
            case 1013:
                TrackEventUtils.trackButtonEvent("edit_button_click", "function", "mosaic");
                TrackEventUtils.trackCategoryAction("page_flow", "MainEdit_UI", "mosaic");
                TrackEventUtils.trackKeyValue("page_flow", "mainedit_ui", "mosaic");

                break;

            // 1018 sends only the key-value event, with no edit_button_click and no category
            // action, so it adds no button-click event.
            case 1018:
                TrackEventUtils.trackKeyValue("page_flow", "mainedit_ui", "main_progress");
                break;

            case 1009:

                TrackEventUtils.trackButtonEvent("edit_button_click", "function", "canvas");
                TrackEventUtils.trackCategoryAction("page_flow", "MainEdit_UI", "main_canvas");
                TrackEventUtils.trackKeyValue("page_flow", "mainedit_ui", "main_canvas");
                break;

            // Scale and background add a menu action but, unlike pip or music, send no mode-show
            // event.
            case 1016:
                TrackEventUtils.trackButtonEvent("edit_button_click", "function", "scale");
                TrackEventUtils.trackCategoryAction("page_flow", "MainEdit_UI", "scale");
                TrackEventUtils.trackKeyValue("page_flow", "mainedit_ui", "scale");
                LiteTrackManager.getInstance().trackMenuAction("scale", 7, "menu_home", "scale", false);
                break;

            case 1017:
                TrackEventUtils.trackButtonEvent("edit_button_click", "function", "background");
                TrackEventUtils.trackCategoryAction("page_flow", "MainEdit_UI", "background");
                TrackEventUtils.trackKeyValue("page_flow", "mainedit_ui", "background");
                LiteTrackManager.getInstance().trackMenuAction("background", 8, "menu_home", "background", false);
                break;
            case 1011:
                TrackEventUtils.trackButtonEvent("edit_button_click", "function", "watermark");
                TrackEventUtils.trackCategoryAction("page_flow", "MainEdit_UI", "watermark");
                TrackEventUtils.trackKeyValue("page_flow", "mainedit_ui", "watermark");
                break;
            case 1015:
                TrackEventUtils.trackButtonEvent("edit_button_click", "function", "inspiration");
                TrackEventUtils.trackCategoryAction("page_flow", "MainEdit_UI", "main_inspiration");
                TrackEventUtils.trackKeyValue("page_flow", "mainedit_ui", "main_inspiration");
                break;
            // Unknown codes land here and send nothing, including the sub-menu parent codes 2015,
            // 2016 and 2110 that only the log methods handle.
            default:
                break;
        }
    }

    /**
     * Logs a sub-menu tap through trackMenuAction with a page area and button group chosen by the parent menu
     * type. pos is taken as zero-based, so position 0 is sent as 1.
     */
    public static void logMenuEvent(int type, int subType, int pos) {
        // pos is a parameter copy, so the caller's index is unchanged; for example, index 2 is
        // reported as order 3.
        pos++;
        // The name is resolved before the parent code is checked. A parent code with no case below
        // still runs the lookup and then sends nothing.
        String action = resolveEventName(type, subType);
        switch (type) {
            case 10010: {
                // An empty or null name skips the call. For example, type 10010 with sub code 2023
                // finds no entry in the video table, because 2023 exists only in the picture
                // table, so nothing is logged.
                if (!TextUtils.isEmpty(action)) {
                    LiteTrackManager.getInstance().trackMenuAction(action, pos, "main_edit_video", "main_video", false);
                }
                break;
            }
            // Picture edits go to area main_edit_pic with group main_pic, mirroring the video case
            // above.
            case 10011: {
                if (!TextUtils.isEmpty(action)) {
                    LiteTrackManager.getInstance().trackMenuAction(action, pos, "main_edit_pic", "main_pic", false);
                }
                break;
            }
            // In the pip cases the last argument is true only for sub code 2505, which resolves to
            // blending. Every other pip sub code sends false, and every non-pip case always sends
            // false.
            case 2015: {
                if (!TextUtils.isEmpty(action)) {
                    LiteTrackManager.getInstance().trackMenuAction(action, pos, "menu_pip_video", "pip_video", subType == 2505);
                }
                break;
            }
            case 2016: {
                if (!TextUtils.isEmpty(action)) {
                    LiteTrackManager.getInstance().trackMenuAction(action, pos, "menu_pip_pic", "pip_pic", subType == 2505);
                }
                break;
            }

            // The first-level audio menu (1002) and the second-level one (2110) share group music
            // but report different areas. Each of them resolves names from its own table.
            case 1002:
                if (!TextUtils.isEmpty(action)) {
                    LiteTrackManager.getInstance().trackMenuAction(action, pos, "menu_audio", "music", false);
                }
                break;
            // The break after the closing brace still ends this case, so control does not fall
            // into the sticker case.
            case 2110:{
                if (!TextUtils.isEmpty(action)) {
                    LiteTrackManager.getInstance().trackMenuAction(action, pos, "menu_audio_second", "music", false);
                }
            }
            break;

            case 1004:
                if (!TextUtils.isEmpty(action)) {
                    LiteTrackManager.getInstance().trackMenuAction(action, pos, "menu_sticker", "sticker", false);
                }
                break;

            case 1007: {
                if (!TextUtils.isEmpty(action)) {
                    LiteTrackManager.getInstance().trackMenuAction(action, pos, "menu_effect", "effect", false);
                }
                break;
            }
            // Text is the last handled parent. Any other code logs nothing, including 16, which
            // resolveEventName maps through the pip-picture table.
            case 1003: {
                if (!TextUtils.isEmpty(action)) {
                    LiteTrackManager.getInstance().trackMenuAction(action, pos, "menu_text", "text", false);
                }
                break;
            }


        }
    }

    /**
     * Same mapping as logMenuEvent but sent through trackMenuActionWithoutType, which takes no button group. The video and
     * picture areas here are "menu_edit_video" and "menu_edit_pic", not the "main_edit_" areas
     * used above.
     */
    public static void logMenuEventLite(int type, int subType, int pos) {
        // Same one-based shift as logMenuEvent: index 0 is reported as 1.
        pos++;
        String action = resolveEventName(type, subType);

        // Each case here has the same guard and resolved action as its twin in logMenuEvent, so
        // for the same input a name is sent by both methods or by neither.
        switch (type) {
            case 10010: {
                if (!TextUtils.isEmpty(action)) {
                    LiteTrackManager.getInstance().trackMenuActionWithoutType(action, pos, "menu_edit_video", false);
                }
                break;
            }
            case 10011: {
                if (!TextUtils.isEmpty(action)) {
                    LiteTrackManager.getInstance().trackMenuActionWithoutType(action, pos, "menu_edit_pic", false);
                }
                break;
            }
            case 2015: {
                if (!TextUtils.isEmpty(action)) {
                    // The last argument follows the same 2505 (blending) rule as logMenuEvent.
                    LiteTrackManager.getInstance().trackMenuActionWithoutType(action, pos, "menu_pip_video", subType == 2505);
                }
                break;
            }
            case 2016: {
                if (!TextUtils.isEmpty(action)) {
                    LiteTrackManager.getInstance().trackMenuActionWithoutType(action, pos, "menu_pip_pic", subType == 2505);
                }
                break;
            }

            case 1002:
                if (!TextUtils.isEmpty(action)) {
                    LiteTrackManager.getInstance().trackMenuActionWithoutType(action, pos, "menu_audio", false);
                }
                break;
            // As in logMenuEvent, the break outside the braces keeps this case from falling
            // through.
            case 2110:{
                if (!TextUtils.isEmpty(action)) {
                    LiteTrackManager.getInstance().trackMenuActionWithoutType(action, pos, "menu_audio_second", false);
                }
            }
            break;

            case 1004:
                if (!TextUtils.isEmpty(action)) {
                    LiteTrackManager.getInstance().trackMenuActionWithoutType(action, pos, "menu_sticker", false);
                }
                break;

            case 1007: {
                if (!TextUtils.isEmpty(action)) {
                    LiteTrackManager.getInstance().trackMenuActionWithoutType(action, pos, "menu_effect", false);
                }
                break;
            }
            case 1003: {
                if (!TextUtils.isEmpty(action)) {
                    LiteTrackManager.getInstance().trackMenuActionWithoutType(action, pos, "menu_text", false);
                }
                break;
            }

        }
    }

    /**
     * Looks up an action name in a two-level table: the outer switch picks the table by parent
     * code, and the inner one matches the sub code exactly. Returns null when either code is not
     * found. The same name can come from different sub codes in different tables; for example,
     * rotate is 2005 under 10010 and 10011 but 2507 under 2015.
     */
    public static String resolveEventName(int type, int subType) {
        String action = null;
        switch (type) {
            // The video table is the only one that knows 2021 (video_extract_audio), and unlike
            // the picture table it also maps volume, speed and reverse.
            case 10010: {
                switch (subType) {
                    case 2004:
                        action = "volume";
                        break;
                    case 2005:
                        action = "rotate";
                        break;
                    case 2007:
                        action = "speed";
                        break;
                    case 2008:
                        action = "reverse";
                        break;
                    case 2010:
                        action = "motion";
                        break;
                    case 2011:
                        action = "crop";
                        break;
                    case 2012:
                        action = "mask";
                        break;
                    case 2013:
                        action = "filter";
                        break;
                    case 2014:
                        action = "adjust";
                        break;
                    case 2018:
                        action = "opacity";
                        break;
                    case 2021:
                        action = "video_extract_audio";
                        break;
                    case 2022:
                        action = "replace";
                        break;
                }
                break;
            }
            // The picture table is a subset of the video codes plus 2023 for style. Sub codes
            // 2004, 2007, 2008 and 2021 return null here.
            case 10011: {
                switch (subType) {
                    case 2005:
                        action = "rotate";
                        break;
                    case 2010:
                        action = "motion";
                        break;
                    case 2011:
                        action = "crop";
                        break;
                    case 2012:
                        action = "mask";
                        break;
                    case 2013:
                        action = "filter";
                        break;
                    case 2014:
                        action = "adjust";
                        break;
                    case 2018:
                        action = "opacity";
                        break;
                    case 2022:
                        action = "replace";
                        break;
                    case 2023:
                        action = "style";
                        break;
                }
                break;
            }
            // Pip video codes are in the 25xx range, except opacity, which reuses 2018 from the
            // main tables. 2505 here is the code the log methods also check for their last
            // argument.
            case 2015: {
                switch (subType) {
                    case 2018:
                        action = "opacity";
                        break;
                    case 2501:
                        action = "add";
                        break;
                    case 2505:
                        action = "blending";
                        break;
                    case 2506:
                        action = "volume";
                        break;
                    case 2507:
                        action = "rotate";
                        break;
                    case 2508:
                        action = "motion";
                        break;
                    case 2510:
                        action = "speed";
                        break;
                    case 2511:
                        action = "crop";
                        break;
                    case 2512:
                        action = "reverse";
                        break;
                    case 2513:
                        action = "filter";
                        break;
                    case 2514:
                        action = "mask";
                        break;
                    case 2517:
                        action = "replace";
                        break;
                }
                break;
            }
            // 16 and 2016 share this table, and both 2023 and 2518 give style. Unlike the pip
            // video table, it has no volume, rotate, speed or reverse entries.
            case 16:
            case 2016: {
                switch (subType) {
                    case 2018:
                        action = "opacity";
                        break;
                    case 2023:
                    case 2518:
                        action = "style";
                        break;
                    case 2501:
                        action = "add";
                        break;
                    case 2505:
                        action = "blending";
                        break;
                    case 2508:
                        action = "motion";
                        break;
                    case 2511:
                        action = "crop";
                        break;
                    case 2513:
                        action = "filter";
                        break;
                    case 2514:
                        action = "mask";
                        break;
                    case 2517:
                        action = "replace";
                        break;
                }
                break;
            }
            // Second-level audio codes run from 2114 to 2119. Case order does not matter in a
            // switch, so they need not be listed in numeric order.
            case 2110: {
                switch (subType) {
                    case 2116:
                        action = "speed";
                        break;
                    case 2114:
                        action = "fade";
                        break;
                    case 2115:
                        action = "volume";
                        break;
                    case 2118:
                        action = "beatmatching";
                        break;
                    case 2119:
                        action = "noise_reduction";
                        break;
                    case 2117:
                        action = "mute";
                        break;


                }
                break;
            }
            // First-level audio codes run from 2103 to 2106. None of them overlaps the 2110 table,
            // so a sub code valid there returns null here, and the reverse also holds.
            case 1002: {
                switch (subType) {
                    case 2106:
                        action = "music";
                        break;
                    case 2105:
                        action = "record";
                        break;
                    case 2104:
                        action = "extract_audio";
                        break;
                    case 2103:
                        action = "audio_effect";
                        break;
                }
                break;
            }

            // Sticker and effect both map add and replace, but with codes 6001/6008 and 2701/2702
            // respectively; 6007 exists only for stickers.
            case 1004: {
                switch (subType) {
                    case 6001:
                        action = "add";
                        break;
                    case 6007:
                        action = "sticker_animation";
                        break;
                    case 6008:
                        action = "replace";
                        break;
                }
                break;
            }
            case 1007: {
                switch (subType) {

                    case 2701:
                        action = "add";
                        break;
                    case 2702:
                        action = "replace";
                        break;

                }
                break;
            }
            // Text codes mix four-digit and five-digit values. Matching is exact, so 2201 gives
            // text_template while 22011 gives add.
            case 1003: {

                switch (subType) {
                    case 2201:
                        action = "text_template";
                        break;
                    case 2206:
                        action = "font";
                        break;
                    case 2212:
                        action = "style";
                        break;
                    case 2213:
                        action = "text_animation";
                        break;
                    case 2217:
                        action = "art";
                        break;
                    case 22011:
                        action = "add";
                        break;
                    case 22012:
                        action = "edit";
                        break;


                }
                break;
            }
        }
        // Null when nothing matched; both log methods check the result with TextUtils.isEmpty
        // before sending.
        return action;
    }


    /**
     * Each known code fills the same four keys, and only button and button_order vary. For
     * example, button 1002 with pos 0 gives button music, button_order 1, button_area menu_home
     * and is_pro_button false. Codes outside the list, such as 1010, get an empty object, so
     * callers can receive a filled object, an empty one or null.
     */
    public static JSONObject buildButtonParams(int button, int pos) {
        // Shifts pos to a one-based order like the log methods. Unlike trackButtonClick, which
        // sends a fixed order for each button, button_order here comes from the caller.
        pos++;
        JSONObject buildParams = new JSONObject();
        switch (button) {

            // 10010 and 10011 build identical objects with button edit, so these parameters alone
            // do not tell video from picture.
            case 10010:
                try {
                    buildParams.put("button", "edit");
                    buildParams.put("button_order", pos);
                    buildParams.put("button_area", "menu_home");
                    buildParams.put("is_pro_button", false);
                    // Returning from inside the try means a partly filled object is never
                    // returned.
                    return buildParams;
                } catch (JSONException e) {
                }
                break;
            case 10011:
                try {
                    buildParams.put("button", "edit");
                    buildParams.put("button_order", pos);
                    buildParams.put("button_area", "menu_home");
                    buildParams.put("is_pro_button", false);
                    return buildParams;
                } catch (JSONException e) {
                }
                break;
            // Button names match the ones trackButtonClick passes to trackMenuAction for the same
            // codes: edit, text, music, sticker, pip, effect, scale and background.
            case 1003:
                try {
                    buildParams.put("button", "text");
                    buildParams.put("button_order", pos);
                    buildParams.put("button_area", "menu_home");
                    buildParams.put("is_pro_button", false);
                    return buildParams;
                } catch (JSONException e) {
                }
                break;
            case 1002:
                try {
                    buildParams.put("button", "music");
                    buildParams.put("button_order", pos);
                    buildParams.put("button_area", "menu_home");
                    buildParams.put("is_pro_button", false);
                    return buildParams;
                } catch (JSONException e) {
                }
                break;
            case 1004:
                try {
                    buildParams.put("button", "sticker");
                    buildParams.put("button_order", pos);
                    buildParams.put("button_area", "menu_home");
                    buildParams.put("is_pro_button", false);
                    return buildParams;
                } catch (JSONException e) {
                }
                break;
            case 1006:
                try {
                    buildParams.put("button", "pip");
                    buildParams.put("button_order", pos);
                    buildParams.put("button_area", "menu_home");
                    buildParams.put("is_pro_button", false);
                    return buildParams;
                } catch (JSONException e) {
                }
                break;
            case 1007:
                try {
                    buildParams.put("button", "effect");
                    buildParams.put("button_order", pos);
                    buildParams.put("button_area", "menu_home");
                    buildParams.put("is_pro_button", false);
                    return buildParams;
                } catch (JSONException e) {
                }
                break;
            // To add a button, add a case with the same four puts; otherwise the code falls to the
            // empty default.
            case 1016:

                try {
                    buildParams.put("button", "scale");
                    buildParams.put("button_order", pos);
                    buildParams.put("button_area", "menu_home");
                    buildParams.put("is_pro_button", false);
                    return buildParams;
                } catch (JSONException e) {
                }
                break;
            case 1017:
                try {
                    buildParams.put("button", "background");
                    buildParams.put("button_order", pos);
                    buildParams.put("button_area", "menu_home");
                    buildParams.put("is_pro_button", false);
                    return buildParams;
                } catch (JSONException e) {
                }
                break;
            default:
                // unknown buttons get an empty parameter object
                return buildParams;
        }

        // reached only when filling the parameters failed
        return null;
    }

}
