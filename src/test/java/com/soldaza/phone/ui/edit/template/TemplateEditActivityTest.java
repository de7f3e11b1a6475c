package com.soldaza.phone.ui.edit.template;

import static com.soldaza.phone.ui.market.list.MarketListActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.cydalin.jni.NativeExportClip;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.project.Project;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.template.lanrovo.ClipCropDialog;
import com.soldaza.phone.ui.resource.AddResourceActivity;
import com.soldaza.phone.ui.resource.MediaStoreProvider;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import app.export2.ExportManager;
import app.media3.EditorManager;
import app.ui.base2.AppContext;
import app.util2.LocalProjectManager;
import render2.RenderManager;

/**
 * A template project opened from the drafts goes to the template editor; its slot is tapped,
 * the crop dialog confirmed, and the slot's clip takes the cropped picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TemplateEditActivityTest {

    @Test
    public void confirmedSlotCropPutsTheCroppedPictureIntoTheSlot() throws Exception {
        TemplateEditActivity activity = openAsTemplate("slot", Color.BLUE);

        String cropped = TemplateEditActivityExportTest.cropTheFirstSlot(activity);
        assertTrue(new File(cropped).length() > 0);
        LocalProjectManager.deleteProject(project);
    }

    /** The player's back button goes fullscreen over the slot bar; its exit button comes back to it. */
    @Test
    public void fullscreenHidesTheSlotBarAndExitShowsItAgain() throws Exception {
        TemplateEditActivity activity = openAsTemplate("fullscreenSlot", Color.GREEN);
        View player = activity.playFragment.getView();

        player.findViewById(R.id.ivPlayerBack).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.playFragment.fullscreen);
        assertEquals(View.GONE, activity.slotBar.getVisibility());

        player.findViewById(R.id.ivExitFullscreen).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.playFragment.fullscreen);
        assertEquals(View.VISIBLE, activity.slotBar.getVisibility());
        LocalProjectManager.deleteProject(project);
    }

    /** The template opened from the drafts, played and closed (back) twice: the second editor's preview plays its own project. */
    @Test
    public void closedEditorLetsTheNextEditorPlayItsProject() throws Exception {
        project = TemplateEditActivityExportTest.templateOf("reopened", Color.RED);
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 2; i++) {
            LocalProjectManager.getInstance().openProjectEditor(app, project);
            ActivityController<TemplateEditActivity> editor = Robolectric.buildActivity(TemplateEditActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            editor.get().playFragment.surfaceListener.onSurfaceCreated(360, 640);
            waitFor(TemplateEditActivityExportTest::previewPlaysTheProject);
            editor.get().onBackPressed();
            editor.pause().stop().destroy();
        }
        LocalProjectManager.deleteProject(project);
    }

    /** A photo slot's "select" lists our pictures; the one picked, cropped, becomes the slot's picture. */
    @Test
    public void photoSlotSelectPicksAPictureForTheSlot() throws Exception {
        TemplateEditActivity activity = openAsTemplate("photoSlot", Color.BLUE);
        String picked = EditorTestSupport.photo("photoSlotPicked", Color.RED).path;
        MediaStoreProvider.install(new File(picked));
        int mid = activity.slots.get(0).getMid();
        String photo = activity.slots.get(0).getPath();

        selectAndConfirm(activity, 0, AddResourceActivity.FILTER_PHOTO);
        String slotPath = waitFor(() -> {
            String path = EditorManager.getEditManager().getClipById(mid).getPath();
            return path.equals(photo) ? null : path;
        });
        assertTrue(slotPath, slotPath.endsWith(".png"));
        assertEquals(Color.RED, BitmapFactory.decodeFile(slotPath).getPixel(0, 0));
        LocalProjectManager.deleteProject(project);
    }

    /**
     * A video slot's "select" lists our videos; the one picked is transcoded over the slot's
     * length into the slot, the template project saved with it, and the preview plays the template
     * again.
     */
    @Test
    public void videoSlotSelectPutsTheTranscodedVideoIntoTheSlot() throws Exception {
        // The template's slot holds a 2-s video; our other video, "tide", lasts 3 s.
        MediaResourceInfo slotVideo = videoTemplate("breakwater");
        try {
            String tide = EditorTestSupport.video("tide").path;
            MediaStoreProvider.install(new File(tide));
            // The host's player and decoder know both videos (320x240).
            for (String video : new String[] {slotVideo.path, tide}) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(video.equals(tide) ? 3000 : 2000, 0));
                DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(video)));
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
            }
            TemplateEditActivity activity = TemplateEditActivityExportTest.openTemplateEditor(project);
            // The preview comes up and plays the editor's project.
            activity.playFragment.surfaceListener.onSurfaceCreated(360, 640);
            waitFor(TemplateEditActivityExportTest::previewPlaysTheProject);
            int mid = activity.slots.get(1).getMid();
            String old = activity.slots.get(1).getPath();

            ClipCropDialog dialog = selectAndConfirm(activity, 1, AddResourceActivity.FILTER_VIDEO);
            // The transcode's surface comes up; its export starts 2 s after its player is ready.
            dialog.surfaceListener.onSurfaceCreated(360, 640);
            String slotPath = waitFor(() -> {
                Clip clip = EditorManager.getEditManager().getClipById(mid);
                return clip == null || clip.getPath().equals(old) ? null : clip.getPath();
            });
            assertEquals(dialog.outputPath, slotPath);
            assertNotEquals(tide, slotPath);
            assertTrue(new File(slotPath).length() > 0);
            int fps = AppContext.getInstance().getFrameRate();
            assertEquals(dialog.clipDuration * fps / 1000, EditorManager.getEditManager().getClipById(mid).getTrimLength());
            Clip saved = LocalProjectManager.getInstance().getProjectById(project.getProjectId()).getDataSource().getClipBy(mid);
            assertEquals(slotPath, saved.getPath());
            // The dialog is gone; the template editor's preview plays its own project again, and its load on the
            // executor has ended with its player ready (the export's dialog starts only an idle player).
            waitFor(TemplateEditActivityExportTest::previewPlaysTheProject);
            TemplateEditActivityExportTest.waitForTheExecutor();
            assertEquals(project.getProjectId(), LocalProjectManager.getInstance().getCurrentProject().getProjectId());
            assertSame(LocalProjectManager.getInstance().getCurrentProject().getDataSource(), EditorManager.getEditManager().currentDataSource());
            assertTrue(RenderManager.getInstance().listeners.contains(activity.playFragment.surfaceListener));
            waitFor(() -> ExportManager.getInstance().isReady() ? null : true);
            // Exported through the settings: the engine is handed no swap of the slot's file back to the old video.
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
            TemplateEditActivityExportTest.exportThroughTheSettings(activity);
            RenderManager.getInstance().notifySurfaceEvent(0, 360, 640);
            NativeExportClip engine = waitFor(() -> ExportManager.getInstance().isExporting() ? ExportManager.getInstance().exportClip : null);
            EditorTestSupport.awaitShare();
            assertFalse(engine.getMediaPaths().toString(), engine.getMediaPaths().containsValue(old));
            waitFor(TemplateEditActivityExportTest::previewPlaysTheProject);
            waitFor(() -> ExportManager.getInstance().isReady() ? null : true);
        } finally {
            LocalProjectManager.deleteProject(project);
        }
    }

    /** A video slot's crop dialog shows the video's frames side by side in its strip, and "Replace" inside its window. */
    @Test
    public void videoSlotDialogShowsItsFramesAndReplaceInTheWindow() throws Exception {
        MediaResourceInfo slotVideo = videoTemplate("strip");
        try {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(slotVideo.path), new ShadowMediaPlayer.MediaInfo(2000, 0));
            // The decoder gives the strip's five frames: every 399 ms of the 2 s (ClipCropDialog.extractFrames).
            ShadowMediaMetadataRetriever.addMetadata(slotVideo.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
            for (long ms = 0; ms < 2000; ms += 399) {
                ShadowMediaMetadataRetriever.addFrame(slotVideo.path, ms * 1000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
            }
            TemplateEditActivity activity = TemplateEditActivityExportTest.openTemplateEditor(project);
            activity.slotBar.getChildAt(1).performClick();
            ShadowLooper.idleMainLooper();
            ClipCropDialog dialog = (ClipCropDialog) activity.getSupportFragmentManager().findFragmentByTag(TemplateEditActivity.CROP_TAG);
            waitFor(() -> dialog.frameBitmaps.size() == 5 ? true : null);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

            RecyclerView strip = dialog.frameRecycler;
            assertTrue("frames shown: " + strip.getChildCount(), strip.getChildCount() > 1);
            assertTrue(strip.getChildAt(0).getHeight() > 0 && strip.getChildAt(1).getLeft() >= strip.getChildAt(0).getRight());
            // "Replace" lies inside the dialog's content (600 dp high), which lies inside the window.
            View window = dialog.getDialog().getWindow().getDecorView();
            View content = window.findViewById(android.R.id.content);
            View replace = dialog.getDialog().findViewById(R.id.btn_select);
            int[] area = new int[2];
            int[] at = new int[2];
            content.getLocationOnScreen(area);
            replace.getLocationOnScreen(at);
            int bottom = area[1] + content.getHeight();
            assertTrue("Replace at " + at[1] + "-" + (at[1] + replace.getHeight()) + " px of " + area[1] + "-" + bottom + " in " + window.getHeight(),
                    at[1] >= area[1] && at[1] + replace.getHeight() <= bottom && bottom <= window.getHeight());
            dialog.dismiss();
            // The preview takes the player back (TemplateEditActivity.takeBackPlayer).
            waitFor(TemplateEditActivityExportTest::previewPlaysTheProject);
        } finally {
            LocalProjectManager.deleteProject(project);
        }
    }

    /** A video slot's crop dialog, closed with its cancel button, lets its preview player go. */
    @Test
    public void closedVideoSlotDialogReleasesItsPreviewPlayer() throws Exception {
        MediaResourceInfo slotVideo = videoTemplate("released");
        try {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(slotVideo.path), new ShadowMediaPlayer.MediaInfo(2000, 0));
            TemplateEditActivity activity = TemplateEditActivityExportTest.openTemplateEditor(project);
            activity.slotBar.getChildAt(1).performClick();
            ShadowLooper.idleMainLooper();
            ClipCropDialog dialog = (ClipCropDialog) activity.getSupportFragmentManager().findFragmentByTag(TemplateEditActivity.CROP_TAG);
            MediaPlayer preview = dialog.player.mediaPlayer;

            dialog.getDialog().findViewById(R.id.iv_preview_cancel).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());
            waitFor(TemplateEditActivityExportTest::previewPlaysTheProject);
        } finally {
            LocalProjectManager.deleteProject(project);
        }
    }

    /** Slot index's "select" asks the picker for filter, picks its first item, and confirms it in the crop dialog. */
    private static ClipCropDialog selectAndConfirm(TemplateEditActivity activity, int index, int filter) throws Exception {
        activity.slotBar.getChildAt(index).performClick();
        ShadowLooper.idleMainLooper();
        ClipCropDialog dialog = (ClipCropDialog) activity.getSupportFragmentManager().findFragmentByTag(TemplateEditActivity.CROP_TAG);
        dialog.getDialog().findViewById(R.id.btn_select).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(filter, pick.intent.getIntExtra(AddResourceActivity.EXTRA_MEDIA_FILTER, -1));
        AddResourceActivity picker = Robolectric.buildActivity(AddResourceActivity.class, pick.intent).setup().get();
        waitFor(() -> picker.gridView.getChildCount() > 0 ? true : null);
        picker.gridView.getChildAt(0).performClick();
        picker.importButton.performClick();
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
        dialog.getDialog().findViewById(R.id.iv_preview_confirm).performClick();
        return dialog;
    }

    /** The project made from a picked photo, kept as a template (deleted by each test: the drafts list of other tests reads it). */
    private Project project;

    /** A template of a photo slot and a 2-s video slot (the project); gives the slot's video. */
    private MediaResourceInfo videoTemplate(String name) throws Exception {
        MediaResourceInfo slotVideo = EditorTestSupport.video(name + "Clip");
        slotVideo.duration = slotVideo.endUs = 2000L;
        // As a template's "Use" fills its slot (MediaImporter.fillClipFromInfo), the video is its own original.
        slotVideo.orgPath = slotVideo.path;
        project = TemplateEditActivityExportTest.templateOf(new MediaResourceInfo[] {EditorTestSupport.photo(name + "Photo", Color.GRAY), slotVideo});
        return slotVideo;
    }

    /** A project made from a picked photo, kept as a template and opened from the drafts in the template editor. */
    private TemplateEditActivity openAsTemplate(String name, int color) throws Exception {
        project = TemplateEditActivityExportTest.templateOf(name, color);
        return TemplateEditActivityExportTest.openTemplateEditor(project);
    }
}
