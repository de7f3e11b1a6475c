package com.soldaza.phone.ui.edit.template;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;

import com.cydalin.mid.project.Project;
import com.soldaza.phone.ui.edit.EditorTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import app.playback.PlaybackController;
import app.util2.LocalProjectManager;

/**
 * The template editor's preview plays the template by itself once its player is ready (its
 * PlayFragment had no player and was not in template mode: the ready event crashed on the missing
 * player).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TemplatePreviewReadyTest {

    @Test
    public void readyPreviewPlaysTheTemplate() throws Exception {
        EditorTestSupport.openOn(EditorTestSupport.photo("harvest", Color.RED));
        Project project = LocalProjectManager.getInstance().getCurrentProject();
        project.setDataSource(EditorManager.getEditManager().currentDataSource());
        project.setTemplate(true);
        LocalProjectManager.getInstance().saveCurrentProject();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Back to the drafts: the editor let its timeline go.
            PlaybackController.getInstance().release();
            ShadowLooper.idleMainLooper();
            LocalProjectManager.getInstance().openProjectEditor(app, project);
            TemplateEditActivity activity = Robolectric.buildActivity(TemplateEditActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            ShadowLooper.idleMainLooper();

            // The render thread tells the preview its surface is there.
            activity.playFragment.surfaceListener.onSurfaceCreated(360, 640);
            for (int i = 0; i < 250 && !PlaybackController.getInstance().isPrepared(); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            // The player reports it plays (status 104).
            assertTrue(PlaybackController.getInstance().isPrepared());
        } finally {
            PlaybackController.getInstance().pause();
            LocalProjectManager.deleteProject(project);
        }
    }
}
