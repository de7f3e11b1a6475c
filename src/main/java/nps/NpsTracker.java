/*
 * Sends survey analytics events through TrackEventUtils. The popup, close and submit events share
 * a base JSON payload with the user type, email, app name and session. The remaining methods send
 * simple key/value or category/action events with fixed names.
 */
package nps;

import android.text.TextUtils;

import com.soldaza.phone.business.track.TrackEventUtils;

import config.DebugConfig;

import app.config.AppConfig;

import app.user.ResourceStateManager2;

import app.user.UserStateManager;

import org.json.JSONObject;

public final class NpsTracker {
    public static final NpsTracker INSTANCE = new NpsTracker();

    /**
     * If any put throws, the exception is printed and the partly filled object is still returned,
     * so the events are sent anyway.
     */
    public static JSONObject buildEventParams(String session) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_type", ResourceStateManager2.getInstance().isVip() ? 1 : 0);
            params.put("user_email", UserStateManager.getInstance().getUserEmail());
            params.put("track_tid", AppConfig.getAnalyticsAppName(DebugConfig.getContext()));
            params.put("session", session);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    public static void trackWindowClose(String sessionId) {
        TrackEventUtils.trackJsonObject("NPS20_WindowClose", buildEventParams(sessionId));
    }

    public static void trackWindowPopUp(String sessionId) {
        TrackEventUtils.trackJsonObject("NPS20_init_WindowPopUp", buildEventParams(sessionId));
    }

    /**
     * Maps the rating to an emotion: 7–8 gives "fine", 9–10 gives "happy", and any other value,
     * including 0–6 or out-of-range numbers, gives "sad". For example, rating 9 with feedback " hi
     * " sends emotion "happy", feedback_check 1 and callback_content "hi".
     */
    public static void trackSubmit(int rating, boolean submit, String sessionId, String feedback, boolean callback) {
        String emotion;
        try {
            JSONObject params = buildEventParams(sessionId);
            boolean hasFeedback = true;
            params.put("submit_check", submit ? 1 : 0);
            params.put("rating", rating);
            switch (rating) {
                case 7:
                case 8:
                    emotion = "fine";
                    break;
                case 9:
                case 10:
                    emotion = "happy";
                    break;
                default:
                    emotion = "sad";
                    break;
            }
            params.put("emotion", emotion);
            // Both null and "" count as no feedback.
            if (TextUtils.isEmpty(feedback)) {
                hasFeedback = false;
            }
            params.put("feedback_check", hasFeedback ? 1 : 0);
            params.put("feedback_content", feedback);
            params.put("callback_check", callback ? 1 : 0);
            params.put("callback_type", "email");
            params.put("callback_content", feedback == null ? null : feedback.trim());
            TrackEventUtils.trackJsonObject("NPS20_WindowSubmit", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackButtonClick(String rating) {
        TrackEventUtils.trackKeyValue("nps_data", "button", rating);
    }

    public static void trackCancel() {
        TrackEventUtils.trackCategoryAction("Rating_UI", "Rating_cancel", "Rating_cancel");
    }

    public static void trackExpose() {
        TrackEventUtils.trackKeyValue("nps_data", "expose", "");
    }

    public static void trackOk() {
        TrackEventUtils.trackCategoryAction("Rating_UI", "Rating_OK", "Rating_OK");
    }

    public static void trackStarClick(String star) {
        TrackEventUtils.trackCategoryAction("Rating_UI", "Rating_star", star);
    }
}
