package com.soldaza.phone.ui.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cydalin.mid.project.Project;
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
 * J03: the drafts list shows a saved project, and tapping it opens the project in the editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyProjectListActivityTest {

    @Test
    public void tappedDraftOpensInTheEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Project draft = LocalProjectManager.getInstance().createProject("trip", 1280, 720, 13);

        Intent open = new Intent(app, MyProjectListActivity.class).putExtra(MyProjectListActivity.EXTRA_FROM, 1);
        MyProjectListActivity list = Robolectric.buildActivity(MyProjectListActivity.class, open).setup().get();
        // Other tests of this run may have left drafts in the same project folder.
        java.util.List<Project> drafts = LocalProjectManager.listAllProjects();
        awaitListed(list, drafts.size());
        assertEquals(drafts.size(), list.listView.getAdapter().getItemCount());
        int row = 0;
        while (!drafts.get(row).getProjectId().equals(draft.getProjectId())) row++;

        list.listView.scrollToPosition(row);
        ShadowLooper.idleMainLooper();
        list.listView.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent editor = shadowOf(list).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, editor).setup();
        assertEquals(draft.getProjectId(), LocalProjectManager.getInstance().getCurrentProjectId());
    }

    /** J03: a draft's menu duplicates it (a new project file) and deletes the copy again. */
    @Test
    public void draftMenuDuplicatesAndDeletes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Project draft = LocalProjectManager.getInstance().createProject("walk", 1280, 720, 13);
        Intent open = new Intent(app, MyProjectListActivity.class).putExtra(MyProjectListActivity.EXTRA_FROM, 1);
        MyProjectListActivity list = Robolectric.buildActivity(MyProjectListActivity.class, open).setup().get();
        java.util.List<Project> drafts = LocalProjectManager.listAllProjects();
        awaitListed(list, drafts.size());
        int row = 0;
        while (!drafts.get(row).getProjectId().equals(draft.getProjectId())) row++;

        list.onMenuAction(MyProjectListActivity.MENU_DUPLICATE, row);
        awaitDraftCount(drafts.size() + 1);
        list.onMenuAction(MyProjectListActivity.MENU_DELETE, 0);
        awaitDraftCount(drafts.size());
    }

    /** The list loads the drafts on an io thread and shows them on the main thread. */
    private static void awaitListed(MyProjectListActivity list, int count) throws InterruptedException {
        for (int i = 0; i < 250 && list.listView.getAdapter().getItemCount() != count; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void awaitDraftCount(int count) throws InterruptedException {
        for (int i = 0; i < 250 && LocalProjectManager.listAllProjects().size() != count; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, LocalProjectManager.listAllProjects().size());
    }
}
