/*
 * Drives the drafts list activity against projects saved through LocalProjectManager: opening a
 * draft in the editor, duplicating and deleting through the menu action, renaming through the
 * popup menu and its dialog, and reading back a text clip from a draft that the editor saved. Each
 * list test creates its draft, starts the list with EXTRA_FROM set to 1 and waits for the draft's
 * row with awaitRow, because the list fills in asynchronously. awaitDraftCount and the inline
 * loops poll the saved projects or the list in the same way, every 20 ms for up to 250 rounds.
 */
package com.soldaza.phone.ui.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cydalin.mid.project.Project;
import com.cydalin.mid.text.TextClip;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.config.StoragePaths;
import app.ui.base2.AppContext;
import app.textedit.TimeUtils;
import app.util2.LocalProjectManager;
import render2.RenderManager;

/**
 * The drafts list shows a saved project, and tapping it opens the project in the editor.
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
        ShadowLooper.idleMainLooper();
        int row = awaitRow(list, draft);
        // The adapter shows every saved project, including ones that other tests left in the same
        // folder, so the count is compared with listAllProjects rather than with one.
        assertEquals(LocalProjectManager.listAllProjects().size(), list.listView.getAdapter().getItemCount());

        // Scrolling first gets the row laid out, because findViewHolderForAdapterPosition returns
        // null for a position with no bound view holder.
        list.listView.scrollToPosition(row);
        ShadowLooper.idleMainLooper();
        list.listView.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Robolectric records the started intent without launching it, so the test builds
        // MainActivity from that intent and then checks that the draft became the current project.
        Intent editor = shadowOf(list).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, editor).setup();
        assertEquals(draft.getProjectId(), LocalProjectManager.getInstance().getCurrentProjectId());
    }

    /** A draft's menu duplicates it (a new project file, named "walk copy") and deletes the copy again. */
    @Test
    public void draftMenuDuplicatesAndDeletes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Project draft = LocalProjectManager.getInstance().createProject("walk", 1280, 720, 13);
        Intent open = new Intent(app, MyProjectListActivity.class).putExtra(MyProjectListActivity.EXTRA_FROM, 1);
        MyProjectListActivity list = Robolectric.buildActivity(MyProjectListActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        int row = awaitRow(list, draft);
        // The draft count before duplicating is the baseline: the copy must add exactly one, and
        // the delete must bring the count back to it.
        java.util.List<Project> drafts = LocalProjectManager.listAllProjects();

        list.onMenuAction(MyProjectListActivity.MENU_DUPLICATE, row);
        awaitDraftCount(drafts.size() + 1);
        java.util.List<String> names = new java.util.ArrayList<>();
        for (Project p : LocalProjectManager.listAllProjects()) names.add(p.getName());
        // The copy's name is the original's with " copy" appended; the name list is the failure
        // message, so a mismatch shows every name found.
        assertTrue(names.toString(), names.contains("walk copy"));
        // Row 0 is deleted as the copy, and the only check is that the count returns to the
        // baseline.
        list.onMenuAction(MyProjectListActivity.MENU_DELETE, 0);
        awaitDraftCount(drafts.size());
    }

    /** A draft's menu renames it; the saved project reads back under the new name. */
    @Test
    public void draftMenuRenamesTheSavedProject() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Project draft = LocalProjectManager.getInstance().createProject("lake", 1280, 720, 13);
        Intent open = new Intent(app, MyProjectListActivity.class).putExtra(MyProjectListActivity.EXTRA_FROM, 1);
        MyProjectListActivity list = Robolectric.buildActivity(MyProjectListActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        int row = awaitRow(list, draft);

        // A new ImageView is passed as the anchor; the popup is then fetched from ShadowPopupMenu,
        // and its click listener is called with the rename item, as a tap on that item would do.
        list.onMoreClick(new android.widget.ImageView(list), row, false);
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener()
                .onMenuItemClick(menu.getMenu().findItem(MyProjectListActivity.MENU_RENAME));
        androidx.appcompat.app.AlertDialog dialog =
                (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The rename dialog's text field is found by walking its decor view, and it must start out
        // holding the current name.
        android.widget.EditText input = findEditText(dialog.getWindow().getDecorView());
        assertEquals("lake", input.getText().toString());
        input.setText("lake at dusk");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        String id = draft.getProjectId();
        // The list's row takes the renamed project once the file is written.
        for (int i = 0; i < 250 && !"lake at dusk".equals(list.projects.get(row).getName()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("lake at dusk", list.projects.get(row).getName());
        // A fresh read of the saved project by id must carry the new name too, not only the list's
        // row.
        assertEquals("lake at dusk", LocalProjectManager.getInstance().getProjectById(id).getName());
        LocalProjectManager.deleteProject(draft);
    }

    /** A text added in the editor is still there when its draft is read back. */
    @Test
    public void draftKeepsItsText() throws Exception {
        MainActivity editor = EditorTestSupport.openOn(EditorTestSupport.photo("note", 0xff0000ff));
        // the preview comes up: the player copies the text font's files, then loads the project
        RenderManager.getInstance().notifySurfaceEvent(0, 360, 640);
        File font = new File(StoragePaths.getFontsDir(), "Roboto.xml");
        ThreadPoolExecutor player = AppContext.getInstance().getExecutor();
        // The wait ends once the font file exists and the executor has no running task and an
        // empty queue, so the font copy and project load are done before the text is added; it
        // gives up after 250 rounds of 20 ms.
        for (int i = 0; i < 250 && (!font.exists() || player.getActiveCount() > 0 || !player.getQueue().isEmpty()); i++) Thread.sleep(20);
        // a text as the text menu adds it, at the font file of this test's folders (TimeUtils keeps the first test's)
        TimeUtils.addTextClip(font.getPath(), "at dusk", false);
        for (int i = 0; i < 5 && !editor.isFinishing(); i++) {
            editor.onBackPressed();
            ShadowLooper.idleMainLooper();
        }
        Project draft = LocalProjectManager.getInstance().getProjectById(editor.project.getProjectId());
        int texts = 0;
        // The reloaded draft must hold exactly one TextClip: the text added above, neither lost
        // nor duplicated by the save.
        for (Object clip : LocalProjectManager.getInstance().loadProject(draft).getClips()) {
            if (clip instanceof TextClip) texts++;
        }
        assertEquals(1, texts);
    }

    /**
     * Depth-first search that returns the first EditText under view, or null when there is none.
     */
    private static android.widget.EditText findEditText(android.view.View view) {
        if (view instanceof android.widget.EditText) return (android.widget.EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The draft's row once the list shows it: the drafts are read off the main thread, and other
     * tests of this run may have left theirs in the same project folder.
     */
    private static int awaitRow(MyProjectListActivity list, Project draft) throws InterruptedException {
        // Each round rescans every row and then idles the main looper so that posted list updates
        // apply; after 250 rounds of 20 ms, about 5 s, it fails with an AssertionError.
        for (int i = 0; i < 250; i++) {
            for (int row = 0; row < list.projects.size(); row++) {
                if (list.projects.get(row).getProjectId().equals(draft.getProjectId())) return row;
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        throw new AssertionError("draft not listed");
    }

    /**
     * Polls the saved projects rather than the list until their number equals count, then asserts
     * it, so a timeout fails showing both counts.
     */
    private static void awaitDraftCount(int count) throws InterruptedException {
        for (int i = 0; i < 250 && LocalProjectManager.listAllProjects().size() != count; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, LocalProjectManager.listAllProjects().size());
    }
}
