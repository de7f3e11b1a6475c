package plugins;

import io.reactivex.plugins.RxJavaPlugins;

/**
 * Hooks around scheduled work: a task passes through RxJava's schedule hook before it runs, and
 * errors that have no one to hear them go to RxJava's error handler.
 */
public final class Plugins {
    private Plugins() {
    }

    public static Runnable onSchedule(Runnable run) {
        return RxJavaPlugins.onSchedule(run);
    }

    public static void onError(Throwable error) {
        RxJavaPlugins.onError(error);
    }
}
