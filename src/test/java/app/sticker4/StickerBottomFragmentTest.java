package app.sticker4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.text.TextClip;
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
 * J14: in the editor, sticker (1004) then add (6001) opens the sticker panel on its bundled emoji
 * page; tapping an emoji puts an emoji sticker clip (type 14) of that emoji into the project.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerBottomFragmentTest {

    @Test
    public void tappedEmojiIsAddedAsAStickerClip() throws Exception {
        // The panel's clip controller is one for the app; a panel an earlier test left open may hold
        // a clip, which closing that panel would have let go.
        StickerClipController.getInstance().reset();
        MainActivity activity = EditorTestSupport.openEmpty("sticker");

        Fragment panel = EditorTestSupport.openPanel(activity, 1004, 6001);
        assertTrue(panel instanceof StickerBottomFragment);

        RecyclerView list = emojiList(panel);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowLooper.idleMainLooper();

        String emoji = ((android.widget.TextView) list.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.tv_sticker_item_emoji)).getText().toString();
        List<Clip> stickers = EditorManager.getEditManager().currentDataSource().getClipsByType(14);
        assertEquals(1, stickers.size());
        assertEquals(emoji, ((TextClip) stickers.get(0)).getText());
    }

    /** The sticker panel's emoji page, once its emojis are listed, laid out (emoji is the fixed first tab). */
    public static RecyclerView emojiList(Fragment panel) throws InterruptedException {
        // The categories load off the main thread.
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
        return list;
    }
}
