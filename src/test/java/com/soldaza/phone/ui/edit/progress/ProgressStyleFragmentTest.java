package com.soldaza.phone.ui.edit.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.ProgressPresetStyle;
import com.cydalin.mid.progress.ProgressClip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.bean.BottomMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import app.progress.ProgressDialog;

/**
 * On the progress panel's style page, picking the second preset restyles the project's
 * progress bar: its style slug (what the bar's drawing reads) and background colour become the preset's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProgressStyleFragmentTest {

    @Test
    public void pickingAPresetRestylesTheProgressBar() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("hill", Color.YELLOW));
        // As in ProgressDialogTest: the entry 1018 handed to the editor's menu handler.
        activity.onMenuClick(new BottomMenu(1018, 0, 0));
        ShadowLooper.idleMainLooper();
        Fragment panel = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.BOTTOM_FRAGMENT_TAG);
        assertTrue(panel instanceof ProgressDialog);

        panel.getView().findViewById(R.id.tv_tab_style).performClick();
        ShadowLooper.idleMainLooper();
        ProgressStyleFragment stylePage = null;
        for (Fragment page : panel.getChildFragmentManager().getFragments()) {
            if (page instanceof ProgressStyleFragment) {
                stylePage = (ProgressStyleFragment) page;
            }
        }
        RecyclerView styles = stylePage.getView().findViewById(R.id.rv_style);
        tapSecondStyle(styles);

        ProgressClip bar = (ProgressClip) EditorManager.getEditManager().currentDataSource().getClipsByType(18).get(0);
        assertEquals("slug_progress_style_2", bar.getStyleSlug());
        assertEquals(ProgressPresetStyle.PresetStyle2.bgColor, bar.getBgColor());
    }

    /** Taps the second style of the style page's list, laid out as the screen shows it. */
    public static void tapSecondStyle(RecyclerView styles) {
        styles.scrollToPosition(1);
        styles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        styles.layout(0, 0, 1080, 400);
        styles.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }
}
