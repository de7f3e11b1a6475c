/*
 * Drives the camera's beauty dialog under Robolectric and checks what Reset and Remove leave in
 * the effect renderer's beauty, face-shape and makeup stickers. Each test builds CameraActivity,
 * opens the dialog, then measures and lays out its views by hand so that the lists bind view
 * holders that can be clicked. It idles the main looper after each step so that posted work runs
 * before the next step or assertion. The pick helper scrolls, lays out, clicks an item and then
 * sets the slider, in that order, because the slider acts on whichever item was clicked last.
 */
package app.makeup;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import app.sticker.state.ParamBeautyGpu;
import app.sticker.state.ParamFacialShape;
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
 * Beauty, the beauty tab's Reset and Remove: Reset gives every beauty value its default
 * (whitening and smoothing 50, face shapes 4 and 5 at 30, two-way shapes at their middle), Remove
 * takes every beauty value off (whitening to nothing, two-way shapes at their middle), and the
 * slider shows the picked item's new value.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraBeautyResetTest {

    @Test
    public void resetRestoresTheDefaultsAndRemoveTakesTheBeautyOff() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra(CameraActivity.EXTRA_SOURCE, 12);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        CameraActivity camera = controller.get();
        // Runs the work the activity posted during setup before the dialog is opened from it.
        ShadowLooper.idleMainLooper();
        CameraBeautyDialog dialog = camera.showBeautyDialog();
        ShadowLooper.idleMainLooper();
        // These sticker objects are fetched once and read again after every click below.
        ParamBeautyGpu beauty = camera.effectRenderer.getSticker(camera.beautyId);
        ParamFacialShape shape = camera.effectRenderer.getSticker(camera.facialShapeId);
        View root = dialog.getRootView();
        // The dialog's views get no size until they are measured and laid out here, and a
        // RecyclerView with no layout holds no view holders for findViewHolderForAdapterPosition
        // to return.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        ShadowLooper.idleMainLooper();
        RecyclerView list = CameraBeautyDialogTest.findMakeupList(root);
        // A face shape (type 4) raised to 70, a two-way shape (type 6) to 20, whitening to 80.
        SeekBar slider = root.findViewById(R.id.sb_progress);
        // Whitening is picked last, so after Reset and Remove the slider shows the whitening
        // value.
        pick(list, 3, slider, 70);
        pick(list, 5, slider, 20);
        pick(list, 0, slider, 80);
        assertEquals(70, shape.getLevel(1));
        // The slider value 20 on the two-way shape reads back as −60, which fits a middle of 50
        // standing for level 0: (20 − 50) × 2 = −60.
        assertEquals(-60, shape.getLevel(3));
        // Whitening stores the slider value divided by 100: 80 becomes 0.8.
        assertEquals(0.8f, beauty.getValue(0), 1e-4f);

        root.findViewById(R.id.tv_reset).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0.5f, beauty.getValue(0), 1e-4f);
        assertEquals(0.5f, beauty.getValue(1), 1e-4f);
        // Levels 1 and 2 are the two face shapes that default to 30, and level 3 is the two-way
        // shape that goes back to its middle, 0.
        assertEquals(30, shape.getLevel(1));
        assertEquals(30, shape.getLevel(2));
        assertEquals(0, shape.getLevel(3));
        // The slider shows 50 because the picked item, whitening, went back to 0.5.
        assertEquals(50, slider.getProgress());

        root.findViewById(R.id.tv_remove).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0f, beauty.getValue(0), 1e-4f);
        assertEquals(0f, beauty.getValue(1), 1e-4f);
        assertEquals(0, shape.getLevel(1));
        assertEquals(0, shape.getLevel(3));
        // The picked whitening item now shows 0.
        assertEquals(0, slider.getProgress());
        // Tears the activity down so that it does not run on into the next test.
        controller.pause().stop().destroy();
    }

    /** Reset on the beauty tab leaves the eye shadow picked on the makeup tab on. */
    @Test
    public void resetKeepsThePickedMakeup() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra(CameraActivity.EXTRA_SOURCE, 12);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        CameraActivity camera = controller.get();
        ShadowLooper.idleMainLooper();
        CameraBeautyDialog dialog = camera.showBeautyDialog();
        ShadowLooper.idleMainLooper();
        View root = dialog.getRootView();
        TabLayout tabs = root.findViewById(R.id.tab_layout);
        // Tab 1 is the makeup tab, where the eye shadow is picked.
        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        // Fragments in the pager are found by tag, and "f1" is the page at position 1, the makeup
        // list.
        RecyclerView looks = ((BeautyListFragment) dialog.getChildFragmentManager().findFragmentByTag("f1")).recyclerView;
        looks.scrollToPosition(1);
        looks.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        looks.layout(0, 0, 1080, looks.getMeasuredHeight());
        looks.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        // The test goes back to tab 0 because Reset is clicked there.
        tabs.getTabAt(0).select();
        ShadowLooper.idleMainLooper();

        root.findViewById(R.id.tv_reset).performClick();
        ShadowLooper.idleMainLooper();
        ParamMakeup makeup = camera.effectRenderer.getSticker(camera.makeupId);
        // Item 4 of the makeup sticker must still hold the eye shadow picked above.
        assertEquals("makeup/eyeshadow/MZH01/eyeshadow.png", makeup.items.get(4).resPath);
        controller.pause().stop().destroy();
    }

    /** Picks the beauty item at this place of the list and drags the slider to the value. */
    private static void pick(RecyclerView list, int position, SeekBar slider, int value) {
        // Scrolling comes before layout, so the layout binds a holder at this position.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The click is idled through so that the slider is bound to the newly picked item before
        // its value is set.
        ShadowLooper.idleMainLooper();
        slider.setProgress(value);
        // Lets the slider change reach the sticker before the caller asserts on it.
        ShadowLooper.idleMainLooper();
    }
}
