package app.subscribe;

import static app.billing4.BillingManagerTest.await;
import static app.billing4.BillingManagerTest.plan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.Purchase;
import com.cydalin.ad.gx.GXAdManager;
import com.minovik.sdk.ad.MediationOnMainLooper;
import com.soldaza.R;
import com.soldaza.phone.lite.ad.AdManager;
import com.soldaza.phone.ui.homepage.HomePageActivityNewSinceV570;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.billing4.BillingManager;
import app.billing4.BillingManagerTest.PlayStore;
import app.billing4.VipManager;
import app.util2.TimeFormat;
import app.user.ResourceStateManager2;
import giftbox.HomeEditFragmentLite;
import playstore.PlayStoreBillingClient;
import pushserver.MessageServerRule;
import utils.PreferenceUtils;

/**
 * The home's pro entry opens SubscribeDialog, which shows the plans of the store as its rows (the Play
 * billing stand-in, where this account owns nothing): the user stays non-VIP. Paying for the chosen
 * plan on the store's sheet (the test's own purchase call) makes the user VIP through VipManager,
 * the dialog shows its success state and the home its pro crown.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeDialogTest {
    /** ClickUtil.isFastClick drops a tap that follows the last one within 500 ms. */
    static final long TAP_GAP_MILLIS = 510;

    @Rule
    public MessageServerRule messageServer = new MessageServerRule();
    @Rule
    public PlayStore playStore = new PlayStore();
    @Rule
    public MediationOnMainLooper mediation = new MediationOnMainLooper();

    @After
    public void tearDown() {
        VipManager.getInstance().setVip(false);
        PreferenceUtils.putLong("pro_vip_expire_time", 0L);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void proEntryShowsTheStorePlansAndAPurchaseMakesTheUserVip() throws Exception {
        // The start's billing connection, now to the store on this machine.
        PlayStoreBillingClient store = threePlans(playStore);
        Application app = RuntimeEnvironment.getApplication();

        HomePageActivityNewSinceV570 home = startHome();
        assertFalse(VipManager.getInstance().isVip());

        View proEntry = home.findViewById(R.id.iv_home_lite_template_title_pro);
        assertEquals(R.drawable.homepage_pro, shadowOf(((android.widget.ImageView) proEntry).getDrawable()).getCreatedFromResId());
        SubscribeDialog shown = openFromTheHome(home);
        await("the store's plans", () -> shown.subscribeViewModel.getItemCount() == 3);
        List<String> skus = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            skus.add(shown.subscribeViewModel.getSkuId(shown.subscribeViewModel.getSkuList().get(i)));
        }
        assertTrue(skus.toString(), skus.contains("lite_pro_week") && skus.contains("lite_pro_monthly") && skus.contains("lite_pro_annual"));
        // The load's end takes the spinner away for the plan rows.
        await("the plan rows", () -> shown.subscribeTypeList.getChildCount() == 3);
        assertEquals(View.GONE, shown.loadingView.getVisibility());
        assertEquals(View.VISIBLE, shown.skuGroup.getVisibility());
        // nothing failed: no network error tip nor its retry link
        assertFalse(shown.connectFailedTip.isShown() || shown.connectFailedJump.isShown());
        // the "No ads" line hangs under Subscribe, the page's last control
        View noAds = shown.findView(R.id.tv_t0);
        assertTrue(noAds.getTop() >= shown.googlePayView.getBottom());
        assertSame(shown.skuAdapter, shown.subscribeTypeList.getAdapter());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            SubscribeTypeViewHolder row = (SubscribeTypeViewHolder) shown.subscribeTypeList.getChildViewHolder(shown.subscribeTypeList.getChildAt(i));
            rows.add(shown.subscribeViewModel.getSkuId(row.getItem()));
        }
        assertTrue(rows.toString(), rows.containsAll(skus));
        assertFalse("unpaid: not VIP", VipManager.getInstance().isVip());
        assertFalse(ResourceStateManager2.getInstance().isPro());

        assertNotNull("Subscribe drawn as a button", shown.googlePayView.getBackground());
        Thread.sleep(TAP_GAP_MILLIS);
        shown.googlePayView.performClick();
        assertNotNull("the store's purchase sheet", store.getPendingProduct());
        Purchase purchase = store.completePendingPurchase();

        await("VIP after the purchase", () -> VipManager.getInstance().isVip());
        assertTrue(ResourceStateManager2.getInstance().isPro());
        assertEquals(View.VISIBLE, shown.successGroup.getVisibility());
        // the VIP page offers no plan nor Subscribe to buy again, and "Restore purchases" once
        assertFalse(shown.googlePayView.isShown() || shown.subscribeTypeList.isShown());
        ArrayList<View> restores = new ArrayList<>();
        shown.getView().findViewsWithText(restores, app.getString(R.string.settings_restore_purchases), View.FIND_VIEWS_WITH_TEXT);
        restores.removeIf(v -> !v.isShown());
        assertEquals(1, restores.size());
        assertEquals(R.drawable.homepage_pro_crown, shadowOf(((android.widget.ImageView) proEntry).getDrawable()).getCreatedFromResId());
        assertEquals(purchase.getPurchaseToken(), VipManager.getValidSubsPurchase().getPurchaseToken());
        // the purchase check answers with the plan's expiry, and the page shows its date
        await("the expiry date", () -> shown.expiredTimeText.getVisibility() == View.VISIBLE);
        String date = TimeFormat.formatDateWithPattern(PreferenceUtils.getLong("pro_vip_expire_time", 0), "yyyy.MM.dd");
        assertTrue(shown.expiredTimeText.getText() + " / " + date, shown.expiredTimeText.getText().toString().contains(date));
    }

    /** A restore fails offline: its error row pushes the plans down, and Subscribe is scrolled to and tapped, not under "No ads". */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void afterAFailedRestoreSubscribeIsReachedAndTapped() throws Exception {
        PlayStoreBillingClient store = threePlans(playStore);
        SubscribeDialog shown = openFromTheHome(startHome());
        await("the plan rows", () -> shown.subscribeTypeList.getChildCount() == 3);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shown.restoreText.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown.errorView.isShown());

        View subscribe = shown.googlePayView;
        subscribe.requestRectangleOnScreen(new Rect(0, 0, subscribe.getWidth(), subscribe.getHeight()), true);
        Rect button = new Rect(), check = new Rect(), line = new Rect();
        assertTrue(subscribe.getGlobalVisibleRect(button) && button.height() == subscribe.getHeight());
        shown.findView(R.id.im_check0).getGlobalVisibleRect(check);
        shown.findView(R.id.tv_t0).getGlobalVisibleRect(line);
        assertFalse(button + " under " + check + ", " + line, Rect.intersects(button, check) || Rect.intersects(button, line));
        Thread.sleep(TAP_GAP_MILLIS);
        tapAt(shown, button);
        ShadowLooper.idleMainLooper();
        assertNotNull("the store's purchase sheet", store.getPendingProduct());
    }

    /**
     * The store's service drops after the start's connection: its plan query fails, and the page
     * leaves its spinner for the connect-failed view, with no plan rows (showPurchaseError).
     */
    @Test
    public void anUnreachableStoreShowsTheConnectFailedView() throws Exception {
        PlayStoreBillingClient store = threePlans(playStore);
        Application app = RuntimeEnvironment.getApplication();
        HomePageActivityNewSinceV570 home = startHome();
        store.endConnection();

        SubscribeDialog shown = openFromTheHome(home);
        await("the connect-failed view", () -> shown.connectFailedView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, shown.loadingView.getVisibility());
        assertEquals(View.GONE, shown.skuGroup.getVisibility());
        assertEquals(0, shown.subscribeTypeList.getChildCount());
        // the network is up: the tip says the store could not be reached
        assertEquals(app.getString(R.string.subscribe_store_unreachable), shown.connectFailedTip.getText().toString());
        // its link opens the store app, and no Subscribe stands there without a plan
        assertEquals(app.getString(R.string.subscribe_open_store), shown.connectFailedJump.getText().toString());
        assertFalse(shown.googlePayView.isShown());
        assertFalse("no Continue word without its button", shown.continueText.isShown());
        assertFalse(VipManager.getInstance().isVip());
    }

    /**
     * Offline, the page shows its network tip and retry link, with no loading block nor error line beside them;
     * with an ad loaded (the ad layout has no close) "Continue with ads" leaves the page.
     */
    @Test
    public void offlineThePageShowsOnlyTheNetworkTip() throws Exception {
        playStore.open(plan("lite_pro_week", "$2.99", 2990000L, "P1W"));
        Application app = RuntimeEnvironment.getApplication();
        HomePageActivityNewSinceV570 home = startHome();
        loadAnMrec(home);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        SubscribeDialog shown = openFromTheHome(home);
        assertTrue(shown.connectFailedTip.isShown() && shown.connectFailedJump.isShown());
        assertFalse("no Continue word without its button", shown.continueText.isShown());
        assertEquals(app.getString(R.string.network_error), shown.connectFailedTip.getText().toString());
        assertEquals(app.getString(R.string.network_error_try_again), shown.connectFailedJump.getText().toString());
        assertFalse("the ad layout's page has no close", shown.requireView().findViewById(R.id.btn_subscribe_close).isShown());
        assertTrue("an ad to continue with", shown.continueAdButton.isShown());
        assertEquals(View.GONE, shown.loadingView.getVisibility());
        assertEquals(View.GONE, shown.errorView.getVisibility());
        shown.dismiss(); // the page lets its ad go
        ShadowLooper.idleMainLooper();
    }

    /** With an ad loaded the plans come on the ad layout, which has neither the close nor "Restore purchases" (showAdLayout), and the check beside "No ads". */
    @Test
    public void theAdPageHasNoRestore() throws Exception {
        playStore.open(plan("lite_pro_week", "$2.99", 2990000L, "P1W"));
        HomePageActivityNewSinceV570 home = startHome();
        loadAnMrec(home);

        SubscribeDialog shown = openFromTheHome(home);
        await("the plan row", () -> shown.subscribeTypeList.getChildCount() == 1);
        assertTrue(shown.googlePayView.isShown() && shown.continueAdButton.isShown());
        assertFalse(shown.restoreText.isShown());
        assertEquals("the check's line", shown.getString(R.string.subscribe_no_ads), shown.<TextView>findView(R.id.tv_t0).getText().toString());
        shown.dismiss();
        ShadowLooper.idleMainLooper();
    }

    /** Offline, then back online with the store failing: the retry's failure page takes the store's tip and its link opens the store. */
    @Test
    public void backOnlineWithTheStoreFailingTheLinkOpensTheStore() throws Exception {
        PlayStoreBillingClient store = playStore.open(plan("lite_pro_week", "$2.99", 2990000L, "P1W"));
        Application app = RuntimeEnvironment.getApplication();
        HomePageActivityNewSinceV570 home = startHome();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SubscribeDialog shown = openFromTheHome(home);

        shadowOf(connectivity).setActiveNetworkInfo(online);
        store.endConnection();
        shown.connectFailedJump.performClick(); // "try again", now online
        await("the store's failure", () -> shown.loadingView.getVisibility() == View.GONE);
        assertEquals(app.getString(R.string.subscribe_store_unreachable), shown.connectFailedTip.getText().toString());
        assertEquals(app.getString(R.string.subscribe_open_store), shown.connectFailedJump.getText().toString());
        // the store app is on the device: the link opens it
        ComponentName storeApp = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(storeApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(storeApp, launcher);
        shown.connectFailedJump.performClick();
        assertEquals(storeApp, shadowOf(app).getNextStartedActivity().getComponent());
    }

    /** The ad network serves one MREC, which the app loads as DownloadAdDialog.showIt does. */
    private void loadAnMrec(HomePageActivityNewSinceV570 home) {
        mediation.serveOneMrecAd(GXAdManager.mrecPlacementId(), new View(home));
        AdManager.getInstance().loadAd();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the store on this machine with the lite edition's three plans: weekly, monthly and annual. */
    static PlayStoreBillingClient threePlans(PlayStore playStore) throws Exception {
        return playStore.open(plan("lite_pro_week", "$2.99", 2990000L, "P1W"),
                plan("lite_pro_monthly", "$6.99", 6990000L, "P1M"), plan("lite_pro_annual", "$29.99", 29990000L, "P1Y"));
    }

    /** Starts the launcher as the host does and waits for its billing connection. */
    static HomePageActivityNewSinceV570 startHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomePageActivityNewSinceV570 home = Robolectric.buildActivity(HomePageActivityNewSinceV570.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        ShadowLooper.idleMainLooper();
        await("billing connected", () -> BillingManager.getInstance().isConnected);
        return home;
    }

    /** Taps the home's pro entry and returns the subscribe dialog that it opens. */
    static SubscribeDialog openFromTheHome(FragmentActivity home) throws InterruptedException {
        Thread.sleep(TAP_GAP_MILLIS); // the home ignores a tap within half a second of the last one
        home.findViewById(R.id.iv_home_lite_template_title_pro).performClick();
        ShadowLooper.idleMainLooper();
        SubscribeDialog dialog = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeEditFragmentLite) {
                dialog = (SubscribeDialog) f.getChildFragmentManager().findFragmentByTag("TAG_SUB_DIALOG");
            }
        }
        assertNotNull("the subscribe dialog", dialog);
        return dialog;
    }

    /** The chosen plan's row is filled apart from the other two, and the fill follows a finger's tap on another plan. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theChosenPlanStandsOutAndFollowsATap() throws Exception {
        threePlans(playStore);
        SubscribeDialog shown = openFromTheHome(startHome());
        await("the plan rows", () -> shown.subscribeTypeList.getChildCount() == 3);
        int chosen = selectedRow(shown), tapped = (chosen + 1) % 3;
        List<Integer> fills = rowFills(shown);
        assertNotEquals(fills.toString(), fills.get(chosen), fills.get(tapped));
        assertNotEquals(fills.toString(), fills.get(chosen), fills.get((chosen + 2) % 3));

        Rect row = new Rect();
        assertTrue(shown.subscribeTypeList.getChildAt(tapped).getGlobalVisibleRect(row));
        tapAt(shown, row);
        ShadowLooper.idleMainLooper();
        assertEquals(tapped, selectedRow(shown));
        Collections.swap(fills, chosen, tapped);
        assertEquals(fills, rowFills(shown));
    }

    /** A finger's tap at the rectangle's centre, through the dialog's window. */
    private static void tapAt(SubscribeDialog shown, Rect where) {
        View window = shown.requireDialog().getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, where.centerX(), where.centerY(), 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, where.centerX(), where.centerY(), 0));
    }

    /** The position of the one plan row marked selected. */
    private static int selectedRow(SubscribeDialog shown) {
        int selected = -1;
        for (int i = 0; i < shown.subscribeTypeList.getChildCount(); i++) {
            if (shown.subscribeTypeList.getChildAt(i).isSelected()) {
                assertEquals("one row selected", -1, selected);
                selected = i;
            }
        }
        return selected;
    }

    /** The colour each plan row's background shows for the row's state, in the list's order (null without one). */
    private static List<Integer> rowFills(SubscribeDialog shown) {
        List<Integer> fills = new ArrayList<>();
        for (int i = 0; i < shown.subscribeTypeList.getChildCount(); i++) {
            Drawable background = shown.subscribeTypeList.getChildAt(i).getBackground();
            fills.add(background == null ? null : ((GradientDrawable) background.getCurrent()).getColor().getDefaultColor());
        }
        return fills;
    }
}
