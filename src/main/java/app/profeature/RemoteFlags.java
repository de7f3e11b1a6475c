/*
 * Static accessors over Firebase Remote Config values, read by key each time they are called. Most
 * turn a long into a boolean by checking for exactly 1, a few check for 0, and several return a
 * fixed constant no matter what the config holds. syncStartPopFlag and updateNewExportFlag also
 * keep a copy in preferences and push the value to the analytics user profile only when it changed
 * or was never stored. Also here are a JSON list lookup and a badge styling helper.
 */
package app.profeature;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import app.user.ResourceStateManager2;
import util.ScreenUtils;
import utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteFlags {

    /**
     * True only for exactly 1; any other value, such as 2, gives false.
     */
    public static boolean isFreeTrialPurchase() {
        return FirebaseRemoteConfig.getInstance().getLong("free_trial_purchase") == 1;
    }

    /**
     * Needs the local preference to be true and blend_pro_new to be 0; a false preference returns
     * before Remote Config is read.
     */
    public static boolean isJoinFunctionNeedPro() {
        boolean needPro = PreferenceUtils.getBoolean("join_function_need_pro", false);
        if (!needPro) {
            return false;
        }
        return FirebaseRemoteConfig.getInstance().getLong("blend_pro_new") == 0;
    }

    // Reports the flag to the analytics user profile whenever it changed or was never stored.
    public static boolean syncStartPopFlag() {
        boolean value = FirebaseRemoteConfig.getInstance().getLong("start_pop_test") == 1;
        // The contains check covers the first run: with a remote value of 0 and nothing stored,
        // the value false matches the default false, yet the flag is still reported and stored
        // once.
        if (value != PreferenceUtils.getBoolean("start_pop_test", false) || !PreferenceUtils.contains("start_pop_test")) {
            try {
                JSONObject object = new JSONObject();
                object.put("start_pop_test", value);
                SensorsDataAPI.sharedInstance().profileSet(object);
                // Written after the profile call, so if put throws, neither the profile nor the
                // preference is updated and the next call tries again.
                PreferenceUtils.putBoolean("start_pop_test", value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Both promo flags are fixed constants and ignore Remote Config.
     */
    public static boolean isPromoVisible() {
        return true;
    }
    public static boolean isPromoHidden() {
        return false;
    }
    /**
     * Returns the raw long, so callers decide what each variant number means.
     */
    public static long getProSkuTest() {
        return FirebaseRemoteConfig.getInstance().getLong("pro_sku_test");
    }

    public static long getProSubscribePageUi() {
        return FirebaseRemoteConfig.getInstance().getLong("pro_subscribepage_ui");
    }
    public static String getPromotionNewUserDef() {
        return FirebaseRemoteConfig.getInstance().getString("promotion_new_user_def");
    }
    public static String getPromotionCountdownTime() {
        return FirebaseRemoteConfig.getInstance().getString("promotion_countdown_time");
    }
    public static long getPromotionPopConfig() {
        return FirebaseRemoteConfig.getInstance().getLong("promotion_pop_config");
    }

    public static boolean isAdPop7Days() {
        return FirebaseRemoteConfig.getInstance().getLong("ad_pop_7days") == 1;
    }

    public static boolean isAdPopInd() {
        return FirebaseRemoteConfig.getInstance().getLong("ad_pop_IND") == 1;
    }
    public static boolean isStartUpGuide() {
        return FirebaseRemoteConfig.getInstance().getLong("start_up_guide") == 1;
    }

    public static boolean isUsFreeSku() {
        return FirebaseRemoteConfig.getInstance().getLong("us_free_sku") == 1;
    }

    public static boolean isMosaicProEnabled() {
        return FirebaseRemoteConfig.getInstance().getLong("mosac_pro_test") == 1;
    }

    public static boolean isHomeWsidDialog() {
        return FirebaseRemoteConfig.getInstance().getLong("home_wsid_dialog") == 1;
    }

    public static boolean isHomeDialogEnabled() {
        return true;
    }

    public static boolean isExportLimited() {
        return false;
    }

    public static boolean isGuideEnabled() {
        return true;
    }

    public static boolean isWatermarkHidden() {
        return false;
    }


    // The local flag is true when the remote value is 0; the analytics profile stores the inverse.
    public static boolean updateNewExportFlag() {
        boolean value = FirebaseRemoteConfig.getInstance().getLong("export_pro_test1") == 0;
        // Uses the same change-or-missing test as syncStartPopFlag, keyed on is_new_export and on
        // the local form of the value.
        if (value != PreferenceUtils.getBoolean("is_new_export", false) || !PreferenceUtils.contains("is_new_export")) {
            try {
                JSONObject object = new JSONObject();
                object.put("is_new_export", value ? false : true);
                SensorsDataAPI.sharedInstance().profileSet(object);
                PreferenceUtils.putBoolean("is_new_export", value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Sets bold 12 sp text, a minimum width of 60 dp and a height of exactly 28 dp, with both
     * converted to pixels for the view's own context.
     */
    public static void styleBadge(TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setMinWidth(ScreenUtils.dpToPx(textView.getContext(), 60));
        textView.setHeight(ScreenUtils.dpToPx(textView.getContext(), 28));
    }

    public static int getIntConfig(String str) {
        // The cast keeps only the low 32 bits, so a value of 2^32 + 5 comes back as 5.
        return (int) FirebaseRemoteConfig.getInstance().getLong(str);
    }

    public static int getWatermarkNewTest() {
        return (int) FirebaseRemoteConfig.getInstance().getLong("watermark_new_test");
    }

    /**
     * Builds a new list on each call, so a caller may change it without affecting other callers.
     */
    public static ArrayList<String> getProTestKeys() {
        ArrayList<String> keys = new ArrayList<>(3);
        keys.add("watermark_new_test");
        keys.add("pro_ad_test");
        keys.add("sticker_edit_test");
        return keys;
    }

    public static boolean isExport2K4KEnabled() {
        return FirebaseRemoteConfig.getInstance().getLong("export_2K_4K_test") == 1;
    }

    /**
     * Returns null when the install is not new, when home_materia_new is empty, or when it is not
     * a valid JSON string array. A value like ["a","b"] becomes a two-element list.
     */
    public static List<String> getHomeMaterialList() {
        if (!ResourceStateManager2.getInstance().isNewInstall()) {
            return null;
        }
        String str = FirebaseRemoteConfig.getInstance().getString("home_materia_new");
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            return new Gson().fromJson(str, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }

    public static String getNewUserDefinition() {
        return getPromotionNewUserDef();
    }

    /**
     * Applies the same rule as isJoinFunctionNeedPro: the preference must be true and
     * blend_pro_new must be 0.
     */
    public static boolean isBlendModePro() {
        return isJoinFunctionNeedPro();
    }

    public static boolean isSmartEditEnabled() {
        return FirebaseRemoteConfig.getInstance().getLong("smart_edit_test") == 1;
    }

    /**
     * Like the other test flags here, only an exact 1 enables it.
     */
    public static boolean isVipCountLimited() {
        return FirebaseRemoteConfig.getInstance().getLong("vip_count_limit") == 1;
    }

    public static boolean isAutoPhotoEnabled() {
        return FirebaseRemoteConfig.getInstance().getLong("auto_photo_test2") == 1;
    }
}
