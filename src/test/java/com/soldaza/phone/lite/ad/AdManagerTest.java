/*
 * Checks that with no ad loaded, showNativeAd returns null and adds no view to the container it
 * was given.
 */
package com.soldaza.phone.lite.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With no fill, the native slot (the market list's ad card) stays empty. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void nativeSlotKeepsPlaceholderWithoutFill() {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        View adLayout = new FrameLayout(RuntimeEnvironment.getApplication());
        // Two fresh, empty FrameLayouts serve as the container and the ad layout. A child count of
        // 0 confirms nothing was attached.
        assertNull(AdManager.getInstance().showNativeAd(container, adLayout));
        assertEquals(0, container.getChildCount());
    }
}
