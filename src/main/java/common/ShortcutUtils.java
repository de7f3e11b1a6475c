/*
 * Finds and requests the pinned "new project" launcher shortcut. hasShortcut searches the app's
 * pinned shortcuts by id or label. installShortcut builds an intent that opens the home activity
 * with action "action_from_new" and extra key_from_shortcuts = true, then asks the launcher to pin
 * it. A true result only means the request was sent, because the user can still decline the pin
 * dialog.
 */
package common;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import java.util.List;

/**
 * The launcher shortcut "new project": it opens the home with the action action_from_new.
 */
public final class ShortcutUtils {
    public static final String SHORTCUT_ID = "shortcut_new_project";
    /**
     * The activity is named by string, so renaming that class breaks the shortcut without any
     * compile error.
     */
    public static final String HOME_ACTIVITY = "com.soldaza.phone.ui.homepage.HomePageActivityNewSinceV570";

    private ShortcutUtils() {
    }

    /**
     * Whether a pinned shortcut with this label is on the launcher.
     */
    public static boolean hasShortcut(Context context, String label) {
        List<ShortcutInfoCompat> pinned = ShortcutManagerCompat.getShortcuts(context, ShortcutManagerCompat.FLAG_MATCH_PINNED);
        for (ShortcutInfoCompat info : pinned) {
            // A match on either the fixed id or the same short label counts as present. A null
            // label matches by id only.
            if (SHORTCUT_ID.equals(info.getId()) || (label != null && info.getShortLabel() != null
                    && label.contentEquals(info.getShortLabel()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the launcher to pin the shortcut; false when the launcher cannot pin shortcuts.
     */
    public static boolean installShortcut(Context context, String packageName) {
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return false;
        }
        Intent intent = new Intent("action_from_new");
        intent.setClassName(packageName, HOME_ACTIVITY);
        intent.putExtra("key_from_shortcuts", true);
        // The shortcut is labelled with the app's own name and uses its launcher icon.
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, SHORTCUT_ID)
                .setShortLabel(label)
                .setIcon(IconCompat.createWithResource(context, context.getApplicationInfo().icon))
                .setIntent(intent)
                .build();
        // With a null callback, the app is not told when the user accepts the pin.
        return ShortcutManagerCompat.requestPinShortcut(context, info, null);
    }
}
