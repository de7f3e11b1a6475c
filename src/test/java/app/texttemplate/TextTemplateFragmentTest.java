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
 * J13: the text panel's template tab lists the market cloud's text templates; tapping one
 * downloads and unpacks its package, and the new text is replaced by that template.
 */
@RunWith(RobolectricTestRunner.class)
public class TextTemplateFragmentTest {

    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void tappedCloudTemplateReplacesTheText() throws Exception {
        File data = dir.newFolder("cloud");
        TextAnimationFragmentTest.write(data, "market/v1/resources/recommend/19.json",
                "[{\"id\": \"701\", \"slug\": \"tpl_demo\", \"name\": \"Demo templates\", \"version\": \"1.0.0\", \"type\": 19,"
                        + " \"pack_id\": \"801\", \"lock_mode\": 1, \"thumbnail_url\": [\"{base}files/tpl.png\"]}]");
        TextAnimationFragmentTest.write(data, "market/v1/package/detail/801.json",
                "{\"count\": 1, \"items\": [{\"itemId\": 9, \"itemOnlyKey\": \"tpl_demo_1\", \"itemName\": \"bubble\","
                        + " \"image_url\": \"{base}files/tpl.png\", \"attributes\": {\"version\": \"1.0.0\"}}]}");
        TextAnimationFragmentTest.write(data, "market/v1/package/item/download/9.json",
                "{\"items\": [{\"item_id\": \"9\", \"item_onlyKey\": \"tpl_demo_1\", \"name\": \"bubble\", \"version\": \"1.0.0\","
                        + " \"download_url\": \"{base}files/tpl_demo.zip\"}]}");
        TextAnimationFragmentTest.write(data, "files/tpl.png", "png");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(data, "files/tpl_demo.zip")))) {
            TextAnimationFragmentTest.entry(out, "cfg.json", "{\"replaceName\": \"group_name\", \"items\": [{\"id\": \"9\","
                    + " \"onlyKey\": \"tpl_demo_1\", \"path\": \"tpl_demo_1\", \"thumbnail\": \"tpl_demo_1/thumbnail.png\","
                    + " \"version\": \"1.0.0\", \"nameKey\": \"item_name_tpl_demo_1\"}]}");
            TextAnimationFragmentTest.entry(out, "cfg_lang.json", "{\"languages\": [\"en-US\"]}");
            TextAnimationFragmentTest.entry(out, "en-US.json", "{\"group_name\": \"Demo templates\", \"item_name_tpl_demo_1\": \"Bubble\"}");
            TextAnimationFragmentTest.entry(out, "tpl_demo_1/thumbnail.png", "png");
            TextAnimationFragmentTest.entry(out, "tpl_demo_1/Data/tpl_demo_1.xml", "<template/>");
        }

        MarketCloudServer server = new MarketCloudServer(data);
        server.start();
        try {
            System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, server.getBaseUrl());
            MainActivity activity = EditorTestSupport.openEmpty("text-template");
            TextDetailFragment detail = (TextDetailFragment) EditorTestSupport.openPanel(activity, 1003, 22011);
            int textId = detail.getClipId();
            detail.tabLayout.getTabAt(2).select();
            ShadowLooper.idleMainLooper();
            TextTemplateFragment templates = (TextTemplateFragment) detail.tabPageLayout.getCurrentFragment();

            TextTemplateFragment2 page = null;
            for (int i = 0; i < 1000 && (page == null || page.adapter.getItemCount() < 2); i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
                page = (TextTemplateFragment2) templates.pagerAdapter.fragments.get(0);
            }
            assertNotNull("no template page is shown", page);
            assertEquals("tpl_demo", page.templateData.getSlug());
            assertTrue("the cloud's template is not listed", page.adapter.getItemCount() >= 2);
            layout(page);
            page.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();

            TextTemplateClip applied = null;
            for (int i = 0; i < 3000 && applied == null; i++) {
                Thread.sleep(2);
                ShadowLooper.idleMainLooper();
                layout(page);
                applied = find("tpl_demo_1");
            }
            assertNotNull("the downloaded template is not applied", applied);
            assertTrue(new File(applied.getPath(), "Data/tpl_demo_1.xml").isFile());
            assertNull("the text is not replaced", EditorManager.getEditManager().getClipById(textId));
        } finally {
            server.stop();
        }
    }

    private static TextTemplateClip find(String materialId) {
        for (Clip clip : EditorManager.getEditManager().currentDataSource().getClips()) {
            if (clip instanceof TextTemplateClip && materialId.equals(clip.getMaterialId())) {
                return (TextTemplateClip) clip;
            }
        }
        return null;
    }

    private static void layout(TextTemplateFragment2 page) {
        page.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        page.recyclerView.layout(0, 0, 1080, 600);
    }
}
