/*
 * Opens the text panel on an empty project and switches its style page to the tab at index 5,
 * whose page the cast expects to be a TextPositionFragment. A preset row is found by its id
 * through findPositionIndex. The RecyclerView is measured and laid out at a fixed 1080 by 200
 * before the click, so that row has a view holder. Each test then looks the text clip up by the
 * panel's clip id and checks its transform centre; the second also checks that bold survives the
 * preset.
 */
package app.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cydalin.mid.text.TextClip;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import app.textedit.TextDetailFragment;
import text.style.TextEditFragment;

/**
 * On the text panel's style page, the position tab's "left up" preset moves the new text's
 * centre to a quarter of the frame from the left and the top.
 */
@RunWith(RobolectricTestRunner.class)
public class TextPositionFragmentTest {

    @Test
    public void tappedPresetMovesTheText() {
        MainActivity activity = EditorTestSupport.openEmpty("text-position");
        TextDetailFragment detail = (TextDetailFragment) EditorTestSupport.openPanel(activity, 1003, 22011);
        TextEditFragment style = (TextEditFragment) detail.tabPageLayout.getCurrentFragment();
        // Idling after the select lets the tab switch create the position page.
        style.styleTabLayout.getTabAt(5).select();
        ShadowLooper.idleMainLooper();
        TextPositionFragment position = (TextPositionFragment) style.stylePageLayout.getCurrentFragment();

        // findPositionIndex turns the preset id into an adapter position; from here on the row is
        // addressed only by that position.
        int leftUp = position.findPositionIndex(2235);
        position.recyclerView.scrollToPosition(leftUp);
        // Without this layout pass the list has no holder for the position, and the lookup below
        // returns null.
        position.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        position.recyclerView.layout(0, 0, 1080, 200);
        position.recyclerView.findViewHolderForAdapterPosition(leftUp).itemView.performClick();
        ShadowLooper.idleMainLooper();

        TextClip text = (TextClip) EditorManager.getEditManager().getClipById(detail.getClipId());
        assertNotNull("the panel edits no text clip", text);
        // Exact equality (delta 0.0) holds because 0.25 is exactly representable as a double.
        assertEquals(0.25, text.getTransformCenter().x, 0.0);
        assertEquals(0.25, text.getTransformCenter().y, 0.0);
    }

    /** A preset moves a bold text and leaves it bold. */
    @Test
    public void presetKeepsTheTextBold() {
        MainActivity activity = EditorTestSupport.openEmpty("text-position-bold");
        TextDetailFragment detail = (TextDetailFragment) EditorTestSupport.openPanel(activity, 1003, 22011);
        TextClip text = (TextClip) EditorManager.getEditManager().getClipById(detail.getClipId());
        assertNotNull("the panel edits no text clip", text);
        // Bold is set before the position page opens, so the preset acts on a text that is already
        // bold.
        text.setBold(true);
        TextEditFragment style = (TextEditFragment) detail.tabPageLayout.getCurrentFragment();
        style.styleTabLayout.getTabAt(5).select();
        ShadowLooper.idleMainLooper();
        TextPositionFragment position = (TextPositionFragment) style.stylePageLayout.getCurrentFragment();

        // The preset found as rightDown; only its x value, 0.75, is checked below.
        int rightDown = position.findPositionIndex(2238);
        position.recyclerView.scrollToPosition(rightDown);
        position.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        position.recyclerView.layout(0, 0, 1080, 200);
        position.recyclerView.findViewHolderForAdapterPosition(rightDown).itemView.performClick();
        ShadowLooper.idleMainLooper();

        // Fetched again by id after the tap, so the checks read what the edit manager holds now
        // rather than the reference taken before.
        text = (TextClip) EditorManager.getEditManager().getClipById(detail.getClipId());
        assertEquals(0.75, text.getTransformCenter().x, 0.0);
        assertTrue("the preset took the bold off", text.isBold());
    }
}
