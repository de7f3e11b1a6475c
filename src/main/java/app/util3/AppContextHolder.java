/*
 * Keeps one process-wide Context in a public static field; setContext throws NullPointerException
 * for null, leaving the previous value in place.
 */
package app.util3;

import android.content.Context;

import java.util.Objects;

public class AppContextHolder {
    public static Context context;

    public static void setContext(Context c) {
        context = Objects.requireNonNull(c);
    }
}
