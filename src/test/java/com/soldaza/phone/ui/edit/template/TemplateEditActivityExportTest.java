package com.soldaza.phone.ui.edit.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.cydalin.mid.project.Project;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.dialog.HumanSegExportDialog;
import app.export2.ExportConfirmDialog;
import app.media3.EditorManager;
import app.util2.LocalProjectManager;

/**
 * J19 (templates): the template editor's export button shows the export settings with their
 * continue button, and continuing starts the template's export (HumanSegExportDialog).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TemplateEditActivityExportTest {

    @Test
    public void exportSettingsContinueStartsTheTemplateExport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EditorTestSupport.openOn(EditorTestSupport.photo("postcard", Color.YELLOW));
        Project project = LocalProjectManager.getInstance().getCurrentProject();
        project.setDataSource(EditorManager.getEditManager().currentDataSource());
        project.setTemplate(true);
        LocalProjectManager.getInstance().saveCurrentProject();
        try {
            LocalProjectManager.getInstance().openProjectEditor(app, project);
            Intent next = shadowOf(app).getNextStartedActivity();
            TemplateEditActivity activity = Robolectric.buildActivity(TemplateEditActivity.class, next).setup().get();
            ShadowLooper.idleMainLooper();

            activity.findViewById(R.id.lite_edit_save).performClick();
            ShadowLooper.idleMainLooper();
            ExportConfirmDialog settings = (ExportConfirmDialog) activity.getSupportFragmentManager()
                    .findFragmentByTag(ExportConfirmDialog.class.getSimpleName());
            View continueButton = settings.getView().findViewById(R.id.tv_exportconfirm_continue);
            assertEquals(View.VISIBLE, continueButton.getVisibility());
            continueButton.performClick();
            ShadowLooper.idleMainLooper();

            assertTrue(ShadowDialog.getLatestDialog() instanceof HumanSegExportDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // The drafts list of other tests in this run reads the same project folder.
            LocalProjectManager.deleteProject(project);
        }
    }
}
