package giftbox;

import com.minovik.sdk.ad.MediationOnMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.soldaza.R;
import com.soldaza.phone.business.market.bean.CustomGXExtraBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.lite.ad.AdManager;
import com.soldaza.phone.ui.operation.BuyGuideDialog;
import com.soldaza.phone.ui.resource.AddResourceActivity;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.market.MarketTemplateCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import pushserver.MessageServerRule;

/**
 * Reward-to-unlock from the start: the home's gift box offer, with an ad on the network, plays
 * the reward ad; the reward opens the gift template, and "use" opens the template's media picker
 * unlocked by the ad.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftBoxRewardTest {
    @Rule
    public MediationOnMainLooper mediation = new MediationOnMainLooper(true);
    @Rule
    public MessageServerRule messageServer = new MessageServerRule();

    private FragmentActivity home;

    /**
     * With a paid template to give, from the start, the home's gift box offer fetches the network's
     * one ad (the user watches it to its end, or closes it early); the small gift box then offers it
     * again and it plays.
     */
    @SuppressWarnings("unchecked")
    private HomeEditFragmentLite playGiftBoxAd(boolean watchedToTheEnd) throws Exception {
        // a paid GX template of a list the home's template pages cached
        MarketCommonBean paid = new MarketCommonBean();
        paid.setId("gift-box-reward-test");
        paid.setOnlyKey("gift-box-reward-test");
        paid.setTemplateMode(5);
        paid.setLockMode(2);
        paid.setCustomGXExtraBean(new CustomGXExtraBean());
        ArrayList<MarketCommonBean> page = new ArrayList<>();
        page.add(paid);
        MarketTemplateCache.getInstance().saveTemplates("gift-box-reward-test", page);

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        home = (FragmentActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowLooper.idleMainLooper();
        HomeEditFragmentLite tab = GiftBoxOfferTest.editTab(home);
        if (tab.buyGuideView != null && tab.buyGuideView.getVisibility() == View.VISIBLE) {
            ((BuyGuideDialog) home.getSupportFragmentManager().findFragmentById(R.id.fragmet_buy_guide_dialog)).close();
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        mediation.start(); // the home's first ad call (the guide's close) started the SDK: its local config applies

        if (watchedToTheEnd) {
            mediation.serveOneRewardAd(AdManager.REWARD_PLACEMENT_ID, true); // the network has one ad from now on
        } else {
            mediation.serveOneRewardAd(AdManager.REWARD_PLACEMENT_ID, false); // one ad, which the user closes early
        }
        GiftBoxConfirmDialog offer = (GiftBoxConfirmDialog) tab.getChildFragmentManager().findFragmentByTag("LiteGiftBoxDialog");
        offer.getLayout.performClick(); // "get it free": no ad was loaded yet, so this one fetches it
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the placement's load retry after the home's no fill
        assertEquals("the loaded ad shows the small gift box", View.VISIBLE, tab.giftBoxView.getVisibility());

        tab.giftBoxView.performClick();
        ShadowLooper.idleMainLooper();
        offer = (GiftBoxConfirmDialog) tab.getChildFragmentManager().findFragmentByTag("LiteGiftBoxDialog");
        offer.getLayout.performClick(); // the ad plays
        ShadowLooper.idleMainLooper();
        return tab;
    }

    @Test
    public void watchingTheGiftBoxAdOpensAPaidTemplateUnlocked() throws Exception {
        HomeEditFragmentLite tab = playGiftBoxAd(true);

        GiftBoxTemplateDialog gift = (GiftBoxTemplateDialog) tab.getChildFragmentManager().findFragmentByTag("LiteGiftBoxTemplateDialog");
        assertNotNull("the reward opens the gift template", gift);
        assertNotNull(gift.template);
        assertTrue(gift.template.isGXTemplate() && !gift.template.isFree());
        gift.getView().findViewById(R.id.iv_gift_box_template_bottom).performClick(); // "use"

        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(AddResourceActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(gift.template.getId(), picker.getStringExtra(AddResourceActivity.EXTRA_TEMPLATE_ID));
        assertTrue(picker.getBooleanExtra(AddResourceActivity.EXTRA_UNLOCKED_BY_AD, false));
    }

    @Test
    public void giftBoxAdClosedBeforeItsEndUnlocksNothingAndKeepsTheSmallBox() throws Exception {
        HomeEditFragmentLite tab = playGiftBoxAd(false);

        assertNull("no gift without the reward", tab.getChildFragmentManager().findFragmentByTag("LiteGiftBoxTemplateDialog"));
        assertEquals("the small gift box still offers it", View.VISIBLE, tab.giftBoxView.getVisibility());
    }
}
