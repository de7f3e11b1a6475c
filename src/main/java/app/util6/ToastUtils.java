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
        // duration is Toast.LENGTH_SHORT or LENGTH_LONG. makeText must run on a thread with a
        // Looper, usually the main thread.
        Toast.makeText(context, content, duration).show();
    }
}
