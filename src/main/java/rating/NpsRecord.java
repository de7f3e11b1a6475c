package rating;

import android.content.Context;

/**
 * What follows a top NPS score (9 or 10): the user is taken to the store page to rate the app.
 */
public final class NpsRecord {
    private NpsRecord() {
    }

    public static void markRated(Context context) {
        if (context == null) {
            return;
        }
        app.store.NpsRecord.instance.openInStore(context);
    }
}
