package app.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import app.ui.base2.AppContext;

/**
 * Keeps the created activities in start order, so the one on top can be asked for. It follows
 * the activities through the application's lifecycle callbacks; register(Application) hooks it
 * in, and getInstance() does so too when the application is already known.
 */
public final class ActivityStackManager implements Application.ActivityLifecycleCallbacks {
    private static ActivityStackManager instance;

    private final List<Activity> activities = new ArrayList<>();
    private Application registeredWith;

    private ActivityStackManager() {
    }

    public static synchronized ActivityStackManager getInstance() {
        if (instance == null) {
            instance = new ActivityStackManager();
        }
        if (instance.registeredWith == null && AppContext.instance != null) {
            instance.register(AppContext.getApplication());
        }
        return instance;
    }

    public synchronized void register(Application application) {
        if (application == null || application == registeredWith) {
            return;
        }
        if (registeredWith != null) {
            registeredWith.unregisterActivityLifecycleCallbacks(this);
        }
        registeredWith = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * The most recently created or resumed activity that is not yet destroyed; before this
     * manager has seen any, the activity AppContext saw resumed last (or null).
     */
    public synchronized Activity getTopActivity() {
        if (!activities.isEmpty()) {
            return activities.get(activities.size() - 1);
        }
        return AppContext.instance == null ? null : AppContext.instance.getCurrentActivity();
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        // A resumed activity is on top again (e.g. after the one above it finished).
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
