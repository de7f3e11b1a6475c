package app.core;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ui.base2.AppContext;

/**
 * The application's context, the resumed activity, a background executor and the directory the
 * engine's resources are copied to (files/nle, see AssetCopier).
 */
public final class AppHolder {

    private static final AppHolder INSTANCE = new AppHolder();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    private AppHolder() {
    }

    public static AppHolder getInstance() {
        return INSTANCE;
    }

    public static Context getContext() {
        return AppContext.getAppContext();
    }

    /**
     * The resumed activity, or the application context when none is resumed.
     */
    public Context getActivityContext() {
        AppContext appContext = AppContext.instance;
        Activity activity = appContext == null || appContext.currentActivity == null ? null : appContext.currentActivity.get();
        return activity != null ? activity : getContext();
    }

    public Executor getExecutor() {
        return executor;
    }

    public String getResourcePath() {
        return getContext().getFilesDir() + File.separator + "nle";
    }
}
