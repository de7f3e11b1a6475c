/*
 * Builds the switch on a themed context and counts listener calls in a one-element array. It
 * checks that a programmatic setChecked leaves the count at zero, while a click both toggles the
 * state and counts once.
 */
package com.soldaza.phone.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The export dialog's watermark switch: the dialog's own setChecked calls must not run its
 * toggle handler again, a user's tap must.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IgnoreSetCheckSwitchCompatTest {

    @Test
    public void onlyTheUsersToggleReachesTheListener() {
        IgnoreSetCheckSwitchCompat sw = new IgnoreSetCheckSwitchCompat(new ContextThemeWrapper(
                RuntimeEnvironment.getApplication(), com.soldaza.R.style.AppTheme));
        // A one-element array, because a lambda may only capture effectively final locals but can
        // change their contents.
        int[] calls = {0};
        sw.setOnCheckedChangeListener((button, checked) -> calls[0]++);
        sw.setChecked(true);
        assertEquals(0, calls[0]);
        assertTrue(sw.isChecked());
        // The switch starts checked, so this click turns it off: exactly one call, and isChecked
        // false.
        sw.performClick();
        assertEquals(1, calls[0]);
        assertEquals(false, sw.isChecked());
    }
}
