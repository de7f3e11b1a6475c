package app.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Rect;
import android.view.View;


import com.cydalin.ad.gx.GXAdManager;
import com.minovik.sdk.ad.MediationOnMainLooper;
import com.soldaza.phone.lite.ad.AdManager;
import com.soldaza.phone.ui.homepage.HomePageActivityNewSinceV570;


import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import ad.context.MinovikManager;
import app.util2.ClickUtil;
import pushserver.MessageServerRule;

/**
 * MREC from the start: once the network's MREC is loaded through the MREC placement and its
 * adapter (a download's ad dialog loads it), the home's pro entry opens the subscribe page with
 * that ad in its top slot, for a non-VIP.
 */
@RunWith(RobolectricTestRunner.class)
public class ProPageMrecTest {
    @Rule
    public MediationOnMainLooper mediation = new MediationOnMainLooper();
    @Rule
    public MessageServerRule messageServer = new MessageServerRule();

    @After
    public void resetFastClick() {
        ClickUtil.lastFastClick = 0; // the next test's first tap is not taken for a double tap
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void proPageShowsTheLoadedMrecInItsTopSlot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomePageActivityNewSinceV570 home = Robolectric.buildActivity(HomePageActivityNewSinceV570.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        ShadowLooper.idleMainLooper();
        View served = new View(home);
        mediation.serveOneMrecAd(GXAdManager.mrecPlacementId(), served); // the network has one ad
        AdManager.getInstance().loadAd(); // what DownloadAdDialog.showIt does when none is loaded
        ShadowLooper.idleMainLooper();

        SubscribeDialog dialog = SubscribeDialogTest.openFromTheHome(home);
        ShadowLooper.idleMainLooper();

        assertEquals(1, dialog.adContainer.getChildCount());
        assertSame("the MREC in the page's top slot", served, dialog.adContainer.getChildAt(0));
        assertEquals(View.VISIBLE, dialog.adContainer.getVisibility());
        // drawn over the banner's slot, whose size showAd2 gives it, on the screen
        Rect slot = new Rect(), ad = new Rect();
        assertTrue(dialog.videoBannerView.getGlobalVisibleRect(slot) && dialog.adContainer.getGlobalVisibleRect(ad));
        assertTrue(ad + " in " + slot, slot.contains(ad));
        assertEquals("the placement shows its Pangle unit's MREC", "gx_mrec_pangle",
                MinovikManager.getInstance().getMrecManager(GXAdManager.mrecPlacementId()).adFormatHelper.unitId);
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
    }
}
