package giftbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.minovik.sdk.ad.MediationOnMainLooper;
import com.soldaza.R;
import com.soldaza.phone.lite.ad.AdManager;
import com.soldaza.phone.ui.operation.BuyGuideDialog;
import com.soldaza.phone.ui.resource.AddResourceActivity;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ad.context.MinovikManager;
import ad.helper.RewardInterstitialAdHelper;
import app.util2.ClickUtil;
import pushserver.MessageServerRule;
import rewardedinterstitial.RvInterstitialManager;

/**
 * Rewarded interstitial from the start: the home's "new project", for a non-VIP, offers the
 * new-project ad only when one is loaded. No network adapter of the app loads rewarded
 * interstitials, so the placement ends each load in no fill and the picker opens at once.
 */
@RunWith(RobolectricTestRunner.class)
public class NewProjectAdTest {
    @Rule
    public MessageServerRule messageServer = new MessageServerRule();
    @Rule
    public MediationOnMainLooper mediation = new MediationOnMainLooper();
    private FragmentActivity home;
    private HomeEditFragmentLite tab;

    @After
    public void resetFastClick() {
        ClickUtil.lastFastClick = 0; // the next test's first tap is not taken for a double tap
    }

    private void startHome() throws Exception {
        home = startHomeAfterGuide();
        tab = GiftBoxOfferTest.editTab(home);
    }

    /** The launcher's home with its buy guide closed (also for VipSeesNoAdsTest). */
    @SuppressWarnings("unchecked")
    public static FragmentActivity startHomeAfterGuide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        FragmentActivity home = (FragmentActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowLooper.idleMainLooper();
        closeGuide(home);
        AdManager.getInstance().preloadInterstitialAd(); // what the guide's close does (the gate shows it once a day)
        ShadowLooper.idleMainLooper();
        return home;
    }

    private static void closeGuide(FragmentActivity home) {
        HomeEditFragmentLite tab = GiftBoxOfferTest.editTab(home);
        if (tab.buyGuideView != null && tab.buyGuideView.getVisibility() == View.VISIBLE) {
            ((BuyGuideDialog) home.getSupportFragmentManager().findFragmentById(R.id.fragmet_buy_guide_dialog)).close();
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
    }

    private void tapNewProject() throws InterruptedException {
        tapNewProject(home);
    }

    /** Taps "new project"; the guide, when the gate shows it, comes first and its close goes on. */
    public static void tapNewProject(FragmentActivity home) throws InterruptedException {
        while (shadowOf(home).getNextStartedActivity() != null) {
            // starts queued by the home's start
        }
        Thread.sleep(510); // the home ignores a tap within half a second of the last one (ClickUtil.isFastClick)
        home.findViewById(R.id.tv_home_lite_add_project).performClick();
        ShadowLooper.idleMainLooper();
        closeGuide(home);
    }

    @Test
    public void withNoFillNewProjectOpensThePickerAtOnce() throws Exception {
        startHome(); // the guide's close preloads the new-project ad

        // no network adapter answers a rewarded-interstitial load: the placement's waterfall gives
        // up on its Pangle unit at the group timeout, and the no fill reaches the app's helper
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        RvInterstitialManager placement = MinovikManager.getInstance().getRvInterstitialManager(AdManager.INTERSTITIAL_PLACEMENT_ID);
        assertTrue("the app's helper listens to the placement", placement.listenerWrapper.listener instanceof RewardInterstitialAdHelper);
        assertEquals("the round ended without an ad: a retry is due", 1, placement.adLoader.retryScheduler.failedCount);
        assertTrue(placement.isPoolEmpty());

        tapNewProject();

        assertTrue("no ad is offered", tab.interstitialAd == null || !tab.interstitialAd.isShowing());
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertNotNull("the picker opens", picker);
        assertEquals(AddResourceActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("new_project", picker.getStringExtra(AddResourceActivity.EXTRA_PROJECT_SOURCE));
        assertFalse(picker.getBooleanExtra(AddResourceActivity.EXTRA_UNLOCKED_BY_AD, true));
    }
}
