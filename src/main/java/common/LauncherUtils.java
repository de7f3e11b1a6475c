/*
 * Reports whether the launcher accepts requests to pin shortcuts, checked with the application
 * context from AppContext.
 */
package common;

import androidx.core.content.pm.ShortcutManagerCompat;

import app.ui.base2.AppContext;

/**
 * What the device's launcher supports.
 */
public final class LauncherUtils {
    private LauncherUtils() {
    }

    public static boolean isShortcutSupported() {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(AppContext.getAppContext());
    }
}
