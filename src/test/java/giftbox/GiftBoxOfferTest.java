package giftbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import android.view.View;
import com.soldaza.R;
import com.soldaza.phone.lite.ad.AdManager;
import com.soldaza.phone.ui.operation.BuyGuideDialog;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import pushserver.MessageServerRule;

/**
 * From the start: the home shows its subscription guide; once the user closes it, the home asks
 * for the reward ad and offers its gift box ("get it free" by watching the ad). The ad network
 * (stand-in) has no ad, so "get it free" unlocks nothing and the offer closes.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftBoxOfferTest {
    @Rule
    public MessageServerRule messageServer = new MessageServerRule();

    /** The launcher home's edit tab (also for GiftBoxRewardTest). */
    public static HomeEditFragmentLite editTab(FragmentActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeEditFragmentLite) {
                return (HomeEditFragmentLite) fragment;
            }
        }
        throw new AssertionError("the home shows no edit tab");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void closingTheGuideOffersTheGiftBoxWhichNeedsAnAd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        FragmentActivity home = (FragmentActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowLooper.idleMainLooper();
        HomeEditFragmentLite tab = editTab(home);

        // The guide shows once a day (the gate remembers it for the run); while it shows, no gift box.
        if (tab.buyGuideView != null && tab.buyGuideView.getVisibility() == View.VISIBLE) {
            assertNull(tab.getChildFragmentManager().findFragmentByTag("LiteGiftBoxDialog"));
            BuyGuideDialog guide = (BuyGuideDialog) home.getSupportFragmentManager().findFragmentById(R.id.fragmet_buy_guide_dialog);
            guide.close(); // its cancel button
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            assertEquals(View.GONE, tab.buyGuideView.getVisibility());
        }
        GiftBoxConfirmDialog offer = (GiftBoxConfirmDialog) tab.getChildFragmentManager().findFragmentByTag("LiteGiftBoxDialog");
        assertNotNull("the gift box is offered", offer);
        assertTrue(offer.isAdded());

        offer.getLayout.performClick(); // "get it free": watch the reward ad
        ShadowLooper.idleMainLooper();
        assertFalse("the offer closes", offer.isAdded());
        assertFalse(AdManager.getInstance().canShowRewardAd());
        assertNull("nothing is unlocked without an ad",
                tab.getChildFragmentManager().findFragmentByTag("LiteGiftBoxTemplateDialog"));
    }
}
