package com.soldaza.phone.ui.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.diff.annotation.DiffPropertyAccessor;
import com.cydalin.mid.project.Project;
import com.cydalin.mid.project.ProjectSerializationUtil;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import app.util2.LocalProjectManager;

/**
 * A project edited in the timeline editor (a clip rotated from the clip menu) is saved to its
 * project file when the user backs out of the editor, and reads back equal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivitySaveTest {

    @Test
    public void backOutOfTheEditorSavesTheEditedProjectThatReadsBackEqual() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("savedFirst", Color.RED),
                EditorTestSupport.photo("savedSecond", Color.GREEN));
        Clip clip = EditorTestSupport.tapFirstClip(activity).getClip();
        EditorTestSupport.openPanel(activity, 2005, 3001);
        String projectId = activity.project.getProjectId();
        NonLinearEditingDataSource edited = EditorManager.getEditManager().currentDataSource();

        for (int i = 0; i < 5 && !activity.isFinishing(); i++) {
            activity.onBackPressed();
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isFinishing());

        Project saved = LocalProjectManager.getInstance().getProjectById(projectId);
        NonLinearEditingDataSource read = LocalProjectManager.getInstance().loadProject(saved);
        assertNotSame(edited, read);
        assertEquals(90, (int) read.getClipBy(clip.getMid()).getTransformAngle());
        // Every clip reads back as it was written; the background blur track is not read back
        // (the editor puts it back when it opens a project).
        int compared = 0;
        for (Clip editedClip : edited.getClips()) {
            if (editedClip.getLevel() != NonLinearEditingDataSource.BLUR_TRACK_LEVEL) {
                assertEquals(json(editedClip), json(read.getClipBy(editedClip.getMid())));
                compared++;
            }
        }
        assertEquals(2, compared);
        assertEquals(compared, read.getClips().size());
    }

    private static String json(Clip clip) throws Exception {
        return ProjectSerializationUtil.serializerClip(clip, DiffPropertyAccessor.class, clip.getClass().getName()).toString();
    }
}
