/*
 * Reports whether the lock screen is showing and treats a missing KeyguardManager service as
 * unlocked.
 */
package app.util4;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * KeyguardManager 工具类
 */
public class KeyguardUtil {

    /**
     * 屏幕是否锁定
     */
    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (km != null) {
            return km.isKeyguardLocked();
        }

        return false;
    }

}
