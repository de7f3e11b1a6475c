/*
 * Checks how the extract page lists files found in the audio extract folder. The test writes two
 * mp3s whose modification times lie far apart, plus a png with the older mp3's base name. It then
 * opens the editor, the music library and its extract page, and walks the listed rows. Every row
 * must be an mp3, the newer song must come before the older one, and titles must drop the
 * extension. The png must appear only as the older song's cover.
 */
package app.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.audio.music.resource.MusicResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.config.StoragePaths;

/**
 * Extract page listing (LocalMusicLoader.listLocalMp3s): the audio extracted earlier is listed
 * newest first, and the cover pictures kept beside it in the same folder are not listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExtractListOrderTest {

    @Test
    public void extractedSongsAreListedNewestFirstWithoutTheirCovers() throws Exception {
        File dir = new File(StoragePaths.getAudioExtractPath());
        dir.mkdirs();
        // Each file holds 64 zero bytes, so none of them is empty.
        File older = write(new File(dir, "ferry_older_audio.mp3"));
        File cover = write(new File(dir, "ferry_older_audio.png"));
        File newer = write(new File(dir, "ferry_newer_audio.mp3"));
        // 3,000,000,000 ms (about 35 days) apart: more than an int holds, so the order must not
        // come from the difference cast to int.
        older.setLastModified(1_697_000_000_000L);
        // The cover's time lies between the two songs, so a listed cover would sit between them.
        cover.setLastModified(1_698_000_000_000L);
        newer.setLastModified(1_700_000_000_000L);

        MainActivity editor = EditorTestSupport.openOn(EditorTestSupport.photo("ferry", Color.CYAN));
        RalleRexFragment page = RalleRexFragmentTest.openExtractPage(RalleRexFragmentTest.openMusicLibrary(editor));

        // -1 stays when a song is not listed; the closing check fails if the newer one is missing,
        // and olderRow > newerRow also needs the older one found.
        int olderRow = -1;
        int newerRow = -1;
        for (int i = 0; i < page.resources.size(); i++) {
            MusicResource row = page.resources.get(i);
            assertTrue(row.path, row.path.endsWith(".mp3"));
            if (older.getPath().equals(row.path)) {
                olderRow = i;
            } else if (newer.getPath().equals(row.path)) {
                newerRow = i;
            }
        }
        assertTrue(newerRow >= 0 && olderRow > newerRow);
        assertEquals("ferry_newer_audio", page.resources.get(newerRow).title);
        assertEquals(cover.getPath(), page.resources.get(olderRow).cover);
    }

    /**
     * Creates or truncates the file with 64 zero bytes and returns it, so the caller can set its
     * time next.
     */
    private static File write(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        return file;
    }
}
