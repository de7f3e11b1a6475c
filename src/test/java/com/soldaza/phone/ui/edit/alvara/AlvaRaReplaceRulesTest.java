/*
 * A Robolectric test that AI styling, then resetting to "none", replaces the middle of three
 * picture clips without disturbing the track. Two 15-frame transitions are set around the middle
 * clip. Its position, trimmed length and the next clip's position are recorded. The style is then
 * applied and reset to "none", and after each step assertInPlace checks the track against those
 * records. The helpers open and applyStyle wrap the panel steps and reuse the await and tapItem
 * helpers from AlvaRaPanelTest. The service's setup and teardown come from AlvaRaStyleRulesTest.
 */
package com.soldaza.phone.ui.edit.alvara;

import static com.soldaza.phone.ui.edit.alvara.AlvaRaPanelTest.await;
import static com.soldaza.phone.ui.edit.alvara.AlvaRaPanelTest.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import androidx.fragment.app.Fragment;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.transition.ClipTransition;
import com.cydalin.mid.media.MediaClip;
import com.soldaza.R;
import com.soldaza.phone.ui.aiface.NoticeDialog;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import aiserver.AiServiceStub;
import app.media3.EditorManager;
import app.timeline.transition.TransitionParams;

/**
 * AI style, the result in the clip's place (ClipReplacer): the middle picture of three,
 * styled and then set back to its original, stays between its neighbours with its own length, and
 * the transitions on either side of it now join the new clip.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AlvaRaReplaceRulesTest {
    /**
     * Started before and stopped after each test by AlvaRaStyleRulesTest's helpers.
     */
    private AiServiceStub service;

    @Before
    public void startService() throws Exception {
        service = AlvaRaStyleRulesTest.startComicStyleService();
    }

    @After
    public void stopService() {
        AlvaRaStyleRulesTest.stopService(service);
    }

    @Test
    public void styledMiddleClipKeepsItsPlaceLengthAndTransitions() throws Exception {
        // The nanoTime suffix gives this run's three photos names no earlier test has used.
        String name = "middle" + System.nanoTime();
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo(name + "a", Color.RED),
                EditorTestSupport.photo(name + "b", Color.rgb(100, 150, 200)), EditorTestSupport.photo(name + "c", Color.BLUE));
        List<Clip> main = EditorManager.getEditManager().currentDataSource().getMainTrack().getClip();
        int first = main.get(0).getMid();
        Clip middle = main.get(1);
        int last = main.get(2).getMid();
        String original = ((MediaClip) middle).getPath();
        TransitionParams params = new TransitionParams();
        // The transition source path is a "fade" entry under the app's external files dir.
        params.sourcePath = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "fade").getPath();
        // Both transitions are created with a range of 15 and an empty last argument.
        ClipTransition before = EditorManager.getEditManager().createTransition(first, middle.getMid(), params, 15, "");
        ClipTransition after = EditorManager.getEditManager().createTransition(middle.getMid(), last, params, 15, "");
        assertNotNull(before);
        assertNotNull(after);
        // Captured before styling: the middle clip's position and trimmed length, then the last
        // clip's position.
        long[] places = {middle.getPosition(), middle.getTrimLength(), main.get(2).getPosition()};

        EditorTestSupport.tapClip(activity, middle.getMid());
        AlvaRaPanel panel = open(activity);
        applyStyle(panel);
        // The same transition objects are checked afterwards, so they must have been re-pointed at
        // the new clip in place.
        Clip styled = assertInPlace(first, last, places, before, after);
        assertEquals(panel.presenter.getResultFile(panel.adapter.getItem(1)).getAbsolutePath(), ((MediaClip) styled).getPath());

        // Tapping "none" sets the picture back, and the wait ends once a clip with a new mid
        // replaces the styled one.
        tapItem(panel, 0);
        await(() -> panel.getCurrentClip().getMid() != styled.getMid());
        Clip restored = assertInPlace(first, last, places, before, after);
        assertEquals(original, ((MediaClip) restored).getPath());
    }

    /** AI style (2023) on the selected picture: the panel, once it lists "none" and the cloud's style. */
    static AlvaRaPanel open(MainActivity activity) throws Exception {
        // Panel 2023 is the AI style panel.
        Fragment opened = EditorTestSupport.openPanel(activity, 2023);
        assertTrue(opened instanceof AlvaRaPanel);
        AlvaRaPanel panel = (AlvaRaPanel) opened;
        // Ready once it lists "none" and the one cloud style.
        await(() -> panel.adapter.getItemCount() == 2);
        return panel;
    }

    /** Taps the cloud's style, agrees to the AI notice where it asks, waits for the styled clip. */
    static void applyStyle(AlvaRaPanel panel) throws Exception {
        // The current mid, so the wait can tell when the styled clip has replaced it.
        int mid = panel.getCurrentClip().getMid();
        tapItem(panel, 1);
        NoticeDialog notice = (NoticeDialog) panel.getChildFragmentManager().findFragmentByTag("ai_notice");
        // The notice is answered only when it is present with a view, so the helper also works
        // when no notice is shown.
        if (notice != null && notice.getView() != null) {
            notice.getView().findViewById(R.id.tv_gxaiface_notice_agree).performClick();
        }
        // Waits for the styled clip to replace the old one.
        await(() -> panel.getCurrentClip().getMid() != mid);
    }

    /** The main track's middle clip, checked to be in the old one's place (position, length, the next clip's position); gives it. */
    private static Clip assertInPlace(int first, int last, long[] places, ClipTransition before, ClipTransition after) {
        List<Clip> main = EditorManager.getEditManager().currentDataSource().getMainTrack().getClip();
        // Replacement must neither add nor drop a clip.
        assertEquals(3, main.size());
        assertEquals(first, main.get(0).getMid());
        assertEquals(last, main.get(2).getMid());
        Clip placed = main.get(1);
        // Position, length and the next clip's start all match the captured values, so the track
        // did not shift.
        assertEquals("position", places[0], placed.getPosition());
        assertEquals("length", places[1], placed.getTrimLength());
        assertEquals("the next clip's position", places[2], main.get(2).getPosition());
        // The transition before now ends at the new clip, and the one after starts from it.
        assertEquals(placed.getMid(), before.getRightClipId());
        assertEquals(placed.getMid(), after.getLeftClipId());
        return placed;
    }
}
