/*
 * Runs two editor sessions against a local MarketCloudServer that serves one animation set from a
 * temporary folder. The market base URL points at that server through a system property, which the
 * finally block clears. In the first session the test opens the text panel's animation tab, taps
 * the cloud row and waits until the text clip has an in-animation, which forces the download. In
 * the second session the same row must show no download icon, and one tap must give the new text
 * clip an in-animation path ending in the item's xml. The helpers poll the main looper because
 * loading and downloading finish asynchronously.
 */
package app.obmevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cydalin.mid.text.TextClip;
import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import java.io.File;

import market.cloud.MarketCloudServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import app.resource.catalog.ResourceItem;
import app.textedit.TextDetailFragment;

/**
 * An in-animation downloaded in one editing session is offered as installed the next time the
 * text panel's animation tab opens, and a tap applies it to the new text.
 */
@RunWith(RobolectricTestRunner.class)
public class InstalledAnimationTest {

    /**
     * A fresh folder for each test, removed afterwards by the rule.
     */
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void animationInstalledEarlierIsAppliedOnTap() throws Exception {
        File data = dir.newFolder("cloud");
        TextAnimationFragmentTest.serveAnimation(data, 311, 411, 15, "motion_s5h", "Again in", "rise", "Rise in");

        MarketCloudServer server = new MarketCloudServer(data);
        server.start();
        try {
            // Set before either editor opens, so both sessions' market calls reach the local
            // server.
            System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, server.getBaseUrl());
            // First session: the animation is downloaded and applied.
            TextDetailFragment detail = openAnimations("installed-1");
            TextAnimationFragment animation = (TextAnimationFragment) detail.tabPageLayout.getCurrentFragment();
            int row = rowOf(animation, "motion_s5h_1");
            TextAnimationFragmentTest.tap(animation, row);
            ShadowLooper.idleMainLooper();
            // The tap only starts the download; the in-animation is set once it completes.
            awaitInAnimation(animation, detail);

            // Next session: the row shows the installed animation; a tap applies it at once.
            detail = openAnimations("installed-2");
            animation = (TextAnimationFragment) detail.tabPageLayout.getCurrentFragment();
            row = rowOf(animation, "motion_s5h_1");
            // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
            // row is scrolled into view and laid out first.
            animation.recyclerView.scrollToPosition(row);
            TextAnimationFragmentTest.layout(animation);
            ObmeVoAdapter.ViewHolder holder = (ObmeVoAdapter.ViewHolder) animation.recyclerView.findViewHolderForAdapterPosition(row);
            // GONE means the row treats the item as already installed, with nothing to download.
            assertEquals(View.GONE, holder.downloadIcon.getVisibility());
            holder.itemView.performClick();
            ShadowLooper.idleMainLooper();
            TextClip text = (TextClip) EditorManager.getEditManager().getClipById(detail.getClipId());
            assertNotNull(text.getInAnimation());
            assertTrue(text.getInAnimation(), text.getInAnimation().endsWith("motion_s5h_1.xml"));
        } finally {
            // Runs even when an assertion fails, so later tests do not keep a URL of a stopped
            // server.
            server.stop();
            System.clearProperty(NewMarketCallFactory.BASE_URL_PROPERTY);
        }
    }

    /**
     * Opens a fresh empty editor under the given name, opens the text panel and selects the tab at
     * index 4.
     */
    private static TextDetailFragment openAnimations(String name) throws Exception {
        MainActivity activity = EditorTestSupport.openEmpty(name);
        TextDetailFragment detail = (TextDetailFragment) EditorTestSupport.openPanel(activity, 1003, 22011);
        detail.tabLayout.getTabAt(4).select();
        ShadowLooper.idleMainLooper();
        TextAnimationFragment animation = (TextAnimationFragment) detail.tabPageLayout.getCurrentFragment();
        // Waits up to 1000 rounds of 10 ms for the adapter to exist, hold at least two items and
        // contain the cloud row.
        for (int i = 0; i < 1000 && (animation.adapter == null || animation.adapter.getItemCount() < 2
                || rowOf(animation, "motion_s5h_1") < 0); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return detail;
    }

    /** The row of the cloud item with this key (rows start at 1 after the "no motion" row). */
    private static int rowOf(TextAnimationFragment animation, String itemKey) {
        // Before the list has loaded there is nothing to match, so -1 is returned.
        if (animation.adapter == null || animation.adapter.materials == null) {
            return -1;
        }
        for (int i = 0; i < animation.adapter.materials.size(); i++) {
            ResourceItem item = animation.adapter.materials.get(i);
            // An installed item matches on its file path; one still downloading matches on its
            // download task's item key.
            String path = item.isAvailable() ? item.getFilePath() : null;
            if ((path != null && path.endsWith(itemKey + ".xml"))
                    || (item.getDownloadTask() != null && itemKey.equals(item.getDownloadTask().itemKey))) {
                // For example, materials index 0 is adapter row 1.
                return i + 1;
            }
        }
        return -1;
    }

    private static void awaitInAnimation(TextAnimationFragment animation, TextDetailFragment detail) throws Exception {
        TextClip text = (TextClip) EditorManager.getEditManager().getClipById(detail.getClipId());
        // Up to 3000 rounds of 2 ms, about 6 seconds; each round idles the looper and lays out the
        // list so download progress can reach the clip.
        for (int i = 0; i < 3000 && text.getInAnimation() == null; i++) {
            Thread.sleep(2);
            ShadowLooper.idleMainLooper();
            TextAnimationFragmentTest.layout(animation);
        }
        assertNotNull(text.getInAnimation());
    }
}
