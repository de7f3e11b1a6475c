package com.soldaza.phone.ui.market.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.R;
import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.market.bean.MarketSelectedBean;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import market.cloud.MarketCloudServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.market6.MarketListFragment;
import app.market7.MarketManager;
import app.marketdetail2.MarketDetailStickerFragment;

/**
 * J21: the sticker store (opened as the editor's sticker panel opens it) lists the market cloud's
 * sticker packs; a tapped pack opens its detail, and "use" selects it for the editor.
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
    }

    @Test
    public void aStorePackIsDetailedAndUsed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the user has let the app at the storage, which "use" asks for first
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MarketListActivity.start(app, 2);
        MarketListActivity activity = Robolectric.buildActivity(MarketListActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        RecyclerView list = waitFor(() -> {
            layout(activity.getWindow().getDecorView());
            for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
                for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                    if (page instanceof MarketListFragment && page.getView() != null) {
                        RecyclerView rv = page.getView().findViewById(R.id.rv_sticker_content);
                        if (rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0
                                && rv.findViewHolderForAdapterPosition(0) != null) {
                            return rv;
                        }
                    }
                }
            }
            return null;
        });
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        MarketDetailStickerFragment detail = waitFor(() -> {
            for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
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
        assertNotNull(selected);
        assertEquals("sticker_demo", selected.getGroupOnlyKey());
        assertEquals("101", selected.getId());
        assertEquals("201", selected.getPackId());
    }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static <T> T waitFor(Callable<T> probe) throws Exception {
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
