package app.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.ui.base2.AppContext;

/**
 * The build's identity (package, version) and the service settings of this install: product ids,
 * keys, and the support addresses. The settings are read from the manifest's application
 * &lt;meta-data&gt; (name "app.config." + key), so each machine sets its own; a setting that is not
 * there reads as "".
 */
public final class AppConfig {

    public static final String META_PREFIX = "app.config.";

    private AppConfig() {
    }

    private static Context context() {
        return AppContext.getContext();
    }

    /** A setting of this install, or "" when it is not set. */
    public static String get(String key) {
        try {
            ApplicationInfo info = context().getPackageManager()
                    .getApplicationInfo(context().getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object value = meta == null ? null : meta.get(META_PREFIX + key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static PackageInfo packageInfo() {
        try {
            return context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getPackageName(int flags) {
        return context().getPackageName();
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(int flags) {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** Name of this build for QA: version name and code. */
    public static String getQaName(int flags) {
        return getVersionName(flags) + "_" + getVersionCode();
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getAnalyticsAppName(Context context) {
        return get("analytics_app_name");
    }

    /** The product id of the account service, for the given product line. */
    public static String getTicketId(int product) {
        return get("ticket_id_" + product);
    }

    public static String getReleaseHash(boolean sandbox) {
        return get(sandbox ? "release_hash_sandbox" : "release_hash");
    }

    public static String getBuildHash(boolean sandbox) {
        return get(sandbox ? "build_hash_sandbox" : "build_hash");
    }

    public static String getApiKey() {
        return get("api_key");
    }

    /** The Pixabay API keys of this install, comma-separated in the setting. */
    public static java.util.List<String> getPixabayAppKey() {
        return java.util.Arrays.asList(get("pixabay_app_key").split(","));
    }

    public static String getServerKey() {
        return get("server_key");
    }

    public static String getOAuthClientId() {
        return get("oauth_client_id");
    }

    public static String getOAuthClientSecret() {
        return get("oauth_client_secret");
    }

    public static String getRefreshToken() {
        return get("refresh_token");
    }

    public static String getContactEmail() {
        return get("contact_email");
    }

    public static String getFGFeedBackEmail() {
        return get("feedback_email");
    }

    public static String getFGFeedBackSubject() {
        return get("feedback_subject");
    }

    public static String getWSFeedBackEmail() {
        return get("ws_feedback_email");
    }

    public static String getWSFeedBackSubject() {
        return get("ws_feedback_subject");
    }

    public static String getFGTemplateReportEmail() {
        return get("template_report_email");
    }

    public static String getFGTemplateReportSubject() {
        return get("template_report_subject");
    }

    public static String getLogReportEmail() {
        return get("log_report_email");
    }

    public static String getLogReportSubject() {
        return get("log_report_subject");
    }
}
