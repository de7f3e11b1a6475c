package com.soldaza.phone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import activity.PlayerEngine;
import app.activity.ActivityStackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
