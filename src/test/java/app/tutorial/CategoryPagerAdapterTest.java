/*
 * Builds the tutorial pager from categories served by a local MarketCloudServer and checks its
 * pages and the first page's list. The server's base URL reaches NewMarketCallFactory through a
 * system property. The same categories feed CategoryPagerAdapter inside a bare FragmentActivity.
 * The test polls until the first page's fragment has filled its adapter, then reads its items and
 * titles.
 */
package app.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.api.bean.MarkCloudCategoryListBean;

import java.util.ArrayList;

import market.cloud.MarketCloudServer;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The tutorial pages, from the tutorial categories of the market (its stand-in): one page per
 * category, whose list holds the tutorials of each subcategory under the subcategory's title,
 * then the FAQ page.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryPagerAdapterTest {
    /**
     * Static, so the class-level teardown can stop whichever server the test started.
     */
    private static MarketCloudServer server;

    /**
     * Runs once after the class, even if the test fails. The null check covers a failure before
     * the server was created, and the property is cleared so it does not reach other test classes.
     */
    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
        System.clearProperty(NewMarketCallFactory.BASE_URL_PROPERTY);
    }

    @Test
    public void aCategoryPageListsItsTutorialsBySubcategoryThenTheFaq() throws Exception {
        server = new MarketCloudServer();
        server.start();
        // Set before the factory is used below, so the category call goes to the local server.
        System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, server.getBaseUrl());
        // Fetched synchronously on the test thread with execute().
        ArrayList<MarkCloudCategoryListBean> categories = new ArrayList<>(NewMarketCallFactory.getInstance()
                .getCategoryList("Tutorial_a").execute().body().getData());

        // The host's media player knows the shipped videos the tutorials name.
        for (String name : new String[]{"sample_sea", "sample_leaf"}) {
            // Each video URL is registered with a 3000 ms duration, because ShadowMediaPlayer
            // needs media info for a data source before it can be played.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.getBaseUrl() + "files/" + name + ".mp4"),
                    new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager2 pager = new ViewPager2(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        CategoryPagerAdapter adapter = new CategoryPagerAdapter(activity, pager);
        pager.setAdapter(adapter);
        adapter.setCategories(categories);
        // One category page plus the FAQ page, which is page 1.
        assertEquals(2, adapter.getItemCount());
        assertTrue(adapter.createPageFragment(1) instanceof TutorialFaqFragment);

        TutorialAdapter list = null;
        // Polls up to 200 rounds of about 20 ms each. It keeps the adapter of the last
        // TutorialEditFragment found, until that adapter holds 3 items.
        for (int i = 0; i < 200 && (list == null || list.getItemCount() < 3); i++) {
            ShadowLooper.idleMainLooper();
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof TutorialEditFragment) {
                    list = ((TutorialEditFragment) fragment).mAdapter;
                }
            }
            Thread.sleep(20);
        }
        assertNotNull("the first category's page", list);
        assertEquals(3, list.getItemCount());
        assertEquals("Trim a clip", list.items.get(0).getContent());
        assertEquals("Add a title", list.items.get(2).getContent());
        assertTrue(list.items.get(2).getVideoPath().startsWith(server.getBaseUrl()));
        // titles runs alongside items and is set only at the first tutorial of each subcategory.
        // Here that is items 0 and 2, with null between.
        assertEquals("Basics", list.titles.get(0));
        assertNull(list.titles.get(1));
        assertEquals("Text", list.titles.get(2));
    }
}
