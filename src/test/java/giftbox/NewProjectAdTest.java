package giftbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.minovik.sdk.ad.rewardinterstitial.RewardInterstitialAd;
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

import app.util2.ClickUtil;
import pushserver.MessageServerRule;

/**
 * J25 interstitial from the start: the home's "new project", for a non-VIP, offers the new-project
 * ad when one is loaded; watching it to its reward opens the media picker of a new project unlocked
 * by the ad. With no ad on the network the picker opens at once.
 */
@RunWith(RobolectricTestRunner.class)
public class NewProjectAdTest {
    @Rule
    public MessageServerRule messageServer = new MessageServerRule();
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
    public void newProjectAdWatchedToItsRewardOpensThePickerUnlocked() throws Exception {
        RewardInterstitialAd.serveOneAd(AdManager.INTERSTITIAL_PLACEMENT_ID); // the network has one ad
        startHome();

        tapNewProject();
        assertNotNull("the new-project ad is offered", tab.interstitialAd);
        assertTrue(tab.interstitialAd.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());

        tab.interstitialAd.findViewById(R.id.tv_continue_watch).performClick();
        ShadowLooper.idleMainLooper();

        Intent picker = shadowOf(home).getNextStartedActivity();
        assertNotNull("the ad's end opens the new project's picker", picker);
        assertEquals(AddResourceActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("new_project", picker.getStringExtra(AddResourceActivity.EXTRA_PROJECT_SOURCE));
        assertTrue("unlocked by the ad", picker.getBooleanExtra(AddResourceActivity.EXTRA_UNLOCKED_BY_AD, false));
    }

    @Test
    public void withNoAdOnTheNetworkNewProjectOpensThePickerAtOnce() throws Exception {
        startHome();

        tapNewProject();

        assertTrue("no ad is offered", tab.interstitialAd == null || !tab.interstitialAd.isShowing());
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertNotNull("the picker opens", picker);
        assertEquals(AddResourceActivity.class.getName(), picker.getComponent().getClassName());
        assertFalse(picker.getBooleanExtra(AddResourceActivity.EXTRA_UNLOCKED_BY_AD, true));
    }

    @Test
    public void newProjectAdClosedBeforeItsEndOpensThePickerWithoutTheUnlock() throws Exception {
        RewardInterstitialAd.serveOneAdClosedEarly(AdManager.INTERSTITIAL_PLACEMENT_ID); // the user will close it early
        startHome();

        tapNewProject();
        tab.interstitialAd.findViewById(R.id.tv_continue_watch).performClick();
        ShadowLooper.idleMainLooper();

        // no reward ad to offer another try with: the picker opens, the reward done but nothing unlocked
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertNotNull("the picker opens", picker);
        assertEquals(AddResourceActivity.class.getName(), picker.getComponent().getClassName());
        assertFalse("not unlocked", picker.getBooleanExtra(AddResourceActivity.EXTRA_UNLOCKED_BY_AD, true));
        assertTrue(picker.getBooleanExtra(AddResourceActivity.EXTRA_REWARD_DONE, false));
    }

    @Test
    public void newProjectAdOfferPlaysTheAdByItselfWhenItsCountdownEnds() throws Exception {
        RewardInterstitialAd.serveOneAd(AdManager.INTERSTITIAL_PLACEMENT_ID);
        startHome();

        tapNewProject();
        assertTrue(tab.interstitialAd.isShowing());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // the count shows 5 ... 0
        assertTrue("still counting down", tab.interstitialAd.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past 0 the ad plays without a tap
        assertFalse(tab.interstitialAd.isShowing());
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertNotNull("the ad's end opens the picker", picker);
        assertTrue("unlocked by the ad", picker.getBooleanExtra(AddResourceActivity.EXTRA_UNLOCKED_BY_AD, false));
    }
}
