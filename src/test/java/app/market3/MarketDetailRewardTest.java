package app.market3;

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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.minovik.sdk.ad.MediationOnMainLooper;
import com.minovik.sdk.ad.reward.RewardAd;
import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.market.bean.MarketSelectedBean;
import com.soldaza.phone.lite.ad.AdManager;
import com.soldaza.phone.ui.resource.AddResourceActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import app.ad.dialog.RewardAdTipDialog;
import app.marketdetail2.MarketDetailStickerFragment;
import giftbox.HomeEditFragmentLite;
import market.cloud.MarketCloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Reward-to-unlock in the market: a push opens a sticker pack's detail on the home; "use"
 * offers the reward ad (RewardInterstitialAdTipDialog), and watching it (the network has one ad)
 * opens the media picker with the pack unlocked by the ad (MaterialAdListener).
 */
@RunWith(RobolectricTestRunner.class)
public class MarketDetailRewardTest {
    @org.junit.Rule
    public MediationOnMainLooper mediation = new MediationOnMainLooper();
    private MarketCloudServer server;

    @Before
    public void startServer() throws Exception {
        server = new MarketCloudServer();
        server.start();
        System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(NewMarketCallFactory.BASE_URL_PROPERTY);
    }

    private FragmentActivity home;

    private MarketDetailStickerFragment openPackDetail() throws Exception {
        MarketDetailStickerFragment detail = openPushedPackDetail();
        home = detail.requireActivity();
        return detail;
    }

    /** A push opens the sticker pack's detail on the home (the pack from the market cloud; also for VipSeesNoAdsTest). */
    @SuppressWarnings("unchecked")
    public static MarketDetailStickerFragment openPushedPackDetail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.putExtra("messageKey", "20010"); // the push "a pro resource for you"
        launch.putExtra("messageMarketResType", "2");
        launch.putExtra("messageMarketResId", "101");
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        FragmentActivity home = (FragmentActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        MarketDetailStickerFragment detail = waitFor(() -> {
            for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
                if (tab instanceof HomeEditFragmentLite) {
                    for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                        if (f instanceof MarketDetailStickerFragment && ((MarketDetailStickerFragment) f).presenter.cloudPackage != null) {
                            return (MarketDetailStickerFragment) f;
                        }
                    }
                }
            }
            return null;
        });
        ShadowLooper.idleMainLooper();
        return detail;
    }

    private Intent startedPicker() {
        return startedPicker(home);
    }

    /** The media picker that the home started last, or null. */
    public static Intent startedPicker(Activity home) {
        Intent picker = null;
        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && AddResourceActivity.class.getName().equals(started.getComponent().getClassName())) {
                picker = started;
            }
        }
        return picker;
    }

    @Test
    public void watchingTheAdOnTheFirstTryUnlocksThePack() throws Exception {
        MarketDetailStickerFragment detail = openPackDetail();
        mediation.serveOneRewardAd(AdManager.REWARD_PLACEMENT_ID, true); // the network has an ad from now on

        detail.useButton.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("use offers the reward ad", detail.presenter.loadingDialog.isShowing());
        detail.presenter.loadingDialog.continueWatchTv.performClick(); // "watch"
        ShadowLooper.idleMainLooper();

        Intent picker = startedPicker();
        assertNotNull("the media picker opens", picker);
        MarketSelectedBean selected = picker.getParcelableExtra(AddResourceActivity.EXTRA_SELECTED_BEAN);
        assertEquals("sticker_demo", selected.getGroupOnlyKey());
        assertTrue("unlocked by the ad", picker.getBooleanExtra(AddResourceActivity.EXTRA_UNLOCKED_BY_AD, false));
    }

    @Test
    public void declinedOfferOpensThePackLockedWithoutAnAd() throws Exception {
        MarketDetailStickerFragment detail = openPackDetail();
        mediation.serveOneRewardAd(AdManager.REWARD_PLACEMENT_ID, true);

        detail.useButton.performClick();
        ShadowLooper.idleMainLooper();
        detail.presenter.loadingDialog.cancelTv.performClick(); // "no"
        ShadowLooper.idleMainLooper();

        Intent picker = startedPicker();
        assertNotNull("the media picker opens", picker);
        assertFalse(picker.getBooleanExtra(AddResourceActivity.EXTRA_UNLOCKED_BY_AD, true));
        assertFalse(picker.getBooleanExtra(AddResourceActivity.EXTRA_REWARD_DONE, true));
        assertTrue("the ad stays unwatched", RewardAd.isReady(AdManager.REWARD_PLACEMENT_ID));
        AdManager.getInstance().showRewardAd(null); // the next test's network starts with no ad
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void adClosedBeforeItsEndOffersTheTipAndItsCloseOpensThePackLocked() throws Exception {
        MarketDetailStickerFragment detail = openPackDetail();
        mediation.serveOneRewardAd(AdManager.REWARD_PLACEMENT_ID, false);

        detail.useButton.performClick();
        ShadowLooper.idleMainLooper();
        detail.presenter.loadingDialog.continueWatchTv.performClick(); // "watch", then the user closes the ad
        ShadowLooper.idleMainLooper();

        assertNull("no picker before the tip is answered", startedPicker());
        RewardAdTipDialog tip = (RewardAdTipDialog) ShadowDialog.getLatestDialog();
        assertTrue("the reward tip is offered", tip.isShowing());
        tip.mCloseIv.performClick();
        Intent picker = startedPicker();
        assertNotNull("closing the tip opens the media picker", picker);
        assertFalse("not unlocked", picker.getBooleanExtra(AddResourceActivity.EXTRA_UNLOCKED_BY_AD, true));
        assertTrue(picker.getBooleanExtra(AddResourceActivity.EXTRA_REWARD_DONE, false));
    }

    @Test
    public void withNoAdOnTheNetworkWatchOpensThePackLocked() throws Exception {
        MarketDetailStickerFragment detail = openPackDetail();

        detail.useButton.performClick();
        ShadowLooper.idleMainLooper();
        detail.presenter.loadingDialog.continueWatchTv.performClick(); // "watch": no ad is there
        ShadowLooper.idleMainLooper();

        Intent picker = startedPicker();
        assertNotNull("the media picker opens", picker);
        assertFalse(picker.getBooleanExtra(AddResourceActivity.EXTRA_UNLOCKED_BY_AD, true));
        assertFalse(picker.getBooleanExtra(AddResourceActivity.EXTRA_REWARD_DONE, true));
    }

    private static <T> T waitFor(Callable<T> probe) throws Exception {
        for (int i = 0; i < 250; i++) {
            T value = probe.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        throw new AssertionError("timed out");
    }
}
