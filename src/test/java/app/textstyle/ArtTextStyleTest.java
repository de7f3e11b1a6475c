/*
 * Runs the art tab against a local market cloud server whose fixture files describe one text style
 * group and its package with one item. They also give that item's download address and a zip
 * holding the style's config, language files, thumbnail and data file. The test polls until the
 * item is listed, taps it, and waits for it to become local. It then advances the main looper's
 * clock and checks the clip's style path and material id; a tap on the first row clears the path
 * again.
 */
package app.textstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cydalin.mid.text.TextClip;
import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipOutputStream;

import market.cloud.MarketCloudServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import app.obmevo.TextAnimationFragmentTest;
import app.textedit.TextDetailFragment;

/**
 * Art text: the text panel's art tab lists the market cloud's text styles; tapping one
 * downloads its package, and once it is installed the text is drawn in that style; "none" takes
 * it off again. (The tab's layout had no list, and a picked style was kept by LayerParam without
 * reaching the clip.)
 */
@RunWith(RobolectricTestRunner.class)
public class ArtTextStyleTest {

    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void tappedCloudStyleIsDownloadedAndSetOnTheText() throws Exception {
        File data = dir.newFolder("cloud");
        // One resource record serves both as the one-element style list and as the detail of
        // resource 701. Its pack_id 801 names the package detail file, whose item 71 names the
        // download file that points at the zip.
        String res = "{\"id\": \"701\", \"slug\": \"style_demo\", \"name\": \"Demo styles\", \"version\": \"1.0.0\", \"type\": 24,"
                + " \"pack_id\": \"801\", \"lock_mode\": 1, \"purchase_id\": \"style_demo\", \"thumbnail_url\": [\"{base}files/style.png\"]}";
        TextAnimationFragmentTest.write(data, "market/v1/resources/textstyle.json", "[" + res + "]");
        TextAnimationFragmentTest.write(data, "market/v1/resource/detail/701.json", res);
        TextAnimationFragmentTest.write(data, "market/v1/package/detail/801.json",
                "{\"count\": 1, \"items\": [{\"itemId\": 71, \"itemOnlyKey\": \"style_demo_1\", \"itemName\": \"gold\","
                        + " \"image_url\": \"{base}files/style.png\", \"attributes\": {\"version\": \"1.0.0\"},"
                        + " \"language\": {\"en-US\": {\"gold\": \"Gold\"}}}]}");
        TextAnimationFragmentTest.write(data, "market/v1/package/item/download/71.json",
                "{\"items\": [{\"item_id\": \"71\", \"item_onlyKey\": \"style_demo_1\", \"name\": \"gold\", \"version\": \"1.0.0\","
                        + " \"download_url\": \"{base}files/style_demo.zip\"}]}");
        TextAnimationFragmentTest.write(data, "files/style.png", "png");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(data, "files/style_demo.zip")))) {
            // The cfg.json item's path style_demo_1 is the folder holding the thumbnail and the
            // Data/style_demo_1.xml entry written below. Its onlyKey matches the item key that the
            // list is searched for.
            TextAnimationFragmentTest.entry(out, "cfg.json", "{\"replaceName\": \"group_name\", \"items\": [{\"id\": \"71\", \"onlyKey\": \"style_demo_1\","
                    + " \"path\": \"style_demo_1\", \"thumbnail\": \"style_demo_1/thumbnail.png\", \"version\": \"1.0.0\","
                    + " \"nameKey\": \"item_name_style_demo_1\", \"vipType\": 1}]}");
            TextAnimationFragmentTest.entry(out, "cfg_lang.json", "{\"languages\": [\"en-US\"]}");
            TextAnimationFragmentTest.entry(out, "en-US.json", "{\"group_name\": \"Demo styles\", \"item_name_style_demo_1\": \"Gold\"}");
            TextAnimationFragmentTest.entry(out, "style_demo_1/thumbnail.png", "png");
            TextAnimationFragmentTest.entry(out, "style_demo_1/Data/style_demo_1.xml", "<style/>");
        }

        MarketCloudServer server = new MarketCloudServer(data);
        server.start();
        try {
            System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, server.getBaseUrl());
            MainActivity activity = EditorTestSupport.openEmpty("text-art");
            TextDetailFragment detail = (TextDetailFragment) EditorTestSupport.openPanel(activity, 1003, 22011);
            // Tab 3 is expected to be the art tab, as the cast to TextStyleFragment requires.
            detail.tabLayout.getTabAt(3).select();
            ShadowLooper.idleMainLooper();
            TextStyleFragment styles = (TextStyleFragment) detail.tabPageLayout.getCurrentFragment();

            int position = -1;
            // Polls up to 1000 times, 10 ms apart, scanning from row 1 so the first row, which the
            // end of the test taps to remove the style, is never picked. If two rows matched, the
            // later one would win.
            for (int i = 0; i < 1000 && position < 0; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
                for (int p = 1; p < styles.adapter.getItemCount(); p++) {
                    TextStyleItem item = styles.adapter.getItemAt(p);
                    if (item != null && "style_demo_1".equals(item.getSlug())) {
                        position = p;
                    }
                }
            }
            assertTrue("the cloud's text style is not listed", position > 0);
            // Layout before and after the scroll binds the target row, so its view holder can be
            // found and clicked.
            layout(styles);
            styles.recyclerView.scrollToPosition(position);
            layout(styles);
            styles.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();

            TextClip text = (TextClip) EditorManager.getEditManager().getClipById(detail.getClipId());
            assertNotNull("the panel edits no text clip", text);
            TextStyleItem item = styles.adapter.getItemAt(position);
            // the download and install run on other threads: up to 30 s on a busy machine
            for (long end = System.currentTimeMillis() + 30_000; !item.isLocal() && System.currentTimeMillis() < end; ) {
                Thread.sleep(2);
                ShadowLooper.idleMainLooper();
                layout(styles);
            }
            assertTrue("the text style is not installed", item.isLocal());
            // the download dialog hands the style on once the MREC it shows has had its 3 s (at once
            // when it shows none), a delay on the main looper's clock
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            // The clip's style path must equal the installed item's path, and its material id must
            // be the item's key style_demo_1.
            assertNotNull("the downloaded style is not set on the text", text.getTextStylePath());
            assertEquals(item.getPath(), text.getTextStylePath());
            assertEquals("style_demo_1", text.getMaterialId());

            // "none", the first row (taps closer than half a second apart count as one)
            Thread.sleep(600);
            styles.recyclerView.scrollToPosition(0);
            layout(styles);
            styles.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
            ShadowLooper.idleMainLooper();
            assertNull("the style stays on the text after \"none\"", text.getTextStylePath());
        } finally {
            // Stopping the server and clearing the property in finally keeps them out of later
            // tests even when an assert fails.
            server.stop();
            System.clearProperty(NewMarketCallFactory.BASE_URL_PROPERTY);
        }
    }

    /**
     * Measures and lays out the style list at exactly 1080 by 600 pixels so RecyclerView binds the
     * rows in view.
     */
    private static void layout(TextStyleFragment styles) {
        styles.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        styles.recyclerView.layout(0, 0, 1080, 600);
    }
}
