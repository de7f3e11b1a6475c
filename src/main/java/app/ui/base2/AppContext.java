package app.ui.base2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Process-wide holder of the Application and the currently resumed activity.
 */
public final class AppContext implements Application.ActivityLifecycleCallbacks {

    public static AppContext instance;

    public final Application application;
    public WeakReference<Activity> currentActivity;

    public AppContext(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Must run before getApplication or getAppContext. Until then instance is null and both throw
     * NullPointerException.
     */
    public static void init(Application application) {
        instance = new AppContext(application);
    }

    public static <T extends Application> T getApplication() {
        // Unchecked cast. A wrong T fails with ClassCastException at the caller.
        return (T) instance.application;
    }

    public static Context getAppContext() {
        return getApplication().getApplicationContext();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clears only when the paused activity is the tracked one, so a late pause of an older
        // activity keeps the newer one.
        if (currentActivity != null && activity == currentActivity.get())
            currentActivity = null;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
