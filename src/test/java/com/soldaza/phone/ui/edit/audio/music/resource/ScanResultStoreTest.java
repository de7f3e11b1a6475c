/*
 * Checks that songs found by the device page's folder scan are written to the app database and
 * listed again from it on a later opening of the library, and that a second scan does not list a
 * song twice. song writes a small file under external storage and registers audio metadata for it
 * with Robolectric's retriever shadow. openDevicePage opens the library from the editor and waits
 * for the device tab to fill, and scanAllFolders runs the scan dialog and closes its result tip.
 * Waits are polling loops of up to 250 rounds of 20 ms.
 */
package com.soldaza.phone.ui.edit.audio.music.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.soldaza.phone.business.database.AppDatabase;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import music.local.MusicLocal;
import ui.dialog.CommonTipDialog;

/**
 * Device page (ScanMusicFragment, MusicLocalStore/MusicLocalTask): the songs a folder scan
 * found are stored, and the next opening of the music library lists them from the store, with
 * their title, length, mime type and kind, though the device's media index knows none of them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScanResultStoreTest {

    @Test
    public void scannedSongIsListedAgainFromTheStoreOnTheNextOpening() throws Exception {
        File song = song("Music/lighthouse_tune.mp3");
        MainActivity editor = EditorTestSupport.openOn(EditorTestSupport.photo("lighthouse", Color.WHITE));

        ScanMusicFragment device = openDevicePage(editor, 1002, 2106);
        scanAllFolders(device);
        // The song must be listed right after the scan, before the store is checked.
        assertNotNull(find(device, song));
        // The store writes off the main thread.
        for (int i = 0; i < 250 && !stored(song); i++) {
            Thread.sleep(20);
        }

        // A new library and device page are built here, so the song has to come from the store;
        // its title is the file name without extension, and 5000 is the length song() registered.
        MusicResource again = find(openDevicePage(editor, 2106), song);
        assertNotNull(again);
        assertEquals("lighthouse_tune", again.title);
        assertEquals(5000L, again.duration);
        assertEquals("audio/mpeg", again.resourceTag);
        assertEquals(8, again.type);
        assertTrue(again.downloaded);
    }

    /** A second scan of the folders lists only the songs not listed yet: a song found again is not added twice. */
    @Test
    public void rescanAddsOnlyTheSongsNotListedYet() throws Exception {
        File first = song("Music/rescan_first.mp3");
        MainActivity editor = EditorTestSupport.openOn(EditorTestSupport.photo("rescan", Color.BLACK));
        ScanMusicFragment device = openDevicePage(editor, 1002, 2106);
        scanAllFolders(device);
        // Created after the first scan, so only the second scan can find it.
        File second = song("Music/rescan_second.mp3");

        scanAllFolders(device);

        // Counts the rows of each path; a song listed twice by the rescan would make a count 2.
        int firstRows = 0;
        int secondRows = 0;
        for (MusicResource resource : device.musicList) {
            firstRows += first.getPath().equals(resource.path) ? 1 : 0;
            secondRows += second.getPath().equals(resource.path) ? 1 : 0;
        }
        assertEquals(1, firstRows);
        assertEquals(1, secondRows);
    }

    private static File song(String name) throws IOException {
        File song = new File(Environment.getExternalStorageDirectory(), name);
        song.getParentFile().mkdirs();
        // Only 256 zero bytes are written; the registered metadata is what makes the file count as
        // audio.
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[256]);
        }
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/mpeg");
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        return song;
    }

    /** The page's scan button, all folders selected, scan, and the tip with the count closed. */
    private static void scanAllFolders(ScanMusicFragment device) throws InterruptedException {
        device.tvScan.performClick();
        ScanMusicFileDialog scan = (ScanMusicFileDialog) device.getChildFragmentManager().findFragmentByTag("ScanMusicFileActivity");
        scan.selectAllLayout.performClick();
        // The latest dialog before scanning is kept so the wait below skips a tip left by an
        // earlier scan and waits for the new one.
        Dialog before = ShadowDialog.getLatestDialog();
        scan.scanButton.performClick();
        Dialog tip = null;
        for (int i = 0; i < 250 && !(tip instanceof CommonTipDialog && tip != before); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            tip = ShadowDialog.getLatestDialog();
        }
        // If no new tip appeared within the wait, tip is null or the old dialog, and the test
        // fails here.
        tip.dismiss();
        ShadowLooper.idleMainLooper();
    }

    /** The editor's music menu > add music, its library's device tab once that has listed what it has. */
    private static ScanMusicFragment openDevicePage(MainActivity editor, int... menus) throws InterruptedException {
        EditorTestSupport.openPanel(editor, menus);
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        music.tabLayout.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        ScanMusicFragment device = (ScanMusicFragment) music.tabsAdapter.getItem(1);
        // The scan count text stays empty until the device page has loaded its list.
        for (int i = 0; i < 250 && device.tvScanCount.getText().length() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return device;
    }

    private static boolean stored(File song) {
        // Reads every stored row straight from the DAO on the test thread and matches by path.
        for (MusicLocal local : AppDatabase.getInstance(RuntimeEnvironment.getApplication()).musicLocalDao().getAll()) {
            if (song.getPath().equals(local.getPath())) {
                return true;
            }
        }
        return false;
    }

    private static MusicResource find(ScanMusicFragment device, File song) {
        for (MusicResource resource : device.musicList) {
            if (song.getPath().equals(resource.path)) {
                return resource;
            }
        }
        return null;
    }
}
