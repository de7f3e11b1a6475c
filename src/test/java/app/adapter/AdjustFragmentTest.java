/*
 * Drives the editor's adjust page through its slider, list rows and compare view on a one-photo
 * project, then reads the clip's colour values back from the edit manager. The slider keeps 100 as
 * zero, so progress 130 stores +30 and 80 stores -20. Each test opens panel 2014 and takes page 1
 * of its tabs.
 */
package app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.MultiKeyFrameInfo;
import com.cydalin.mid.media.MediaClip;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.check.KeyFrameUtils;
import app.filter.FilterAdjustDialog;
import app.media3.EditorManager;

/**
 * The adjust page's list: each adjust row drives its own property of the clip with its own slider
 * value, and the leading "none" row puts all six back to 0; the page opens on the clip's values; the
 * compare button held shows the clip without its adjustment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdjustFragmentTest {

    @Test
    public void eachRowKeepsItsOwnValueAndNoneResetsThemAll() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("adjustrows", Color.MAGENTA));
        // The clip's mid is kept so the clip can be fetched again from the edit manager after
        // changes.
        int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();
        FilterAdjustDialog dialog = (FilterAdjustDialog) EditorTestSupport.openPanel(activity, 2014);
        AdjustFragment page = (AdjustFragment) dialog.tabPageLayout.getFragment(1);

        // Brightness is the row selected when the page opens, so this sets it to +30.
        drag(page, 130);
        // The contrast row (after "none" and brightness) gets its own value.
        tapRow(page, 2);
        // A row not yet touched shows 100, its zero.
        assertEquals(100, page.seekBar.getProgress());
        drag(page, 80);
        MediaClip clip = (MediaClip) EditorManager.getEditManager().getClipById(mid);
        assertEquals(30, (int) clip.getColorBrightness());
        // Brightness kept its +30 while contrast took 80 - 100 = -20, so the drag reached only the
        // selected row.
        assertEquals(-20, (int) clip.getColorConstrast());
        // Back on brightness the slider shows brightness's value again.
        tapRow(page, 1);
        // The slider is reloaded from the row's stored value, 100 + 30.
        assertEquals(130, page.seekBar.getProgress());

        tapRow(page, 0);
        assertEquals(0, (int) clip.getColorBrightness());
        assertEquals(0, (int) clip.getColorConstrast());
        // After the none row every value is 0 and the slider is back at its zero of 100.
        assertEquals(100, page.seekBar.getProgress());
    }

    @Test
    public void reopenedPageShowsTheClipsStoredValue() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("adjustreopen", Color.CYAN));
        EditorTestSupport.tapFirstClip(activity);
        FilterAdjustDialog dialog = (FilterAdjustDialog) EditorTestSupport.openPanel(activity, 2014);
        drag((AdjustFragment) dialog.tabPageLayout.getFragment(1), 145);
        // Confirms the panel so the value is stored on the clip before the panel is opened again.
        dialog.completeButton.performClick();
        ShadowLooper.idleMainLooper();

        dialog = (FilterAdjustDialog) EditorTestSupport.openPanel(activity, 2014);
        AdjustFragment page = (AdjustFragment) dialog.tabPageLayout.getFragment(1);
        assertEquals(145, page.seekBar.getProgress());
        // The label shows the stored value, 145 - 100 = 45, not the raw progress.
        assertEquals("45", page.progressText.getText().toString());
    }

    @Test
    public void compareHeldShowsTheClipUnadjustedUntilReleased() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("adjustcompare", Color.YELLOW));
        int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();
        FilterAdjustDialog dialog = (FilterAdjustDialog) EditorTestSupport.openPanel(activity, 2014);
        AdjustFragment page = (AdjustFragment) dialog.tabPageLayout.getFragment(1);
        drag(page, 130);
        MediaClip clip = (MediaClip) EditorManager.getEditManager().getClipById(mid);

        long now = SystemClock.uptimeMillis();
        // While the compare view is held down, the clip shows without its adjustment: brightness
        // reads 0 and confirming is disabled.
        page.compareView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(0, (int) clip.getColorBrightness());
        assertFalse(dialog.completeButton.isEnabled());

        page.compareView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
        // Release restores the +30 from progress 130 and enables confirming again.
        assertEquals(30, (int) clip.getColorBrightness());
        assertTrue(dialog.completeButton.isEnabled());
    }

    @Test
    public void noneResetsTheAdjustOfAClipWhoseKeyframesAreNotColour() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("adjustresetkf", Color.BLUE));
        int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();
        FilterAdjustDialog dialog = (FilterAdjustDialog) EditorTestSupport.openPanel(activity, 2014);
        drag((AdjustFragment) dialog.tabPageLayout.getFragment(1), 130);
        dialog.completeButton.performClick();
        ShadowLooper.idleMainLooper();
        // A keyframe from the player's button, not a colour one.
        activity.playFragment.keyFrameButton.performClick();
        ShadowLooper.idleMainLooper();
        MediaClip clip = (MediaClip) EditorManager.getEditManager().getClipById(mid);
        assertTrue(KeyFrameUtils.hasKeyFrames(clip));
        assertFalse(KeyFrameUtils.hasKeyFrameOfType(MultiKeyFrameInfo.TYPE_COLOR, clip));

        dialog = (FilterAdjustDialog) EditorTestSupport.openPanel(activity, 2014);
        AdjustFragment page = (AdjustFragment) dialog.tabPageLayout.getFragment(1);
        // With keyframes present, the none row still resets the adjustment, because none of them
        // is a colour keyframe.
        tapRow(page, 0);
        clip = (MediaClip) EditorManager.getEditManager().getClipById(mid);
        // The clip is fetched again by mid before it is read.
        assertEquals(0, (int) clip.getColorBrightness());
        assertEquals(100, page.seekBar.getProgress());
    }

    /** The slider dragged to this progress, as the user's drag reports it. */
    private static void drag(AdjustFragment page, int progress) {
        page.seekBar.setProgress(progress);
        // setProgress reports its change to the listener as not from the user, so the listener is
        // called again with fromUser true to take the path of a real drag.
        shadowOf(page.seekBar).getOnSeekBarChangeListener().onProgressChanged(page.seekBar, progress, true);
        ShadowLooper.idleMainLooper();
    }

    private static void tapRow(AdjustFragment page, int position) {
        RecyclerView list = page.adjustList;
        list.scrollToPosition(position);
        // The list is measured and laid out by hand at 1080 by 300 px so the scrolled-to row gets
        // a view holder; otherwise the lookup below could return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs the work the tap posted before the caller asserts.
        ShadowLooper.idleMainLooper();
    }
}
