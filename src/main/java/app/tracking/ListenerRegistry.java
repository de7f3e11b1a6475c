/*
 * Holds one listener per slot (event, push, ad, crash, analytics) in a single process-wide
 * instance reached through Companion.getInstance(). Slots are public fields that callers may
 * assign. Each getter fills an empty slot on first read with a default from refresh.tracking, so
 * it hands back a listener even when none was set. AsyncTaskExecutor reads these getters on every
 * dispatch.
 */
package app.tracking;

import kotlin.jvm.internal.DefaultConstructorMarker;

import refresh.tracking.NoOpEventTracker;
import refresh.tracking.NoOpLifecycleTracker;
import refresh.tracking.NoOpSessionTracker;
import refresh.tracking.NoOpStatsTracker;
import refresh.tracking.NoOpUsageTracker;

public final class ListenerRegistry {

    /**
     * Written directly by callers; if it is null, the matching getter replaces it with a default
     * on the next read.
     */
    public EventListener eventListener;
    public PushListener pushListener;
    public AdListener adListener;
    public CrashListener crashListener;
    public AnalyticsListener analyticsListener;

    /**
     * Installs the default lazily on first read. Assigning null to the field later makes the next
     * call create a fresh default.
     */
    public final EventListener getEventListener() {
        if (eventListener == null) {
            eventListener = (EventListener)(new NoOpLifecycleTracker());
        }
        return eventListener;
    }

    public final PushListener getPushListener() {
        if (pushListener == null) {
            pushListener = (PushListener) (new NoOpUsageTracker());
        }
        return pushListener;
    }

    public final AdListener getAdListener() {
        if (adListener == null) {
            adListener = (AdListener) (new NoOpStatsTracker());
        }

        return adListener;
    }

    public final CrashListener getCrashListener() {
        if (crashListener== null) {
            crashListener = (CrashListener)(new NoOpEventTracker());
        }
        return crashListener;
    }

    public final AnalyticsListener getAnalyticsListener() {
        if (analyticsListener== null) {
            analyticsListener = (AnalyticsListener)(new NoOpSessionTracker());
        }
        return analyticsListener;
    }



    public ListenerRegistry() {
    }

    public ListenerRegistry(DefaultConstructorMarker marker) {
        this();
    }

    public static final ListenerRegistry.Companion Companion = new ListenerRegistry.Companion((DefaultConstructorMarker)null);
    /**
     * Set when this class initializes by triggering InstanceHolder's initialization, so this field
     * and InstanceHolder.instance refer to the same object.
     */
    public static final ListenerRegistry instance = ListenerRegistry.InstanceHolder.INSTANCE.getInstance();

    public static final ListenerRegistry getInstance() {
        return instance;
    }

    public static final class Companion {
        public final ListenerRegistry getInstance() {
            return ListenerRegistry.getInstance();
        }

        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final class InstanceHolder {

        public static final InstanceHolder INSTANCE = new InstanceHolder();
        /**
         * The single registry created for the process; every getInstance path in this class
         * returns it.
         */
        public static final ListenerRegistry instance = new ListenerRegistry(null);

        public final ListenerRegistry getInstance() {
            return instance;
        }
    }
}
