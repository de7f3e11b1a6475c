/*
 * Implements EventListener with every lifecycle and tracking callback left empty, so it can be
 * supplied wherever such a listener is needed and has no effect.
 */
package refresh.tracking;

import android.content.Context;

import app.tracking.EventListener;

import java.util.Map;

public final class NoOpLifecycleTracker implements EventListener {

    @Override
    public void onStart(Context context) {}

    @Override
    public void onResume(Context context) {}

    @Override
    public void onStop(Context context) {}

    @Override
    public void trackEvent(Context context, String event) {}

    @Override
    public void trackEventWithParams(Context context, String event, Map<String, String> params) {}
}
