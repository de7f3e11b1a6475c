package com.soldaza.phone.ui.edit.theme;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;

import com.cydalin.mid.project.Project;

import com.soldaza.phone.ui.edit.EditorTestSupport;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.config.StoragePaths;
import app.media3.EditorManager;
import app.playback.PlaybackController;
import app.util2.LocalProjectManager;

/**
 * The theme editor's preview, once its surface is there and the player is ready, tells the editor
 * and plays the theme by itself (its PlayFragment had no player and was not in theme mode: the
 * ready event crashed on the missing player).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ThemePreviewReadyTest {

    @Test
    public void readyPreviewPlaysTheTheme() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EditorTestSupport.openOn(EditorTestSupport.photo("dune", Color.YELLOW), EditorTestSupport.photo("reef", Color.BLUE));
        Project project = LocalProjectManager.getInstance().getCurrentProject();
        project.setDataSource(EditorManager.getEditManager().currentDataSource());
        project.setTheme(true);
        LocalProjectManager.getInstance().saveCurrentProject();
        new File(StoragePaths.getProjectPath(), project.getProjectId()).mkdirs();
        // Back to the drafts: the editor let its timeline go.
        PlaybackController.getInstance().release();
        ShadowLooper.idleMainLooper();
        LocalProjectManager.getInstance().openProjectEditor(app, project);
        ThemeActivity activity = ThemeActivityTest.themeEditor(shadowOf(app).getNextStartedActivity());
        try {
            // The render thread tells the preview its surface is there.
            activity.playFragment.surfaceListener.onSurfaceCreated(360, 640);
            for (int i = 0; i < 250 && !(activity.playerReady && PlaybackController.getInstance().isPrepared()); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(activity.playerReady);
            // The player reports it plays (status 104).
            assertTrue(PlaybackController.getInstance().isPrepared());
        } finally {
            PlaybackController.getInstance().pause();
            LocalProjectManager.deleteProject(activity.editContext.project);
        }
    }
}
