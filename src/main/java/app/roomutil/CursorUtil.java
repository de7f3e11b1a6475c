package app.roomutil;

import android.database.Cursor;

/**
 * Column lookups of a query's cursor (Room's CursorUtil).
 */
public final class CursorUtil {

    private CursorUtil() {
    }

    public static int getColumnIndexOrThrow(Cursor cursor, String name) {
        return androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, name);
    }
}
