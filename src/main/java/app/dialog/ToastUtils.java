/*
 * Static helpers that show a centered toast through ToastHelper; showToast uses
 * Toast.LENGTH_SHORT.
 */
package app.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import toast.ToastHelper;

public class ToastUtils {
    public static void showToast(Context context, String message) {
        showToastWithDuration(context,message,Toast.LENGTH_SHORT);
    }
    public static void showToastWithDuration(Context context, String message,int duration) {
        ToastHelper.show(context, message, duration, Gravity.CENTER);
    }
}
