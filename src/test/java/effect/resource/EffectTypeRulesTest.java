/*
 * Installs two effect packages, one holding rain.mp4 and one holding data.xml, then opens the
 * editor on a grey photo and opens the effect panel. It taps each package's item and inspects the
 * clip each tap adds. Both helpers poll. tap lays out the panel and runs the main looper until the
 * first page lists the package. clipOf scans the current data source until a clip's path names the
 * package.
 */
package effect.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.cydalin.mid.base.Clip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.clip.StickerAdapter;
import app.market.effect.EffectDownloadTask;
import app.media3.EditorManager;
import app.resource3.ResourceManager;
import factory.BaseResourceFactory;

/**
 * An effect's kind follows what its package's Data folder holds (EffectResource): a video alone
 * is a video effect, added as a video-overlay clip (type 13, margin mode 6) of that video; a
 * data.xml without a video is a drawn effect, added as an effect clip (type 3) of the Data folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EffectTypeRulesTest {

    @Test
    public void aVideoEffectIsAddedAsItsVideoAndADataXmlEffectAsItsDataFolder() throws Exception {
        BaseResourceFactory<?> effects = (BaseResourceFactory<?>) ResourceManager.getInstance().getFilterModule();
        // Each package gets an id, a key that later shows up in its paths, a name, and one file
        // with the given content.
        EditorTestSupport.installPackage(effects, "effects", "9081", "rain_video_1", "Rain", 6, "rain.mp4", "0000000000000000");
        EditorTestSupport.installPackage(effects, "effects", "9082", "sparkle_xml_1", "Sparkle", 6, "data.xml", "<effect/>");
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("dusk", Color.GRAY));
        Fragment panel = EditorTestSupport.openPanel(activity, 1007, 2701);

        tap(panel, "rain_video_1");
        Clip video = clipOf("rain_video_1");
        assertEquals(13, video.getType());
        assertEquals(6, video.getMarginMode());
        assertEquals("rain.mp4", new File(video.getPath()).getName());
        // The clip points at the installed video file itself.
        assertTrue(new File(video.getPath()).isFile());

        // The panel now replaces the clip it added with the next effect tapped.
        tap(panel, "sparkle_xml_1");
        Clip drawn = clipOf("sparkle_xml_1");
        assertEquals(3, drawn.getType());
        // The drawn effect's clip points at the folder named Data, which holds data.xml.
        assertEquals("Data", new File(drawn.getPath()).getName());
        assertTrue(new File(drawn.getPath(), "data.xml").isFile());
    }

    /** Taps the effect of this package on the panel's first page, once the page lists it. */
    private static void tap(Fragment panel, String key) throws InterruptedException {
        ViewPager2 pager = panel.getView().findViewById(R.id.vp_effect);
        for (int i = 0; i < 200; i++) {
            View root = panel.getView();
            // Measuring and laying out the panel by hand on each pass makes the pager's
            // RecyclerView create its page holders.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 900);
            Thread.sleep(20);
            // Runs main-looper tasks due within the next 20 ms, so posted and slightly delayed
            // updates take effect.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            // Position 0 is the first page. Null means the pager has not built it yet, so the loop
            // tries again, up to 200 passes.
            RecyclerView.ViewHolder holder = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(0);
            if (holder == null) {
                continue;
            }
            RecyclerView page = (RecyclerView) holder.itemView;
            List<?> items = ((StickerAdapter) page.getAdapter()).getData();
            for (int j = 0; j < items.size(); j++) {
                // Items are matched by a path containing the package key, such as rain_video_1.
                String path = ((EffectDownloadTask) items.get(j)).getPath();
                if (path != null && path.contains(key)) {
                    // past the panel's half-second tap guard
                    Thread.sleep(600);
                    EditorTestSupport.tapItem(page, j);
                    return;
                }
            }
        }
        throw new AssertionError(key + " is not listed");
    }

    /**
     * Polls up to 100 times, 20 ms apart, and returns the first clip whose path contains the key,
     * since a tap's clip can appear only after later main-looper work.
     */
    private static Clip clipOf(String key) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Object clip : EditorManager.getEditManager().currentDataSource().getClips()) {
                if (((Clip) clip).getPath() != null && ((Clip) clip).getPath().contains(key)) {
                    return (Clip) clip;
                }
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        throw new AssertionError("no clip of " + key);
    }
}
