/*
 * Opens the editor on three photos, opens the progress panel through menu entry 1018, and marks
 * the bar at three seconds so that it has a first segment with its own label. The test then taps
 * that segment's row, reports a smaller visible frame to the segment page, and types into the
 * input found in the activity's window. The bar's first label and the list row are checked after
 * typing and again after the input's close button. Each check looks the label up again through
 * firstLabel and rebinds the row through row().
 */
package app.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.progress.ProgressClip;
import com.cydalin.mid.text.TextClip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.bean.BottomMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import app.ui.base2.AppContext;

/**
 * A segment's label typed in the progress panel: the bar shows it cut with "..." to its segment's
 * width while the list row keeps the whole text; the input's close button puts back the text the
 * label had before typing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgressSegmentTextTest {

    @Test
    public void typedLabelIsCutToItsSegmentOnTheBarAndCloseTakesItBack() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("text1", Color.RED),
                EditorTestSupport.photo("text2", Color.BLUE), EditorTestSupport.photo("text3", Color.GREEN));
        // As in ProgressDialogTest: the entry 1018 handed to the editor's menu handler.
        activity.onMenuClick(new BottomMenu(1018, 0, 0));
        ShadowLooper.idleMainLooper();
        Fragment panel = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.BOTTOM_FRAGMENT_TAG);
        ProgressClip bar = (ProgressClip) EditorManager.getEditManager().currentDataSource().getClipsByType(18).get(0);
        // The frame is three seconds times the app's frame rate, not a fixed frame number, so the
        // mark lands at three seconds at any rate.
        activity.timeLineView.scrollToFrame(3 * AppContext.getInstance().getFrameRate(), true);
        ShadowLooper.idleMainLooper();
        panel.getView().findViewById(R.id.ib_add_segment).performClick();
        ShadowLooper.idleMainLooper();
        // The label's progress text is saved before anything is typed, because it is the value
        // that the close button must restore.
        TextClip first = firstLabel(bar);
        String before = first.getProgressText();

        // The first row's text tapped; the keyboard comes up under the input bar, which is typed in.
        ProgressSegmentFragment page = segmentPage(panel);
        RecyclerView list = (RecyclerView) page.getView();
        row(list, 0).findViewById(R.id.tv_segment).performClick();
        ShadowLooper.idleMainLooper();
        // The page is told that the visible frame shrank from 1280 to 800 high, as when the lower
        // part of the window is covered.
        page.onVisibleFrameChanged(new Rect(0, 0, 720, 1280), new Rect(0, 0, 720, 800), 800);
        // The input is looked up through the window's decor view rather than through the page's
        // view.
        EditText input = activity.getWindow().getDecorView().findViewById(R.id.edit_input);
        String typed = "The first part of the trip: from the station along the river to the old bridge, "
                + "then up the hill through the market and the park to the castle, and back down by the harbour";
        // The text is far longer than one segment of the bar can show, so the bar must cut it.
        input.setText(typed);
        ShadowLooper.idleMainLooper();

        // The label is looked up again through the data source, so the checks read whatever label
        // the bar holds after typing rather than the earlier reference.
        first = firstLabel(bar);
        assertEquals(typed, first.getProgressText());
        // getText is the text drawn on the bar and getProgressText is the full text. The shown
        // text is the assertion message, so a failure prints what was drawn.
        assertTrue(first.getText(), first.getText().endsWith("...") && first.getText().length() < typed.length());
        // Removing the three characters of "..." must leave a prefix of the typed text, so the cut
        // drops text from the end only.
        assertTrue(typed.startsWith(first.getText().substring(0, first.getText().length() - 3)));
        assertEquals(typed, ((TextView) row(list, 0).findViewById(R.id.tv_segment)).getText().toString());

        ((View) input.getParent()).findViewById(R.id.iv_close).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before, firstLabel(bar).getProgressText());
        assertEquals(before, ((TextView) row(list, 0).findViewById(R.id.tv_segment)).getText().toString());
    }

    /**
     * Returns the first ProgressSegmentFragment among the panel's child fragments. If there is
     * none, it fails with an AssertionError rather than returning null.
     */
    private static ProgressSegmentFragment segmentPage(Fragment panel) {
        for (Fragment page : panel.getChildFragmentManager().getFragments()) {
            if (page instanceof ProgressSegmentFragment) {
                return (ProgressSegmentFragment) page;
            }
        }
        throw new AssertionError("no segment page");
    }

    /**
     * The list gets an exact 1080 by 600 measure and layout before the holder is requested,
     * because a RecyclerView only finds holders for children that are laid out. Without this step,
     * findViewHolderForAdapterPosition would return null here. Doing it on every call also rebinds
     * rows whose data changed since the last layout.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The bar's label with the smallest x centre: the first segment's. */
    private static TextClip firstLabel(ProgressClip bar) {
        // Stays null when the bar has no TextClip child. The strict comparison keeps the earlier
        // clip in getClips order when two labels share an x centre.
        TextClip first = null;
        for (Clip clip : EditorManager.getEditManager().currentDataSource().getClips()) {
            if (clip.getFatherMid() == bar.getMid() && clip instanceof TextClip
                    && (first == null || clip.getTransformCenter().x < first.getTransformCenter().x)) {
                first = (TextClip) clip;
            }
        }
        return first;
    }
}
