package app.progress;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.progress.ProgressClip;
import com.cydalin.mid.text.TextClip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.bean.BottomMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import app.ui.base2.AppContext;

/**
 * A segment row's delete button merges that segment into its neighbour: into the following one
 * (whose label moves to the middle of the merged span) or, for the last row, into the one before;
 * the mark between them goes, and so does its separator on the bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProgressSegmentDeleteTest {

    @Test
    public void deletedSegmentMergesIntoTheNextOneOrForTheLastIntoThePreviousOne() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("del1", Color.RED),
                EditorTestSupport.photo("del2", Color.BLUE), EditorTestSupport.photo("del3", Color.GREEN));
        // As in ProgressDialogTest: the entry 1018 handed to the editor's menu handler.
        activity.onMenuClick(new BottomMenu(1018, 0, 0));
        ShadowLooper.idleMainLooper();
        Fragment panel = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.BOTTOM_FRAGMENT_TAG);
        ProgressClip bar = (ProgressClip) EditorManager.getEditManager().currentDataSource().getClipsByType(18).get(0);
        int fps = AppContext.getInstance().getFrameRate();
        double third = 3.0 * fps / EditorManager.getEditManager().currentDataSource().getTotalFrame();
        // Marks at three and six seconds of nine: three segments, labels at 1/6, 1/2 and 5/6.
        mark(activity, panel, 3 * fps);
        mark(activity, panel, 6 * fps);
        assertEquals(4, bar.getSegmentPoints().data.size());

        // The middle row deleted: the last label moves to the middle of 1/3..1, the mark at 2/3 goes.
        delete(panel, 1);
        assertEquals(3, bar.getSegmentPoints().data.size());
        assertEquals(third, bar.getSegmentPoints().data.get(1), 1e-9);
        assertCentres(labels(bar), third / 2, (third + 1) / 2);
        assertCentres(separators(bar), third);

        // Now the last row deleted: it merges into the first, whose label moves to the middle.
        delete(panel, 1);
        assertEquals(2, bar.getSegmentPoints().data.size());
        assertCentres(labels(bar), 0.5);
        assertCentres(separators(bar));
    }

    private static void mark(MainActivity activity, Fragment panel, int frame) {
        activity.timeLineView.scrollToFrame(frame, true);
        ShadowLooper.idleMainLooper();
        panel.getView().findViewById(R.id.ib_add_segment).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The delete button of this row of the panel's segment list. */
    private static void delete(Fragment panel, int row) {
        RecyclerView list = null;
        for (Fragment page : panel.getChildFragmentManager().getFragments()) {
            if (page instanceof ProgressSegmentFragment) {
                list = (RecyclerView) page.getView();
            }
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.ib_delete).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static List<Double> labels(ProgressClip bar) {
        return children(bar, true);
    }

    private static List<Double> separators(ProgressClip bar) {
        return children(bar, false);
    }

    /** The x centres, in order, of the bar's labels or of its separators. */
    private static List<Double> children(ProgressClip bar, boolean labels) {
        List<Double> centres = new ArrayList<>();
        for (Clip clip : EditorManager.getEditManager().currentDataSource().getClips()) {
            if (clip.getFatherMid() == bar.getMid() && (labels ? clip instanceof TextClip : clip instanceof MediaClip)) {
                centres.add(clip.getTransformCenter().x);
            }
        }
        Collections.sort(centres);
        return centres;
    }

    private static void assertCentres(List<Double> actual, double... expected) {
        assertEquals(expected.length, actual.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], actual.get(i), 1e-9);
        }
    }
}
