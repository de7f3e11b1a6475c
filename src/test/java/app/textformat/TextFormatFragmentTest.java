/*
 * Moves the style page's size slider, switches to the format tab, taps right-align and moves both
 * spacing sliders. It then reads the text clip to check that each value arrived.
 */
package app.textformat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;

import com.cydalin.mid.text.TextClip;
import com.soldaza.R;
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
 * On the text panel's style page, the size slider sets the new text's size, and the format
 * tab's right-align button and character/line spacing sliders set its alignment and spacing.
 */
@RunWith(RobolectricTestRunner.class)
public class TextFormatFragmentTest {

    @Test
    public void sizeAlignmentAndSpacingReachTheText() {
        MainActivity activity = EditorTestSupport.openEmpty("text-format");
        TextDetailFragment detail = (TextDetailFragment) EditorTestSupport.openPanel(activity, 1003, 22011);
        TextEditFragment style = (TextEditFragment) detail.tabPageLayout.getCurrentFragment();

        // Progress 29 is expected to give a text size of 300.0.
        drag(style.textSizeSeekBar, 29);

        // Tab index 4 is expected to hold the format page, as the cast below requires.
        style.styleTabLayout.getTabAt(4).select();
        ShadowLooper.idleMainLooper();
        TextFormatFragment format = (TextFormatFragment) style.stylePageLayout.getCurrentFragment();
        format.getView().findViewById(R.id.iv_text_align_right).performClick();
        // Progress 14 and 20 are expected to give spacings of 7.0 and 10.0, half the slider value
        // in both cases.
        drag(format.charSpaceSeekBar, 14);
        drag(format.lineSpaceSeekBar, 20);
        ShadowLooper.idleMainLooper();

        TextClip text = (TextClip) EditorManager.getEditManager().getClipById(detail.getClipId());
        assertNotNull("the panel edits no text clip", text);
        assertEquals(300.0, text.getTextSize(), 0.001);
        assertEquals(2, text.getAlign());
        assertEquals(7.0, text.getCharSpace(), 0.001);
        assertEquals(10.0, text.getLineSpace(), 0.001);
    }

    /**
     * Plays a user drag through the slider's registered listener: start, set progress, a change
     * reported as from the user, then stop. On Android, setProgress alone reports the change as
     * not from the user. The explicit call with true reaches code that reacts only to user
     * changes, and the stop call reaches code that acts on release.
     */
    private static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper();
    }
}
