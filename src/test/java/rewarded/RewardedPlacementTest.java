package rewarded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.reward.RewardAdListener;
import com.minovik.sdk.utils.MinovikError;
import com.soldaza.phone.lite.ad.AdManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ad.context.AdConfigInit;
import ad.context.MinovikManager;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * J25 (mediation): the app's local ad configuration builds the reward placement; its load runs
 * through the placement's loader, the Pangle adapter and the network, whose one ad lands in the
 * placement's pool and reaches its listener; shown the way the adapter shows it, it rewards.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedPlacementTest {

    static final class Recorder implements RewardAdListener {
        int loaded;
        int failed;
        int displayed;
        int rewarded;
        int hidden;

        @Override public void onAdLoaded(MinovikAd ad) { loaded++; }
        @Override public void onAdLoadFailed(String placementId, MinovikError error) { failed++; }
        @Override public void onAdDisplayed(MinovikAd ad) { displayed++; }
        @Override public void onAdDisplayFailed(MinovikAd ad, MinovikError error) { }
        @Override public void onAdClicked(MinovikAd ad) { }
        @Override public void onAdHidden(MinovikAd ad) { hidden++; }
        @Override public void onRewardedVideoStarted(MinovikAd ad) { }
        @Override public void onRewardedVideoCompleted(MinovikAd ad) { }
        @Override public void onUserRewarded(MinovikAd ad) { rewarded++; }
    }

    @After
    public void restoreSchedulers() {
        RxJavaPlugins.setIoSchedulerHandler(null);
    }

    @Test
    public void servedAdLoadsThroughTheLoaderAndTheAdapterAndRewardsWhenShown() {
        // the mediation's background steps run in turn on the main looper
        Scheduler main = AndroidSchedulers.mainThread();
        RxJavaPlugins.setIoSchedulerHandler(s -> main);
        assertTrue(AdConfigInit.loadLocalConfig("AdConfig.json"));
        RewardedManager manager = MinovikManager.getInstance().getRewardedManager(AdManager.REWARD_PLACEMENT_ID);
        assertNotNull("the local config builds the reward placement", manager);
        manager.scheduler = main;
        Recorder listener = new Recorder();
        manager.setPlacementListener(listener);

        PAGRewardedAd.serveOneAd("lite_reward_pangle"); // the network has one ad for the placement's unit
        manager.loadAds();
        ShadowLooper.idleMainLooper();

        assertEquals(1, listener.loaded);
        assertEquals(0, listener.failed);
        assertFalse("the ad is in the pool", manager.isPoolEmpty());
        RewardedInstance ad = manager.adPool.getAd();
        assertEquals("lite_reward_pangle", ad.unitId);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ad.adapter.showRewardedVideo(activity, ad.unitId, ad);
        ShadowLooper.idleMainLooper();
        assertEquals(1, listener.displayed);
        assertEquals(1, listener.rewarded);
        assertEquals(1, listener.hidden);
    }
}
