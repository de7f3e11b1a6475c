package com.soldaza.phone.lite.ad;

import static app.billing4.BillingManagerTest.await;
import static app.billing4.BillingManagerTest.buy;
import static app.billing4.BillingManagerTest.plan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.minovik.sdk.ad.MediationOnMainLooper;
import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.api.gxcloud.GXCloudHost;
import com.soldaza.phone.ui.resource.AddResourceActivity;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import ad.context.MinovikManager;
import app.billing4.BillingManager;
import app.billing4.BillingManagerTest.PlayStore;
import app.billing4.VipManager;
import app.market3.MarketDetailRewardTest;
import app.market6.HomeNativeAdTest;
import app.market6.MarketItemViewHolder;
import app.marketdetail2.MarketDetailStickerFragment;
import app.util2.ClickUtil;
import giftbox.GiftBoxOfferTest;
import giftbox.HomeEditFragmentLite;
import giftbox.NewProjectAdTest;
import gxcloud.GXCloudServer;
import market.cloud.MarketCloudServer;
import pushserver.MessageServerRule;
import rewardedinterstitial.RvInterstitialManager;

/**
 * A user who bought a subscription on the store (the Play billing stand-in, the test's
 * own purchase through BillingManager) is VIP, and from the start the lite edition's ad entries
 * show no ad: "new project" opens the picker without the ad offer, the home's template page holds
 * no ad card, and a pro market pack is used without the reward-ad offer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VipSeesNoAdsTest {
    @Rule
    public MessageServerRule messageServer = new MessageServerRule();
    @Rule
    public PlayStore playStore = new PlayStore(); // its end takes the purchase back: later tests are unpaid
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public MediationOnMainLooper mediation = new MediationOnMainLooper();

    @After
    public void tearDown() {
        ClickUtil.lastFastClick = 0; // the next test's first tap is not taken for a double tap
    }

    /**
     * The user buys the monthly plan on the store and is VIP by the purchase; the purchase is
     * acknowledged (as the home does with a completed purchase) and the store then reports the
     * subscription (BillingManager's query at a connection), which keeps the VIP state for the
     * next start.
     */
    private void becomeVip() throws Exception {
        Purchase purchase = buy(playStore.open(plan("lite_pro_monthly", "$6.99", 6990000L, "P1M")), "lite_pro_monthly");
        await("VIP by the purchase", () -> VipManager.getInstance().isVip());
        AtomicBoolean acknowledged = new AtomicBoolean();
        BillingManager.getInstance().acknowledgePurchase(purchase, result -> acknowledged.set(true));
        await("the purchase acknowledged", acknowledged::get);
        AtomicReference<List<Purchase>> owned = new AtomicReference<>();
        BillingManager.getInstance().queryPurchases(BillingClient.SkuType.SUBS, owned::set);
        await("the store reports the subscription", () -> owned.get() != null);
    }

    @Test
    public void newProjectOpensThePickerWithoutTheAdOffer() throws Exception {
        RvInterstitialManager placement = MinovikManager.getInstance().getRvInterstitialManager(AdManager.INTERSTITIAL_PLACEMENT_ID);
        placement.setPlacementListener(null); // no one has asked this placement for an ad yet
        becomeVip();
        FragmentActivity home = NewProjectAdTest.startHomeAfterGuide();
        assertTrue(VipManager.getInstance().isVip());

        NewProjectAdTest.tapNewProject(home);

        assertNull("a VIP never asks for the new-project ad", placement.listenerWrapper.listener);
        assertTrue(placement.adLoader.isIdle());
        HomeEditFragmentLite tab = GiftBoxOfferTest.editTab(home);
        assertTrue("no ad is offered", tab.interstitialAd == null || !tab.interstitialAd.isShowing());
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertNotNull("the picker opens at once", picker);
        assertEquals(AddResourceActivity.class.getName(), picker.getComponent().getClassName());
        assertFalse(picker.getBooleanExtra(AddResourceActivity.EXTRA_UNLOCKED_BY_AD, true));
    }

    @Test
    public void homeTemplatePageHoldsNoAdCard() throws Exception {
        GXCloudServer server = HomeNativeAdTest.serveFourTemplates(folder.getRoot());
        try {
            becomeVip();
            FragmentActivity home = NewProjectAdTest.startHomeAfterGuide();

            MarketItemViewHolder card = HomeNativeAdTest.fourthCard(home);
            assertNotNull("the template page shows its fourth card", card);
            ShadowLooper.idleMainLooper();
            assertEquals("the fourth card is a template, not the ad card", View.GONE, card.adContainer.getVisibility());
            assertEquals(View.VISIBLE, card.nameView.getVisibility());
        } finally {
            AdManager.getInstance().destroyNativeAd();
            System.clearProperty(GXCloudHost.BASE_URL_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void proPackIsUsedWithoutTheRewardAdOffer() throws Exception {
        MarketCloudServer server = new MarketCloudServer();
        server.start();
        System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, server.getBaseUrl());
        try {
            becomeVip();
            MarketDetailStickerFragment detail = MarketDetailRewardTest.openPushedPackDetail();
            FragmentActivity home = detail.requireActivity();

            detail.useButton.performClick();
            ShadowLooper.idleMainLooper();

            assertNull("no reward-ad offer", detail.presenter.loadingDialog);
            Intent picker = MarketDetailRewardTest.startedPicker(home);
            assertNotNull("the media picker opens at once", picker);
            assertFalse(picker.getBooleanExtra(AddResourceActivity.EXTRA_UNLOCKED_BY_AD, true));
        } finally {
            System.clearProperty(NewMarketCallFactory.BASE_URL_PROPERTY);
            server.stop();
        }
    }
}
