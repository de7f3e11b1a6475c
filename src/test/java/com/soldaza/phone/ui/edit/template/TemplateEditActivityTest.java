package com.soldaza.phone.ui.edit.template;

import static com.soldaza.phone.ui.market.list.MarketListActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.project.Project;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.template.lanrovo.ClipCropDialog;
import com.soldaza.phone.ui.resource.AddResourceActivity;
import com.soldaza.phone.ui.resource.MediaStoreProvider;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import app.util2.LocalProjectManager;

/**
 * J17: a template project opened from the drafts goes to the template editor; its slot is tapped,
 * the crop dialog confirmed, and the slot's clip takes the cropped picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TemplateEditActivityTest {

    @Test
    public void confirmedSlotCropPutsTheCroppedPictureIntoTheSlot() throws Exception {
        TemplateEditActivity activity = openAsTemplate("slot", Color.BLUE);
        String photo = activity.slots.get(0).getPath();

        activity.slotBar.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        ClipCropDialog dialog = (ClipCropDialog) activity.getSupportFragmentManager().findFragmentByTag(TemplateEditActivity.CROP_TAG);
        int mid = activity.slots.get(0).getMid();
        dialog.getDialog().findViewById(R.id.iv_preview_confirm).performClick();
        Clip clip = EditorManager.getEditManager().getClipById(mid);
        for (int i = 0; i < 100 && photo.equals(clip.getPath()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            clip = EditorManager.getEditManager().getClipById(mid);
        }
        assertNotEquals(photo, clip.getPath());
        assertTrue(new File(clip.getPath()).length() > 0);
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

    /** A photo slot's "select" lists our pictures; the one picked, cropped, becomes the slot's picture. */
    @Test
    public void photoSlotSelectPicksAPictureForTheSlot() throws Exception {
        TemplateEditActivity activity = openAsTemplate("photoSlot", Color.BLUE);
        String picked = EditorTestSupport.photo("photoSlotPicked", Color.RED).path;
        MediaStoreProvider.install(new File(picked));
        int mid = activity.slots.get(0).getMid();
        String photo = activity.slots.get(0).getPath();

        activity.slotBar.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        ClipCropDialog dialog = (ClipCropDialog) activity.getSupportFragmentManager().findFragmentByTag(TemplateEditActivity.CROP_TAG);
        dialog.getDialog().findViewById(R.id.btn_select).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddResourceActivity.FILTER_PHOTO, pick.intent.getIntExtra(AddResourceActivity.EXTRA_MEDIA_FILTER, -1));
        AddResourceActivity picker = Robolectric.buildActivity(AddResourceActivity.class, pick.intent).setup().get();
        waitFor(() -> picker.gridView.getChildCount() > 0 ? true : null);
        picker.gridView.getChildAt(0).performClick();
        picker.importButton.performClick();
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
        dialog.getDialog().findViewById(R.id.iv_preview_confirm).performClick();
        String slotPath = waitFor(() -> {
            String path = EditorManager.getEditManager().getClipById(mid).getPath();
            return path.equals(photo) ? null : path;
        });
        assertTrue(slotPath, slotPath.endsWith(".png"));
        assertEquals(Color.RED, BitmapFactory.decodeFile(slotPath).getPixel(0, 0));
        LocalProjectManager.deleteProject(project);
    }

    /** The project made from a picked photo, kept as a template (deleted by each test: the drafts list of other tests reads it). */
    private Project project;

    /** A project made from a picked photo, kept as a template and opened from the drafts in the template editor. */
    private TemplateEditActivity openAsTemplate(String name, int color) throws Exception {
        project = TemplateEditActivityExportTest.templateOf(name, color);
        return TemplateEditActivityExportTest.openTemplateEditor(project);
    }
}
