/*
 * Robolectric tests of the Lanrovo template editor's save path. The first test serves a mode-5
 * template package from a local GX cloud stub, uses it from the carousel with a picked photo, and
 * follows the editor's save through the export cover, banner container and progress text to the
 * share intent. The other two tests mark the current draft as a mode-5 template, reopen it, start
 * the export, and then either cancel it on the cover or destroy the activity; each checks that the
 * export stops and that no share screen opens. Each test deletes the project it used in its
 * finally block.
 */
package com.soldaza.phone.ui.edit.template.lanrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydalin.mid.project.Project;
import com.soldaza.R;
import com.soldaza.phone.business.api.gxcloud.GXCloudHost;
import com.soldaza.phone.ui.edit.EditorExportLeaveTest;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.homepage.ShareActivity;
import com.soldaza.phone.ui.resource.AddResourceActivity;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;
import com.soldaza.phone.ui.templates.details.TemplatesDetailActivityTest;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import app.export2.ExportManager;
import app.media3.EditorManager;
import app.util2.ClickUtil;
import app.util2.LocalProjectManager;
import gxcloud.GXCloudServer;

/**
 * A GX template made as a static-layout (mode 5) template is used from the home's
 * carousel with a picked photo; it opens in the Lanrovo editor with the photo in its slot, and its
 * save (free export after an ad, lite edition) shows the cover with the banner slot (the ad SDK
 * has no fill here) and the export's progress, and exports the video, which goes to sharing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LanrovoTemplateEditActivityTest {
    /**
     * Holds the template package written for the stub server; JUnit gives each test a fresh folder
     * and removes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void staticLayoutTemplateOpensInTheLanrovoEditorAndItsSaveShowsTheBannerAndExports() throws Exception {
        // The same two ids are passed to writeTemplatePackage and useCarouselTemplate below, so
        // all three calls must stay in step.
        GXCloudServer server = TemplatesDetailActivityTest.startGxCloud(folder.getRoot(), 4712, 94712);
        try {
            // The package is written with mode 5, the mode for which the test expects
            // LanrovoTemplateEditActivity to be started rather than the plain template editor.
            TemplatesDetailActivityTest.writeTemplatePackage(folder.getRoot(), 94712, 5);
            MediaResourceInfo picked = EditorTestSupport.photo("dune", Color.CYAN);
            AddResourceActivity picker = TemplatesDetailActivityTest.useCarouselTemplate(4712, 94712, picked);
            Intent edit = TemplatesDetailActivityTest.nextStarted(picker, LanrovoTemplateEditActivity.class);
            LanrovoTemplateEditActivity editor = Robolectric.buildActivity(LanrovoTemplateEditActivity.class, edit).setup().get();
            ShadowLooper.idleMainLooper();
            // The picked photo must reach both the edit manager's clip for slot 0 and the export
            // panel's first thumbnail, whose tag carries the path.
            assertEquals(picked.path, EditorManager.getEditManager().getClipById(editor.slots.get(0).getMid()).getPath());
            assertEquals(picked.path, editor.exportPanel.getPhotosLayout().getChildAt(0).getTag());
            TextView save = editor.findViewById(R.id.lite_edit_save);
            assertEquals(editor.getString(R.string.free_export), save.getText().toString());

            // Ample StatFs figures for external storage are registered before the save, so that
            // the export is not stopped for lack of space.
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
            save.performClick();
            ShadowLooper.idleMainLooper();
            // The banner's container is shown on the cover; with no fill it stays empty.
            assertNotNull(editor.exportPanel.adCallback);
            ViewGroup banner = editor.findViewById(R.id.banner_container);
            assertEquals(View.VISIBLE, banner.getVisibility());
            assertEquals(0, banner.getChildCount());
            // The photos layout is hidden while the cover is up; it must be visible again once the
            // export has finished.
            assertEquals(View.GONE, editor.exportPanel.getPhotosLayout().getVisibility());

            // The share intent must carry the project's export video path, and the file there must
            // be non-empty; the progress text must read the exporting label followed by 100%.
            Intent share = TemplatesDetailActivityTest.nextStarted(editor, ShareActivity.class);
            String path = share.getStringExtra(ShareActivity.EXTRA_EXPORT_PATH);
            assertEquals(editor.project.getExportVideoPath(), path);
            assertTrue(path, new File(path).length() > 0);
            TextView progress = editor.findViewById(R.id.tv_exporting_progress);
            assertEquals(editor.getString(R.string.exporting_progress) + "100%", progress.getText().toString());
            assertEquals(View.VISIBLE, editor.exportPanel.getPhotosLayout().getVisibility());
        } finally {
            // Runs even when an assertion fails: the base URL property is cleared and the stub
            // stopped, so later tests do not reach this server.
            System.clearProperty(GXCloudHost.BASE_URL_PROPERTY);
            server.stop();
            // This project was created through the carousel, not by the test, so it is looked up
            // as the current project in order to delete it.
            LocalProjectManager.deleteProject(LocalProjectManager.getInstance().getCurrentProject());
        }
    }

    /**
     * The cancel on the export's cover stops the export: nothing goes to sharing, the cover makes
     * way for the slots again (the player stays) and the save can be used again.
     */
    @Test
    public void cancelOnTheCoverStopsTheExportAndBringsTheSlotsBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = EditorTestSupport.openOn(EditorTestSupport.photo("lagoon", Color.GREEN));
        Project project = LocalProjectManager.getInstance().getCurrentProject();
        // The live data source is set on the project, which is then marked as a mode-5 template
        // and saved, so that openProjectEditor starts the Lanrovo editor for it.
        project.setDataSource(EditorManager.getEditManager().currentDataSource());
        project.setTemplate(true);
        project.setTemplateMode(5);
        LocalProjectManager.getInstance().saveCurrentProject();
        try {
            LocalProjectManager.getInstance().openProjectEditor(app, project);
            Intent edit = TemplatesDetailActivityTest.nextStarted(main, LanrovoTemplateEditActivity.class);
            LanrovoTemplateEditActivity editor = Robolectric.buildActivity(LanrovoTemplateEditActivity.class, edit).setup().get();
            ShadowLooper.idleMainLooper();
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
            TextView save = editor.findViewById(R.id.lite_edit_save);
            // The save drops a tap within 500 ms of the last one (ClickUtil.isFastClick, a static
            // of the JVM): an earlier test class's last tap is not taken for a double tap.
            ClickUtil.lastFastClick = 0;
            save.performClick();
            // This is checked right after the click, with no looper idle in between, so the click
            // itself must put the export manager into its exporting state.
            assertTrue(ExportManager.getInstance().isExporting());

            editor.findViewById(R.id.bt_exporting_cancel).performClick();
            // Idling the looper 100 times with 10 ms sleeps, about 1 s in all, lets the cancel and
            // any callbacks it posts finish before the checks run.
            for (int i = 0; i < 100; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            Intent next;
            // Every intent still queued is drained, and none of them may target ShareActivity.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                assertFalse(next.getComponent() != null && ShareActivity.class.getName().equals(next.getComponent().getClassName()));
            }
            assertFalse(ExportManager.getInstance().isExporting());
            // After the cancel, cl_content is gone, the photos layout and the player view are
            // shown again, and the save button takes taps once more.
            assertEquals(View.GONE, editor.findViewById(R.id.cl_content).getVisibility());
            assertEquals(View.VISIBLE, editor.exportPanel.getPhotosLayout().getVisibility());
            assertTrue(editor.exportPanel.getPlayerView().isShown());
            assertTrue(save.isClickable());
        } finally {
            LocalProjectManager.deleteProject(project);
        }
    }

    /** Leaving the editor while its save exports ends the export: nothing goes to sharing afterwards. */
    @Test
    public void leavingTheEditorDuringItsExportEndsTheExport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = EditorTestSupport.openOn(EditorTestSupport.photo("estuary", Color.BLUE));
        Project project = LocalProjectManager.getInstance().getCurrentProject();
        project.setDataSource(EditorManager.getEditManager().currentDataSource());
        project.setTemplate(true);
        project.setTemplateMode(5);
        LocalProjectManager.getInstance().saveCurrentProject();
        try {
            LocalProjectManager.getInstance().openProjectEditor(app, project);
            Intent edit = TemplatesDetailActivityTest.nextStarted(main, LanrovoTemplateEditActivity.class);
            ActivityController<LanrovoTemplateEditActivity> controller = Robolectric.buildActivity(LanrovoTemplateEditActivity.class, edit).setup();
            LanrovoTemplateEditActivity editor = controller.get();
            ShadowLooper.idleMainLooper();
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
            ClickUtil.lastFastClick = 0;
            editor.findViewById(R.id.lite_edit_save).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(ExportManager.getInstance().isExporting());

            // The activity is taken down through pause, stop and destroy while the export is still
            // running.
            controller.pause().stop().destroy();
            // Runs at least 100 rounds (about 1 s) and at most 500 (about 5 s), continuing past
            // 100 only while the export thread is alive. If the thread ends at round 30, the loop
            // still runs to 100; if it is still alive at round 499, the loop stops at 500 and the
            // assertions decide.
            for (int i = 0; i < 500 && (i < 100 || EditorExportLeaveTest.exportThreadAlive()); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            Intent next;
            // A share screen opened after the activity was destroyed would mean the export
            // finished and reported back to an editor that no longer exists.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                assertFalse("sharing opened after the editor was left",
                        next.getComponent() != null && ShareActivity.class.getName().equals(next.getComponent().getClassName()));
            }
            // The manager must be out of its exporting state, or a later export would find it
            // busy.
            assertFalse("the export manager stays busy after the editor was left", ExportManager.getInstance().isExporting());
        } finally {
            LocalProjectManager.deleteProject(project);
        }
    }
}
