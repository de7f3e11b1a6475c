package rewarded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.minovik.sdk.ad.MediationOnMainLooper;
import com.minovik.sdk.mobileads.PangleAdapter;
import com.soldaza.phone.lite.ad.AdManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ad.context.MinovikManager;
import ad.helper.RewardAdHelper;

/**
 * Rewarded, as the app asks for it: AdManager's preload goes through the SDK's RewardAd to the
 * placement that the app's ad configuration built (its listener the app's helper), whose loader
 * asks the Pangle network through its adapter; the network's ad lands in the placement's pool and
 * the app may show it.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedPlacementTest {
    @Rule
    public MediationOnMainLooper mediation = new MediationOnMainLooper();

    @Test
    public void preloadedRewardAdComesFromThePlacementsLoaderAndNetwork() {
        mediation.serveOneRewardAd(AdManager.REWARD_PLACEMENT_ID, true);

        AdManager.getInstance().preloadRewardAd();
        ShadowLooper.idleMainLooper();

        RewardedManager placement = MinovikManager.getInstance().getRewardedManager(AdManager.REWARD_PLACEMENT_ID);
        assertNotNull("the ad configuration built the reward placement", placement);
        assertTrue("the app's helper listens to the placement", placement.listenerWrapper.listener instanceof RewardAdHelper);
        RewardedInstance ad = placement.adPool.currentAd();
        assertNotNull("the loader put the network's ad in the pool", ad);
        assertEquals("lite_reward_pangle", ad.unitId);
        assertTrue(ad.adapter instanceof PangleAdapter);
        assertTrue(AdManager.getInstance().canShowRewardAd());
    }
}
