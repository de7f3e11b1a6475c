/*
 * Serves one in-animation from a local MarketCloudServer built on files in a temporary folder, and
 * points the editor's market calls at it through a system property. It then checks that tapping
 * the listed animation downloads its zip and sets the new text's in-animation to the unpacked XML
 * file. serveAnimation writes the JSON replies and the package zip. tap and layout stand in for
 * the frames Robolectric does not draw, so the RecyclerView has view holders to click. The
 * property and the server are process-wide state, so the finally block undoes both whatever the
 * assertions do.
 */
package app.obmevo;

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
import app.textedit.TextDetailFragment;

/**
 * The text panel's animation tab lists the in-animations of the market cloud; tapping one
 * downloads its package, and once it is installed the new text gets it as its in-animation.
 */
@RunWith(RobolectricTestRunner.class)
public class TextAnimationFragmentTest {

    /**
     * A fresh folder for each test, deleted afterwards, so served files never carry over between
     * runs.
     */
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void tappedCloudAnimationBecomesTheTextsInAnimation() throws Exception {
        File data = dir.newFolder("cloud");
        // Resource 301 belongs to package 401, whose single item 5 gets the key "motion_demo_1";
        // that key also names the XML file the final assertion looks for.
        serveAnimation(data, 301, 401, 5, "motion_demo", "Demo in", "fly", "Fly in");

        MarketCloudServer server = new MarketCloudServer(data);
        server.start();
        try {
            // Set before the editor opens, so every market call made while the panel loads goes to
            // the local server.
            System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, server.getBaseUrl());
            MainActivity activity = EditorTestSupport.openEmpty("text-animation");
            TextDetailFragment detail = (TextDetailFragment) EditorTestSupport.openPanel(activity, 1003, 22011);
            // The page at tab index 4 is the one the cast below expects to be a
            // TextAnimationFragment; idling the looper lets the tab switch create that page.
            detail.tabLayout.getTabAt(4).select();
            ShadowLooper.idleMainLooper();
            TextAnimationFragment animation = (TextAnimationFragment) detail.tabPageLayout.getCurrentFragment();

            // Polls for up to about 10 s (1000 × 10 ms), because the list is filled from the
            // server off the main thread; the tap below targets position 1, so at least two rows
            // must exist.
            for (int i = 0; i < 1000 && (animation.adapter == null || animation.adapter.getItemCount() < 2); i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            assertTrue("the cloud's in-animation is not listed", animation.adapter.getItemCount() >= 2);
            tap(animation, 1);

            // Looked up by the panel's clip id, so the checks read the clip the edit manager
            // holds.
            TextClip text = (TextClip) EditorManager.getEditManager().getClipById(detail.getClipId());
            assertNotNull("the panel edits no text clip", text);
            // the list is laid out after each message, as a frame would be, so the tapped row follows
            // its download (which the local server finishes faster than a frame)
            for (int i = 0; i < 3000 && text.getInAnimation() == null; i++) {
                Thread.sleep(2);
                ShadowLooper.idleMainLooper();
                layout(animation);
            }
            // The polling above gives up after about 6 s (3000 × 2 ms); a null here means the
            // download or install never finished in that time.
            assertNotNull("the downloaded animation is not applied", text.getInAnimation());
            assertTrue(text.getInAnimation(), text.getInAnimation().endsWith("motion_demo_1.xml"));
            // The recorded path must point at a real file on disk, so the zip was actually
            // unpacked.
            assertTrue(new File(text.getInAnimation()).isFile());
        } finally {
            // Runs even when an assertion fails, so later tests neither hit a stopped server nor
            // inherit its URL.
            server.stop();
            System.clearProperty(NewMarketCallFactory.BASE_URL_PROPERTY);
        }
    }

