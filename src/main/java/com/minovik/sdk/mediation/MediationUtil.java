// The Minovik mediation SDK (the project's own mediation): its access to the app and the screen.
package com.minovik.sdk.mediation;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.minovik.sdk.ad.banner.AdSize;
import com.minovik.sdk.utils.HandlerUtils;

import java.util.Map;

public final class MediationUtil {
    /** Key of a banner's size name in a load's extras (as AdInstance.buildRequestParams puts it). */
    public static final String KEY_BANNER_DESC = "description";

    private MediationUtil() {
    }

    /** The running application (the one the host started). */
    public static Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public static Context getContext() {
        Application application = getApplication();
        return application == null ? null : application.getApplicationContext();
    }

    public static void runOnUiThread(Runnable runnable) {
        HandlerUtils.runOnUiThread(runnable);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The banner size name in extras; BANNER when none is given. */
    public static String getBannerDesc(Map<String, Object> extras) {
        Object desc = extras == null ? null : extras.get(KEY_BANNER_DESC);
        return desc == null ? AdSize.BANNER.getDescription() : String.valueOf(desc);
    }

    /** Layout parameters of the banner size named in extras, centred horizontally. */
    public static RelativeLayout.LayoutParams getBannerLayoutParams(Map<String, Object> extras) {
        String desc = getBannerDesc(extras);
        AdSize size = AdSize.MEDIUM_RECTANGLE.getDescription().equals(desc) ? AdSize.MEDIUM_RECTANGLE
                : AdSize.ADAPTIVE.getDescription().equals(desc) ? AdSize.ADAPTIVE : AdSize.BANNER;
        Context context = getContext();
        int width = size.getWidth() < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : dip2px(context, size.getWidth());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, dip2px(context, size.getHeight()));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return params;
    }
}
