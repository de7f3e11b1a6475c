/*
 * No-op implementation of every ActivityListener callback, so a subclass overrides only the events
 * it needs and can be passed to PlayerEngine.addListener as is.
 */
package activity;

import android.app.Activity;

public class ActivityListenerAdapter implements ActivityListener {
    @Override // activity.ActivityListener
    public void onFirstActivityCreated(Activity activity) {
    }

    @Override // activity.ActivityListener
    public void onFirstActivityStarted(Activity activity) {
    }

    @Override // activity.ActivityListener
    public void onAllActivitiesDestroyed(Activity activity) {
    }

    @Override // activity.ActivityListener
    public void onAllActivitiesStopped(Activity activity) {
    }
}
