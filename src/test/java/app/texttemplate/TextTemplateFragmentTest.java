/*
 * Runs the template tab against a local market cloud server whose files cloud builds in a
 * temporary folder for a given slug. These are a recommend list with one group, that group's
 * package with one template, its download address, and a zip with the template's config, language
 * files, thumbnail and data file. The test records the text clip's id, waits for the tab's first
 * page to list the template, and taps it. It then polls until a template clip with the item's key
 * exists while the text clip is gone. Each helper idles the main looper between short sleeps, so
 * background work and main-thread work both get to run.
 */
package app.texttemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.text.TextTemplateClip;
import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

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
 * The text panel's template tab lists the market cloud's text templates; tapping one
 * downloads and unpacks its package, and the new text is replaced by that template.
 */
@RunWith(RobolectricTestRunner.class)
public class TextTemplateFragmentTest {

    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void tappedCloudTemplateReplacesTheText() throws Exception {
        File data = cloud("tpl_demo");
        MarketCloudServer server = new MarketCloudServer(data);
        server.start();
        try {
            System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, server.getBaseUrl());
            MainActivity activity = EditorTestSupport.openEmpty("text-template");
            TextDetailFragment detail = (TextDetailFragment) EditorTestSupport.openPanel(activity, 1003, 22011);
            // The id is kept before the tap because the text clip is expected to be removed, after
            // which only this id can show that it is gone.
            int textId = detail.getClipId();
            TextTemplateFragment2 page = openTemplates(detail, "tpl_demo");
            tap(page);

            TextTemplateClip applied = awaitApplied(page, "tpl_demo_1", textId);
            assertNotNull("the downloaded template is not applied", applied);
            // The applied clip's path is expected to be the unpacked template folder, which holds
            // the Data file written into the zip.
            assertTrue(new File(applied.getPath(), "Data/tpl_demo_1.xml").isFile());
            assertNull("the text is not replaced", EditorManager.getEditManager().getClipById(textId));
        } finally {
            server.stop();
            System.clearProperty(NewMarketCallFactory.BASE_URL_PROPERTY);
        }
    }

    /** The market data of one text template group with one template, and its package. */
    private File cloud(String slug) throws Exception {
        // Every key comes from slug: the item key and folder are slug_1, so with tpl_demo the test
        // looks for tpl_demo_1 and the file tpl_demo_1/Data/tpl_demo_1.xml. Group 801 points at
        // item 9, whose download file names slug.zip.
        File data = dir.newFolder("cloud");
        TextAnimationFragmentTest.write(data, "market/v1/resources/recommend/19.json",
                "[{\"id\": \"701\", \"slug\": \"" + slug + "\", \"name\": \"Demo templates\", \"version\": \"1.0.0\", \"type\": 19,"
                        + " \"pack_id\": \"801\", \"lock_mode\": 1, \"thumbnail_url\": [\"{base}files/tpl.png\"]}]");
        TextAnimationFragmentTest.write(data, "market/v1/package/detail/801.json",
                "{\"count\": 1, \"items\": [{\"itemId\": 9, \"itemOnlyKey\": \"" + slug + "_1\", \"itemName\": \"bubble\","
                        + " \"image_url\": \"{base}files/tpl.png\", \"attributes\": {\"version\": \"1.0.0\"}}]}");
        TextAnimationFragmentTest.write(data, "market/v1/package/item/download/9.json",
                "{\"items\": [{\"item_id\": \"9\", \"item_onlyKey\": \"" + slug + "_1\", \"name\": \"bubble\", \"version\": \"1.0.0\","
                        + " \"download_url\": \"{base}files/" + slug + ".zip\"}]}");
        TextAnimationFragmentTest.write(data, "files/tpl.png", "png");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(data, "files/" + slug + ".zip")))) {
            TextAnimationFragmentTest.entry(out, "cfg.json", "{\"replaceName\": \"group_name\", \"items\": [{\"id\": \"9\","
                    + " \"onlyKey\": \"" + slug + "_1\", \"path\": \"" + slug + "_1\", \"thumbnail\": \"" + slug + "_1/thumbnail.png\","
                    + " \"version\": \"1.0.0\", \"nameKey\": \"item_name_" + slug + "_1\"}]}");
            TextAnimationFragmentTest.entry(out, "cfg_lang.json", "{\"languages\": [\"en-US\"]}");
            TextAnimationFragmentTest.entry(out, "en-US.json", "{\"group_name\": \"Demo templates\", \"item_name_" + slug + "_1\": \"Bubble\"}");
            TextAnimationFragmentTest.entry(out, slug + "_1/thumbnail.png", "png");
            TextAnimationFragmentTest.entry(out, slug + "_1/Data/" + slug + "_1.xml", "<template/>");
        }
        return data;
    }

    /** Selects the template tab; gives its first page once the group's templates are listed. */
    private static TextTemplateFragment2 openTemplates(TextDetailFragment detail, String slug) throws Exception {
        // Tab 2 is expected to be the template tab, as the cast to TextTemplateFragment requires.
        detail.tabLayout.getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        TextTemplateFragment templates = (TextTemplateFragment) detail.tabPageLayout.getCurrentFragment();
        TextTemplateFragment2 page = null;
        // Polls up to 1000 times, 10 ms apart, until the first pager page exists and its adapter
        // has at least two rows: the none tile plus the cloud's template. The page is read from
        // the pager's list again on each round.
        for (int i = 0; i < 1000 && (page == null || page.adapter.getItemCount() < 2); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            page = (TextTemplateFragment2) templates.pagerAdapter.fragments.get(0);
        }
        assertNotNull("no template page is shown", page);
        assertEquals(slug, page.templateData.getSlug());
        assertTrue("the cloud's template is not listed", page.adapter.getItemCount() >= 2);
        return page;
    }

    /**
     * Taps the first template (row 0 is the "none" tile), half a second after any other tap: the
     * list drops a selection within 500 ms of the last one (ClickUtil.isFastClick).
     */
    private static void tap(TextTemplateFragment2 page) throws Exception {
        Thread.sleep(500);
        layout(page);
        page.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
    }

    /** The template clip of this template that replaced the text, once there. */
    private static TextTemplateClip awaitApplied(TextTemplateFragment2 page, String materialId, int textId) throws Exception {
        // Runs up to 3000 rounds of 2 ms. Each round idles the looper, lays the list out and scans
        // all clips. It returns a matching template clip only once the text clip's id no longer
        // resolves, or null when the rounds run out.
        for (int i = 0; i < 3000; i++) {
            Thread.sleep(2);
            ShadowLooper.idleMainLooper();
            layout(page);
            for (Clip clip : EditorManager.getEditManager().currentDataSource().getClips()) {
                // Both conditions are checked together, so a template clip that appears before the
                // text is removed is not yet returned.
                if (clip instanceof TextTemplateClip && materialId.equals(clip.getMaterialId())
                        && EditorManager.getEditManager().getClipById(textId) == null) {
                    return (TextTemplateClip) clip;
                }
            }
        }
        return null;
    }

    /**
     * Uses a fixed 1080 by 600 layout so the list binds its rows; awaitApplied repeats it each
     * round so rows that change during the wait get bound too.
     */
    private static void layout(TextTemplateFragment2 page) {
        page.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        page.recyclerView.layout(0, 0, 1080, 600);
    }
}
