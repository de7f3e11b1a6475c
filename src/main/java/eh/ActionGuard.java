package eh;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers which local file was already prepared for a given content hash (e.g. an uploaded
 * image), so identical input reuses it.
 */
public final class ActionGuard {

    private static final String PREFS = "action_guard_cache";
    private static final ActionGuard INSTANCE = new ActionGuard();

    private ActionGuard() {
    }

    public static ActionGuard getInstance() {
        return INSTANCE;
    }

    public String getCachedPath(Context context, String hash) {
        if (hash == null) {
            return null;
        }
        return prefs(context).getString(hash, null);
    }

    public void putCachedPath(Context context, String hash, String path) {
        if (hash == null) {
            return;
        }
        prefs(context).edit().putString(hash, path).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
