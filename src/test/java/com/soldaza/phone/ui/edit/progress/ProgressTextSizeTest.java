/*
 * Sets the progress bar's text size on the style page, confirms the panel, then reopens it and
 * checks that the seek bar and its label show that size again, first for 11 and then for 0. Each
 * opening goes through menu entry 1018 and the style tab, and openStylePage picks the page out of
 * the panel's child fragments.
 */
package com.soldaza.phone.ui.edit.progress;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.bean.BottomMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.progress.ProgressDialog;

/**
 * The progress bar's text size: the size chosen on the style page is what the page shows again
 * when the panel is opened anew, the smallest size included.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProgressTextSizeTest {

    @Test
    public void reopenedStylePageShowsTheChosenTextSize() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("barsize", Color.BLUE));
        // Running 0 after 11 makes the reopened page come back down to the seek bar's lowest value
        // instead of keeping the earlier one.
        for (int chosen : new int[]{11, 0}) {
            ProgressStyleFragment page = openStylePage(activity);
            SeekBar size = page.getView().findViewById(R.id.sb_text_size);
            size.setProgress(chosen);
            // The listener is called by hand, with fromUser true and then a stop of tracking, so
            // the page sees a finished user drag rather than only a programmatic setProgress.
            shadowOf(size).getOnSeekBarChangeListener().onProgressChanged(size, chosen, true);
            shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
            // Runs the work the listener posted before the panel is confirmed.
            ShadowLooper.idleMainLooper();
            ((ProgressDialog) page.getParentFragment()).completeButton.performClick();
            ShadowLooper.idleMainLooper();

            page = openStylePage(activity);
            size = page.getView().findViewById(R.id.sb_text_size);
            assertEquals(chosen, size.getProgress());
            // The label is progress plus one, so 11 reads "12" and 0 reads "1".
            assertEquals(String.valueOf(chosen + 1),
                    ((TextView) page.getView().findViewById(R.id.tv_size_progress)).getText().toString());
            ((ProgressDialog) page.getParentFragment()).completeButton.performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    /** As in ProgressStyleFragmentTest: entry 1018 handed to the editor's menu handler, then the style tab. */
    private static ProgressStyleFragment openStylePage(MainActivity activity) {
        activity.onMenuClick(new BottomMenu(1018, 0, 0));
        ShadowLooper.idleMainLooper();
        Fragment panel = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.BOTTOM_FRAGMENT_TAG);
        panel.getView().findViewById(R.id.tv_tab_style).performClick();
        ShadowLooper.idleMainLooper();
        for (Fragment page : panel.getChildFragmentManager().getFragments()) {
            if (page instanceof ProgressStyleFragment) {
                return (ProgressStyleFragment) page;
            }
        }
        // Reached only when the style tab left no ProgressStyleFragment among the panel's
        // children.
        throw new AssertionError("no style page");
    }
}
