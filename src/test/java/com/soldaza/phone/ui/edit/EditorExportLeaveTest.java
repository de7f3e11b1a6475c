/*
 * Opens the editor on one video the way EditorTestSupport.openOn does, starts its export, leaves
 * the editor while the export runs, then opens a second editor on a photo. The export state lives
 * in the ExportManager singleton, so what the first editor leaves behind decides whether the
 * second editor's export button reacts. exportThreadAlive looks for a live thread named nle-export
 * among all threads the runtime reports.
 */
package com.soldaza.phone.ui.edit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.os.Environment;

import com.cydalin.mid.project.Project;
import com.soldaza.R;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import app.export2.ExportManager;
import app.media4.MediaImporter;
import app.playback.PlaybackController;
import app.util2.LocalProjectManager;

/**
 * Export error path: the editor is left (back) while its export runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorExportLeaveTest {

    /** Leaving the editor ends its running export, so the next editor's export button works again. */
    @Test
    public void leavingTheEditorDuringItsExportLetsTheNextEditorExport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers 100000 free blocks on external storage so the export's room check passes, as
        // openExport does with that count.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Releases any earlier test's player so this editor loads its own project into it.
        PlaybackController.getInstance().release();
        ShadowLooper.idleMainLooper();
        MediaResourceInfo video = EditorTestSupport.video("quay");
        Project project = LocalProjectManager.getInstance().createProject(video.name, 320, 240, 13);
        MediaImporter.getDefault().setResources(new ArrayList<>(Collections.singletonList(video)));
        MainActivity.startWithFrom(app, project.getProjectId(), 13);
        // Builds the editor from the intent that startWithFrom queued, so the activity receives
        // the project id and the origin 13.
        ActivityController<MainActivity> editor = Robolectric.buildActivity(MainActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        MainActivity activity = editor.get();
        activity.findViewById(R.id.btn_export).performClick();
        ShadowLooper.idleMainLooper();
        // The first click dropped the export settings down, and this second click, after the
        // looper ran, starts the export.
        activity.findViewById(R.id.btn_export).performClick();
        assertTrue("export not started", ExportManager.getInstance().isExporting());

        // Leaves the editor as a user would: a back press, then the activity taken through pause,
        // stop and destroy.
        activity.onBackPressed();
        editor.pause().stop().destroy();
        // Polls at most 500 times at 10 ms, about 5 s, until the manager reports no export and no
        // nle-export thread is alive. Idling the looper on each pass lets callbacks posted by the
        // ending export run.
        for (int i = 0; i < 500 && (ExportManager.getInstance().isExporting() || exportThreadAlive()); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(ExportManager.getInstance().isExporting());

        MainActivity next = EditorTestSupport.openOn(EditorTestSupport.photo("pier", Color.BLUE));
        next.findViewById(R.id.btn_export).performClick();
        ShadowLooper.idleMainLooper();
        // A settings fragment under this tag shows that the second editor's click reached the
        // export flow.
        assertNotNull("the export button does nothing",
                next.getSupportFragmentManager().findFragmentByTag(MainActivity.EXPORT_SETTINGS_TAG));
    }

    /** Whether the engine's export thread still runs (also for the template and theme editors' tests). */
    public static boolean exportThreadAlive() {
        // The key set holds the threads alive when the call is made, and the match on the name is
        // exact.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("nle-export".equals(thread.getName()) && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }
}
