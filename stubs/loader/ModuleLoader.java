// Stand-in for the media SDK's native module loader (not served): there are no native modules here, so loading only records that it ran.
package loader;

import android.content.Context;

public final class ModuleLoader {
    private static volatile boolean loaded;

    private ModuleLoader() {
    }

    public static void load(Context context) {
        loaded = true;
    }

    public static boolean isLoaded() {
        return loaded;
    }
}
