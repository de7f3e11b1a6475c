/*
 * Converts dp to pixels and reads screen sizes from the display metrics, and sets up activity and
 * dialog windows through window flags and layout. Most dp and window methods are aliases that
 * forward to a few implementations: dpToPx(float), dp2pxF, the two setFullScreen overloads and
 * setStatusBarTransparent. A change in those few therefore reaches every alias.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen sizes and dp conversion, and the window set-ups of the full-screen dialogs.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    private static DisplayMetrics metrics(Context context) {
        // A null context falls back to the system resources, so sizes and density still come back,
        // though not the app's own configuration.
        return (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics();
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to nearest by adding 0.5 before the cast, so 10 dp at density 2.75 gives 27.5 +
        // 0.5 = 28 px. For negative dp the cast truncates toward zero, so those values do not
        // round to nearest.
        return (int) (dp * metrics(context).density + 0.5f);
    }

    /** The Kotlin callers pass whole dp. */
    public static int dpToPx(Context context, int dp) {
        return dpToPx(context, (float) dp);
    }

    public static int dp2px(Context context, int dp) {
        return dpToPx(context, (float) dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2pxInt(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dpToPxInt(Context context, int dp) {
        return dpToPx(context, (float) dp);
    }

    public static int dpToPxInt(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float dp2pxF(Context context, float dp) {
        // Unrounded, for code that keeps fractional pixels: 10 dp at density 2.75 stays 27.5.
        return dp * metrics(context).density;
    }

    public static float dpToPxFloat(Context context, float dp) {
        return dp2pxF(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /** {width, height} in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = metrics(context);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        // Looks up the platform's own dimension by name. Where the id is 0 the height is reported
        // as 0.
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** True where the screen is taller than 16:9, so a dialog has to lay out under the status bar. */
    public static boolean needsWindowAdjust(Context context) {
        DisplayMetrics dm = metrics(context);
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        // Cross-multiplies to compare with 16:9 without dividing. For 1080x2400, 21600 > 17280, so
        // true; for exactly 1080x1920, 17280 is not greater than 17280, so false. Taking the long
        // and short sides makes orientation irrelevant, and zero metrics give false.
        return shortSide > 0 && longSide * 9 > shortSide * 16;
    }

    public static void setFullScreen(Activity activity, boolean fullScreen) {
        // A null activity is ignored. FLAG_FULLSCREEN hides the status bar, which is why the
        // status bar and adjust aliases below toggle this same flag.
        if (activity == null) return;
        Window window = activity.getWindow();
        if (fullScreen) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void setStatusBarHidden(Activity activity, boolean hidden) {
        setFullScreen(activity, hidden);
    }

    public static boolean isStatusBarHidden(Activity activity) {
        return activity != null
                && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static void adjustWindow(Activity activity, boolean fullScreen) {
        setFullScreen(activity, fullScreen);
    }

    /** A dialog window that fills the screen, over a transparent background. */
    public static void setFullScreen(Window window) {
        if (window == null) return;
        // The transparent background leaves the edges to the layout's own drawing, and
        // MATCH_PARENT in both directions stretches the dialog over the screen.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void adjustWindow(Window window) {
        setFullScreen(window);
    }

    public static void setupWindow(Window window) {
        setFullScreen(window);
    }

    public static void configureWindow(Window window) {
        setFullScreen(window);
    }

    public static void setTransparentWindow(Window window) {
        setFullScreen(window);
    }

    /** A full-width dialog window at the bottom of the screen. */
    public static void setupDialogWindow(Window window) {
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Full width but only as tall as its content, held to the bottom edge by the gravity.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(android.view.Gravity.BOTTOM);
    }

    /** Lays the window out under a transparent status bar. */
    public static void setStatusBarTransparent(Window window) {
        if (window == null) return;
        // The translucent flag is cleared because it draws its own tint over the bar, and
        // DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN lets content extend under the visible status bar, and LAYOUT_STABLE
        // keeps the insets steady as the bars show or hide.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static void setTransparentStatus(Window window) {
        setStatusBarTransparent(window);
    }
}
