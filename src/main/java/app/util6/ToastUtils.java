/*
 * Shows short or long toasts from text or string resource ids. Every overload except showView ends
 * in the varargs showToastWithDuration, which builds the toast with Toast.makeText and shows it.
 * Resource ids are resolved with context.getString, and CharSequence text goes through
 * String.valueOf, so null text appears as "null".
 */
package app.util6;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast相关工具类
 *
 */
public class ToastUtils {

    /**
     * 用常规方式显示toast
     *
     * @param context
     * @param content 显示内容
     */
    public static void showToast(Context context, String content) {
        showToastWithDuration(context, Toast.LENGTH_SHORT, content);
    }

    /**
     * 自定义toast的显示
     *
     * @param context
     * @param duration 显示时间，长短
     * @param content  显示内容
     */
    public static void showToastWithDuration(Context context, int duration, String content,
                                             Object... args) {
        Toast.makeText(context, content, duration).show();
    }

    /**
     * This overload takes the resource id before the duration, while the String overload takes the
     * duration first. A call with two ints resolves here.
     */
    public static void showToastWithDuration(Context context, int resId, int duration) {
        showToastWithDuration(context, duration, context.getString(resId));
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void show(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    /**
     * Resolves the id to its string and passes the duration in the String overload's second
     * position.
     */
    public static void show(Context context, int resId, int duration) {
        showToastWithDuration(context, duration, context.getString(resId));
    }

    public static void show(Context context, CharSequence text) {
        showToastWithDuration(context, Toast.LENGTH_SHORT, String.valueOf(text));
    }

    public static void show(Context context, CharSequence text, int duration) {
        showToastWithDuration(context, duration, String.valueOf(text));
    }

    /**
     * Like showTextToast, showToastText, showToastMessage and showMessage, this only forwards to
     * show with the short duration.
     */
    public static void showText(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showTextToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToastText(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToastMessage(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showMessage(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showResource(Context context, int resId) {
        show(context, resId);
    }

    public static void showSuccess(Context context, int resId) {
        show(context, resId);
    }

    /**
     * showLong and showLongToast fix the duration to Toast.LENGTH_LONG.
     */
    public static void showLong(Context context, int resId) {
        show(context, resId, Toast.LENGTH_LONG);
    }

    public static void showLongToast(Context context, int resId) {
        show(context, resId, Toast.LENGTH_LONG);
    }

    /** Shown in debug builds only. */
    public static void showDebug(Context context, CharSequence text) {
        if (config.DebugConfig.isDebug()) show(context, text);
    }

    /** A toast with the given view, text and gravity offsets. */
    public static void showView(Context context, android.view.View view, CharSequence text, int gravity, int yOffset,
                                int xOffset, int duration) {
        // The view replaces the default layout. The text is set only when the view is a TextView;
        // otherwise it is unused.
        Toast toast = new Toast(context);
        toast.setView(view);
        if (view instanceof android.widget.TextView) ((android.widget.TextView) view).setText(text);
        // Gravity 0 keeps the default placement. setGravity takes xOffset before yOffset, the
        // reverse of this method's parameter order.
        if (gravity != 0) toast.setGravity(gravity, xOffset, yOffset);
        toast.setDuration(duration);
        toast.show();
    }
}
