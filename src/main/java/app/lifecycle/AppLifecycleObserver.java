/*
 * Counts started activities through Android activity lifecycle callbacks to detect when the app as
 * a whole moves between foreground and background. The counter goes up on each started callback
 * and down on each stopped one. The first start (0 to 1) calls onForeground and the last stop (1
 * to 0) calls onBackground; each logs a line and forwards to the stored CameraManager listener if
 * one is set. register must be called with the Application before any counting happens, and every
 * other callback only checks its arguments for null.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import appstate.CameraManager;

import kotlin.jvm.internal.Intrinsics;

import app.util3.AppLogger;

public final class AppLifecycleObserver implements Application.ActivityLifecycleCallbacks
{
    /**
     * Static and shared by all instances: with two activities started it is 2, and stopping one
     * leaves 1, so no background event fires.
     */
    public static int startedCount = 0;
    public static final AppLifecycleObserver instance = new AppLifecycleObserver();
    public static CameraManager listener;

    public final void onForeground()
    {
        AppLogger.INSTANCE.debug("did become active");

        // The listener is optional; without one only the log line is written.
        if (listener != null)
        {
            listener.onAppForeground();
        }
    }

    public final void onBackground()
    {
        AppLogger.INSTANCE.debug("did enter background");

        if (listener != null)
        {
            listener.onAppBackground();
        }
    }

    public final void register(Application application)
    {
        Intrinsics.checkNotNullParameter(application, "application");
        application.registerActivityLifecycleCallbacks(this);
    }

    public final void setListener(CameraManager listener)
    {
        this.listener = listener;
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        Intrinsics.checkNotNullParameter(activity, "activity");
        startedCount++;
        if (1 == startedCount)
        {
            onForeground();// app is in foreground
        }
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        Intrinsics.checkNotNullParameter(activity, "activity");
        startedCount--;
        if (startedCount == 0)
        {
            onBackground(); // app is in background
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(outState, "outState");
    }
}
