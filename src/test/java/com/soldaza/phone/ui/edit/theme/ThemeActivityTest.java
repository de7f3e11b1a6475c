package com.soldaza.phone.ui.edit.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.project.Project;
import com.cydalin.mid.project.ProjectUtil;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.config.StoragePaths;
import app.media3.EditorManager;
import app.util2.LocalProjectManager;

/**
 * J16: a theme project of two picked photos opened from the drafts goes to the theme editor, which
 * lays the photos out under the default theme (the app's asset RetroStyle02.zip) and saves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ThemeActivityTest {

    @Test
    public void themeProjectOfPickedPhotosIsBuiltWithTheDefaultTheme() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaResourceInfo[] picked = {EditorTestSupport.photo("theme-red", Color.RED), EditorTestSupport.photo("theme-green", Color.GREEN)};
        // A project made from the picked photos the way the home makes one, kept as a theme project.
        EditorTestSupport.openOn(picked);
        Project project = LocalProjectManager.getInstance().getCurrentProject();
        project.setDataSource(EditorManager.getEditManager().currentDataSource());
        project.setTheme(true);
        LocalProjectManager.getInstance().saveCurrentProject();

        // LocalProjectManager keeps the project folder of this run's first test, while the theme code
        // writes the project under this test's app folder (the same folder in the app).
        File themeProjectDir = new File(StoragePaths.getProjectPath(), project.getProjectId());
        themeProjectDir.mkdirs();

        LocalProjectManager.getInstance().openProjectEditor(app, project);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), next.getComponent().getClassName());
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class, next).setup().get();
        for (int i = 0; i < 250 && activity.themeFragment == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(activity.themeFragment);

        Project saved = ProjectUtil.getProjectById(StoragePaths.getProjectPath(), project.getProjectId(), StoragePaths.PLACEHOLDER_PATH);
        assertEquals("RetroStyle02", saved.getThemeName());
        assertTrue(new File(saved.getThemePath()).isFile());
        List<Clip> main = new ArrayList<>();
        for (Clip clip : saved.getDataSource().getClips()) {
            if (clip.getLevel() == 50) main.add(clip);
        }
        assertEquals(2, main.size());
        main.sort((a, b) -> Long.compare(a.getPosition(), b.getPosition()));
        assertEquals(picked[0].path, main.get(0).getPath());
        assertEquals(picked[1].path, main.get(1).getPath());
        // The theme's head slot is 3 s and its foot slot 2 s (30 fps); the draft had 3 s each.
        assertEquals(90, main.get(0).getTrimLength());
        assertEquals(90, main.get(1).getPosition());
        assertEquals(60, main.get(1).getTrimLength());
        LocalProjectManager.deleteProject(project);
    }
}
