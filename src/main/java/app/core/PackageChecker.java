package app.core;

import android.content.Context;

import common.ShortcutUtils;

/**
 * The home's launcher shortcut (the full edition's name for ShortcutUtils).
 */
public final class PackageChecker {
    private PackageChecker() {
    }

    public static boolean hasShortcut(Context context, String label) {
        return ShortcutUtils.hasShortcut(context, label);
    }

    public static boolean addShortcut(Context context, String packageName) {
        return ShortcutUtils.installShortcut(context, packageName);
    }
}
