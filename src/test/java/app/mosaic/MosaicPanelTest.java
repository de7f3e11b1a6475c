package app.mosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.effect.EffectClip;
import com.cydalin.mid.project.Project;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.bean.BottomMenu;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import app.ui.base2.AppContext;
import app.util2.LocalProjectManager;

/**
 * In the editor the mosaic menu's add entry opens the mosaic panel; picking a mosaic style puts
 * a three-second mosaic effect clip (type 15) of that style into the project; replace on a selected
 * mosaic restyles that clip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MosaicPanelTest {

    @Test
    public void pickingAStyleAddsAMosaicClipOfThatStyle() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("faces", Color.GRAY));

        // The lite edition's toolbar does not list mosaic (1013, full edition only); the entry is
        // handed to the editor's menu handler as MainActivity hands on its own sub-menu entries. Its
        // add entry (10131) is then taken from the mosaic sub-menu shown.
        activity.onMenuClick(new BottomMenu(1013, 0, 0));
        Fragment panel = pickTile(activity, 10131, 1);
        assertTrue(panel instanceof MosaicPanel);

        // The second tile is style B; the new mosaic clip carries its style and lasts three seconds.
        int style = MosaicEffects.MosaicValues.MosaicValueTable.INSTANCE.getMosaicStyleB();
        assertEquals(style, ((MosaicPanel) panel).getMosaicType());
        List<Clip> mosaics = EditorManager.getEditManager().currentDataSource().getClipsByType(15);
        assertEquals(1, mosaics.size());
        assertTrue(mosaics.get(0) instanceof EffectClip);
        assertEquals(String.valueOf(style), mosaics.get(0).getDes());
        assertEquals(AppContext.getInstance().getFrameRate() * 3L, mosaics.get(0).getTrimRange().getEnd());
    }

    @Test
    public void replaceOnASelectedMosaicRestylesItInsteadOfAddingOne() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("plates", Color.GRAY));
        int mid = tapNewMosaic(activity);
        Fragment panel = pickTile(activity, 10132, 3);
        assertTrue(panel instanceof MosaicPanel);

        assertEquals(MosaicEffects.MosaicValues.MosaicValueTable.INSTANCE.getMosaicStyleC(), ((MosaicPanel) panel).getMosaicType());
        List<Clip> mosaics = EditorManager.getEditManager().currentDataSource().getClipsByType(15);
        assertEquals(1, mosaics.size());
        assertEquals(mid, mosaics.get(0).getMid());
        // The clip itself takes the style (its type property).
        assertEquals(MosaicEffects.MosaicValues.MosaicValueTable.INSTANCE.getMosaicStyleC(), ((EffectClip) mosaics.get(0)).getProperties().get(0).mEffectValue);
    }

    @Test
    public void closingThePanelTakesTheNewMosaicOffAgain() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("crowd", Color.GRAY));
        activity.onMenuClick(new BottomMenu(1013, 0, 0));
        Fragment panel = pickTile(activity, 10131, 1);
        assertEquals(1, EditorManager.getEditManager().currentDataSource().getClipsByType(15).size());

        panel.getView().findViewById(R.id.iv_close).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(EditorManager.getEditManager().currentDataSource().getClipsByType(15).isEmpty());
    }

    /** Add over a selected mosaic, then close: the new mosaic goes, the selected one stays once. */
    @Test
    public void closingAddOverASelectedMosaicKeepsThatMosaicOnce() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("masks", Color.GRAY));
        int mid = tapNewMosaic(activity);
        Fragment panel = pickTile(activity, 10131, 1);

        panel.getView().findViewById(R.id.iv_close).performClick();
        ShadowLooper.idleMainLooper();

        List<Clip> mosaics = EditorManager.getEditManager().currentDataSource().getClipsByType(15);
        assertEquals(1, mosaics.size());
        assertEquals(mid, mosaics.get(0).getMid());
    }

    /** A project saved with a mosaic (on leaving the editor) reopens as a draft with it. */
    @Test
    public void savedDraftKeepsTheMosaic() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("blurred", Color.GRAY));
        int mid = tapNewMosaic(activity);
        for (int i = 0; i < 5 && !activity.isFinishing(); i++) {
            activity.onBackPressed();
            ShadowLooper.idleMainLooper();
        }
        Project saved = LocalProjectManager.getInstance().getProjectById(activity.project.getProjectId());
        assertNotNull(LocalProjectManager.getInstance().loadProject(saved).getClipBy(mid));
    }

    /** A style-A mosaic put on the timeline as the add panel puts it there, and tapped; gives its id. */
    private static int tapNewMosaic(MainActivity activity) {
        int mid = MosaicEffects.INSTANCE.createMosaicClip(MosaicEffects.MosaicValues.MosaicValueTable.INSTANCE.getMosaicStyleA()).getMid();
        EditorTestSupport.tapClip(activity, mid);
        return mid;
    }

    /** Opens the panel of this mosaic entry and taps the tile at position; gives the panel. */
    private static Fragment pickTile(MainActivity activity, int entry, int position) {
        Fragment panel = EditorTestSupport.openPanel(activity, entry);
        RecyclerView list = panel.getView().findViewById(R.id.rvMosaic);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
        return panel;
    }
}
