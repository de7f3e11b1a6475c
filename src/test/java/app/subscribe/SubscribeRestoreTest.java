package app.subscribe;

import static app.billing4.BillingManagerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.soldaza.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.billing4.BillingManagerTest.PlayStore;
import app.billing4.VipManager;
import playstore.PlayStoreBillingClient;
import pushserver.MessageServerRule;
import utils.PreferenceUtils;

/**
 * Restore purchases on the subscribe page, for an account that owns nothing in the store:
 * offline, the page says so and shows its error row; online, the store's purchase history is
 * read (subscriptions, then one-time products) and, with nothing in it, the restore has worked:
 * the error row goes. Either way the user stays unpaid, and a plan bought after it is not called restored.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeRestoreTest {
    @Rule
    public MessageServerRule messageServer = new MessageServerRule();
    @Rule
    public PlayStore playStore = new PlayStore();

    private NetworkInfo network;

    @After
    public void tearDown() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        VipManager.getInstance().setVip(false);
    }

    @Test
    public void restoringNothingLeavesTheUserUnpaid() throws Exception {
        SubscribeDialogTest.threePlans(playStore);
        Application app = RuntimeEnvironment.getApplication();
        SubscribeDialog dialog = SubscribeDialogTest.openFromTheHome(SubscribeDialogTest.startHome());
        await("the store's plans", () -> dialog.subscribeViewModel.getItemCount() == 3);
        View restore = dialog.getView().findViewById(R.id.btn_subscribe_restore);
        View loading = dialog.getView().findViewById(R.id.lyt_subscribe_loading);
        View errorRow = dialog.getView().findViewById(R.id.lyt_subscribe_error);
        View subscribe = dialog.getView().findViewById(R.id.btn_subscribe_google);
        await("the plan rows", () -> dialog.subscribeTypeList.getChildCount() == 3);
        int[] before = new int[2];
        subscribe.getLocationOnScreen(before);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        restore.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, errorRow.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        restore.performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());
        await("the restore's answer", () -> loading.getVisibility() == View.GONE);
        assertEquals(View.GONE, errorRow.getVisibility());
        assertFalse(VipManager.getInstance().isVip());

        // a second restore that finds nothing leaves Subscribe where it lay before the restores
        restore.performClick();
        await("the second restore's answer", () -> loading.getVisibility() == View.GONE);
        int[] after = new int[2];
        subscribe.getLocationOnScreen(after);
        assertEquals(before[1], after[1]);
    }

    /** A restore that finds nothing, then a plan bought on the same page: its acknowledgement says nothing of a restore. */
    @Test
    public void aPurchaseAfterARestoreIsNotCalledRestored() throws Exception {
        PlayStoreBillingClient store = SubscribeDialogTest.threePlans(playStore);
        SubscribeDialog dialog = SubscribeDialogTest.openFromTheHome(SubscribeDialogTest.startHome());
        await("the plan rows", () -> dialog.subscribeTypeList.getChildCount() == 3);
        dialog.restoreText.performClick();
        await("the restore's answer", () -> dialog.loadingView.getVisibility() == View.GONE);

        Thread.sleep(SubscribeDialogTest.TAP_GAP_MILLIS);
        dialog.googlePayView.performClick();
        store.completePendingPurchase();
        // the store's answer to the acknowledgement comes first, then the purchase check's expiry
        await("the purchase check", () -> PreferenceUtils.getLong("pro_vip_expire_time", 0) > 0);
        assertFalse(ShadowToast.showedToast(dialog.getString(R.string.market_restore_success)));
    }
}
