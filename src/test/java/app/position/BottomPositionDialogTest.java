package app.position;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.Clip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import app.sticker4.StickerBottomFragmentTest;
import app.sticker4.StickerClipController;

/**
 * Direct (no menu of the editor opens the position panel): the panel, shown on a photo clip,
 * leaves a sticker placed elsewhere where it is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BottomPositionDialogTest {

    @Test
    public void shownPanelLeavesOtherStickersWhereTheyAre() throws Exception {
        // The sticker panel's clip controller is one for the app; a panel an earlier test left open
        // still holds its clip.
        StickerClipController.getInstance().reset();
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("position", Color.BLUE));
        Fragment stickers = EditorTestSupport.openPanel(activity, 1004, 6001);
        RecyclerView emojis = StickerBottomFragmentTest.emojiList(stickers);
        Thread.sleep(600);
        emojis.findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowLooper.idleMainLooper();
        stickers.getView().findViewById(R.id.iv_complete).performClick();
        ShadowLooper.idleMainLooper();
        Clip<?> sticker = EditorManager.getEditManager().currentDataSource().getClipsByType(14).get(0);
        sticker.setTransformCenter(0.25, 0.25);
        Clip<?> photo = EditorTestSupport.tapFirstClip(activity).getClip();

        activity.showPanel(BottomPositionDialog.newInstance(), EditorManager.getEditManager().getClipById(photo.getMid()));
        ShadowLooper.idleMainLooper();

        Clip<?> placed = EditorManager.getEditManager().getClipById(sticker.getMid());
        assertEquals(0.25, placed.getTransformCenter().x, 0.0);
        assertEquals(0.25, placed.getTransformCenter().y, 0.0);
    }
}
