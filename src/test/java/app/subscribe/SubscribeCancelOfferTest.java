package app.subscribe;

import static app.billing4.BillingManagerTest.await;
import static app.billing4.BillingManagerTest.plan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.SkuDetails;
import com.soldaza.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.billing4.BillingManagerTest.PlayStore;
import app.billing4.VipManager;
import app.subscribe.util.SkuUtils;
import playstore.PlayStoreBillingClient;
import pushserver.MessageServerRule;
import utils.PreferenceUtils;

/**
 * The cancel-save offer: a user who closes the store's sheet for the monthly plan (first flow,
 * no subscription history) is offered the sale plan, whose price the offer reads from the store and
 * whose "continue" opens the store's sheet for it; closing the sheet of another plan, or of the
 * offer's own flow, offers nothing. Nothing is bought: the user stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeCancelOfferTest {
    /** ClickUtil.isFastClick drops a tap that follows the last one within 500 ms. */
    private static final long TAP_GAP_MILLIS = 510;

    @Rule
    public MessageServerRule messageServer = new MessageServerRule();
    @Rule
    public PlayStore playStore = new PlayStore();

    @After
    public void tearDown() {
        VipManager.getInstance().setVip(false);
    }

    /**
     * The user picks the plan (what its row's tap hands to the page's model) and taps the pay
     * button: the store's sheet opens for it.
     */
    private static void pay(SubscribeDialog dialog, PlayStoreBillingClient store, String sku) throws Exception {
        SkuDetails plan = null;
        for (SkuDetails details : dialog.subscribeViewModel.getSkuList()) {
            if (sku.equals(details.getSku())) {
                plan = details;
            }
        }
        assertNotNull("the plan " + sku, plan);
        dialog.subscribeViewModel.selectItem(plan);
        Thread.sleep(TAP_GAP_MILLIS);
        dialog.googlePayView.performClick();
        assertEquals(sku, store.getPendingProduct().getSku());
    }

    private static CancelPaySaleDialog offer(SubscribeDialog dialog) {
        for (Fragment f : dialog.getChildFragmentManager().getFragments()) {
            if (f instanceof CancelPaySaleDialog) {
                return (CancelPaySaleDialog) f;
            }
        }
        return null;
    }

    @Test
    public void closingTheMonthlySheetOffersTheSalePlanOnce() throws Exception {
        String sale = SkuUtils.getSaleMonthSku();
        PlayStoreBillingClient store = playStore.open(plan("lite_pro_week", "$2.99", 2990000L, "P1W"),
                plan("lite_pro_monthly", "$6.99", 6990000L, "P1M"), plan("lite_pro_annual", "$29.99", 29990000L, "P1Y"),
                plan(sale, "$6.99", 6990000L, "P1M").put("introductoryPrice", "$2.79"));
        SubscribeDialog dialog = SubscribeDialogTest.openFromTheHome(SubscribeDialogTest.startHome());
        await("the store's plans", () -> dialog.subscribeViewModel.getItemCount() == 3);

        pay(dialog, store, "lite_pro_week");
        store.cancelPendingPurchase();
        ShadowLooper.idleMainLooper();
        assertNull("no offer after the weekly plan", offer(dialog));

        pay(dialog, store, "lite_pro_monthly");
        store.cancelPendingPurchase();
        await("the sale offer", () -> offer(dialog) != null && offer(dialog).saleLoaded);
        CancelPaySaleDialog offer = offer(dialog);
        assertEquals(sale, offer.saleSku.getSku());

        offer.getView().findViewById(R.id.tv_cancel_pay_sale_continue).performClick();
        assertEquals(sale, store.getPendingProduct().getSku());
        store.cancelPendingPurchase();
        ShadowLooper.idleMainLooper();
        assertEquals("the offer's own flow offers nothing more", 1, dialog.getChildFragmentManager().getFragments()
                .stream().filter(f -> f instanceof CancelPaySaleDialog).count());
        assertFalse(VipManager.getInstance().isVip());
        assertEquals(0L, PreferenceUtils.getLong("pro_vip_expire_time", 0L));
    }
}
