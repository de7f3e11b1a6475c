package com.soldaza.phone.ui.edit.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.project.Project;
import com.cydalin.mid.text.TextClip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.text.font.TextFontLocalInfo;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;
import com.soldaza.phone.ui.edit.template.lanrovo.ClipCropDialog;
import com.soldaza.phone.ui.homepage.ShareActivity;
import com.soldaza.phone.ui.market.list.MarketListActivityTest;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import app.config.StoragePaths;
import app.dialog.HumanSegExportDialog;
import app.export2.ExportConfirmDialog;
import app.export2.ExportManager;
import app.media3.EditorManager;
import app.playback.PlaybackController;
import app.text.font.TextFontHelper;
import app.textedit.TimeUtils;
import app.ui.base2.AppContext;
import app.util2.ClickUtil;
import app.util2.LocalProjectManager;
import render2.RenderManager;

/**
 * Templates: the template editor's export button shows the export settings with their
 * continue button, and continuing starts the template's export (HumanSegExportDialog).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TemplateEditActivityExportTest {

    @Test
    public void exportSettingsContinueStartsTheTemplateExport() throws Exception {
        Project project = templateOf("postcard", Color.YELLOW);
        try {
            TemplateEditActivity activity = openTemplateEditor(project);

            exportThroughTheSettings(activity);

            assertTrue(ShadowDialog.getLatestDialog() instanceof HumanSegExportDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            cancelTheExport();
        } finally {
            // The drafts list of other tests in this run reads the same project folder.
            LocalProjectManager.deleteProject(project);
        }
    }

    /** A slot edited (cropped picture confirmed) before the export is what the export takes. */
    @Test
    public void slotEditedBeforeTheExportIsExported() throws Exception {
        Project project = templateOf("window", Color.MAGENTA);
        try {
            TemplateEditActivity activity = openTemplateEditor(project);
            String cropped = cropTheFirstSlot(activity);

            exportThroughTheSettings(activity);

            // The export dialog loads its copy of the template project and makes it the current one.
            assertTrue(ShadowDialog.getLatestDialog() instanceof HumanSegExportDialog);
            Clip exported = LocalProjectManager.getInstance().getCurrentProject().getDataSource().getMainTrack().getClip().get(0);
            assertEquals(cropped, exported.getPath());
            cancelTheExport();
        } finally {
            LocalProjectManager.deleteProject(project);
        }
    }

    /** A cancelled export leaves the template project to the editor; a slot edited after it is exported and kept in the drafts. */
    @Test
    public void templateProjectOutlivesACancelledAndAFinishedExport() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Project project = templateOf("harbour", Color.GREEN);
        try {
            TemplateEditActivity activity = openTemplateEditor(project);
            int drafts = LocalProjectManager.listAllProjects().size();
            exportThroughTheSettings(activity);
            cancelTheExport();
            // The closed dialog's own project (the copy) is deleted on the executor; the editor's is
            // current again, and its preview plays it again.
            MarketListActivityTest.waitFor(TemplateEditActivityExportTest::previewPlaysTheProject);
            waitForTheExecutor();
            assertTrue(RenderManager.getInstance().listeners.contains(activity.playFragment.surfaceListener));
            String cropped = cropTheFirstSlot(activity);

            exportThroughTheSettings(activity);
            exportsToTheShareScreen();

            // The export's own project is gone again; the editor's is current, in the drafts, with the edit.
            waitForTheExecutor();
            assertEquals(drafts, LocalProjectManager.listAllProjects().size());
            assertTrue(LocalProjectManager.listAllProjects().stream().anyMatch(p -> p.getProjectId().equals(project.getProjectId())));
            assertEquals(project.getProjectId(), LocalProjectManager.getInstance().getCurrentProjectId());
            Project saved = LocalProjectManager.getInstance().getProjectById(project.getProjectId());
            assertEquals(cropped, saved.getDataSource().getMainTrack().getClip().get(0).getPath());
        } finally {
            LocalProjectManager.deleteProject(project);
        }
    }

    /** A template whose project holds a text exports through to sharing, its text on the font installed at the start. */
    @Test
    public void templateWithATextExportsToTheShareScreen() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Project project = templateOf("caption", Color.CYAN, "at dusk");
        try {
            TemplateEditActivity activity = openTemplateEditor(project);
            // The program's start has installed its fonts; the preview comes up and its player loads them.
            waitForTheExecutor();
            activity.playFragment.surfaceListener.onSurfaceCreated(360, 640);
            waitForTheExecutor();

            exportThroughTheSettings(activity);
            TextClip text = null;
            for (Clip clip : LocalProjectManager.getInstance().getCurrentProject().getDataSource().getClips()) {
                if (clip instanceof TextClip) text = (TextClip) clip;
            }
            exportsToTheShareScreen();
            // The text's font is the one the player loaded from the installed Roboto.
            assertEquals(TextFontLocalInfo.RobotoRegular.getOnlyKey(), TextFontHelper.getInstance().getFileNameByFont(text.getFontName()));
        } finally {
            LocalProjectManager.deleteProject(project);
        }
    }

    /** A template whose slots hold a photo and a video exports through to sharing (the player reports its video processed). */
    @Test
    public void templateWithAVideoExportsToTheShareScreen() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Project project = templateOf(new MediaResourceInfo[] {EditorTestSupport.photo("quay", Color.BLUE), EditorTestSupport.video("tide")});
        try {
            TemplateEditActivity activity = openTemplateEditor(project);
            // The preview comes up before EXPORT, as a person sees it first. Its player then holds the template, so the
            // preview of the editor that made it (EditorTestSupport.openOn) loads nothing on the export's surface, beside the export.
            activity.playFragment.surfaceListener.onSurfaceCreated(360, 640);
            MarketListActivityTest.waitFor(TemplateEditActivityExportTest::previewPlaysTheProject);
            waitForTheExecutor();
            exportThroughTheSettings(activity);
            // The exported file is named after the template (not its export's copy) and the date.
            String exported = exportsToTheShareScreen().getStringExtra(ShareActivity.EXTRA_EXPORT_PATH);
            assertTrue(exported, new File(exported).getName().startsWith(project.getName() + "_"));
        } finally {
            LocalProjectManager.deleteProject(project);
        }
    }

    /** The export's player comes up; the export starts 2 s after it is ready, its end opens sharing (gives its intent), and nothing is left exporting. */
    private static Intent exportsToTheShareScreen() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        RenderManager.getInstance().notifySurfaceEvent(0, 360, 640);
        for (int i = 0; i < 250 && dialog.isShowing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        Intent share;
        try {
            share = EditorTestSupport.awaitShare();
        } finally {
            // An export left on its progress is cancelled, so that it reaches no later test.
            if (dialog.isShowing()) cancelTheExport();
        }
        assertFalse(ExportManager.getInstance().isExporting());
        return share;
    }

    static void waitForTheExecutor() throws InterruptedException {
        ThreadPoolExecutor executor = AppContext.getInstance().getExecutor();
        for (int i = 0; i < 250 && (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()); i++) {
            Thread.sleep(20);
        }
    }

    /**
     * Cancels the export dialog's export, so that its end reaches no later export and its surface
     * listener (RenderManager's, released with the dialog) no later test's surface.
     */
    private static void cancelTheExport() throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_import_cancel).performClick();
        for (int i = 0; i < 100 && ExportManager.getInstance().isExporting(); i++) {
            Thread.sleep(20);
        }
    }

    /** For waitFor: true once the shared player plays the editor's project (its root), else null. */
    static Boolean previewPlaysTheProject() {
        return PlaybackController.getInstance().clipId == EditorManager.getEditManager().getRootId() ? true : null;
    }

    /** Slot 1's picture cropped and confirmed in the crop dialog: gives the slot clip's new path (also for TemplateEditActivityTest). */
    static String cropTheFirstSlot(TemplateEditActivity activity) throws InterruptedException {
        int mid = activity.slots.get(0).getMid();
        String picked = activity.slots.get(0).getPath();
        activity.slotBar.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        ClipCropDialog dialog = (ClipCropDialog) activity.getSupportFragmentManager().findFragmentByTag(TemplateEditActivity.CROP_TAG);
        dialog.getDialog().findViewById(R.id.iv_preview_confirm).performClick();
        for (int i = 0; i < 100 && picked.equals(EditorManager.getEditManager().getClipById(mid).getPath()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        String cropped = EditorManager.getEditManager().getClipById(mid).getPath();
        assertNotEquals(picked, cropped);
        return cropped;
    }

    /** A project made from a picked photo the way the home makes one, then kept as a template (also for TemplateEditActivityTest). */
    static Project templateOf(String name, int color, String... texts) throws Exception {
        return templateOf(new MediaResourceInfo[] {EditorTestSupport.photo(name, color)}, texts);
    }

    /** A project made from picked media (photos, videos) the way the home makes one, then kept as a template. */
    static Project templateOf(MediaResourceInfo[] media, String... texts) throws Exception {
        EditorTestSupport.openOn(media);
        for (String text : texts) {
            TimeUtils.addTextClip(new File(StoragePaths.getFontsDir(), "Roboto.xml").getPath(), text, false);
        }
        Project project = LocalProjectManager.getInstance().getCurrentProject();
        project.setDataSource(EditorManager.getEditManager().currentDataSource());
        project.setTemplate(true);
        LocalProjectManager.getInstance().saveCurrentProject();
        return project;
    }

    /** The template project opened from the drafts: the template editor comes up. */
    static TemplateEditActivity openTemplateEditor(Project project) {
        Application app = RuntimeEnvironment.getApplication();
        LocalProjectManager.getInstance().openProjectEditor(app, project);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TemplateEditActivity.class.getName(), next.getComponent().getClassName());
        TemplateEditActivity activity = Robolectric.buildActivity(TemplateEditActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static void exportThroughTheSettings(TemplateEditActivity activity) {
        // The settings drop a tap on the same button within 800 ms of the last one (times of earlier tests' clocks).
        ClickUtil.clickTimesById.clear();
        activity.findViewById(R.id.lite_edit_save).performClick();
        ShadowLooper.idleMainLooper();
        ExportConfirmDialog settings = (ExportConfirmDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(ExportConfirmDialog.class.getSimpleName());
        View continueButton = settings.getView().findViewById(R.id.tv_exportconfirm_continue);
        assertEquals(View.VISIBLE, continueButton.getVisibility());
        continueButton.performClick();
        ShadowLooper.idleMainLooper();
    }
}
