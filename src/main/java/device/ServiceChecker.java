/*
 * Answers whether Google Play services and the JPush SDK can be used. Services are checked through
 * the package manager's enabled flag. JPush is checked by trying to resolve its class.
 */
package device;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.jpush.android.api.JPushInterface;

public final class ServiceChecker {

    public static final ServiceChecker instance = new ServiceChecker();

    public final boolean isSupported() {
        return true;
    }

    public final boolean hasJPushClass() {
        boolean flag = false;
        try {
            // Resolving the class literal fails when the JPush SDK is not bundled
            Class<JPushInterface> jPushClass = JPushInterface.class;
            flag = true;
        } catch (NoClassDefFoundError e) {
            // A NoClassDefFoundError means the class literal could not be linked, so JPush counts
            // as absent.
            return false;
        }
        return flag;
    }

    public final boolean isGmsEnabled(Context context) {
        return isPackageEnabled(context, "com.google.android.gms");
    }

    /**
     * Returns false when the package is not installed, because NameNotFoundException leaves the
     * default in place.
     */
    public final boolean isPackageEnabled(Context context, String packageName) {
        boolean enabled = false;
        try {
            enabled = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA).applicationInfo.enabled;
        } catch (
                PackageManager.NameNotFoundException ignore) {
        }
        return enabled;
    }

    public final boolean isGmsAvailable(Context context) {
        // isSupported always returns true, so this result equals isGmsEnabled.
        return isSupported() &&
                isGmsEnabled(context);
    }

    public final boolean isJPushAvailable(Context context) {
        return hasJPushClass();
    }
}
