/*
 * Tracks the app's activities through Application lifecycle callbacks that init registers, so init
 * must run before any tracking happens. Created activities are kept as weak references in creation
 * order. Resume and pause events update the foreground and previous activity, and a count of
 * started activities detects moves between foreground and background. Weakly held listeners are
 * told when the first activity is created, when the started count goes from 0 to 1 after launch,
 * when it drops back to 0, and when the last tracked activity is destroyed. exitApp finishes the
 * activities and ends the process.
 */
package activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.core.ListUtils;
import app.log.LogDispatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class PlayerEngine {
    /**
     * Weak references keep this singleton from holding finished activities alive; lookups compare
     * the referents by identity.
     */
    private final ArrayList<WeakReference<Activity>> activities = new ArrayList<>();
    Context appContext;
    private Activity foregroundActivity = null;
    /**
     * Listeners are also held weakly, so a caller must keep its own strong reference or it may
     * silently stop receiving callbacks.
     */
    private final ArrayList<WeakReference<ActivityListener>> listeners = new ArrayList<>();
    private Activity previousActivity = null;
    /**
     * Number of activities between onActivityStarted and onActivityStopped; 0 means no activity is
     * visible.
     */
    private int startedCount = 0;
    /**
     * True only between adding the first activity to an empty list and that activity's first
     * onActivityStarted, so the start right after launch is not reported as a return to the
     * foreground.
     */
    private boolean wasEmpty;

    private PlayerEngine() {
    }

    public static PlayerEngine getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Called on pause. Only the current foreground activity is cleared, and it becomes
     * previousActivity, so a late pause from another activity changes nothing.
     */
    private void clearForegroundActivity(Activity activity) {
        if (activity == this.foregroundActivity) {
            this.previousActivity = this.foregroundActivity;
            this.foregroundActivity = null;
        }
    }

    private void addActivity(Activity activity) {
        // Removing any existing entry first keeps one entry per activity and moves a re-created
        // instance to the end.
        int indexOfActivity = indexOfActivity(activity);
        if (indexOfActivity >= 0) {
            this.activities.remove(indexOfActivity);
        }
        // Emptiness is sampled before the add, so only the step from zero to one tracked activity
        // fires onFirstActivityCreated.
        this.wasEmpty = this.activities.isEmpty();
        this.activities.add(new WeakReference<>(activity));
        if (this.wasEmpty) {
            notifyFirstCreated(activity);
        }
    }

    private void notifyFirstCreated(Activity activity) {
        // Listeners whose referent has been collected are skipped but stay in the list.
        Iterator<WeakReference<ActivityListener>> it = this.listeners.iterator();
        while (it.hasNext()) {
            ActivityListener activityListener = it.next().get();
            if (activityListener != null) {
                activityListener.onFirstActivityCreated(activity);
            }
        }
    }

    private void notifyStopped(Activity activity) {
        Iterator<WeakReference<ActivityListener>> it = this.listeners.iterator();
        while (it.hasNext()) {
            ActivityListener activityListener = it.next().get();
            if (activityListener != null) {
                activityListener.onAllActivitiesStopped(activity);
            }
        }
    }

    private void notifyStarted(Activity activity) {
        Iterator<WeakReference<ActivityListener>> it = this.listeners.iterator();
        while (it.hasNext()) {
            ActivityListener activityListener = it.next().get();
            if (activityListener != null) {
                activityListener.onFirstActivityStarted(activity);
            }
        }
    }

    private void notifyAllDestroyed(Activity activity) {
        Iterator<WeakReference<ActivityListener>> it = this.listeners.iterator();
        while (it.hasNext()) {
            ActivityListener activityListener = it.next().get();
            if (activityListener != null) {
                activityListener.onAllActivitiesDestroyed(activity);
            }
        }
    }

    private void removeActivity(Activity activity) {
        int indexOfActivity = indexOfActivity(activity);
        // Null or untracked activities give index -1 and are ignored, so they cause no foreground
        // reset and no notification.
        if (indexOfActivity >= 0) {
            this.activities.remove(indexOfActivity);
            if (activity == this.foregroundActivity) {
                this.foregroundActivity = null;
            }
            if (activity == this.previousActivity) {
                this.previousActivity = null;
            }
            // The last tracked activity is gone. wasEmpty is cleared before listeners run, and
            // addActivity sets it again for the next created activity.
            if (this.activities.isEmpty()) {
                this.wasEmpty = false;
                notifyAllDestroyed(activity);
            }
        }
    }

    /**
     * Null is ignored. previousActivity moves only when a foreground activity exists, so after a
     * pause (foreground null) it keeps the paused activity.
     */
    private void setForegroundActivity(Activity activity) {
        if (activity != null) {
            Activity current = this.foregroundActivity;
            if (current != null) {
                this.previousActivity = current;
            }
            this.foregroundActivity = activity;
        }
    }

    public void init(Application application) {
        // Kept for exitApp, which uses it to reach ActivityManager.
        this.appContext = application.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() { // from class: activity.PlayerEngine.1
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                PlayerEngine.getInstance().addActivity(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                PlayerEngine.getInstance().setForegroundActivity(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
                PlayerEngine.getInstance().clearForegroundActivity(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                PlayerEngine.getInstance().removeActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Trace: launching A creates it (wasEmpty true, onFirstActivityCreated) and then
                // starts it (count 1, but wasEmpty blocks onFirstActivityStarted and is then
                // cleared). Pressing Home stops A (count 0, onAllActivitiesStopped). Returning
                // starts A (count 1, wasEmpty false, onFirstActivityStarted).
                PlayerEngine.this.startedCount++;
                if (1 == PlayerEngine.this.startedCount && !PlayerEngine.this.wasEmpty) {
                    PlayerEngine.this.notifyStarted(activity);
                }
                PlayerEngine.this.wasEmpty = false;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Balances onActivityStarted; reaching zero means no activity is visible.
                PlayerEngine.this.startedCount = PlayerEngine.this.startedCount - 1;
                if (PlayerEngine.this.startedCount == 0) {
                    PlayerEngine.this.notifyStopped(activity);
                }
            }
        });
    }

    public int getActivityCount() {
        return this.activities.size();
    }

    public Activity getForegroundActivity() {
        return this.foregroundActivity;
    }

    /**
     * Matches each referent by identity. Null never matches, so cleared references are never
     * found.
     */
    private int indexOfActivity(Activity activity) {
        if (activity == null) {
            return -1;
        }
        for (int i = 0; i < this.activities.size(); i++) {
            if (this.activities.get(i).get() == activity) {
                return i;
            }
        }
        return -1;
    }

    public void addListener(ActivityListener activityListener) {
        // Null and duplicates, as judged by ListUtils.indexOf, are ignored.
        if (activityListener != null && ListUtils.indexOf(this.listeners, activityListener) < 0) {
            this.listeners.add(new WeakReference<>(activityListener));
        }
    }

    /**
     * finish only requests finishing; the entries leave the list later, through
     * onActivityDestroyed and removeActivity.
     */
    public void finishAll() {
        ArrayList<WeakReference<Activity>> arrayList = this.activities;
        for (int i = 0; i < arrayList.size(); i++) {
            Activity activity = this.activities.get(i).get();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    public void exitApp() {
        try {
            // Removing the foreground activity first can empty the list and fire
            // onAllActivitiesDestroyed before the others are finished. Next, background processes
            // for this package are killed and the VM exits with status 0.
            removeActivity(this.foregroundActivity);
            finishAll();
            ((ActivityManager) this.appContext.getSystemService("activity")).killBackgroundProcesses(this.appContext.getPackageName());
            System.exit(0);
        } catch (Exception e) {
            // Any failure, including a null appContext when init was never called, is logged and
            // the process exits anyway.
            LogDispatcher.warn("UIManager", "exitApp err == " + Log.getStackTraceString(e));
            System.exit(0);
        }
    }

    public static class Holder {
        /**
         * Created on the first getInstance call, through the JVM's lazy, thread-safe class
         * initialization.
         */
        static final PlayerEngine INSTANCE = new PlayerEngine();

        private Holder() {
        }
    }
}
