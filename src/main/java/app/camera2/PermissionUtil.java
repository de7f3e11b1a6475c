/*
 * Reports whether the app holds runtime permissions by comparing ContextCompat's check with
 * PERMISSION_GRANTED; the combined check needs both camera and external-storage write and stops at
 * the first one denied.
 */
package app.camera2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtil {

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCameraAndStoragePermissions(Context context) {
        return hasPermission(context, Manifest.permission.CAMERA) && hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
