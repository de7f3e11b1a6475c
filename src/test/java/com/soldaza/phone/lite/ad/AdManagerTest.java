package com.soldaza.phone.lite.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ads.DefaultAdListener;

/** J25: the slots are requested through the ad helpers; with no fill, the outcome reaches the listeners. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    static final class Recorder extends DefaultAdListener {
        int failed;
        int shown;

        @Override
        public void onAdFailed() {
            failed++;
        }

        @Override
        public void onAdShow() {
            shown++;
        }
    }

    @Test
    public void rewardInterstitialAndBannerWithoutFillReportFailure() {
        AdManager manager = AdManager.getInstance();
        manager.preloadRewardAd();
        manager.preloadInterstitialAd();
        shadowOf(Looper.getMainLooper()).idle();

        Recorder reward = new Recorder();
        manager.showRewardAd(reward);
        Recorder interstitial = new Recorder();
        manager.showInterstitialAd(interstitial);
        Recorder banner = new Recorder();
        manager.showBanner(new FrameLayout(RuntimeEnvironment.getApplication()), banner);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, reward.failed);
        assertEquals(1, interstitial.failed);
        assertEquals(1, banner.failed);
        assertEquals(0, reward.shown + interstitial.shown + banner.shown);
        assertFalse(manager.canShowRewardAd());
    }

    @Test
    public void nativeSlotKeepsPlaceholderWithoutFill() {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        View adLayout = new FrameLayout(RuntimeEnvironment.getApplication());
        assertNull(AdManager.getInstance().showNativeAd(container, adLayout));
        assertEquals(0, container.getChildCount());
    }
}
