// Stand-in for the media SDK's module initializer (native effect/filter modules, not served): init only records the application context.
package startup;

import android.content.Context;

public final class ModuleInitializer {
    private static Context appContext;

    private ModuleInitializer() {
    }

    public static void init(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return appContext != null;
    }
}
