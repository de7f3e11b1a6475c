package app.runtime;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ui.base2.AppContext;

/**
 * The application context and a shared background executor for code that runs outside any
 * screen (downloads, loaders).
 */
public final class AppRuntime {
    private static final AppRuntime INSTANCE = new AppRuntime();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    private AppRuntime() {
    }

    public static AppRuntime getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return AppContext.getAppContext();
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
