package app.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.view.View;

import com.cydalin.mid.base.Clip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.audio.music.resource.MusicActivity;
import com.soldaza.phone.ui.resource.AddResourceActivity;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import app.config.StoragePaths;
import app.media3.EditorManager;
import app.media4.AudioExtractorTest;
import app.rallerex.ExtractMusicAdapter;
import app.ui.RenameProjectDialog;
import app.util2.ClickUtil;

/**
 * The editor's music menu > extract opens the music library's extract page; a video picked
 * there has its audio extracted into a new row at the top, and that row's add puts the extracted
 * audio (audio type 4) on the project.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = AudioExtractorTest.TimedSamplesExtractor.class)
public class RalleRexFragmentTest {

    @Test
    public void audioExtractedOnTheExtractPageIsAddedToTheProject() throws Exception {
        MainActivity editor = EditorTestSupport.openOn(EditorTestSupport.photo("quay", Color.GRAY));
        MediaResourceInfo video = EditorTestSupport.video("quay_walk");
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        audio.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 64);
        audio.setLong(MediaFormat.KEY_DURATION, 4 * 23220L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.path), audio, new byte[256]);
        File extractDir = new File(StoragePaths.getAudioExtractPath());
        extractDir.mkdirs();
        Set<String> before = new HashSet<>(Arrays.asList(extractDir.list()));

        MusicActivity music = openMusicLibrary(editor);
        RalleRexFragment page = openExtractPage(music);
        page.extractButton.performClick();
        Intent pick = shadowOf(music).getNextStartedActivity();
        assertEquals(4, pick.getIntExtra(AddResourceActivity.EXTRA_FROM, 0));
        AddResourceActivity picker = Robolectric.buildActivity(AddResourceActivity.class, pick).setup().get();
        picker.returnResult(video);
        shadowOf(music).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        File extracted = null;
        for (int i = 0; i < 250 && extracted == null; i++) {
            Thread.sleep(20);
            for (String name : extractDir.list()) {
                if (name.endsWith("_audio.mp3") && !before.contains(name)) {
                    extracted = new File(extractDir, name);
                }
            }
        }
        assertNotNull(extracted);
        // Robolectric reads no MP4: the retriever is told the extracted file's duration and type.
        ShadowMediaMetadataRetriever.addMetadata(extracted.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "93");
        ShadowMediaMetadataRetriever.addMetadata(extracted.getPath(), MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/mp4");
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();

        assertEquals(extracted.getPath(), page.resources.get(0).path);
        page.recyclerView.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        ExtractMusicAdapter.MusicViewHolder row =
                (ExtractMusicAdapter.MusicViewHolder) page.recyclerView.findViewHolderForAdapterPosition(0);
        assertEquals(View.VISIBLE, row.addButton.getVisibility());
        row.addButton.performClick();
        ShadowLooper.idleMainLooper();

        Clip added = null;
        for (Clip clip : EditorManager.getEditManager().currentDataSource().getClips()) {
            if (extracted.getPath().equals(clip.getPath())) {
                added = clip;
            }
        }
        assertNotNull(added);
        assertEquals(4, added.getMaterialType());
        assertTrue(music.isFinishing());
    }

    /** Audio extracted from a video, when the retriever tells no duration for it, is still listed at the top. */
    @Test
    public void audioExtractedWithoutAKnownDurationIsListed() throws Exception {
        MainActivity editor = EditorTestSupport.openOn(EditorTestSupport.photo("pier", Color.GRAY));
        MediaResourceInfo video = EditorTestSupport.video("pier_walk");
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        audio.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 64);
        audio.setLong(MediaFormat.KEY_DURATION, 4 * 23220L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.path), audio, new byte[256]);
        File extractDir = new File(StoragePaths.getAudioExtractPath());
        extractDir.mkdirs();
        Set<String> before = new HashSet<>(Arrays.asList(extractDir.list()));

        MusicActivity music = openMusicLibrary(editor);
        RalleRexFragment page = openExtractPage(music);
        page.extractButton.performClick();
        Intent pick = shadowOf(music).getNextStartedActivity();
        AddResourceActivity picker = Robolectric.buildActivity(AddResourceActivity.class, pick).setup().get();
        picker.returnResult(video);
        shadowOf(music).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        File extracted = null;
        for (int i = 0; i < 250 && extracted == null; i++) {
            Thread.sleep(20);
            for (String name : extractDir.list()) {
                if (name.endsWith("_audio.mp3") && !before.contains(name)) {
                    extracted = new File(extractDir, name);
                }
            }
        }
        assertNotNull(extracted);
        ShadowMediaMetadataRetriever.addMetadata(extracted.getPath(), MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/mp4");
        for (int i = 0; i < 250 && (page.resources.isEmpty() || !extracted.getPath().equals(page.resources.get(0).path)); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(extracted.getPath(), page.resources.get(0).path);
        assertEquals(0L, page.resources.get(0).duration);
    }

    /**
     * Extracted audio named "audio" (as its folder audio_extract begins) renamed: the file takes
     * the new name in its own folder, and the row keeps to the file. Direct from the adapter's
     * rename dialog: no row of the extract view type is ever made, so the row's menu never shows.
     */
    @Test
    public void extractedAudioRenamedKeepsItsFolder() throws Exception {
        File song = new File(StoragePaths.getAudioExtractPath(), "audio.mp3");
        RalleRexFragment page = renameListedAudio(song, "harbour walk");

        File renamed = new File(song.getParentFile(), "harbour walk.mp3");
        assertTrue("the audio is not renamed in its folder", renamed.exists());
        assertEquals(renamed.getPath(), page.resources.get(0).path);
    }

    /** A rename that the file system refuses (a name with a folder in it) leaves the row on its file. */
    @Test
    public void extractedAudioWhoseRenameFailsKeepsItsPath() throws Exception {
        File song = new File(StoragePaths.getAudioExtractPath(), "quay_tune.mp3");
        RalleRexFragment page = renameListedAudio(song, "AC/DC");

        assertTrue(song.exists());
        assertEquals(song.getPath(), page.resources.get(0).path);
    }

    /** Extracted audio renamed to the name another extracted audio has: that other audio is kept. */
    @Test
    public void extractedAudioRenamedToATakenNameKeepsTheOtherAudio() throws Exception {
        File other = new File(StoragePaths.getAudioExtractPath(), "pier_song.mp3");
        other.getParentFile().mkdirs();
        Files.write(other.toPath(), "the other song".getBytes(StandardCharsets.UTF_8));
        File song = new File(StoragePaths.getAudioExtractPath(), "pier_tune.mp3");
        RalleRexFragment page = renameListedAudio(song, "pier_song");

        assertEquals("the other song", new String(Files.readAllBytes(other.toPath()), StandardCharsets.UTF_8));
        assertEquals(song.getPath(), page.resources.get(0).path);
    }

    /** The extract page, with this audio listed first, after its rename dialog took the new name. */
    private static RalleRexFragment renameListedAudio(File song, String newName) throws Exception {
        song.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[256]);
        }
        song.setLastModified(System.currentTimeMillis() + 60_000L); // listed first
        MainActivity editor = EditorTestSupport.openOn(EditorTestSupport.photo("harbour", Color.GRAY));
        RalleRexFragment page = openExtractPage(openMusicLibrary(editor));
        assertEquals(song.getPath(), page.resources.get(0).path);

        page.adapter.showRenameDialog(page.resources.get(0).title, 0, page.resources.get(0));
        RenameProjectDialog dialog = (RenameProjectDialog) ShadowDialog.getLatestDialog();
        dialog.setNameText(newName);
        dialog.findViewById(R.id.btn_rename_project_ok).performClick();
        ShadowLooper.idleMainLooper();
        return page;
    }

    /** The music library as the editor's music menu > extract opens it. */
    public static MusicActivity openMusicLibrary(MainActivity editor) {
        EditorTestSupport.openPanel(editor, 1002, 2104);
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return music;
    }

    /** The library's extract page, once it has listed the audio extracted earlier. */
    public static RalleRexFragment openExtractPage(MusicActivity music) throws InterruptedException {
        RalleRexFragment page = (RalleRexFragment) music.tabsAdapter.getItem(0);
        for (int i = 0; i < 250 && page.loadingView.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ClickUtil.lastFastClick = 0; // a tap of the test before is not taken for a double tap
        return page;
    }
}
