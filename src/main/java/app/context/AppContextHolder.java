/*
 * Holds a process-wide Context and an int of flags in static fields; getContext returns null until
 * context is assigned.
 */
package app.context;

import android.annotation.SuppressLint;
import android.content.Context;

public class AppContextHolder {
    @SuppressLint("StaticFieldLeak")
    public static Context context;

    public static int appFlags;

    public static Context getContext() {
        return context;
    }


}
