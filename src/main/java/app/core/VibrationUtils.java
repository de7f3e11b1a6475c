/*
 * Vibrates the device for a given duration in milliseconds, caching the system Vibrator in a
 * static field on first use. A missing vibrator or any Throwable raised while vibrating is logged,
 * not thrown.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import app.log.LogDispatcher;

public class VibrationUtils {
    public static Vibrator vibrator;

    public static void vibrate2(Context context, long duration) {
        if (vibrator == null)
            vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        Vibrator vibrator = VibrationUtils.vibrator;
        if (vibrator == null) {
            LogDispatcher.error("VibrationUtils", "vibrate(), mVibrator is null");
            return;
        }
        try {
            // From Oreo on, a one-shot VibrationEffect at default amplitude is used in place of
            // the older call that takes only a duration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(duration, null);
            }
        } catch (Throwable throwable) {
            LogDispatcher.error("VibrationUtils", "vibrate(), exception: " + throwable);
        }
    }
}