    /**
     * Scrolls first so the target row is among the bound rows, then lays out so a holder exists;
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, and the
     * click would then throw.
     */
    static void tap(TextAnimationFragment animation, int position) {
        animation.recyclerView.scrollToPosition(position);
        layout(animation);
        animation.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static void layout(TextAnimationFragment animation) {
        // Exact 1080 by 200 specs give the list a fixed size to lay its rows out in, as a drawn
        // frame would, without a real window pass.
        animation.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        animation.recyclerView.layout(0, 0, 1080, 200);
    }

    /**
     * The market cloud's in-animation resource id (package packId, one item itemId keyed slug_1)
     * and its package zip, in the data folder of a MarketCloudServer.
     */
    static void serveAnimation(File data, int id, int packId, int itemId, String slug, String name, String itemName,
                               String itemTitle) throws Exception {
        // One JSON object is used twice: wrapped in an array as the category listing, and alone as
        // the detail reply for the resource id.
        String res = "{\"id\": \"" + id + "\", \"slug\": \"" + slug + "\", \"name\": \"" + name + "\", \"version\": \"1.0.0\", \"type\": 14,"
                + " \"pack_id\": \"" + packId + "\", \"lock_mode\": 1, \"purchase_id\": \"" + slug + "\", \"thumbnail_url\": [\"{base}files/motion.png\"]}";
        // For the slug "motion_demo" this gives "motion_demo_1", which serves as the item key, the
        // folder name inside the zip and the XML file name.
        String key = slug + "_1";
        write(data, "market/v1/resources/category/text_motion_in_a.json", "[" + res + "]");
        write(data, "market/v1/resource/detail/" + id + ".json", res);
        // Package detail for the pack_id named in res; its itemOnlyKey matches the onlyKey in the
        // zip's cfg.json.
        write(data, "market/v1/package/detail/" + packId + ".json",
                "{\"count\": 1, \"items\": [{\"itemId\": " + itemId + ", \"itemOnlyKey\": \"" + key + "\", \"itemName\": \"" + itemName + "\","
                        + " \"image_url\": \"{base}files/motion.png\", \"attributes\": {\"version\": \"1.0.0\"},"
                        + " \"language\": {\"en-US\": {\"" + itemName + "\": \"" + itemTitle + "\"}}}]}");
        // The download reply for the item points at the zip written below under files/.
        write(data, "market/v1/package/item/download/" + itemId + ".json",
                "{\"items\": [{\"item_id\": \"" + itemId + "\", \"item_onlyKey\": \"" + key + "\", \"name\": \"" + itemName + "\", \"version\": \"1.0.0\","
                        + " \"download_url\": \"{base}files/" + slug + ".zip\"}]}");
        write(data, "files/motion.png", "png");
        // try-with-resources closes the stream, which writes the zip's central directory; an
        // unclosed archive is not a valid zip.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(data, "files/" + slug + ".zip")))) {
            entry(out, "cfg.json", "{\"replaceName\": \"group_name\", \"items\": [{\"id\": \"" + itemId + "\", \"onlyKey\": \"" + key + "\","
                    + " \"path\": \"" + key + "\", \"thumbnail\": \"" + key + "/thumbnail.png\", \"version\": \"1.0.0\","
                    + " \"nameKey\": \"item_name_" + key + "\", \"vipType\": 1}]}");
            entry(out, "cfg_lang.json", "{\"languages\": [\"en-US\"]}");
            entry(out, "en-US.json", "{\"group_name\": \"" + name + "\", \"item_name_" + key + "\": \"" + itemTitle + "\"}");
            entry(out, key + "/thumbnail.png", "png");
            // The animation file itself, at key/Data/key.xml; the applied in-animation path must
            // end with its name.
            entry(out, key + "/Data/" + key + ".xml", "<motion/>");
        }
    }

    public static void write(File root, String path, String text) throws Exception {
        File file = new File(root, path);
        // Creates the nested folders that the market paths need; Files.write then creates or
        // overwrites the file.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static void entry(ZipOutputStream out, String name, String text) throws Exception {
        // Opens, fills and closes one entry; entries appear in the archive in the order of the
        // calls.
        out.putNextEntry(new ZipEntry(name));
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
    }
}
