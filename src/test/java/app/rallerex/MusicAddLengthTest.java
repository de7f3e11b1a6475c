package app.rallerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.widget.TextView;

import com.cydalin.mid.base.Clip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.audio.music.resource.MusicActivityTest;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import app.config.StoragePaths;
import app.music.RalleRexFragment;
import app.music.RalleRexFragmentTest;

/**
 * Music add (ExtractMusicAdapter.addMusicToProject): a song added from the music library
 * without a trim end chosen goes on the timeline for its whole length (it had none: the range
 * ended at the unset trim end), and a song of no length is refused with a message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MusicAddLengthTest {

    @Test
    public void songAddedFromTheLibraryKeepsItsWholeLength() throws Exception {
        File song = addFromTheExtractPage("lantern_whole_audio.mp3", "2000");

        Clip added = MusicActivityTest.clipOf(song.getPath());
        assertNotNull(added);
        // 2 s at 30 fps, within the 3 s photo: frames 0..59.
        assertEquals(0, added.getTrimRange().mStart);
        assertEquals(59, added.getTrimRange().mEnd);
    }

    /** A song of no length is refused with a toast that shows its message (it showed nothing). */
    @Test
    public void songOfNoLengthIsRefusedWithAMessage() throws Exception {
        File song = addFromTheExtractPage("lantern_empty_audio.mp3", "0");

        TextView shown = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals(shown.getContext().getString(R.string.show_video_failure), shown.getText().toString());
        assertNull(MusicActivityTest.clipOf(song.getPath()));
    }

    /** An extracted song of the given length, added with its row's add button on the library's extract page. */
    private static File addFromTheExtractPage(String name, String durationMs) throws Exception {
        File dir = new File(StoragePaths.getAudioExtractPath());
        dir.mkdirs();
        File song = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[256]);
        }
        song.setLastModified(System.currentTimeMillis() + 60_000L); // listed first
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/mpeg");

        MainActivity editor = EditorTestSupport.openOn(EditorTestSupport.photo("lantern", Color.BLUE));
        RalleRexFragment page = RalleRexFragmentTest.openExtractPage(RalleRexFragmentTest.openMusicLibrary(editor));
        int row = -1;
        for (int i = 0; i < page.resources.size(); i++) {
            if (song.getPath().equals(page.resources.get(i).path)) {
                row = i;
            }
        }
        page.recyclerView.scrollToPosition(row);
        ShadowLooper.idleMainLooper();
        ((ExtractMusicAdapter.MusicViewHolder) page.recyclerView.findViewHolderForAdapterPosition(row)).addButton.performClick();
        ShadowLooper.idleMainLooper();
        return song;
    }
}
