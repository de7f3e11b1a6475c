package com.soldaza.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;

import ad.context.ActivityTracker;

import activity.PlayerEngine;
import app.activity.ActivityStackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The start: the first start after installation is told apart from later ones (the market's category order rests on it); the
 * activity trackers that dialogs and the player ask for the top activity are fed from the start. */
@RunWith(RobolectricTestRunner.class)
public class PhoneApplicationTest {
    @Test
    public void onlyTheFirstStartIsTheFirstRun() {
        PhoneApplication app = (PhoneApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.isFirstRun());
        // the next start of the process reads the flag the first one cleared
        app.onCreate();
        assertFalse(app.isFirstRun());
    }

    @Test
    public void theStartTracksTheForegroundActivity() {
        org.robolectric.android.controller.ActivityController<Activity> controller =
                Robolectric.buildActivity(Activity.class).setup();
        assertSame(controller.get(), PlayerEngine.getInstance().getForegroundActivity());
        assertSame(controller.get(), ActivityStackManager.getInstance().getTopActivity());
        controller.pause();
        assertNull(PlayerEngine.getInstance().getForegroundActivity());
    }

    @Test
    public void aRotationIsNotReportedAsGoingToTheBackground() {
        ActivityTracker tracker = ActivityTracker.getInstance();
        // the tracker is made once per run: it counts this test's activities only
        tracker.startedCount = 0;
        tracker.changingConfig = false;
        List<String> events = new CopyOnWriteArrayList<>();
        ActivityTracker.ActivityListener listener = new ActivityTracker.ActivityListener() {
            @Override
            public void onForeground() {
                events.add("foreground");
            }

            @Override
            public void onBackground() {
                events.add("background");
            }
        };
        tracker.addListener(listener);
        try {
            org.robolectric.android.controller.ActivityController<Activity> controller =
                    Robolectric.buildActivity(Activity.class).setup();
            Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
            landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
            controller.configurationChange(landscape);
            // the listeners run in order on the single scheduler: this waits for those before it
            Observable.just(0).subscribeOn(Schedulers.single()).blockingFirst();
            assertEquals(Collections.singletonList("foreground"), events);
            controller.pause().stop().destroy();
        } finally {
            tracker.listeners.remove(listener);
        }
    }
}
