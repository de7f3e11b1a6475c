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
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
 * J13: an in-animation downloaded in one editing session is offered as installed the next time the
 * text panel's animation tab opens, and a tap applies it to the new text.
 */
@RunWith(RobolectricTestRunner.class)
public class InstalledAnimationTest {

    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void animationInstalledEarlierIsAppliedOnTap() throws Exception {
        File data = dir.newFolder("cloud");
        String res = "{\"id\": \"311\", \"slug\": \"motion_s5h\", \"name\": \"Again in\", \"version\": \"1.0.0\", \"type\": 14,"
                + " \"pack_id\": \"411\", \"lock_mode\": 1, \"purchase_id\": \"motion_s5h\", \"thumbnail_url\": [\"{base}files/motion.png\"]}";
        write(data, "market/v1/resources/category/text_motion_in_a.json", "[" + res + "]");
        write(data, "market/v1/resource/detail/311.json", res);
        write(data, "market/v1/package/detail/411.json",
                "{\"count\": 1, \"items\": [{\"itemId\": 15, \"itemOnlyKey\": \"motion_s5h_1\", \"itemName\": \"rise\","
                        + " \"image_url\": \"{base}files/motion.png\", \"attributes\": {\"version\": \"1.0.0\"},"
                        + " \"language\": {\"en-US\": {\"rise\": \"Rise in\"}}}]}");
        write(data, "market/v1/package/item/download/15.json",
                "{\"items\": [{\"item_id\": \"15\", \"item_onlyKey\": \"motion_s5h_1\", \"name\": \"rise\", \"version\": \"1.0.0\","
                        + " \"download_url\": \"{base}files/motion_s5h.zip\"}]}");
        write(data, "files/motion.png", "png");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(data, "files/motion_s5h.zip")))) {
            entry(out, "cfg.json", "{\"replaceName\": \"group_name\", \"items\": [{\"id\": \"15\", \"onlyKey\": \"motion_s5h_1\","
                    + " \"path\": \"motion_s5h_1\", \"thumbnail\": \"motion_s5h_1/thumbnail.png\", \"version\": \"1.0.0\","
                    + " \"nameKey\": \"item_name_motion_s5h_1\", \"vipType\": 1}]}");
            entry(out, "cfg_lang.json", "{\"languages\": [\"en-US\"]}");
            entry(out, "en-US.json", "{\"group_name\": \"Again in\", \"item_name_motion_s5h_1\": \"Rise in\"}");
            entry(out, "motion_s5h_1/thumbnail.png", "png");
            entry(out, "motion_s5h_1/Data/motion_s5h_1.xml", "<motion/>");
        }

        MarketCloudServer server = new MarketCloudServer(data);
        server.start();
        try {
            System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, server.getBaseUrl());
            // First session: the animation is downloaded and applied.
            TextDetailFragment detail = openAnimations("installed-1");
            TextAnimationFragment animation = (TextAnimationFragment) detail.tabPageLayout.getCurrentFragment();
            int row = rowOf(animation, "motion_s5h_1");
            tap(animation, row);
            awaitInAnimation(animation, detail);

            // Next session: the row shows the installed animation; a tap applies it at once.
            detail = openAnimations("installed-2");
            animation = (TextAnimationFragment) detail.tabPageLayout.getCurrentFragment();
            row = rowOf(animation, "motion_s5h_1");
            animation.recyclerView.scrollToPosition(row);
            layout(animation);
            ObmeVoAdapter.ViewHolder holder = (ObmeVoAdapter.ViewHolder) animation.recyclerView.findViewHolderForAdapterPosition(row);
            assertEquals(View.GONE, holder.downloadIcon.getVisibility());
            holder.itemView.performClick();
            ShadowLooper.idleMainLooper();
            TextClip text = (TextClip) EditorManager.getEditManager().getClipById(detail.getClipId());
            assertNotNull(text.getInAnimation());
            assertTrue(text.getInAnimation(), text.getInAnimation().endsWith("motion_s5h_1.xml"));
        } finally {
            server.stop();
        }
    }

    private static TextDetailFragment openAnimations(String name) throws Exception {
        MainActivity activity = EditorTestSupport.openEmpty(name);
        TextDetailFragment detail = (TextDetailFragment) EditorTestSupport.openPanel(activity, 1003, 22011);
        detail.tabLayout.getTabAt(4).select();
        ShadowLooper.idleMainLooper();
        TextAnimationFragment animation = (TextAnimationFragment) detail.tabPageLayout.getCurrentFragment();
        for (int i = 0; i < 1000 && (animation.adapter == null || animation.adapter.getItemCount() < 2
                || rowOf(animation, "motion_s5h_1") < 0); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return detail;
    }

    /** The row of the cloud item with this key (rows start at 1 after the "no motion" row). */
    private static int rowOf(TextAnimationFragment animation, String itemKey) {
        if (animation.adapter == null || animation.adapter.materials == null) {
            return -1;
        }
        for (int i = 0; i < animation.adapter.materials.size(); i++) {
            ResourceItem item = animation.adapter.materials.get(i);
            String path = item.isAvailable() ? item.getFilePath() : null;
            if ((path != null && path.endsWith(itemKey + ".xml"))
                    || (item.getDownloadTask() != null && itemKey.equals(item.getDownloadTask().itemKey))) {
                return i + 1;
            }
        }
        return -1;
    }

    private static void awaitInAnimation(TextAnimationFragment animation, TextDetailFragment detail) throws Exception {
        TextClip text = (TextClip) EditorManager.getEditManager().getClipById(detail.getClipId());
        for (int i = 0; i < 3000 && text.getInAnimation() == null; i++) {
            Thread.sleep(2);
            ShadowLooper.idleMainLooper();
            layout(animation);
        }
        assertNotNull(text.getInAnimation());
    }

    private static void tap(TextAnimationFragment animation, int position) {
        animation.recyclerView.scrollToPosition(position);
        layout(animation);
        animation.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void layout(TextAnimationFragment animation) {
        animation.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        animation.recyclerView.layout(0, 0, 1080, 200);
    }

    private static void write(File root, String path, String text) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void entry(ZipOutputStream out, String name, String text) throws Exception {
        out.putNextEntry(new ZipEntry(name));
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
    }
}
