package com.soldaza.phone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first start after installation is told apart from later ones (the market's category order rests on it). */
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
}
