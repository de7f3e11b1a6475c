/*
 * Robolectric tests that open CameraActivity and show its beauty dialog. They lay views out by
 * hand so the lists create rows, click a row, and then read the effect parameters that the
 * camera's effectRenderer holds under beautyId or makeupId. findMakeupList searches the dialog's
 * view tree for the beauty list.
 */
package app.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import app.sticker.state.ParamBeautyGpu;
import app.sticker.state.ParamMakeup;

import com.google.android.material.tabs.TabLayout;
import com.soldaza.R;
import com.soldaza.phone.ui.camera.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Beauty: the camera's Beauty button opens the beauty dialog; the user picks the first beauty
 * item (whitening) and drags the slider to 80, which becomes the whitening value (0.8) of the
 * camera's beauty effect.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraBeautyDialogTest {

    @Test
    public void whiteningSliderSetsTheCamerasBeautyEffect() {
        ActivityController<CameraActivity> controller = openCamera();
        CameraActivity camera = controller.get();
        CameraBeautyDialog dialog = camera.showBeautyDialog();
        ShadowLooper.idleMainLooper();
        // Held for the check at the end that the second value is left alone.
        ParamBeautyGpu beauty = camera.effectRenderer.getSticker(camera.beautyId);
        assertNotNull(beauty);
        // The dialog opens on the default whitening of 50.
        assertEquals(0.5f, beauty.getValue(0), 1e-4f);

        View root = dialog.getRootView();
        // Lists get no child rows until they are measured and laid out, so the root and then the
        // list itself are laid out before a row is clicked.
        layOut(root, 1920);
        ShadowLooper.idleMainLooper();
        RecyclerView list = findMakeupList(root);
        assertNotNull("the beauty items are listed", list);
        layOut(list, 400);
        assertTrue(list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();

        SeekBar slider = root.findViewById(R.id.sb_progress);
        assertEquals(View.VISIBLE, root.findViewById(R.id.camera_beauty_seekbar_content).getVisibility());
        // The asserts read progress as hundredths: the default 50 was 0.5, and 80 must give 0.8.
        slider.setProgress(80);
        ShadowLooper.idleMainLooper();

        // Fetched again from the renderer. Value 1, read from the object fetched before the drag,
        // must still be 0.5.
        assertEquals(0.8f, ((ParamBeautyGpu) camera.effectRenderer.getSticker(camera.beautyId)).getValue(0), 1e-4f);
        assertEquals(0.5f, beauty.getValue(1), 1e-4f);
        // Runs the rest of the activity lifecycle so the camera does not stay resumed into the
        // next test.
        controller.pause().stop().destroy();
    }

    /** Makeup: the Makeup tab lists the looks (a "none" first); the eye shadow picked goes on the camera's makeup effect. */
    @Test
    public void makeupPickedSetsTheCamerasMakeup() {
        ActivityController<CameraActivity> controller = openCamera();
        CameraBeautyDialog dialog = controller.get().showBeautyDialog();
        ShadowLooper.idleMainLooper();
        ((TabLayout) dialog.getRootView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        layOut(dialog.getRootView(), 1920);
        // The Makeup page's list is taken from the fragment that the dialog's child fragment
        // manager holds under tag f1.
        RecyclerView list = ((BeautyListFragment) dialog.getChildFragmentManager().findFragmentByTag("f1")).recyclerView;
        assertEquals(4, list.getAdapter().getItemCount());
        // Scrolling and then laying out gives the row at adapter position 1, the first look after
        // "none", a view holder to click.
        list.scrollToPosition(1);
        layOut(list, 400);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();

        ParamMakeup makeup = controller.get().effectRenderer.getSticker(controller.get().makeupId);
        // The picked look sets the eye shadow image path on the makeup effect's item at index 4.
        assertEquals("makeup/eyeshadow/MZH01/eyeshadow.png", makeup.items.get(4).resPath);
        controller.pause().stop().destroy();
    }

    private static ActivityController<CameraActivity> openCamera() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra(CameraActivity.EXTRA_SOURCE, 12);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Width is exactly 1080 px and height at most maxHeight; the view is then laid out at its
     * measured height.
     */
    private static void layOut(View view, int maxHeight) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /**
     * Depth-first search in child order that returns the first RecyclerView whose adapter is a
     * MakeupAdapter, or null when there is none.
     */
    static RecyclerView findMakeupList(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof MakeupAdapter) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findMakeupList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
