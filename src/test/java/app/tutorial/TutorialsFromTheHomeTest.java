package app.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import androidx.fragment.app.Fragment;

import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.ui.settings.SettingsActivity;
import com.soldaza.phone.ui.settings.SettingsActivityTest;

import market.cloud.MarketCloudServer;
import pushserver.MessageServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The home's settings button, then the settings' tutorials item, shows the tutorial pager with
 * the tutorial categories of the market cloud (its stand-in): the first category's page lists its
 * tutorials, the FAQ page follows.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialsFromTheHomeTest {
    @Rule
    public MessageServerRule messageServer = new MessageServerRule();
    private MarketCloudServer market;

    @Before
    public void startServers() throws Exception {
        market = new MarketCloudServer();
        market.start();
        System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, market.getBaseUrl());
        // The host's media player knows the shipped videos the tutorials name.
        for (String name : new String[]{"sample_sea", "sample_leaf"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(market.getBaseUrl() + "files/" + name + ".mp4"),
                    new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
    }

    @After
    public void stopServers() {
        System.clearProperty(NewMarketCallFactory.BASE_URL_PROPERTY);
        market.stop();
    }

    @Test
    public void settingsTutorialsShowTheCategoriesOfTheMarket() throws Exception {
        SettingsActivity settings = SettingsActivityTest.openFromTheHome();

        settings.items.getChildAt(4).performClick(); // "Tutorials"
        assertSame(settings.tutorialPager, settings.findViewById(settings.tutorialPager.getId()));
        TutorialAdapter list = null;
        // the page fills in one emission per subcategory (2 tutorials, then 1): wait for both
        for (int i = 0; i < 250 && (list == null || list.getItemCount() < 3); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof TutorialEditFragment) {
                    list = ((TutorialEditFragment) fragment).mAdapter;
                }
            }
        }
        // One page per tutorial category of the market, then the FAQ.
        assertEquals(2, settings.tutorialAdapter.getItemCount());
        assertNotNull("the first category's page", list);
        assertEquals(3, list.getItemCount());
        assertEquals("Trim a clip", list.items.get(0).getContent());
        assertEquals("Basics", list.titles.get(0));
    }
}
