/*
 * Tests the export flow from the editor. Each test opens it through openExport with a chosen
 * number of free blocks: 100000 lets the storage check pass and 0 makes it fail. The settings
 * sheet is found by MainActivity.EXPORT_SETTINGS_TAG, and a second click on the export button
 * starts or refuses the export. Results are read from ExportManager's singleton fields, the
 * activity's exportPath, the shadow content resolver's recorded inserts and the next activity the
 * application started. The pro-feature test clears ProFeatureManager in a finally block so its
 * state does not reach later tests.
 */
package com.soldaza.phone.ui.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.view.View;

import com.soldaza.R;
import com.soldaza.phone.ui.homepage.ShareActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.export2.ExportConfirmDialog;
import app.export2.ExportManager;
import app.profeature.ProFeatureDialog;
import app.profeature.ProFeatureManager;

/**
 * In the editor the export button drops the export settings down, 480p and 24 fps are picked
 * there (a video project: stills alone would export at 25 fps), the export button exports the
 * project: the MP4 is written, added to the gallery (MediaStore) and handed to ShareActivity. The
 * settings scroll: the remove-watermark switch below them comes into the window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityExportTest {

    /**
     * Picks the 480 and 24 fps rows, exports, and checks the shared path, the size, the frame rate
     * and the gallery record.
     */
    @Test
    public void exportButtonSavesThe480pVideoToTheGalleryAndOpensSharing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = EditorTestSupport.openExport(100000, EditorTestSupport.video("harbour"));
        ExportConfirmDialog settings = (ExportConfirmDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(MainActivity.EXPORT_SETTINGS_TAG);
        assertNotNull(settings);
        // The remove-watermark switch below the settings scrolls into the window.
        View watermark = settings.getView().findViewById(R.id.switch_remove_watermark);
        // Asking with immediate set to true makes the scrolling parent bring the switch's own
        // bounds into view at once.
        watermark.requestRectangleOnScreen(new Rect(0, 0, watermark.getWidth(), watermark.getHeight()), true);
        ShadowLooper.idleMainLooper();
        assertTrue(watermark.getGlobalVisibleRect(new Rect()));
        settings.getView().findViewById(R.id.fl_exportsettings_480).performClick();
        settings.getView().findViewById(R.id.fl_exportsettings_frame24).performClick();
        activity.findViewById(R.id.btn_export).performClick();

        Intent share = EditorTestSupport.awaitShare();
        String path = share.getStringExtra(ShareActivity.EXTRA_EXPORT_PATH);
        assertEquals(activity.project.getExportVideoPath(), path);
        // Exported at the picked 480p.
        assertEquals(480, Math.min(ExportManager.getInstance().width, ExportManager.getInstance().height));
        assertEquals(24, ExportManager.getInstance().frameRate);
        assertTrue(path, new File(path).length() > 0);
        ContentValues saved = null;
        // Scans every insert the resolver recorded and keeps the last one for the video collection
        // whose DATA column is the exported path.
        for (ShadowContentResolver.InsertStatement insert : shadowOf(app.getContentResolver()).getInsertStatements()) {
            if (MediaStore.Video.Media.EXTERNAL_CONTENT_URI.equals(insert.getUri())
                    && path.equals(insert.getContentValues().getAsString(MediaStore.MediaColumns.DATA))) {
                saved = insert.getContentValues();
            }
        }
        assertNotNull("not in the gallery", saved);
        assertEquals("video/mp4", saved.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // The gallery size must equal the written file's length in bytes.
        assertEquals(new File(path).length(), (long) saved.getAsLong(MediaStore.MediaColumns.SIZE));
    }

    @Test
    public void pickedProResolutionWithoutVipGoesToTheProFeatureDialogInsteadOfExporting() throws Exception {
        // A photo project with the 1080 row picked and no VIP must open the pro dialog instead of
        // exporting.
        MainActivity activity = EditorTestSupport.openExport(100000, EditorTestSupport.photo("meadow", Color.GREEN));
        try {
            ExportConfirmDialog settings = (ExportConfirmDialog) activity.getSupportFragmentManager()
                    .findFragmentByTag(MainActivity.EXPORT_SETTINGS_TAG);
            // Each pro badge shows at the end of its own resolution's row.
            View sheet = settings.getView();
            assertBadgeAtRowEnd(sheet.findViewById(R.id.rl_exportsettings_1080), sheet.findViewById(R.id.iv_pro_1080p));
            assertBadgeAtRowEnd(sheet.findViewById(R.id.rl_exportsettings_2K), sheet.findViewById(R.id.iv_pro_2K));
            assertBadgeAtRowEnd(sheet.findViewById(R.id.rl_exportsettings_4K), sheet.findViewById(R.id.iv_pro_4K));
            sheet.findViewById(R.id.rl_exportsettings_1080).performClick();
            activity.findViewById(R.id.btn_export).performClick();
            ShadowLooper.idleMainLooper();

            // The dialog is found under the tag "ProFeatureDialog".
            assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ProFeatureDialog") instanceof ProFeatureDialog);
            assertFalse(ExportManager.getInstance().isExporting());
            assertNull(activity.exportPath);
            // No activity was started, so ShareActivity was not opened.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            ProFeatureManager.getInstance().clearAll();
        }
    }

    /** Asserts that the badge shows within the row's height, in its last quarter. */
    private static void assertBadgeAtRowEnd(View row, View badge) {
        int[] rowAt = new int[2];
        int[] badgeAt = new int[2];
        row.getLocationInWindow(rowAt);
        badge.getLocationInWindow(badgeAt);
        // The badge's vertical span lies within the row's, and its right edge passes three
        // quarters of the row width. For example, a row at x 0 that is 400 px wide needs a badge
        // ending beyond x 300.
        assertTrue(badge.isShown() && badgeAt[1] >= rowAt[1] && badgeAt[1] + badge.getHeight() <= rowAt[1] + row.getHeight()
                && badgeAt[0] + badge.getWidth() > rowAt[0] + row.getWidth() * 3 / 4);
    }

    @Test
    public void exportWithoutRoomForTheVideoSaysSoAndWritesNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Zero free blocks make the room check fail as soon as the export is asked for.
        MainActivity activity = EditorTestSupport.openExport(0, EditorTestSupport.photo("glacier", Color.WHITE));
        activity.findViewById(R.id.btn_export).performClick();
        ShadowLooper.idleMainLooper();

        // The latest toast must be the not-enough-storage text, with no export, no path and no
        // activity started.
        assertEquals(app.getString(R.string.export_not_enough_rom), ShadowToast.getTextOfLatestToast());
        assertFalse(ExportManager.getInstance().isExporting());
        assertNull(activity.exportPath);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
