package app.clip;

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

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.market.effect.EffectDownloadTask;
import app.media3.EditorManager;
import app.resource3.ResourceManager;
import factory.BaseResourceFactory;

/**
 * With an effect package downloaded, effect (1007) then add (2701) opens the effect panel;
 * the effect tapped on its page is added to the project as an effect clip, which shows the effect
 * menu when tapped on the timeline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BottomEffectDialogTest {

    @Test
    public void tappedEffectIsAddedAsAnEffectClip() throws Exception {
        EditorTestSupport.installPackage((BaseResourceFactory<?>) ResourceManager.getInstance().getFilterModule(), "effects",
                "9071", "glow_demo_1", "Glow", 6, "glow.mp4", "0000000000000000");
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("night", Color.DKGRAY));

        Fragment panel = EditorTestSupport.openPanel(activity, 1007, 2701);
        assertTrue(panel instanceof BottomEffectDialog);

        Clip added = addEffect(panel, "glow_demo_1");
        assertNotNull(added);
        // The effect categories lie under the effects, inside the panel area.
        EditorTestSupport.assertInPanelArea(activity, panel.getView().findViewById(R.id.tab_layout));
        // A package holding only a video makes an effect clip of type 13: tapped on the timeline it
        // shows the effect menu (1007), whose replace entry is on for it, not the picture-in-picture menu.
        assertEquals(13, added.getType());
        activity.onBackPressed();
        EditorTestSupport.tapClip(activity, added.getMid());
        assertEquals(Integer.valueOf(1007), activity.menuStack.get(activity.menuStack.size() - 1));
        assertEquals(0, EditorTestSupport.menu(activity, 2702).getMenuState());
    }

    /**
     * Taps the effect of this package on the panel's first page, once the page lists it, and
     * returns the clip it added (null if none).
     */
    public static Clip addEffect(Fragment panel, String key) throws InterruptedException {
        // The downloaded packages are listed off the main thread, on the pager's first page.
        ViewPager2 pager = panel.getView().findViewById(R.id.vp_effect);
        RecyclerView page = null;
        int position = -1;
        for (int i = 0; i < 200 && position < 0; i++) {
            View root = panel.getView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 900);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            RecyclerView pages = (RecyclerView) pager.getChildAt(0);
            RecyclerView.ViewHolder holder = pages.findViewHolderForAdapterPosition(0);
            if (holder == null) {
                continue;
            }
            page = (RecyclerView) holder.itemView;
            List<?> items = ((StickerAdapter) page.getAdapter()).getData();
            for (int j = 0; j < items.size(); j++) {
                String path = ((EffectDownloadTask) items.get(j)).getPath();
                if (path != null && path.contains(key)) {
                    position = j;
                }
            }
        }
        assertTrue(position >= 0);
        // past the panel's half-second tap guard
        Thread.sleep(600);
        page.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
        Clip added = null;
        for (Object clip : EditorManager.getEditManager().currentDataSource().getClips()) {
            if (((Clip) clip).getPath() != null && ((Clip) clip).getPath().contains(key)) {
                added = (Clip) clip;
            }
        }
        return added;
    }
}
