/*
 * Runs the market's reward-to-unlock flow against a local MarketCloudServer whose base URL is
 * passed to the app through a system property. Each test launches the app's launcher activity with
 * push extras and polls the home until the pushed detail fragment has loaded its cloud package. It
 * then clicks "use", answers the offer dialog and reads the AddResourceActivity intent the home
 * started, checking its selected item and its unlocked-by-ad and reward-done flags. The
 * MediationOnMainLooper rule decides whether the network has a reward ad and whether it is watched
 * to its end. Static helpers are public so that other tests can open the same detail and find the
 * picker.
 */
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import app.ad.dialog.RewardAdTipDialog;
import app.market6.MarketListRulesTest;
import app.marketdetail2.MarketDetailStickerFragment;
import com.soldaza.phone.ui.market.list.MarketListActivityTest;
import giftbox.HomeEditFragmentLite;
import market.cloud.MarketCloudServer;
import marketfilter.MarketFilterDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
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
    /**
     * Tests call serveOneRewardAd with true where the ad is watched to its end and false where the
     * user closes it early, and leave it uncalled where the network has no ad.
     */
    @org.junit.Rule
    public MediationOnMainLooper mediation = new MediationOnMainLooper();
    /**
     * Only the last test uses this folder, as the data of its own server.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The last test replaces this server, and stopServer stops whichever server is current.
     */
    private MarketCloudServer server;

    @Before
    public void startServer() throws Exception {
        server = new MarketCloudServer();
        server.start();
        // The property is set before any activity is built, so the market calls the app makes go
        // to this server.
        System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing the property keeps later tests from calling a server that is already stopped.
        System.clearProperty(NewMarketCallFactory.BASE_URL_PROPERTY);
    }

    /**
     * Set by openPackDetail and by the last test; startedPicker() reads it, so it must be set
     * before that call.
     */
    private FragmentActivity home;

    private MarketDetailStickerFragment openPackDetail() throws Exception {
        MarketDetailStickerFragment detail = openPushedPackDetail();
        home = detail.requireActivity();
        return detail;
    }

    /** A push opens the sticker pack's detail on the home (the pack from the market cloud; also for VipSeesNoAdsTest). */
    public static MarketDetailStickerFragment openPushedPackDetail() throws Exception {
        // The predicate waits until the presenter holds the cloud package, not merely until the
        // fragment exists, so "use" has a pack to act on.
        return (MarketDetailStickerFragment) openPushedDetail("2", "101",
                f -> f instanceof MarketDetailStickerFragment && ((MarketDetailStickerFragment) f).presenter.cloudPackage != null);
    }

    /** A push opens the detail of the resource of this type and id on the home, once loaded is true of it. */
    @SuppressWarnings("unchecked")
    private static Fragment openPushedDetail(String type, String id, Predicate<Fragment> loaded) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.putExtra("messageKey", "20010"); // the push "a pro resource for you"
        launch.putExtra("messageMarketResType", type);
        launch.putExtra("messageMarketResId", id);
        // The launch intent of the app's own package names its launcher activity, and the class is
        // loaded by name because buildActivity takes a Class.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        FragmentActivity home = (FragmentActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        // The detail shows only after the cloud answer arrives, so the child fragments of each
        // HomeEditFragmentLite tab are polled until one passes the predicate.
        Fragment detail = waitFor(() -> {
            for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
                if (tab instanceof HomeEditFragmentLite) {
                    for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                        if (loaded.test(f)) {
                            return f;
                        }
                    }
                }
            }
            return null;
        });
        // One more idle runs what was posted after the fragment became ready.
        ShadowLooper.idleMainLooper();
        return detail;
    }

    private Intent startedPicker() {
        return startedPicker(home);
    }

    /** The media picker that the home started last, or null. */
    public static Intent startedPicker(Activity home) {
        Intent picker = null;
        // Drains every intent started so far and keeps the last one for the picker, skipping
        // intents with no component; a later call therefore sees only activities started after
        // this one.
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
        // The offer to watch the ad is the presenter's loading dialog, shown by "use".
        assertTrue("use offers the reward ad", detail.presenter.loadingDialog.isShowing());
        detail.presenter.loadingDialog.continueWatchTv.performClick(); // "watch"
        ShadowLooper.idleMainLooper();

        Intent picker = startedPicker();
        assertNotNull("the media picker opens", picker);
        MarketSelectedBean selected = picker.getParcelableExtra(AddResourceActivity.EXTRA_SELECTED_BEAN);
        // The picker carries the pack that was pushed.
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
        // The ad was served but never shown, so it is still ready.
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

        // With the ad closed early, the picker waits for the tip dialog to be answered.
        assertNull("no picker before the tip is answered", startedPicker());
        RewardAdTipDialog tip = (RewardAdTipDialog) ShadowDialog.getLatestDialog();
        assertTrue("the reward tip is offered", tip.isShowing());
        tip.mCloseIv.performClick();
        Intent picker = startedPicker();
        assertNotNull("closing the tip opens the media picker", picker);
        assertFalse("not unlocked", picker.getBooleanExtra(AddResourceActivity.EXTRA_UNLOCKED_BY_AD, true));
        // Closing the tip ends the reward try without the unlock: reward done is true while
        // unlocked by ad stays false.
        assertTrue(picker.getBooleanExtra(AddResourceActivity.EXTRA_REWARD_DONE, false));
    }

    @Test
    public void withNoAdOnTheNetworkWatchOpensThePackLocked() throws Exception {
        // No serveOneRewardAd call here, so the network has no ad.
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

    /**
     * The reward tip's close opens the picker and leaves a filter pack's detail open; the user then
     * picks the pack's second filter, uses it and declines the ad: the picker opens with that filter.
     */
    @Test
    public void aSecondUseInTheSameDetailOpensThePickerWithTheSecondChoice() throws Exception {
        // Swaps the default server for one serving files from the temporary folder, so that the
        // detail answers below can be written for this test.
        server.stop();
        File data = folder.newFolder("market-cloud");
        server = MarketListRulesTest.startServer(data);
        File api = new File(data, "market/v1");
        // Resource 105 is a filter of pack 205 that can be unlocked by an ad.
        Files.write(new File(api, "resource/detail/105.json").toPath(), ("{\"id\":\"105\",\"slug\":\"filter_demo\","
                + "\"name\":\"filter_demo\",\"version\":\"1.0.0\",\"type\":1,\"type_name\":\"Filter\","
                + "\"pack_id\":\"205\",\"category_id\":\"21\",\"lock_mode\":1,\"purchase_id\":\"filter_demo\"}")
                .getBytes(StandardCharsets.UTF_8));
        // The pack holds two filters, warm at position 0 and cold at position 1.
        Files.write(new File(api, "package/detail/205.json").toPath(), ("{\"count\":2,\"items\":["
                + "{\"itemId\":11,\"itemOnlyKey\":\"filter_demo_warm\",\"itemName\":\"warm\"},"
                + "{\"itemId\":12,\"itemOnlyKey\":\"filter_demo_cold\",\"itemName\":\"cold\"}]}")
                .getBytes(StandardCharsets.UTF_8));
        // The push names resource type "1" and id "105", and the filter dialog counts as loaded
        // once its view model holds the cloud package.
        MarketFilterDialog detail = (MarketFilterDialog) openPushedDetail("1", "105",
                f -> f instanceof MarketFilterDialog && ((MarketFilterDialog) f).viewModel.cloudPackage != null);
        home = detail.requireActivity();
        mediation.serveOneRewardAd(AdManager.REWARD_PLACEMENT_ID, false);

        detail.useButton.performClick();
        ShadowLooper.idleMainLooper();
        detail.viewModel.loadingDialog.continueWatchTv.performClick(); // "watch", then the user closes the ad
        ShadowLooper.idleMainLooper();
        ((RewardAdTipDialog) ShadowDialog.getLatestDialog()).mCloseIv.performClick();
        // The first use takes the pack's first filter, warm.
        assertEquals("filter_demo_warm", ((MarketSelectedBean) startedPicker()
                .getParcelableExtra(AddResourceActivity.EXTRA_SELECTED_BEAN)).getItemOnlyKey());

        // The dialog's window is laid out so that the filter list binds holders that can be
        // clicked.
        MarketListActivityTest.layout(detail.getDialog().getWindow().getDecorView());
        detail.filterList.findViewHolderForAdapterPosition(1).itemView.performClick(); // the second filter
        detail.useButton.performClick();
        ShadowLooper.idleMainLooper();
        detail.viewModel.loadingDialog.cancelTv.performClick(); // "no"
        ShadowLooper.idleMainLooper();
        // startedPicker drained the first picker above, so this reads the picker started by the
        // second use.
        assertEquals("filter_demo_cold", ((MarketSelectedBean) startedPicker()
                .getParcelableExtra(AddResourceActivity.EXTRA_SELECTED_BEAN)).getItemOnlyKey());
    }

    /**
     * Polls up to 250 times, sleeping 20 ms so that background work can go on and advancing the
     * main looper 20 ms to run what it posted, which gives about 5 seconds before "timed out".
     */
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
