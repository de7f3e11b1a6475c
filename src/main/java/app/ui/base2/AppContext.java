/*
 * Holds process-wide state behind a static instance that init must create first, because the
 * static accessors dereference it directly. As an activity lifecycle callback it keeps a weak
 * reference to the most recently resumed activity, and getForegroundContext prefers that activity
 * over the application context. It also carries the timeline frame rate that the scale and
 * duration methods derive from, a lazily built shared thread pool, and helpers that create named
 * folders under the app's internal files directory.
 */
package app.ui.base2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class AppContext implements Application.ActivityLifecycleCallbacks {

    public static AppContext instance;

    public final Application application;
    public WeakReference<Activity> currentActivity;

    public AppContext(Application application) {
        this.application = application;
        // Activity tracking starts with this registration; an activity resumed before this point
        // is only recorded on its next resume.
        application.registerActivityLifecycleCallbacks(this);
    }

    public static void init(Application application) {
        instance = new AppContext(application);
    }

    public static <T extends Application> T getApplication() {
        // The cast is unchecked, so the caller picks T; asking for the wrong Application subclass
        // fails with a ClassCastException where the result is assigned.
        return (T) instance.application;
    }

    public static Context getAppContext() {
        return getApplication().getApplicationContext();
    }

    /** Timeline frames per second; the editor sets it from the project (setTimelineFps). */
    public static final int DEFAULT_FRAME_RATE = 30;
    /** Longest clip the duration dialog allows, in milliseconds. */
    public static final long MAX_DURATION_MS = 60000;

    public int frameRate = DEFAULT_FRAME_RATE;
    public final long startElapsed = SystemClock.elapsedRealtime();
    public ThreadPoolExecutor executor;

    public static AppContext getInstance() {
        return instance;
    }

    public static AppContext instance() {
        return instance;
    }

    public static Application get() {
        return instance.application;
    }

    public static Context getContext() {
        return getAppContext();
    }

    public Context getApplicationContext() {
        return getAppContext();
    }

    /** Called where the Application was already handed to init(Application); keeps the instance. */
    public void init() {
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setTimelineFps(int fps) {
        // Zero or negative rates are ignored and the previous rate is kept, so a bad value cannot
        // zero the frame rate through this method.
        if (fps > 0) frameRate = fps;
    }

    /** Frames per second of the timeline as a factor from seconds to frames. */
    public double getScale() {
        return frameRate;
    }

    public double getTimeScale() {
        return frameRate;
    }

    public double timeScale() {
        return frameRate;
    }

    public double getAnimationTimeScale() {
        return frameRate;
    }

    public long getMaxDuration() {
        // Converts the millisecond limit to frames, multiplying before dividing to keep integer
        // precision: at 30 fps, 60000 * 30 / 1000 = 1800 frames; at 24 fps, 1440.
        return MAX_DURATION_MS * frameRate / 1000;
    }

    /** Width in pixels of one second of clip on the timeline. */
    public int getClipItemWidth() {
        // Scales 56 density-independent pixels by the screen density and rounds, so density 2.75
        // gives 154 pixels.
        return Math.round(56 * application.getResources().getDisplayMetrics().density);
    }

    /** Milliseconds since the process started (the AppContext is made in Application.onCreate). */
    public long getLaunchTime() {
        // Measured from when this object's fields were initialised, on the monotonic elapsed
        // clock, so wall-clock changes do not affect it.
        return SystemClock.elapsedRealtime() - startElapsed;
    }

    public synchronized ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            // At least two threads even on a single-core device; with eight cores, eight.
            int n = Math.max(2, Runtime.getRuntime().availableProcessors());
            // Core and maximum sizes are equal and the queue is unbounded, so extra tasks wait in
            // the queue rather than adding threads.
            executor = new ThreadPoolExecutor(n, n, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
            // Idle core threads end after 30 seconds, so an unused pool holds no threads.
            executor.allowCoreThreadTimeOut(true);
        }
        return executor;
    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public Context getForegroundContext() {
        Activity activity = getCurrentActivity();
        return activity != null ? activity : getAppContext();
    }

    public Context getActivityContext() {
        return getForegroundContext();
    }

    /** Directory of the bundled engine resources, with a trailing separator. */
    public String getResourceDir() {
        return dir("resource") + File.separator;
    }

    public String getNlePath() {
        return dir("nle");
    }

    public String getLogoPath() {
        return dir("logo");
    }

    private String dir(String name) {
        File file = new File(application.getFilesDir(), name);
        file.mkdirs();
        return file.getAbsolutePath();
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
        // Clears only when the paused activity is the tracked one, so a late pause from an older
        // activity does not erase a newer resumed one.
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
