/*
 * Reads the version name the running app is installed under, via the package manager. It returns
 * null when the app's own package can't be found or no package info comes back, and in the
 * not-found case it logs the exception.
 */
package device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.log2.Logger;

public final class AppVersionHelper {

    public static final AppVersionHelper instance = new AppVersionHelper();

    public final String getAppVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String string = null;
        try {
            // Flag 0 asks for no optional package data; only the base info holding versionName is
            // needed.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null)
                string = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger logger = Logger.INSTANCE;
            logger.error(e.toString());
        }
        return string;
    }
}
