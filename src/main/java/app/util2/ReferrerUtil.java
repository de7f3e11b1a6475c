/*
 * Splits an install-referrer query string into seven utm_* preference entries, and stores the full
 * referrer only when seven utm pairs were counted. getUtmParams reads those entries back. A
 * non-empty utm_time is what marks the parameters as present.
 */
package app.util2;

import android.text.TextUtils;

import utils.PreferenceUtils;

import java.util.HashMap;

public class ReferrerUtil {
    public static boolean isUtmKey(String key) {
        // Exact, case-sensitive key match.
        if (TextUtils.isEmpty(key)) return false;
        return "utm_source".equals(key)
                || "utm_medium".equals(key)
                || "utm_campaign".equals(key)
                || "utm_term".equals(key)
                || "utm_content".equals(key)
                || "utm_time".equals(key)
                || "utm_country".equals(key)
                ;
    }

    public static boolean hasUtmParams() {
        return !TextUtils.isEmpty(PreferenceUtils.getString("utm_time", null));
    }

    public static void parseReferrer(String referrer) {
        // An empty referrer clears only the stored full referrer; the individual utm values and
        // the channel status are left as they are.
        if (TextUtils.isEmpty(referrer)) {
            putReferrerValue("kek_install_referrer", null);
            return;
        }
        // The channel status is marked before parsing, so it is set even when no utm pair matches.
        markFormChannelStatus();
        String[] urlParams = referrer.split("&");
        int utmCount = 0;
        for (int i = 0; i < urlParams.length; i++) {
            String[] param = urlParams[i].split("=");
            // Only parts with exactly one "=" and a non-empty value count: "utm_term=" splits into
            // one element and is skipped. A repeated key is counted again. Example:
            // "utm_source=g&utm_medium=cpc" stores two values, gives utmCount 2, and clears the
            // full referrer.
            if (param.length == 2) {
                String key = param[0];
                String value = param[1];
                if (isUtmKey(key)) {
                    putReferrerValue(key, value);
                    utmCount++;
                }
            }
        }
        // 7 个 utm 参数齐全时才保存完整 referrer
        String effectiveReferrer = utmCount == 7 ? referrer : null;
        putReferrerValue("kek_install_referrer", effectiveReferrer);
    }

    public static HashMap<String, String> getUtmParams() {
        // Returns null as soon as utm_time is empty, without reading the other keys.
        if (!hasUtmParams()) {
            return null;
        }
        HashMap<String, String> paramsMap = new HashMap<>();
        String utmSource = PreferenceUtils.getString("utm_source", null);
        if (!TextUtils.isEmpty(utmSource))
            paramsMap.put("utm_source", utmSource);
        String utmMedium = PreferenceUtils.getString("utm_medium", null);
        if (!TextUtils.isEmpty(utmMedium))
            paramsMap.put("utm_medium", utmMedium);
        String utmCampaign = PreferenceUtils.getString("utm_campaign", null);
        if (!TextUtils.isEmpty(utmCampaign))
            paramsMap.put("utm_campaign", utmCampaign);
        String utmTerm = PreferenceUtils.getString("utm_term", null);
        if (!TextUtils.isEmpty(utmTerm))
            paramsMap.put("utm_term", utmTerm);
        String utmContent = PreferenceUtils.getString("utm_content", null);
        if (!TextUtils.isEmpty(utmContent))
            paramsMap.put("utm_content", utmContent);
        String utmTime = PreferenceUtils.getString("utm_time", null);
        if (!TextUtils.isEmpty(utmTime))
            paramsMap.put("utm_time", utmTime);
        String utmCountry = PreferenceUtils.getString("utm_country", null);
        if (!TextUtils.isEmpty(utmCountry))
            paramsMap.put("utm_country", utmCountry);
        // When fewer than seven values are present, only utm_source is cleared. utm_time stays
        // stored, so later calls pass hasUtmParams and return null again.
        if (paramsMap.size() != 7) {//参数不完整时清除并返回空
            putReferrerValue("utm_source", null);
            return null;
        }
        return paramsMap;
    }

    public static String getInstallReferrer() {
        return PreferenceUtils.getString("kek_install_referrer", null);
    }

    /**
     * 标记渠道处理状态为 true
     */
    public static void markFormChannelStatus() {
        PreferenceUtils.putBoolean("key_form_channel_status", true);
    }

    public static void putReferrerValue(String key, String value) {
        PreferenceUtils.putString(key, value);
    }
}
