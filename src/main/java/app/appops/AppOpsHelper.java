package app.appops;

import android.app.AppOpsManager;
import android.content.Context;

/** The app-op side of a runtime permission. */
public final class AppOpsHelper {

    private AppOpsHelper() {
    }

    /** The app op of a permission, or null when it has none. */
    public static String permissionToOp(String permission) {
        return AppOpsManager.permissionToOp(permission);
    }

    /** The op's mode for this package (AppOpsManager.MODE_*), without recording an access. */
    public static int checkOp(Context context, String op, String packageName) {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (manager == null) return AppOpsManager.MODE_ALLOWED;
        return manager.unsafeCheckOpNoThrow(op, android.os.Process.myUid(), packageName);
    }
}
