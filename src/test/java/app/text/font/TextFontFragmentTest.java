/*
 * Drives the text panel's font tab against a local market cloud server that serves files from a
 * temporary folder. The fixture files list one font, give its download address, and hold a zip
 * with a cfg.json and the font file. The test polls the main looper until the font shows in the
 * tab's adapter, then lays out its row and taps it. It then polls again until the item's installed
 * name matches the text clip's font name. The two helpers find a font's row by key and give the
 * list a fixed size so its rows get bound.
 */
package app.text.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cydalin.mid.text.TextClip;
import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.text.font.TextFontLocalInfo;

import java.io.File;
import java.io.FileOutputStream;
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
 * The text panel's font tab lists the fonts of the market cloud; tapping one fetches its
 * download address, downloads and installs it, and the new text is then set in it.
 */
@RunWith(RobolectricTestRunner.class)
public class TextFontFragmentTest {

    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void tappedCloudFontIsDownloadedAndSetOnTheText() throws Exception {
        // The id 601 and key font_demo tie the fixture files together: the resource list entry,
        // its download file 601.json and the cfg.json item inside the zip all carry them.
        File data = dir.newFolder("cloud");
        TextAnimationFragmentTest.write(data, "market/v1/resources/font.json",
                "[{\"id\": \"601\", \"slug\": \"font_demo\", \"name\": \"Demo font\", \"version\": \"1.0.0\", \"type\": 15,"
                        + " \"lock_mode\": 1, \"thumbnail_url\": [\"{base}files/font.png\"]}]");
        TextAnimationFragmentTest.write(data, "market/v1/media/download/601.json",
                "{\"download_url\": \"{base}files/font_demo.zip\"}");
        TextAnimationFragmentTest.write(data, "files/font.png", "png");
        // The zip's cfg.json names DemoFont.ttf as the item's path, and that is the file checked
        // under the installed folder at the end.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(data, "files/font_demo.zip")))) {
            TextAnimationFragmentTest.entry(out, "cfg.json", "{\"items\": [{\"id\": \"601\", \"onlyKey\": \"font_demo\","
                    + " \"path\": \"DemoFont.ttf\", \"version\": \"1.0.0\"}]}");
            TextAnimationFragmentTest.entry(out, "DemoFont.ttf", "ttf");
        }

        MarketCloudServer server = new MarketCloudServer(data);
        server.start();
        try {
            // The property is set before the editor opens and cleared in the finally block, so it
            // does not outlive this test.
            System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, server.getBaseUrl());
            MainActivity activity = EditorTestSupport.openEmpty("text-font");
            TextDetailFragment detail = (TextDetailFragment) EditorTestSupport.openPanel(activity, 1003, 22011);
            detail.tabLayout.getTabAt(1).select();
            ShadowLooper.idleMainLooper();
            TextFontFragment fonts = (TextFontFragment) detail.tabPageLayout.getCurrentFragment();

            // Polls up to 1000 times, 10 ms apart, so for roughly ten seconds plus the looper
            // work. Each round runs the queued main-thread tasks until the font's row appears;
            // position stays -1 if it never does.
            int position = -1;
            for (int i = 0; i < 1000 && position < 0; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
                position = find(fonts, "font_demo");
            }
            assertTrue("the cloud's font is not listed", position >= 0);
            // The fonts the program installs at its start (Roboto) are loaded, not listed.
            for (FontItem item : fonts.fontAdapter.items) {
                assertNotEquals(TextFontLocalInfo.RobotoRegular.getId(), item.getId());
            }
            // RecyclerView binds view holders only during layout, so laying out before and after
            // the scroll makes the row at position findable instead of null.
            layout(fonts);
            fonts.recyclerView.scrollToPosition(position);
            layout(fonts);
            fonts.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();

            TextClip text = (TextClip) EditorManager.getEditManager().getClipById(detail.getClipId());
            assertNotNull("the panel edits no text clip", text);
            FontItem font = fonts.fontAdapter.items.get(position);
            // Waits up to 3000 rounds of 2 ms until the item has an installed name and the clip
            // uses it; while the name is still null the loop keeps going instead of comparing.
            for (int i = 0; i < 3000 && (font.getNleName() == null || !font.getNleName().equals(text.getFontName())); i++) {
                Thread.sleep(2);
                ShadowLooper.idleMainLooper();
                layout(fonts);
            }
            assertNotNull("the downloaded font is not installed", font.getNleName());
            assertEquals(font.getNleName(), text.getFontName());
            File installed = TextFontHelper.getInstance().getFontFile("font_demo");
            assertTrue(new File(installed, "DemoFont.ttf").isFile());
        } finally {
            server.stop();
            System.clearProperty(NewMarketCallFactory.BASE_URL_PROPERTY);
        }
    }

    /**
     * Gives the adapter index of the first item whose font key equals key, or -1 while the items
     * are still null or the font is absent.
     */
    private static int find(TextFontFragment fonts, String key) {
        if (fonts.fontAdapter.items != null) {
            for (int i = 0; i < fonts.fontAdapter.items.size(); i++) {
                if (key.equals(fonts.fontAdapter.items.get(i).getFontKey())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Measures and lays out the list at exactly 1080 by 600 pixels, so it has a size under
     * Robolectric and binds rows for the positions in view.
     */
    private static void layout(TextFontFragment fonts) {
        fonts.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        fonts.recyclerView.layout(0, 0, 1080, 600);
    }
}
