// Stand-in for the media SDK's module initializer (native effect/filter modules, not served): init only records the application context.
package startup;

import android.content.Context;

import java.io.File;

public final class ModuleInitializer {
    private static Context appContext;
    /** Where the downloaded modules' resources live (the app's "resource" folder), with a trailing separator. */
    public static String resourceDir = "";

    private ModuleInitializer() {
    }

    public static void init(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
        if (appContext != null) {
            resourceDir = new File(appContext.getFilesDir(), "resource").getAbsolutePath() + File.separator;
        }
    }

    public static boolean isInitialized() {
        return appContext != null;
    }
}
