/*
 * Combines a runtime permission check with its matching app op check. checkPermissionForUid asks
 * the Context first and then maps the permission to an op through AppOpsHelper. When an op exists,
 * that op's mode for a package decides the result. checkPermissionForSelf runs the same check for
 * the current process and package.
 */
package compat;

import app.appops.AppOpsHelper;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 检查app是否具有对应的权限
 */
public final class PermissionCheck {

    /**
     * Returns PERMISSION_DENIED when the context check fails or the uid has no packages. Returns
     * PERMISSION_GRANTED when no op is mapped or the op is allowed, and -2 otherwise.
     */
    public static int checkPermissionForUid(@NonNull Context context, @NonNull String permission, int pid, int uid, @Nullable String packageName) {
        if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
            return PackageManager.PERMISSION_DENIED;
        }
        String op = AppOpsHelper.permissionToOp(permission);
        // A permission with no mapped op is decided by the context check alone.
        if (op == null) {
            return PackageManager.PERMISSION_GRANTED;
        }
        // With no package given, the first package listed for the uid is used.
        if (packageName == null) {
            String[] packages = context.getPackageManager().getPackagesForUid(uid);
            if (packages != null && packages.length > 0) {
                packageName = packages[0];
            } else {
                return PackageManager.PERMISSION_DENIED;
            }
        }
        // -2: permission granted but the matching app op is not allowed
        return AppOpsHelper.checkOp(context, op, packageName) == AppOpsManager.MODE_ALLOWED ? PackageManager.PERMISSION_GRANTED : -2;
    }

    public static int checkPermissionForSelf(@NonNull Context context, @NonNull String permission) {
        // Passes the app's own package name, so no uid-to-package lookup is needed.
        return checkPermissionForUid(context, permission, Process.myPid(), Process.myUid(), context.getPackageName());
    }
}
