package app.sticker4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.text.TextClip;
import com.google.android.material.tabs.TabLayout;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import editor.sticker.emoji.EmojiFragment;

/**
 * J14/J04: a sticker on the timeline is tapped and its menu's replace entry (6008) opens the sticker
 * panel on it: the emoji tapped there takes the sticker's place instead of adding a second one.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerReplaceTest {

    @Test
    public void replaceEntrySwapsTheTappedStickersEmoji() throws Exception {
        // a sticker panel an earlier test left open keeps its sticker in the (process-wide) controller
        StickerClipController.getInstance().reset();
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("stickerReplacePhoto", Color.GRAY));
        tapEmoji(EditorTestSupport.openPanel(activity, 1004, 6001), 2);
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        List<Clip> stickers = EditorManager.getEditManager().currentDataSource().getClipsByType(14);
        assertEquals(1, stickers.size());
        int mid = stickers.get(0).getMid();
        EditorTestSupport.tapClip(activity, mid);

        String emoji = tapEmoji(EditorTestSupport.openPanel(activity, 6008), 5);

        stickers = EditorManager.getEditManager().currentDataSource().getClipsByType(14);
        assertEquals(1, stickers.size());
        assertEquals(emoji, ((TextClip) stickers.get(0)).getText());
    }

    /** Taps the emoji at this position of the panel's emoji page; gives the emoji. */
    private static String tapEmoji(Fragment panel, int position) throws InterruptedException {
        assertTrue(panel instanceof StickerBottomFragment);
        TabLayout tabs = panel.getView().findViewById(R.id.sticker_tab_layout);
        for (int i = 0; i < 100 && tabs.getTabCount() < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        tabs.getTabAt(0).select();
        RecyclerView list = null;
        for (int i = 0; i < 100 && list == null; i++) {
            View root = panel.getView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 900);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            for (Fragment page : panel.getChildFragmentManager().getFragments()) {
                if (page instanceof EmojiFragment && page.getView() != null) {
                    RecyclerView emojis = page.getView().findViewById(R.id.sticker_commom_recycleview);
                    if (emojis.getAdapter() != null && emojis.getAdapter().getItemCount() > 0) {
                        list = emojis;
                    }
                }
            }
        }
        assertNotNull("no emoji page with emojis", list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        View cell = list.findViewHolderForAdapterPosition(position).itemView;
        String emoji = ((TextView) cell.findViewById(R.id.tv_sticker_item_emoji)).getText().toString();
        cell.performClick();
        ShadowLooper.idleMainLooper();
        return emoji;
    }
}
