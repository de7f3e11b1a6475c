package app.market6;

import static com.soldaza.phone.ui.market.list.MarketListActivityTest.layout;
import static com.soldaza.phone.ui.market.list.MarketListActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.minovik.sdk.ad.MediationOnMainLooper;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.soldaza.R;
import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.ui.homepage.HomePageActivityNewSinceV570;
import com.soldaza.phone.ui.market.list.MarketListActivity;
import com.soldaza.phone.ui.view.MarkFreeTimeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import app.marketdetail2.MarketDetailStickerFragment;
import app.user.ResourceStateManager2;
import app.subscribe.SubscribeDialog;
import market.cloud.MarketCloudServer;

/**
 * The store list (MarketListActivity, sticker type, category Sticker_a served by the market
 * stand-in from this test's data): which items carry the pro badge or are left out, how a page
 * that failed is asked for again, and when the retry view shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketListRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The list's native ad (MarketListFragment.initData -> AdManager.loadAd) finds the ad SDK started
     * from the app's local configuration: it asks no (unreachable) config server, whose retries on
     * RxJava's io threads would otherwise outlive this test's environment.
     */
    @Rule
    public MediationOnMainLooper mediation = new MediationOnMainLooper();

    private MarketCloudServer server;
    private File list;

    @Before
    public void startServer() throws Exception {
        File data = folder.newFolder("market-cloud");
        server = startServer(data);
        list = new File(data, "market/v1/resources/category/Sticker_a.json");
    }

    /** The market stand-in on this machine, serving a copy (in data) of the market data it ships; the app pointed at it. */
    public static MarketCloudServer startServer(File data) throws Exception {
        Path from = Paths.get("stubs/market-cloud");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path to = data.toPath().resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(file, to);
                }
            }
        }
        MarketCloudServer server = new MarketCloudServer(data);
        server.start();
        System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, server.getBaseUrl());
        return server;
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(NewMarketCallFactory.BASE_URL_PROPERTY);
    }

    /** A sticker pack of the category's list. */
    private static String item(String id, int lockMode, String more) {
        return "{\"id\":\"" + id + "\",\"slug\":\"" + id + "\",\"name\":\"" + id + "\",\"version\":\"1.0.0\",\"type\":2,"
                + "\"type_name\":\"Sticker\",\"pack_id\":\"201\",\"category_id\":\"11\",\"lock_mode\":" + lockMode
                + ",\"thumbnail_url\":[\"{base}files/sticker_demo.png\"]" + more + "}";
    }

    private void serve(String... items) throws Exception {
        Files.write(list.toPath(), ("[" + String.join(",", items) + "]").getBytes(StandardCharsets.UTF_8));
    }

    private void serveMany(int count) throws Exception {
        String[] items = new String[count];
        for (int i = 0; i < count; i++) {
            items[i] = item("pack" + i, 1, "");
        }
        serve(items);
    }

    /** The store's activity as the sticker panel starts it. */
    private static ActivityController<MarketListActivity> store() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarketListActivity.class);
        intent.putExtra(MarketListActivity.EXTRA_TYPE, 2);
        return Robolectric.buildActivity(MarketListActivity.class, intent).setup();
    }

    /** The store as the sticker panel opens it, and its category page once its first load has ended. */
    public static MarketListFragment openStore() throws Exception {
        return openStore(store());
    }

    private static MarketListFragment openStore(ActivityController<MarketListActivity> controller) throws Exception {
        MarketListActivity store = controller.get();
        MarketListFragment page = waitFor(() -> {
            layout(store.getWindow().getDecorView());
            for (Fragment tab : store.getSupportFragmentManager().getFragments()) {
                for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                    if (f instanceof MarketListFragment && f.getView() != null) {
                        return (MarketListFragment) f;
                    }
                }
            }
            return null;
        });
        awaitLoaded(page);
        return page;
    }

    /** The page's list model (the fragment's presenter holds it). */
    private static MarketListPresenter model(MarketListFragment page) throws Exception {
        Field field = MarketListFragment.class.getDeclaredField("dataManager");
        field.setAccessible(true);
        return ((MarketListDetailPresenter) field.get(page)).getPresenter();
    }

    private static void awaitLoaded(MarketListFragment page) throws Exception {
        MarketListPresenter model = model(page);
        waitFor(() -> model.loading ? null : Boolean.TRUE);
        layout(page.requireActivity().getWindow().getDecorView());
    }

    public static RecyclerView list(MarketListFragment page) {
        return page.getView().findViewById(R.id.rv_sticker_content);
    }

    private static SmartRefreshLayout refreshLayout(MarketListFragment page) {
        return page.getView().findViewById(R.id.srl_sticker_refresh);
    }

    /**
     * The user pulls the list down (refresh) or up (load more): what the refresh layout's listener,
     * as the page installed it, is told when the pull is released.
     */
    private static void pull(MarketListFragment page, boolean down) throws Exception {
        SmartRefreshLayout refresh = refreshLayout(page);
        Field field = SmartRefreshLayout.class.getDeclaredField(down ? "mRefreshListener" : "mLoadMoreListener");
        field.setAccessible(true);
        if (down) {
            ((OnRefreshListener) field.get(refresh)).onRefresh(refresh);
        } else {
            ((OnLoadMoreListener) field.get(refresh)).onLoadMore(refresh);
        }
        awaitLoaded(page);
    }

    @Test
    public void proItemsAreBadgedAndItemsBarredFromThisEditionAreLeftOut() throws Exception {
        serve(item("free_pack", 1, ""),
                item("pro_pack", 3, ""),
                item("lite_barred_pack", 1, ",\"extra\":{\"unSupportFlavor\":[\"lite\"]}"),
                item("limited_free_pack", 3, ",\"activity\":{\"remaining_time_for_free\":3600}"));
        MarketListFragment page = openStore();
        RecyclerView rv = list(page);

        assertEquals(3, rv.getAdapter().getItemCount());
        String[] ids = {"free_pack", "pro_pack", "limited_free_pack"};
        int[] badge = {View.GONE, View.VISIBLE, View.GONE};
        for (int i = 0; i < ids.length; i++) {
            MarketItemViewHolder holder = (MarketItemViewHolder) rv.findViewHolderForAdapterPosition(i);
            assertEquals(ids[i], ((MarketItemData) holder.getItem()).getBean().getId());
            assertEquals(ids[i], badge[i], holder.vipView.getVisibility());
        }
    }

    /** The list is the refresh layout's content (else the layout shows its "content view is empty" warning). */
    @Test
    public void theListIsTheRefreshLayoutsContent() throws Exception {
        serveMany(2);
        MarketListFragment page = openStore();
        assertSame(refreshLayout(page), list(page).getParent());
    }

    /** The home's market tab opens on its featured page, whose first load fetches the recommendations, and a tapped item opens. */
    @Test
    public void theFeaturedPageLoadsWhenTheMarketTabOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomePageActivityNewSinceV570 home = Robolectric.buildActivity(HomePageActivityNewSinceV570.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        home.marketTab.performClick();
        MarketListFragment page = waitFor(() -> {
            layout(home.getWindow().getDecorView());
            for (Fragment f : home.marketFragment.getChildFragmentManager().getFragments()) {
                if (f instanceof MarketListFragment && f.getView() != null) return (MarketListFragment) f;
            }
            return null;
        });
        awaitLoaded(page);
        assertEquals(1, list(page).getAdapter().getItemCount());
        // On a 360x640 dp window the tab's list holds a whole 243 dp resource card (it had 72 dp).
        float dp = home.getResources().getDisplayMetrics().density;
        View window = home.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec((int) (360 * dp), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int) (640 * dp), View.MeasureSpec.EXACTLY));
        window.layout(0, 0, (int) (360 * dp), (int) (640 * dp));
        assertTrue(list(page).getHeight() >= 243 * dp);
        assertEquals("sticker_demo", ((MarketItemData) model(page).getItem(0)).getBean().getOnlyKey());
        // a featured item opens its own type's page (the sticker pack's detail)
        assertEquals("sticker_demo", openDetail(page, 0).presenter.getOnlyKey2());
    }

    /** Back from a screen over the store, the visible card's logo is loaded again (it stayed blank). */
    @Test
    public void aCardsLogoLoadsAgainWhenTheUserComesBack() throws Exception {
        serveMany(1);
        ActivityController<MarketListActivity> store = store();
        ImageView logo = ((MarketItemViewHolder) list(openStore(store)).findViewHolderForAdapterPosition(0)).logoView;
        // a cleared logo holds a BitmapDrawable of no bitmap (MarketItemViewHolder.pause)
        Callable<Boolean> loaded = () -> logo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) logo.getDrawable()).getBitmap() != null ? true : null;
        waitFor(loaded);
        store.pause().stop(); // a screen over the store, for a while
        ShadowLooper.idleMainLooper();
        store.restart().resume();
        waitFor(loaded);
    }

    @Test
    public void aPageThatFailedIsAskedForAgain() throws Exception {
        serveMany(60);
        MarketListFragment page = openStore();
        assertEquals(50, list(page).getAdapter().getItemCount());

        File kept = new File(list.getPath() + ".kept");
        assertFalse(kept.exists());
        list.renameTo(kept);
        pull(page, false);
        assertEquals(50, list(page).getAdapter().getItemCount());

        kept.renameTo(list);
        pull(page, false);
        assertEquals(60, list(page).getAdapter().getItemCount());
        assertEquals("pack59", ((MarketItemData) model(page).getItem(59)).getBean().getId());
    }

    @Test
    public void theRetryViewShowsOnlyWhileNothingIsLoaded() throws Exception {
        list.delete();
        MarketListFragment page = openStore();
        assertEquals(0, list(page).getAdapter().getItemCount());
        pull(page, true);
        View retry = page.getView().findViewById(R.id.v_sticker_error);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, refreshLayout(page).getVisibility());

        serveMany(2);
        retry.performClick();
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.v_sticker_loading).getVisibility());
        awaitLoaded(page);
        assertEquals(2, list(page).getAdapter().getItemCount());

        // once the list holds items, a refresh that fails keeps them and shows no retry view
        list.delete();
        pull(page, true);
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.VISIBLE, refreshLayout(page).getVisibility());
        assertEquals(2, list(page).getAdapter().getItemCount());
    }

    @Test
    public void aProPacksDetailOffersProWhileAFreePacksOffersUse() throws Exception {
        String free = item("free_pack", 1, "");
        String pro = item("pro_pack", 3, "");
        serve(free, pro);
        // each pack's own answer (resource/detail), which the detail reads
        File details = new File(list.getParentFile().getParentFile().getParentFile(), "resource/detail");
        Files.write(new File(details, "free_pack.json").toPath(), free.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(details, "pro_pack.json").toPath(), pro.getBytes(StandardCharsets.UTF_8));
        MarketListFragment page = openStore();

        MarketDetailStickerFragment proDetail = openDetail(page, 1);
        assertEquals("pro_pack", proDetail.presenter.getOnlyKey2());
        assertEquals(View.VISIBLE, proDetail.proButton.getVisibility());
        assertEquals(page.getString(R.string.common_use), proDetail.useButton.getText().toString());
        assertSame(ResourceStateManager2.getInstance().getProDrawable(), proDetail.proIcon.getDrawable());
        proDetail.proButton.performClick();
        ShadowLooper.idleMainLooper();
        SubscribeDialog offer = (SubscribeDialog) proDetail.getChildFragmentManager().getFragments().get(0);
        assertEquals("pro_pack", offer.jumpBean.getResourceOnlyKey());
        proDetail.dismiss();
        ShadowLooper.idleMainLooper();

        MarketDetailStickerFragment freeDetail = openDetail(page, 0);
        assertEquals("free_pack", freeDetail.presenter.getOnlyKey2());
        assertEquals(View.GONE, freeDetail.proButton.getVisibility());
        assertEquals(page.getString(R.string.common_use), freeDetail.useButton.getText().toString());
    }

    /**
     * When a listed pack's free time runs out (its countdown on the list), the pack stays in its
     * place with the pro badge, and a tap on its row opens its own detail
     * (MarketItemViewHolder.onFreeTimeEnd -> MarketListFragment.onItemRecycled).
     */
    @Test
    public void aListedPacksFreeTimeRunsOutInItsPlace() throws Exception {
        String free = item("free_pack", 1, "");
        String limited = item("limited_free_pack", 3, ",\"activity\":{\"remaining_time_for_free\":2}");
        String pro = item("pro_pack", 3, "");
        serve(free, limited, pro);
        File details = new File(list.getParentFile().getParentFile().getParentFile(), "resource/detail");
        Files.write(new File(details, "limited_free_pack.json").toPath(), limited.getBytes(StandardCharsets.UTF_8));
        MarketListFragment page = openStore();
        MarketItemViewHolder row = (MarketItemViewHolder) list(page).findViewHolderForAdapterPosition(1);
        assertEquals(View.GONE, row.vipView.getVisibility());

        // the row's countdown reaches its end (Robolectric's timers run only when told to)
        Field timer = MarkFreeTimeView.class.getDeclaredField("timer");
        timer.setAccessible(true);
        Shadows.shadowOf((CountDownTimer) timer.get(row.freeTimeView)).invokeFinish();
        layout(page.requireActivity().getWindow().getDecorView());

        assertEquals(View.VISIBLE, row.vipView.getVisibility());
        assertEquals(3, list(page).getAdapter().getItemCount());
        assertEquals("limited_free_pack", openDetail(page, 1).presenter.getOnlyKey2());
    }

    /**
     * A pack free for a limited time shows, in its detail (non-VIP), the limited-free badge, the
     * limited label on its use button and its free time counting down (MarketDetailPresenter2.isProMaterial,
     * MarketDetailStickerFragment.updateButtons/showContent).
     */
    @Test
    public void aLimitedFreePacksDetailCountsItsFreeTimeDown() throws Exception {
        String limited = item("limited_free_pack", 3, ",\"activity\":{\"remaining_time_for_free\":3600}");
        serve(limited);
        File details = new File(list.getParentFile().getParentFile().getParentFile(), "resource/detail");
        Files.write(new File(details, "limited_free_pack.json").toPath(), limited.getBytes(StandardCharsets.UTF_8));
        MarketDetailStickerFragment detail = openDetail(openStore(), 0);

        assertSame(ResourceStateManager2.getInstance().getLimitFreeDrawable(), detail.proIcon.getDrawable());
        assertEquals(View.VISIBLE, detail.proIcon.getVisibility());
        assertEquals(detail.getString(R.string.market_action_limited), detail.useButton.getText().toString());
        MarkFreeTimeView freeTime = null;
        for (int i = 0; i < detail.previewView.getChildCount(); i++) {
            if (detail.previewView.getChildAt(i) instanceof MarkFreeTimeView) {
                freeTime = (MarkFreeTimeView) detail.previewView.getChildAt(i);
            }
        }
        assertEquals(View.VISIBLE, freeTime.getVisibility());
        assertTrue(freeTime.getRemainingSeconds() > 3500);
    }

    /**
     * A pro pack's detail pauses its preview video for the subscribe page its pro button opens;
     * closing that page without buying plays the preview again, the pack still pro
     * (MarketDetailStickerFragment.onPurchased, handed to the page's close).
     */
    @Test
    public void closingTheSubscribePageWithoutBuyingResumesThePreview() throws Exception {
        String pro = item("pro_pack", 3, ",\"preview_url\":[{\"type\":\"video\",\"url\":\"{base}files/preview.mp4\","
                + "\"poster\":\"{base}files/sticker_demo.png\"}]");
        serve(pro);
        File details = new File(list.getParentFile().getParentFile().getParentFile(), "resource/detail");
        Files.write(new File(details, "pro_pack.json").toPath(), pro.getBytes(StandardCharsets.UTF_8));
        MarketDetailStickerFragment detail = openDetail(openStore(), 0);
        VideoView preview = (VideoView) detail.previewView.getChildAt(0);
        assertTrue(preview.isPlaying());

        detail.proButton.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(preview.isPlaying());
        SubscribeDialog offer = (SubscribeDialog) detail.getChildFragmentManager().getFragments().get(0);
        offer.getView().findViewById(R.id.btn_subscribe_close).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(offer.isAdded());
        assertTrue(preview.isPlaying());
        assertEquals(View.VISIBLE, detail.proButton.getVisibility());
    }

    /** The user taps the list's item: its detail dialog, once the pack's items have come. */
    private static MarketDetailStickerFragment openDetail(MarketListFragment page, int position) throws Exception {
        list(page).findViewHolderForAdapterPosition(position).itemView.performClick();
        MarketDetailStickerFragment detail = waitFor(() -> {
            for (Fragment f : page.getChildFragmentManager().getFragments()) {
                if (f instanceof MarketDetailStickerFragment && !f.isRemoving()
                        && ((MarketDetailStickerFragment) f).presenter.cloudPackage != null) {
                    return (MarketDetailStickerFragment) f;
                }
            }
            return null;
        });
        ShadowLooper.idleMainLooper();
        return detail;
    }
}
