package app.edit.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.media.MediaFormat;
import android.view.View;
import android.widget.SeekBar;

import com.cydalin.mid.media.MediaClip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import app.media3.EditorManager;

/**
 * Volume, lite edition: the mute entry of a tapped music clip's menu mutes the clip as an
 * undo step, and tapping it again unmutes it; a clip whose file has no sound is not muted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MuteMenuTest {

    @Test
    public void muteEntrySwitchesTheMusicClipsSoundOffAndOn() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("quay", Color.BLUE));
        // The song's file has an audio track (tapNewSong writes it under the app's files).
        File song = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "tide.mp3");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getPath()),
                MediaFormat.createAudioFormat("audio/mpeg", 44100, 2), new byte[64]);
        int mid = EditorTestSupport.tapNewSong(activity, "tide");
        EditorManager editor = EditorManager.getEditManager();
        int undoSteps = editor.getUndoSize();

        activity.onMenuClick(EditorTestSupport.menu(activity, 2117));
        assertTrue(((MediaClip) editor.getClipById(mid)).isMute());
        assertEquals(undoSteps + 1, editor.getUndoSize());

        activity.onMenuClick(EditorTestSupport.menu(activity, 2117));
        assertFalse(((MediaClip) editor.getClipById(mid)).isMute());

        // A song file without an audio track has no sound to mute: the entry leaves it as it is.
        int silent = EditorTestSupport.tapNewSong(activity, "silence");
        undoSteps = editor.getUndoSize();
        activity.onMenuClick(EditorTestSupport.menu(activity, 2117));
        assertFalse(((MediaClip) editor.getClipById(silent)).isMute());
        assertEquals(undoSteps, editor.getUndoSize());
    }

    /** The volume entry's slider sets the music clip's volume (50 % is -30 dB); done keeps it as an undo step. */
    @Test
    public void volumeEntrySetsTheMusicClipsVolume() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("cove", Color.RED));
        int mid = EditorTestSupport.tapNewSong(activity, "breeze");
        EditorManager editor = EditorManager.getEditManager();
        int undoSteps = editor.getUndoSize();

        View panel = EditorTestSupport.openPanel(activity, 2115).requireView();
        ((SeekBar) panel.findViewById(R.id.sb_volume)).setProgress(50);
        panel.findViewById(R.id.iv_complete).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(-30, ((MediaClip) editor.getClipById(mid)).getVolume(), 0.001);
        assertEquals(undoSteps + 1, editor.getUndoSize());
    }

    /** An untouched clip shows 100 %; the cross puts its volume back as it was when the panel opened, with no undo step. */
    @Test
    public void volumeCrossPutsTheVolumeBack() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("dune", Color.RED));
        int mid = EditorTestSupport.tapNewSong(activity, "gust");
        EditorManager editor = EditorManager.getEditManager();
        double volume = ((MediaClip) editor.getClipById(mid)).getVolume();
        int undoSteps = editor.getUndoSize();

        View panel = EditorTestSupport.openPanel(activity, 2115).requireView();
        // An untouched clip is at 0 dB, its own volume: 100 %.
        assertEquals(100, ((SeekBar) panel.findViewById(R.id.sb_volume)).getProgress());
        ((SeekBar) panel.findViewById(R.id.sb_volume)).setProgress(20);
        panel.findViewById(R.id.iv_close).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(volume, ((MediaClip) editor.getClipById(mid)).getVolume(), 0.001);
        assertEquals(undoSteps, editor.getUndoSize());
    }

    /** Undo puts a copy of the muted clip back: the still selected clip's mute entry then edits that copy. */
    @Test
    public void muteEntryAfterUndoEditsTheRestoredClip() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("pier", Color.GREEN));
        File song = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "swell.mp3");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getPath()),
                MediaFormat.createAudioFormat("audio/mpeg", 44100, 2), new byte[64]);
        int mid = EditorTestSupport.tapNewSong(activity, "swell");
        EditorManager editor = EditorManager.getEditManager();
        activity.onMenuClick(EditorTestSupport.menu(activity, 2117));

        activity.undo();
        // The selection follows to the restored copy on the undo_redo event, posted after the swap.
        for (int i = 0; i < 100 && (((MediaClip) editor.getClipById(mid)).isMute()
                || activity.presenter.getCurrentClip() != editor.getClipById(mid)); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        assertFalse(((MediaClip) editor.getClipById(mid)).isMute());

        activity.onMenuClick(EditorTestSupport.menu(activity, 2117));
        assertTrue(((MediaClip) editor.getClipById(mid)).isMute());
    }
}
