/*
 * Tracks the app's non-ad activities and its foreground and background transitions as a lazily
 * created singleton registered for the application's lifecycle and component callbacks. Activities
 * sit in a list ordered by first insertion, guarded by a read-write lock, and getTopActivity walks
 * it from the newest entry. startedCount and changingConfig together decide when listeners hear
 * onForeground or onBackground, both dispatched on RxJava's single scheduler.
 */
package ad.context;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.Utils;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    /**
     * The tracker is built on the first getInstance call, so MediationUtil.getApplication() must
     * already return the application by then.
     */
    public static final class InstanceHolder {
        public static final ActivityTracker instance = new ActivityTracker();
    }

    public static ActivityTracker getInstance() {
        return InstanceHolder.instance;
    }

    public interface ActivityListener {
        void onForeground();

        void onBackground();
    }

    /**
     * Insertion-ordered; entries leave only in onActivityDestroyed.
     */
    public final List<Activity> activities = new ArrayList<>();

    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Activities started and not yet stopped, ad activities included.
     */
    public int startedCount = 0;

    /**
     * True when the last stop came from a configuration change, so the matching restart sends no
     * foreground event.
     */
    public boolean changingConfig = false;

    /**
     * CopyOnWriteArraySet ignores duplicate listeners and lets dispatch iterate while other
     * threads add listeners.
     */
    public CopyOnWriteArraySet<ActivityListener> listeners = new CopyOnWriteArraySet<>();

    public ActivityTracker() {
        MediationUtil.getApplication().registerActivityLifecycleCallbacks(this);
        MediationUtil.getApplication().registerComponentCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (!Utils.isAdActivity(activity)) {
            addActivity(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Worked: on rotation the stop takes the count from 1 to 0 with isChangingConfigurations
        // true, so no background is sent and changingConfig becomes true; the new activity's start
        // brings the count back to 1, sees changingConfig and sends no foreground.
        if (++startedCount == 1 && !changingConfig) {
            // Listeners run on the single scheduler, off the main thread and in dispatch order.
            Observable.create(this::dispatchForeground)
                    .subscribeOn(Schedulers.single())
                    .subscribe();
        }
        changingConfig = false;
        // Ad activities still count toward startedCount but are never added to the list.
        if (Utils.isAdActivity(activity)) {
            return;
        }
        addActivity(activity);

    }

    @Override
    public void onActivityResumed(Activity activity) {
        AdLog.LogD("onActivityResumed: " + activity.toString());
        if (Utils.isAdActivity(activity)) {
            return;
        }
        // addActivity skips activities already listed, so resuming does not move an activity to
        // the end.
        addActivity(activity);

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Reaching zero started activities reports background, except when passing through
        // zero during a rotation.
        if (--startedCount == 0 && !activity.isChangingConfigurations()) {
            Observable.create(this::dispatchBackground)
                    .subscribeOn(Schedulers.single())
                    .subscribe();
        }
        changingConfig = activity.isChangingConfigurations();

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        AdLog.LogD("onActivityDestroyed: " + activity.toString());
        lock.writeLock().lock();
        // Removing an activity that was never listed changes nothing.
        activities.remove(activity);
        AdLog.LogD("after onActivityDestroyed: " + activities.size() + " actList = " + activities.toString());
        lock.writeLock().unlock();

    }

    @Override
    public void onTrimMemory(int level) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {

    }

    private void dispatchForeground(ObservableEmitter<Boolean> emitter) {
        for (ActivityListener listener : listeners) {
            listener.onForeground();
        }
        emitter.onNext(true);
        emitter.onComplete();
    }

    private void dispatchBackground(ObservableEmitter<Boolean> emitter) {
        for (ActivityListener listener : listeners) {
            listener.onBackground();
        }
        emitter.onNext(true);
        emitter.onComplete();
    }

    /**
     * Returns the newest listed activity that is neither destroyed nor finishing, or null when
     * there is none; the read lock is released in finally on every path.
     */
    public Activity getTopActivity() {
        try {
            lock.readLock().lock();
            if (activities.isEmpty()) {
                return null;
            }
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i);
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    return activity;
                }
                AdLog.LogD("getActivity Activity isDestroyed = true act = " + activity.toString());

            }
            return null;
        } finally {
            lock.readLock().unlock();
        }
    }

    public void addActivity(Activity activity) {
        lock.writeLock().lock();
        // The contains check keeps each activity listed once, though create, start and resume all
        // call here.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
        lock.writeLock().unlock();
    }

    public void addListener(ActivityListener listener) {
        listeners.add(listener);
    }
}
