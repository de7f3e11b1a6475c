/*
 * Shows two reward ads in turn through AdManager, the first served as rewarded and the second not.
 * It checks that each listener gets only its own show's outcome, which the helper reports on close
 * through onMuteChanged.
 */
package ad.helper;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;

import com.minovik.sdk.ad.MediationOnMainLooper;
import com.soldaza.phone.lite.ad.AdManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

import ads.DefaultAdListener;

/**
 * The reward ad helper reports a show's outcome on the ad's close (onMuteChanged): rewarded only
 * when the network told of the reward during that show, never carried over from an earlier show.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardAdHelperTest {
    @org.junit.Rule
    public MediationOnMainLooper mediation = new MediationOnMainLooper();

    static final class Outcomes extends DefaultAdListener {
        final List<Boolean> rewarded = new ArrayList<>();
        int shown;

        @Override
        public void onAdShow() {
            shown++;
        }

        @Override
        public void onMuteChanged(boolean muted) {
            // The flag stands for "rewarded" here, with one entry per reported close, so an extra
            // report would show up as an extra list element.
            rewarded.add(muted);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adClosedBeforeItsEndAfterARewardedOneReportsNoReward() {
        AdManager ads = AdManager.getInstance();
        Robolectric.buildActivity(Activity.class).setup(); // the screen the ads show over

        mediation.serveOneRewardAd(AdManager.REWARD_PLACEMENT_ID, true);
        ads.preloadRewardAd();
        idle();
        Outcomes watched = new Outcomes();
        ads.showRewardAd(watched);
        idle();
        // Served without a reward, so a flag carried over from the first show would turn the
        // second list into [true].
        mediation.serveOneRewardAd(AdManager.REWARD_PLACEMENT_ID, false);
        ads.preloadRewardAd();
        idle();
        Outcomes closed = new Outcomes();
        ads.showRewardAd(closed);
        idle();
        assertEquals(List.of(true), watched.rewarded);
        // The second ad did show, so its false outcome comes from a real close, not from a show
        // that failed.
        assertEquals(1, closed.shown);
        assertEquals("closed before its end: no reward", List.of(false), closed.rewarded);
    }
}
