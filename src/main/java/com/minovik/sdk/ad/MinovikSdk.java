// The Minovik SDK's start (the project's own mediation): the ad configuration is asked for once, on the first call of an ad entry.
package com.minovik.sdk.ad;

import android.app.Application;

import androidx.core.util.Consumer;
import androidx.core.util.Supplier;

import com.minovik.sdk.InitCallback;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.utils.AdLog;

import java.util.concurrent.atomic.AtomicBoolean;

import ad.context.ActivityTracker;
import ad.context.AdConfigInit;
import ad.context.ManagerInitCallback;
import ad.context.MinovikManager;

/**
 * The first ad call starts the SDK: AdConfigInit asks the server for the ad configuration (and
 * falls back to S3, the cache and the app's local AdConfig.json), which builds MinovikManager's
 * placements; its outcome reaches MinovikManager's init callbacks.
 */
public final class MinovikSdk {
    private MinovikSdk() {
    }

    /**
     * Called at the application's start: the SDK's activity tracker follows the activities from
     * there on, so the screen on top (the one a full-screen ad shows over) is known when the first
     * ad call starts the SDK later.
     */
    public static void followActivities(Application application) {
        ActivityTracker tracker = ActivityTracker.getInstance();
        application.unregisterActivityLifecycleCallbacks(tracker); // registered once
        application.registerActivityLifecycleCallbacks(tracker);
    }

    /**
     * Runs the work on the main thread once the configuration has built the placements: at once
     * when it has, else when the init succeeds.
     */
    public static void whenInitialized(Runnable work) {
        if (AdConfigInit.initialized.get()) {
            MediationUtil.runOnUiThread(work);
            return;
        }
        MinovikManager manager = MinovikManager.getInstance();
        AtomicBoolean done = new AtomicBoolean();
        InitCallback callback = new InitCallback() {
            @Override
            public void onSuccess() {
                if (done.compareAndSet(false, true)) {
                    MediationUtil.runOnUiThread(work);
                }
            }

            @Override
            public void onError(com.minovik.sdk.utils.Error error) {
                AdLog.LogE("MinovikSdk", "init failed: " + error);
            }
        };
        manager.initCallbacks.add(callback);
        // the init may have ended between the check above and the add
        if (AdConfigInit.initialized.get() && manager.initCallbacks.remove(callback)) {
            callback.onSuccess();
        }
        start(manager);
    }

    /**
     * Once the configuration has built the placements, the work runs on the placement's manager
     * (looked up by the entry's typed getter), when there is one.
     */
    public static <M> void whenPlacement(Supplier<M> manager, Consumer<M> work) {
        whenInitialized(() -> {
            M placement = manager.get();
            if (placement != null) {
                work.accept(placement);
            }
        });
    }

    private static synchronized void start(MinovikManager manager) {
        if (AdConfigInit.initCallback != null) {
            return;
        }
        AdConfigInit.packageName = MediationUtil.getContext().getPackageName();
        AdConfigInit.initCallback = new ManagerInitCallback(manager);
        AdConfigInit.requestConfig();
    }
}
