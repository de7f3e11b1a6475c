/*
 * Starts a storage screen for the user and reports whether one could be opened; false for a null
 * context or when neither intent has a handler.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.storage.StorageManager;
import android.provider.Settings;

/**
 * Opens the system's storage manager so the user can free space; the storage settings where the
 * manager is missing.
 */
public final class StorageManagerLauncher {
    private StorageManagerLauncher() {
    }

    public static boolean launch(Context context) {
        if (context == null) {
            return false;
        }
        // ACTION_MANAGE_STORAGE exists from API 25 (N_MR1); older systems go straight to the
        // internal storage settings.
        Intent intent = new Intent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                ? StorageManager.ACTION_MANAGE_STORAGE : Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        // Needed because the context may be the application rather than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // On API below 25 this retries the same intent that just failed.
            try {
                context.startActivity(new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            } catch (ActivityNotFoundException e2) {
                return false;
            }
        }
    }

    public static boolean open(Context context) {
        return launch(context);
    }
}
