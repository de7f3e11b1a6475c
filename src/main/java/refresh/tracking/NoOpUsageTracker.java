/*
 * Implements PushListener with all five callbacks left empty, so it can be registered where a
 * listener is required while recording nothing.
 */
package refresh.tracking;

import android.content.Context;

import app.tracking.PushListener;

import java.util.Map;

public final class NoOpUsageTracker implements PushListener {

    @Override
    public void trackEventWithParams(Context c, String e, Map<String, String> p) {}
    @Override
    public void onStart(Context c) {}
    @Override
    public void onResume(Context c) {}
    @Override
    public void trackEvent(Context c, String e) {}
    @Override
    public void onStop(Context c) {}

}
