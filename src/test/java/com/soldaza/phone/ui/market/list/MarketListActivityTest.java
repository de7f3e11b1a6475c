package com.soldaza.phone.ui.market.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.soldaza.R;
import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.market.bean.MarketSelectedBean;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.homepage.HomePageActivityNewSinceV570;
import com.soldaza.phone.ui.templates.details.TemplatesDetailActivityTest;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import market.cloud.MarketCloudServer;
import market.sticker.StickerTabFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.clip.BottomEffectDialog;
import app.effect.EffectGroup;
import app.market6.MarketListFragment;
import app.market6.MarketListRulesTest;
import app.media.tree.MediaGroup;
import app.market7.MarketManager;
import app.marketdetail2.MarketDetailStickerFragment;
import app.resource3.ResourceManager;
import app.sticker.StickerFragment;

/**
 * From the editor's sticker panel the store (MarketListActivity) lists the market cloud's
 * sticker packs; a tapped pack opens its detail, "use" selects it and closes the store, and the open sticker panel
 * lists the pack, whose sticker downloads (ResourceDownloadManager), unpacks and is installed in the
 * sticker module.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketListActivityTest {
    private static MarketCloudServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new MarketCloudServer();
        server.start();
        System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(NewMarketCallFactory.BASE_URL_PROPERTY);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aStorePackIsUsedDownloadedAndInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the user has let the app at the storage, which "use" asks for first
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity editor = EditorTestSupport.openEmpty("market");
        Fragment panel = EditorTestSupport.openPanel(editor, 1004, 6001);
        TabLayout tabs = panel.getView().findViewById(R.id.sticker_tab_layout);
        View storeTab = waitFor(() -> {
            View last = tabs.getTabCount() < 4 ? null : tabs.getTabAt(tabs.getTabCount() - 1).getCustomView();
            return last instanceof android.widget.ImageView ? last : null;
        });
        storeTab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        storeTab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        MarketListActivity store = Robolectric.buildActivity(MarketListActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();

        RecyclerView list = waitFor(() -> {
            layout(store.getWindow().getDecorView());
            for (Fragment tab : store.getSupportFragmentManager().getFragments()) {
                for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                    if (page instanceof MarketListFragment && page.getView() != null) {
                        RecyclerView rv = page.getView().findViewById(R.id.rv_sticker_content);
                        if (rv.findViewHolderForAdapterPosition(0) != null) {
                            return rv;
                        }
                    }
                }
            }
            return null;
        });
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        MarketDetailStickerFragment detail = waitFor(() -> {
            for (Fragment tab : store.getSupportFragmentManager().getFragments()) {
                for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                    for (Fragment f : page.getChildFragmentManager().getFragments()) {
                        if (f instanceof MarketDetailStickerFragment && ((MarketDetailStickerFragment) f).presenter.cloudPackage != null) {
                            return (MarketDetailStickerFragment) f;
                        }
                    }
                }
            }
            return null;
        });
        ShadowLooper.idleMainLooper();
        detail.useButton.performClick();
        ShadowLooper.idleMainLooper();
        MarketSelectedBean selected = MarketManager.getInstance().getSelectedBean(2);
        assertEquals("sticker_demo", selected.getGroupOnlyKey());
        assertTrue("the store closes on use", store.isFinishing());

        // back in the editor: the open sticker panel shows the used pack's sticker cell inside the panel area
        View item = waitFor(() -> {
            for (Fragment page : panel.getChildFragmentManager().getFragments()) {
                if (page instanceof StickerFragment && page.getView() != null && page.getView().isAttachedToWindow()) {
                    RecyclerView.ViewHolder cell = ((RecyclerView) page.getView().findViewById(R.id.sticker_commom_recycleview)).findViewHolderForAdapterPosition(0);
                    if (cell != null) {
                        return cell.itemView;
                    }
                }
            }
            return null;
        });
        EditorTestSupport.assertInPanelArea(editor, item);
        // and under it the page's download button (it opens the subscription), whole with its word
        EditorTestSupport.assertInPanelArea(editor, ((View) item.getParent().getParent()).findViewById(R.id.btn_sticker_download));
        item.findViewById(R.id.im_sticker_thumbnail).performClick();
        MediaGroup installed = waitFor(() -> ResourceManager.getInstance().getMarketRepository().findResourceById(selected.getId()));
        assertEquals("sticker_demo", installed.getOnlyKey());
        assertEquals(1, installed.getItemCount());
    }

    /** Notices 2012 and 2014 open the theme (type 23) and effect (type 6) stores from the launcher: their tabs are the market's categories. */
    @Test
    public void noticesOpenTheThemeAndEffectStores() throws Exception {
        assertEquals("Travel", firstTabOfNotice("2012"));
        assertEquals("Glow", firstTabOfNotice("2014"));
    }

    /**
     * With the store data that stubs/market-cloud ships: notice 2014's Glow page lists its
     * effect, which the editor's effect panel (effect, then add) lists on its Featured page and
     * downloads from its own Glow page and installs in the effect module.
     */
    @Test
    public void theShippedGlowEffectIsListedAndDownloaded() throws Exception {
        View card = rows(storeOfNotice("2014"), "Effect_glow").findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Soft glow", ((TextView) card.findViewById(R.id.tv_market_list_common_name)).getText().toString());

        MainActivity editor = EditorTestSupport.openOn(EditorTestSupport.photo("glow", Color.DKGRAY));
        BottomEffectDialog panel = (BottomEffectDialog) EditorTestSupport.openPanel(editor, 1007, 2701);
        // Featured, Glow and the store's tab
        waitFor(() -> panel.tabLayout.getTabCount() == 3 ? true : null);
        // the panel opens on Featured, which lists the shipped effect too
        waitFor(() -> {
            layout(panel.getView());
            RecyclerView.ViewHolder page = ((RecyclerView) panel.viewPager.getChildAt(0)).findViewHolderForAdapterPosition(0);
            return page == null ? null : ((RecyclerView) page.itemView).findViewHolderForAdapterPosition(0);
        });
        panel.tabLayout.getTabAt(1).select();
        View effect = waitFor(() -> {
            layout(panel.getView());
            RecyclerView.ViewHolder page = ((RecyclerView) panel.viewPager.getChildAt(0)).findViewHolderForAdapterPosition(1);
            RecyclerView.ViewHolder cell = page == null ? null : ((RecyclerView) page.itemView).findViewHolderForAdapterPosition(0);
            return cell == null ? null : cell.itemView;
        });
        effect.performClick();
        EffectGroup installed = waitFor(() -> ResourceManager.getInstance().getFilterModule().findResourceById("glow_demo"));
        assertEquals("glow_demo_soft", installed.getItems().get(0).getItem());
    }

    private static CharSequence firstTabOfNotice(String notice) throws Exception {
        MarketListActivity store = storeOfNotice(notice);
        TabLayout tabs = ((StickerTabFragment) store.getSupportFragmentManager().getFragments().get(0)).tabLayout;
        waitFor(() -> tabs.getTabCount() == 1 ? true : null);
        return ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tv_market_resource_list_text)).getText();
    }

    /** The store that the launcher opens for this notice (messageKey). */
    public static MarketListActivity storeOfNotice(String notice) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("messageKey", notice);
        Activity home = Robolectric.buildActivity(HomePageActivityNewSinceV570.class, launch).setup().get();
        Intent page = waitFor(() -> {
            for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && MarketListActivity.class.getName().equals(i.getComponent().getClassName())) return i;
            }
            return null;
        });
        return Robolectric.buildActivity(MarketListActivity.class, page).setup().get();
    }

    /** The list of the store's page of this category, once it shows its first row. */
    public static RecyclerView rows(MarketListActivity store, String slug) throws Exception {
        return waitFor(() -> {
            layout(store.getWindow().getDecorView());
            MarketListFragment page = TemplatesDetailActivityTest.findPage(store.getSupportFragmentManager(), slug);
            RecyclerView rv = page == null || page.getView() == null ? null : MarketListRulesTest.list(page);
            return rv != null && rv.findViewHolderForAdapterPosition(0) != null ? rv : null;
        });
    }

    /** Lays the window out at 1080x1920, so its lists bind their rows. */
    public static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The probe's first non-null answer, idling the main looper between tries (five seconds). */
    public static <T> T waitFor(Callable<T> probe) throws Exception {
        for (int i = 0; i < 250; i++) {
            T value = probe.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        throw new AssertionError("timed out");
    }
}
