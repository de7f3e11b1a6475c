/*
 * Opens this app's Google Play listing, first in the Play Store app and, when that app cannot
 * handle the link, in a browser. It records in a static flag that a jump was made. Before each
 * startActivity, the check methods ask the package manager whether any activity resolves the
 * intent, so no launch is tried when nothing can receive it. A shared instance is exposed, though
 * the methods keep no instance state.
 */
package app.store;

import app.log.LogDispatcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.config.AppConfig;

import java.util.List;

/**
 * Google Play 商店调起工具类，并记录是否已调起过商店。
 */
public final class NpsRecord {

    // 是否已跳转过 google play（商店 app 或浏览器）
    public static boolean jumpedToStore;
    public static final NpsRecord instance = new NpsRecord();

    public final boolean isBrowserAvailable(Context aContext) {
        if (aContext == null) {
            return false;
        }
        final PackageManager pm = aContext.getPackageManager();
        final Intent aIntent = new Intent(Intent.ACTION_VIEW);
        aIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        // A bare http URI with the browsable category matches apps that open web links, which is
        // how a browser is detected.
        aIntent.setData(Uri.parse("http://"));
        List<ResolveInfo> listInfo = pm.queryIntentActivities(aIntent, PackageManager.GET_INTENT_FILTERS);
        return listInfo.size() > 0;
    }

    public final boolean canHandleIntent(final Context apContext, final Intent apIntent) {
        if (apIntent == null) {
            return false;
        }
        List<ResolveInfo> listInfo = apContext.getPackageManager().queryIntentActivities(apIntent, PackageManager.GET_INTENT_FILTERS);
        return listInfo.size() > 0;
    }

    public final void openInStore(@NonNull Context context) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        String url = "https://play.google.com/store/apps/details?id=" + AppConfig.getPackageName(0);
        marketIntent.setData(Uri.parse(url));
        // Pinning the Play Store package makes the check below succeed only when that app is
        // installed.
        marketIntent.setPackage("com.android.vending");
        // 有 google play app
        if (canHandleIntent(context, marketIntent)) {
            context.startActivity(marketIntent);
            // Set right after the launch request. Nothing in this class resets it, so it stays
            // true for the rest of the process.
            jumpedToStore = true;
            return;
        }
        // 没有google play app 改用浏览器 看有没有浏览器
        if (isBrowserAvailable(context)) {
            Uri content_url = Uri.parse(url);
            // A new intent without the package pin, so any browser can open the same URL.
            Intent it = new Intent(Intent.ACTION_VIEW, content_url);
            context.startActivity(it);
            jumpedToStore = true;
        } else {
            LogDispatcher.debug("JumpGoogleUtils", "跳转googlePlay失败,没有googlePlay app和浏览器");
        }
    }
}
