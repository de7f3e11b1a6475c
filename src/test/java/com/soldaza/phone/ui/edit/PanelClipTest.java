package com.soldaza.phone.ui.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.text.TextClip;
import com.soldaza.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import app.sticker4.StickerBottomFragmentTest;
import app.sticker4.StickerClipController;
import app.textedit.TextDetailFragment;

/**
 * The clip the editor hands its text and sticker panels. A text or sticker added while a
 * video clip is still selected (tapped, then back to the main menu), then cancelled, leaves the
 * tracks as they were (the add panels were handed the selected clip as the one they edit, so their
 * cancel put a copy of it back). The sticker menu's replace changes the tapped sticker instead of
 * adding a second one (the panel's clip controller was never handed that sticker).
 */
@RunWith(RobolectricTestRunner.class)
public class PanelClipTest {

    @Test
    public void cancelledTextAndStickerLeaveTheSelectedClipAlone() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.video("add-cancel"));
        EditorTestSupport.tapFirstClip(activity);
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        List<String> before = clips();

        TextDetailFragment text = (TextDetailFragment) EditorTestSupport.openPanel(activity, 1003, 22011);
        assertNotNull("no text added", EditorManager.getEditManager().getClipById(text.getClipId()));
        text.getView().findViewById(R.id.iv_close).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before, clips());

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // The sticker panel's clip controller is one for the app: a sticker panel an earlier test
        // left open took the new text as its clip, which closing that panel would have let go.
        StickerClipController.getInstance().reset();
        Fragment stickers = EditorTestSupport.openPanel(activity, 1004, 6001);
        tapEmoji(StickerBottomFragmentTest.emojiList(stickers), 2);
        assertEquals(before.size() + 1, clips().size());
        stickers.getView().findViewById(R.id.iv_close).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before, clips());
        assertNull(EditorManager.getEditManager().getClipById(text.getClipId()));
    }

    @Test
    public void replacedStickerIsChangedInPlace() throws Exception {
        // The sticker panel's clip controller is one for the app; a panel an earlier test left open
        // still holds its clip, which closing the panel would have let go.
        StickerClipController.getInstance().reset();
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.video("sticker-replace"));
        Fragment add = EditorTestSupport.openPanel(activity, 1004, 6001);
        tapEmoji(StickerBottomFragmentTest.emojiList(add), 2);
        add.getView().findViewById(R.id.iv_complete).performClick();
        ShadowLooper.idleMainLooper();
        TextClip sticker = (TextClip) EditorManager.getEditManager().currentDataSource().getClipsByType(14).get(0);
        List<String> before = clips();

        EditorTestSupport.tapClip(activity, sticker.getMid());
        Fragment replace = EditorTestSupport.openPanel(activity, 6008);
        RecyclerView emojis = StickerBottomFragmentTest.emojiList(replace);
        tapEmoji(emojis, 5);
        replace.getView().findViewById(R.id.iv_complete).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(before, clips());
        String picked = ((TextView) emojis.findViewHolderForAdapterPosition(5).itemView
                .findViewById(R.id.tv_sticker_item_emoji)).getText().toString();
        assertEquals(picked, sticker.getText());
    }

    /** Taps an emoji half a second after any earlier tap (closer taps count as one). */
    private static void tapEmoji(RecyclerView emojis, int position) throws InterruptedException {
        Thread.sleep(600);
        emojis.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The clips of the project: id, type, track and position. */
    private static List<String> clips() {
        List<String> clips = new ArrayList<>();
        for (Object c : EditorManager.getEditManager().currentDataSource().getClips()) {
            Clip clip = (Clip) c;
            clips.add(clip.getMid() + "/" + clip.getType() + "/" + clip.getLevel() + "@" + clip.getPosition());
        }
        return clips;
    }
}
