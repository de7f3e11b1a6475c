/*
 * Opens the transition panel on the cut between two photos and checks that choosing the first list
 * entry and confirming leaves no transition at the cut. The transition is made straight through
 * the edit manager. The panel is then found by its bottom fragment tag and driven through its
 * views.
 */
package app.timeline.transition;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.Clip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;

/**
 * The transition between two photos is opened from the timeline's cut and taken out with the
 * panel's "none" entry, which stays out once the panel is confirmed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TransitionPanelTest {

    @Test
    public void noneEntryRemovesTheTransitionAtTheCut() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("shot0", Color.RED),
                EditorTestSupport.photo("shot1", Color.YELLOW));
        List<Clip> clips = EditorManager.getEditManager().currentDataSource().getMainTrack().getClip();
        int left = clips.get(0).getMid();
        int right = clips.get(1).getMid();
        TransitionParams params = new TransitionParams();
        params.sourcePath = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "fade").getPath();
        // Length 15 and a source path under the app's external files directory. The non-null check
        // proves a transition exists, so the final null check shows a removal rather than an
        // absence.
        assertNotNull(EditorManager.getEditManager().createTransition(left, right, params, 15, ""));

        // What the timeline's tap on the cut calls.
        activity.openTransitionPanel(left, right);
        ShadowLooper.idleMainLooper();
        // The panel opened by openTransitionPanel is the fragment under the bottom tag.
        Fragment panel = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.BOTTOM_FRAGMENT_TAG);
        assertTrue(panel instanceof TransitionPanel);
        EditorTestSupport.assertInPanelArea(activity, panel.getView().findViewById(R.id.iv_complete));
        EditorTestSupport.assertInPanelArea(activity, panel.getView().findViewById(R.id.check_apply_all));
        RecyclerView list = panel.getView().findViewById(R.id.rv_transition_list);
        // A RecyclerView binds no holders until it is measured and laid out. Without this, the
        // holder lookup at position 0 returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        panel.getView().findViewById(R.id.iv_complete).performClick();
        ShadowLooper.idleMainLooper();

        // Queried by the left clip's id with true.
        assertNull(EditorManager.getEditManager().getTransitionByClipId(left, true));
    }
}
