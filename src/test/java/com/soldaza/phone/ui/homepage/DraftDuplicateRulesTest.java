/*
 * Builds a draft in the editor, duplicates it from the drafts list and compares the copy with the
 * original clip by clip. The editor is opened on two photos, edited and backed out of so the draft
 * is saved, and the original's data source is loaded before any copy exists. The list is then
 * opened and polled until it shows the draft, and the duplicate menu action runs on that row. The
 * copy is reloaded by its own id, and each original clip is matched by mid and compared as
 * serialized text.
 */
package com.soldaza.phone.ui.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.diff.annotation.DiffPropertyAccessor;
import com.cydalin.mid.project.Project;
import com.cydalin.mid.project.ProjectSerializationUtil;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.util2.LocalProjectManager;

/**
 * A draft duplicated from the drafts list is a project of its own (its own id and file) that
 * reads back with every clip of the original as edited and saved in the editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DraftDuplicateRulesTest {

    @Test
    public void duplicatedDraftReadsBackWithTheOriginalsClips() throws Exception {
        MainActivity editor = EditorTestSupport.openOn(EditorTestSupport.photo("dupFirst", Color.RED),
                EditorTestSupport.photo("dupSecond", Color.GREEN));
        EditorTestSupport.tapFirstClip(editor);
        EditorTestSupport.openPanel(editor, 2005, 3001);
        String projectId = editor.project.getProjectId();
        // Back is pressed at most five times, stopping as soon as the editor finishes, so the
        // draft is written by the editor's own exit path.
        for (int i = 0; i < 5 && !editor.isFinishing(); i++) {
            editor.onBackPressed();
            ShadowLooper.idleMainLooper();
        }
        Project draft = LocalProjectManager.getInstance().getProjectById(projectId);
        NonLinearEditingDataSource original = LocalProjectManager.getInstance().loadProject(draft);

        Application app = RuntimeEnvironment.getApplication();
        Intent open = new Intent(app, MyProjectListActivity.class).putExtra(MyProjectListActivity.EXTRA_FROM, 1);
        MyProjectListActivity list = Robolectric.buildActivity(MyProjectListActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        int row = awaitRow(list, projectId);
        int before = list.projects.size();
        list.onMenuAction(MyProjectListActivity.MENU_DUPLICATE, row);
        // The duplicate appears asynchronously, so the list is polled every 20 ms for up to 250
        // rounds (about 5 s) until its size grows past the count taken before the action.
        for (int i = 0; i < 250 && list.projects.size() == before; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The new entry is taken from row 0, and it must have an id and a path that differ from
        // the draft's.
        Project copy = list.projects.get(0);
        assertNotEquals(projectId, copy.getProjectId());
        assertNotEquals(draft.getPath(), copy.getPath());

        NonLinearEditingDataSource read = LocalProjectManager.getInstance().loadProject(
                LocalProjectManager.getInstance().getProjectById(copy.getProjectId()));
        assertEquals(original.getClips().size(), read.getClips().size());
        assertTrue(read.getClips().size() >= 2);
        // Clips are looked up by mid rather than by position, so the copy must keep each clip's
        // mid; equal serialized text covers every property the serializer writes.
        for (Clip clip : original.getClips()) {
            assertEquals(json(clip), json(read.getClipBy(clip.getMid())));
        }
        // One edited value is also checked on its own: the first main-track clip of the copy reads
        // back with an angle of 90.
        assertEquals(90, (int) read.getMainTrack().get(0).getTransformAngle());
    }

    private static String json(Clip clip) throws Exception {
        return ProjectSerializationUtil.serializerClip(clip, DiffPropertyAccessor.class, clip.getClass().getName()).toString();
    }

    private static int awaitRow(MyProjectListActivity list, String projectId) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            for (int row = 0; row < list.projects.size(); row++) {
                if (list.projects.get(row).getProjectId().equals(projectId)) return row;
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        throw new AssertionError("draft not listed");
    }
}
