package app.timeline2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cydalin.mid.media.MediaClip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;

/** Fade: how the fade panel reads a music clip's fades and what its cancel leaves. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FadePanelRulesTest {

    /** BottomFadeDialog.onCloseCleanup: cancel gives the clip back the fades it had when the panel opened. */
    @Test
    public void cancelGivesTheClipItsFadesBack() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("fade-cancel", Color.CYAN));
        int mid = EditorTestSupport.tapNewSong(activity, "fade-cancel-song");
        Fragment panel = EditorTestSupport.openPanel(activity, 2114);
        slide(panel, R.id.seekBarFadeIn, 2);
        slide(panel, R.id.seekBarFadeOut, 4);
        assertTrue(clip(mid).getFadeInRange() > 0);
        assertTrue(clip(mid).getFadeOutRange() > 0);

        panel.getView().findViewById(R.id.iv_close).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(0, clip(mid).getFadeInRange());
        assertEquals(0, clip(mid).getFadeOutRange());
    }

    /**
     * BottomFadeDialog.refreshView2: the sliders span the clip's length (3 s), and the panel opened
     * again on the clip shows each fade applied before at its place and in seconds.
     */
    @Test
    public void reopenedPanelShowsTheFadesAppliedWithinTheClipsLength() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("fade-again", Color.MAGENTA));
        int mid = EditorTestSupport.tapNewSong(activity, "fade-again-song");
        Fragment panel = EditorTestSupport.openPanel(activity, 2114);
        SeekBar fadeIn = panel.getView().findViewById(R.id.seekBarFadeIn);
        assertEquals(30000, fadeIn.getMax());
        assertEquals("3.0s", ((TextView) panel.getView().findViewById(R.id.tvMaxFadeOutValue)).getText().toString());
        slide(panel, R.id.seekBarFadeIn, 2);
        slide(panel, R.id.seekBarFadeOut, 5);
        panel.getView().findViewById(R.id.iv_complete).performClick();
        ShadowLooper.idleMainLooper();

        EditorTestSupport.tapClip(activity, mid);
        Fragment again = EditorTestSupport.openPanel(activity, 2114);

        assertTrue(again != panel);
        assertEquals(15000, ((SeekBar) again.getView().findViewById(R.id.seekBarFadeIn)).getProgress());
        assertEquals(6000, ((SeekBar) again.getView().findViewById(R.id.seekBarFadeOut)).getProgress());
        assertEquals("1.5s", ((TextView) again.getView().findViewById(R.id.tvFadeInValue)).getText().toString());
        assertEquals("0.6s", ((TextView) again.getView().findViewById(R.id.tvFadeOutValue)).getText().toString());
    }

    /** Drags this slider of the panel to 1/part of its length and lets go. */
    private static void slide(Fragment panel, int id, int part) {
        SeekBar bar = panel.getView().findViewById(id);
        bar.setProgress(bar.getMax() / part);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper();
    }

    private static MediaClip clip(int mid) {
        return (MediaClip) EditorManager.getEditManager().getClipById(mid);
    }
}
