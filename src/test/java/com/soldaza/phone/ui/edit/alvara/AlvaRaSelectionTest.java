/*
 * Drives the AI style panel under Robolectric on a one-clip photo project and checks two things:
 * which row of the style list is bound with the chosen frame, and which clip the project holds
 * afterwards. Each test makes a new photo whose name ends in System.nanoTime, taps its clip and
 * opens the panel through helpers shared with AlvaRaPanelTest and AlvaRaReplaceRulesTest. A rule
 * starts the local AI service with one style before each test, so row 1 is that style and row 0 is
 * the "none" entry that undoes it. Applying or undoing a style replaces the clip and gives it a
 * new id (getMid), so the tests wait until the id differs from one saved before the tap.
 */
package com.soldaza.phone.ui.edit.alvara;

import static com.soldaza.phone.ui.edit.alvara.AlvaRaPanelTest.await;
import static com.soldaza.phone.ui.edit.alvara.AlvaRaPanelTest.tapItem;
import static com.soldaza.phone.ui.edit.alvara.AlvaRaReplaceRulesTest.applyStyle;
import static com.soldaza.phone.ui.edit.alvara.AlvaRaReplaceRulesTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.media.MediaClip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.alvara.ui.AlvaRaAdapter;
import app.media3.EditorManager;

import java.util.List;

/**
 * AI style, what the style list shows as chosen: the style just applied is marked (and
 * "none" no longer), "none" marks itself again; the panel opened again on a styled picture marks
 * that style, and its "none" gives the picture's own back; closed without applying, the panel
 * gives the picture its own back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AlvaRaSelectionTest {
    @Rule
    public final TestRule service = AlvaRaStyleRulesTest.comicStyleService();

    @Test
    public void appliedStyleIsMarkedAndNoneMarksItselfAgain() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("marked" + System.nanoTime(), Color.rgb(100, 150, 200)));
        EditorTestSupport.tapFirstClip(activity);
        AlvaRaPanel panel = open(activity);
        // Freshly opened on a picture that has no style, the "none" row is the marked one.
        assertMarked(panel, 0);

        applyStyle(panel);
        assertMarked(panel, 1);

        // Saved before tapping "none": undoing replaces the clip under a new id, so the await
        // below passes only once the original is back.
        int styled = panel.getCurrentClip().getMid();
        tapItem(panel, 0);
        await(() -> panel.getCurrentClip().getMid() != styled);
        assertMarked(panel, 0);
    }

    @Test
    public void reopenedOnAStyledPictureMarksItsStyleAndNoneGivesItsOwnBack() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("reopened" + System.nanoTime(), Color.rgb(100, 150, 200)));
        EditorTestSupport.tapFirstClip(activity);
        AlvaRaPanel first = open(activity);
        String own = ((MediaClip) first.getCurrentClip()).getPath();
        applyStyle(first);
        int styled = first.getCurrentClip().getMid();
        // Completing keeps the styled clip in the project; idling the main looper runs what the
        // click posted before the clip is tapped again.
        first.completeButton.performClick();
        ShadowLooper.idleMainLooper();

        // Tapping the styled clip by its id makes the reopened panel work on it rather than on the
        // original picture.
        EditorTestSupport.tapClip(activity, styled);
        AlvaRaPanel again = open(activity);
        assertEquals(styled, again.getCurrentClip().getMid());
        assertMarked(again, 1);

        tapItem(again, 0);
        await(() -> again.getCurrentClip().getMid() != styled);
        // "none" must bring back the exact file path read before styling, not merely some clip
        // without a style.
        assertEquals(own, ((MediaClip) again.getCurrentClip()).getPath());
        assertMarked(again, 0);
    }

    @Test
    public void closedWithoutApplyingGivesThePictureItsOwnBack() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("closed" + System.nanoTime(), Color.rgb(100, 150, 200)));
        EditorTestSupport.tapFirstClip(activity);
        AlvaRaPanel panel = open(activity);
        String own = ((MediaClip) panel.getCurrentClip()).getPath();
        applyStyle(panel);
        int styled = panel.getCurrentClip().getMid();

        // Closed rather than completed: the styled clip must be dropped and the original put back.
        panel.closeButton.performClick();
        ShadowLooper.idleMainLooper();

        // The styled id is gone from the project, and the main track again holds exactly one clip,
        // whose path is the original's.
        assertNull(EditorManager.getEditManager().getClipById(styled));
        List<Clip> main = EditorManager.getEditManager().currentDataSource().getMainTrack().getClip();
        assertEquals(1, main.size());
        assertEquals(own, ((MediaClip) main.get(0)).getPath());
    }

    /** Only the row at this position shows the chosen frame, as the list binds its rows now. */
    private static void assertMarked(AlvaRaPanel panel, int position) {
        // Idles first so any rebinding posted by the last tap has run before the rows are checked.
        ShadowLooper.idleMainLooper();
        RecyclerView list = panel.getView().findViewById(R.id.rv_picture_play);
        for (int i = 0; i < 2; i++) {
            // Rows are created and bound by hand instead of being read from the RecyclerView, so
            // the check does not depend on layout; it covers positions 0 and 1, the two items the
            // panel lists, and a non-null icon background counts as the chosen frame.
            AlvaRaAdapter.PictureViewHolder row = panel.adapter.onCreateViewHolder(list, 0);
            panel.adapter.onBindViewHolder(row, i);
            if (i == position) {
                assertNotNull("row " + i + " is marked", row.getIconView().getBackground());
            } else {
                assertNull("row " + i + " is not marked", row.getIconView().getBackground());
            }
        }
    }
}
