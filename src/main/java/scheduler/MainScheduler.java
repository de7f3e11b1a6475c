/*
 * Provides the RxJava scheduler for the Android main thread: a HandlerScheduler on the main Looper
 * that posts synchronous messages. The instance is built lazily in a holder class. It passes
 * through RxAndroidPlugins hooks once at initialization and again on every lookup, so an installed
 * hook can replace it.
 */
package scheduler;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import io.reactivex.Scheduler;

public final class MainScheduler {
    /**
     * initMainThreadScheduler either calls this Callable for the default scheduler or uses an
     * installed init hook.
     */
    public static final Scheduler mainScheduler = io.reactivex.android.plugins.RxAndroidPlugins.initMainThreadScheduler(new Callable<Scheduler>() { // from class: scheduler.MainScheduler.1
        @Override // java.util.concurrent.Callable
        public Scheduler call() throws Exception {
            return MainSchedulerHolder.INSTANCE;
        }
    });

    public static Scheduler getMainScheduler() {
        return io.reactivex.android.plugins.RxAndroidPlugins.onMainThreadScheduler(mainScheduler);
    }

    private static final class MainSchedulerHolder {
        static final Scheduler INSTANCE = new HandlerScheduler(new Handler(Looper.getMainLooper()), false);

        private MainSchedulerHolder() {
        }
    }

    /**
     * mainThread, get and getScheduler are aliases that each return the same hooked scheduler.
     */
    public static Scheduler mainThread() {
        return getMainScheduler();
    }

    public static Scheduler get() {
        return getMainScheduler();
    }

    public static Scheduler getScheduler() {
        return getMainScheduler();
    }
}
