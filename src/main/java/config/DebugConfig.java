package config;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import app.ui.base2.AppContext;

/**
 * Whether this is a debug build: the application is debuggable (android:debuggable in the manifest).
 * Debug builds show the test toasts and the log float, and talk to the sandbox/test servers.
 */
public final class DebugConfig {

    /** Set by a test or a debug menu; null means: follow the manifest. */
    public static volatile Boolean override;

    private DebugConfig() {
    }

    public static Context getContext() {
        return AppContext.getContext();
    }

    public static boolean isDebug() {
        Boolean o = override;
        if (o != null) return o;
        if (AppContext.instance == null) return false;
        return (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isEnabled() {
        return isDebug();
    }

    public static boolean isDebugEnabled() {
        return isDebug();
    }

    public static boolean isDebugMode() {
        return isDebug();
    }

    public static boolean isDebuggable() {
        return isDebug();
    }

    public static boolean isSandbox() {
        return isDebug();
    }

    public static boolean isTestEnvironment() {
        return isDebug();
    }

    /** Runs the block in debug builds only (checks that must not stop a release build). */
    public static void runDebugOnly(Runnable block) {
        if (isDebug()) block.run();
    }
}
