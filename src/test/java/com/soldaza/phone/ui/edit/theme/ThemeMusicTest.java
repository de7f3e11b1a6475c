package com.soldaza.phone.ui.edit.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.view.View;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.project.Project;
import com.cydalin.mid.project.ProjectUtil;
import com.cydalin.mid.text.TextTemplateClip;
import com.soldaza.phone.ui.edit.audio.music.resource.MusicActivity;
import com.soldaza.phone.ui.edit.audio.music.resource.MusicResource;
import com.soldaza.phone.ui.edit.EditorTestSupport;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import app.config.StoragePaths;
import app.media3.EditorManager;
import app.music.RalleRexFragment;
import app.util2.LocalProjectManager;

/**
 * In the theme editor of a theme project of picked photos, the music row opens the music
 * library; a music added on its extract page reopens the theme editor with that music in place of
 * the theme's, and a text typed in its text input is written into the theme's text clip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ThemeMusicTest {

    @Test
    public void musicFromTheExtractPageAndTypedTextGoIntoTheTheme() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The theme editor opened from the drafts: its music row's library entry opens the music
        // library for the theme.
        ThemeActivity editor = ThemeActivityTest.openThemeProject(EditorTestSupport.photo("music-theme-blue", Color.BLUE),
                EditorTestSupport.photo("music-theme-yellow", Color.YELLOW));
        Project project = editor.editContext.project;
        musicRow(editor, 2).performClick();
        Intent library = shadowOf(editor).getNextStartedActivityForResult().intent;
        MusicActivity musicPage = Robolectric.buildActivity(MusicActivity.class, library).setup().get();
        ShadowLooper.idleMainLooper();
        RalleRexFragment extractPage = (RalleRexFragment) musicPage.tabsAdapter.getItem(0);

        // The extract page's add button on an extracted song.
        File song = song("extracted-song.mp3");
        MusicResource music = new MusicResource();
        music.path = song.getPath();
        music.title = "Extracted song";
        // As the extract page has it: the length in ms (LocalMusicLoader), the start its preview
        // was moved to in ms (seekPreview), no end set.
        music.duration = 20_000L;
        music.startUs = 2_000L;
        extractPage.adapter.addMusicToProject(music);
        ShadowLooper.idleMainLooper();
        assertTrue("the music page closes", musicPage.isFinishing());

        ThemeActivity activity = ThemeActivityTest.themeEditor(shadowOf(app).getNextStartedActivity());

        Project saved = ProjectUtil.getProjectById(StoragePaths.getProjectPath(), project.getProjectId(), StoragePaths.PLACEHOLDER_PATH);
        assertEquals(song.getPath(), saved.getThemeMusicPath());
        Clip musicClip = musicClip(EditorManager.getEditManager().currentDataSource());
        TextTemplateClip text = null;
        for (Clip clip : EditorManager.getEditManager().currentDataSource().getClips()) {
            if (clip instanceof TextTemplateClip && text == null) text = (TextTemplateClip) clip;
        }
        assertNotNull(musicClip);
        assertEquals(song.getPath(), musicClip.getPath());
        // The 20 s song (600 frames at 30 fps) is used from 2 s on (60 frames).
        assertEquals(600, musicClip.getContentRange().mEnd);
        assertEquals(60, musicClip.getTrimRange().mStart);

        assertNotNull("the theme has a text", text);
        activity.showTextEdit(text, false);
        ShadowLooper.idleMainLooper();
        TextInputFragment input = (TextInputFragment) activity.getSupportFragmentManager().findFragmentByTag(ThemeActivity.TEXT_INPUT_TAG);
        input.inputField.setText("Summer by the sea");
        assertEquals("Summer by the sea", text.getText(Math.max(text.getTextIndex(), 0)));
        LocalProjectManager.deleteProject(project);
    }

    /** The music row's "no music" takes the song out of the saved theme; the song's row puts it back. */
    @Test
    public void noMusicTakesTheSongOutAndTheSongsRowPutsItBack() throws Exception {
        ThemeActivity editor = ThemeActivityTest.openThemeProject(EditorTestSupport.photo("quiet-theme-red", Color.RED));
        File song = song("theme-song.mp3");
        ThemeActivity.openWithMusic(editor, song.getPath(), null, "Song", 20_000L, 0L, 0L);
        ThemeActivity activity = ThemeActivityTest.themeEditor(shadowOf(editor).getNextStartedActivity());
        String id = activity.editContext.project.getProjectId();

        musicRow(activity, 0).performClick();
        Project saved = ProjectUtil.getProjectById(StoragePaths.getProjectPath(), id, StoragePaths.PLACEHOLDER_PATH);
        assertNull(saved.getThemeMusicPath());
        assertNull(musicClip(saved.getDataSource()));
        assertNull(musicClip(EditorManager.getEditManager().currentDataSource()));

        musicRow(activity, 1).performClick();
        assertEquals(song.getPath(), musicClip(EditorManager.getEditManager().currentDataSource()).getPath());
        LocalProjectManager.deleteProject(activity.editContext.project);
    }

    /** An extracted song file (1 KB, audio/mpeg) in the app's files. */
    static File song(String name) throws Exception {
        File song = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[1024]);
        }
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/mpeg");
        return song;
    }

    /** The row of the theme editor's music row at position, laid out. */
    static View musicRow(ThemeActivity editor, int position) {
        editor.musicList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
        editor.musicList.layout(0, 0, 1080, editor.musicList.getMeasuredHeight());
        return editor.musicList.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first music clip (type 4) of dataSource, or null. */
    private static Clip musicClip(NonLinearEditingDataSource dataSource) {
        for (Clip clip : dataSource.getClips()) {
            if (clip.getType() == 4) return clip;
        }
        return null;
    }
}
