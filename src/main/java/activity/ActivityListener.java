/*
 * Callbacks for app-wide activity transitions: the first activity is created or started, and all
 * activities are stopped or destroyed.
 */
package activity;

import android.app.Activity;

public interface ActivityListener {
    void onAllActivitiesDestroyed(Activity activity);

    void onAllActivitiesStopped(Activity activity);

    void onFirstActivityCreated(Activity activity);

    void onFirstActivityStarted(Activity activity);
}
