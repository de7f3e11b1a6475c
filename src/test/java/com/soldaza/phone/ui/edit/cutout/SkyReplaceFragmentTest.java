package com.soldaza.phone.ui.edit.cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.chromakey.BottomCutoutFragment;
import app.media3.EditorManager;

import com.cydalin.mid.base.SkyReplaceInfo;
import com.cydalin.mid.media.MediaClip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.bean.BottomMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Sky replace: on a tapped video clip the smart-key panel's sky replace page lists the preset
 * skies (the first one is applied on opening); picking the third preset replaces the clip's sky with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SkyReplaceFragmentTest {

    @Test
    public void pickedPresetBecomesTheClipsSky() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.video("landscape"));
        int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();
        String source = ((MediaClip) EditorManager.getEditManager().getClipById(mid)).getPath();
        // Smart key (2019) is handed to the editor's menu handler as MainActivity hands on its sub-menu entries.
        activity.onMenuClick(new BottomMenu(2019, 0, 0));
        ShadowLooper.idleMainLooper();
        Fragment panel = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.BOTTOM_FRAGMENT_TAG);
        assertTrue(panel instanceof BottomCutoutFragment);
        Thread.sleep(600);
        panel.getView().findViewById(R.id.cl_function_sky_replace).performClick();
        ShadowLooper.idleMainLooper();

        SkyReplaceFragment sky = null;
        for (Fragment child : panel.getChildFragmentManager().getFragments()) {
            if (child instanceof SkyReplaceFragment) sky = (SkyReplaceFragment) child;
        }
        assertNotNull("the sky replace page is shown", sky);
        RecyclerView grid = (RecyclerView) sky.getView();
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        String preset = sky.buildPresetList().get(2).getPath();
        // The grid drops taps within half a second of the last one (ClickUtil.isFastClick).
        Thread.sleep(600);
        grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_cover).performClick();
        for (int i = 0; i < 100 && !preset.equals(skyPath(mid)); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        SkyReplaceInfo info = ((MediaClip) EditorManager.getEditManager().getClipById(mid)).getSkyReplaceInfo();
        assertEquals(preset, info.getSkyReplacePath());
        // The clip keeps its own video as the source of later replacements.
        assertEquals(source, info.getPathBeforeSkyReplace());
    }

    private static String skyPath(int mid) {
        SkyReplaceInfo info = ((MediaClip) EditorManager.getEditManager().getClipById(mid)).getSkyReplaceInfo();
        return info == null ? null : info.getSkyReplacePath();
    }
}
