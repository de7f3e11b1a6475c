/*
 * Makes edits through the editor's panels, the timeline or EditorManager directly, then calls
 * activity.undo and reads the engine's clip back by id. Edits and undos finish asynchronously, so
 * each check follows waitFor. waitFor polls its condition up to 100 times at 20 ms, idling the
 * main looper on each pass, and returns without failing when time runs out. The assertions after
 * it therefore do the checking. speed and angle always fetch the current clip from the edit
 * manager by id rather than reading the Clip object the test holds.
 */
package com.soldaza.phone.ui.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Color;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.Rational;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.utils.ClipDataUtil;
import com.soldaza.R;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import app.blend.BlendPanelRulesTest;
import app.media3.EditorManager;
import app.timeline.gesture.ClipDragRulesTest;

/**
 * Rules of the editor's undo history (UndoManager): exporting the project leaves the history
 * as it was, an undone speed change leaves the engine's clip as the restored clip, and each undo
 * names the step it takes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorUndoRulesTest {

    /**
     * Opening entries 2005 then 3001 rotates the selected clip by 90 degrees, to 90 and then to
     * 180. An export runs between the two rotations. Undoing must go 180 to 90 to 0, which shows
     * the export neither cleared nor added a history step.
     */
    @Test
    public void editsBeforeAnExportAreStillUndoneAfterIt() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("undoExport", Color.MAGENTA));
        Clip clip = EditorTestSupport.tapFirstClip(activity).getClip();
        EditorTestSupport.openPanel(activity, 2005, 3001);
        waitFor(() -> angle(clip) == 90);

        activity.findViewById(R.id.btn_export).performClick();
        ShadowLooper.idleMainLooper();
        // The first click opened the settings, and this second one starts the export.
        activity.findViewById(R.id.btn_export).performClick();
        EditorTestSupport.awaitShare();

        EditorTestSupport.tapFirstClip(activity);
        EditorTestSupport.openPanel(activity, 2005, 3001);
        waitFor(() -> angle(clip) == 180);
        activity.undo();
        // Waits for the angle to leave its last value instead of reaching the expected one. A
        // wrong undo then fails on the assertEquals that follows rather than passing a timed-out
        // wait unnoticed.
        waitFor(() -> angle(clip) != 180);
        assertEquals(90, angle(clip));
        activity.undo();
        waitFor(() -> angle(clip) != 90);
        assertEquals(0, angle(clip));
    }

    /** A speed change undone and made again gives the clip the same length as the first time. */
    @Test
    public void speedChangeMadeAgainAfterItsUndoGivesTheSameLength() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.video("undoSpeed"));
        int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();
        // The trim length at speed 1 is the reference for both the halved length and the length
        // restored by the undo.
        long length = EditorManager.getEditManager().getClipById(mid).getTrimLength();

        // Rational(200, 100) is speed 2.
        EditorManager.getEditManager().changeClipSpeed(mid, new Rational(200, 100), true);
        // Also waits for canUndo, so the speed step is in the history before it is undone.
        waitFor(() -> speed(mid) == 2f && EditorManager.getEditManager().getClipById(mid).getTrimLength() != length
                && EditorManager.getEditManager().canUndo());
        long fast = EditorManager.getEditManager().getClipById(mid).getTrimLength();
        // At double speed the length halves, rounded up, within 1. For example, 3000 gives 1500
        // and 3001 gives 1501.
        assertEquals((length + 1) / 2, fast, 1);

        activity.undo();
        waitFor(() -> speed(mid) == 1f);
        assertEquals(length, EditorManager.getEditManager().getClipById(mid).getTrimLength());

        EditorManager.getEditManager().changeClipSpeed(mid, new Rational(200, 100), true);
        waitFor(() -> speed(mid) == 2f);
        waitFor(() -> EditorManager.getEditManager().getClipById(mid).getTrimLength() != length);
        // Making the change again must give exactly the first result, so the undo left no trace on
        // the clip.
        assertEquals(fast, EditorManager.getEditManager().getClipById(mid).getTrimLength());
    }

    /** A blend pick made after a trim is a step of its own: its undo is not called "Trim", the next one is. */
    @Test
    public void eachUndoNamesTheStepItTakesBack() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("undoNamesMain", Color.BLUE));
        // The trim that follows acts on the picture-in-picture clip added here, and its length is
        // taken first so the second undo can be checked against it.
        int mid = BlendPanelRulesTest.addPip(activity, EditorTestSupport.photo("undoNamesPip", Color.RED));
        long length = EditorManager.getEditManager().getClipById(mid).getTrimLength();
        TimelineClipEditTest.trimEnd(activity.timeLineView, 20);
        // A trim runs as a lifecycle. Waiting for it to close keeps the blend pick from joining
        // the trim's step.
        waitFor(() -> !ClipDataUtil.isIsInOneTrimLifecycle());
        // Entry 2505 opens the blend panel. Item 3 of its list is picked and iv_complete confirms
        // it.
        Fragment panel = EditorTestSupport.openPanel(activity, 2505);
        EditorTestSupport.tapItem(panel.getView().findViewById(R.id.rv_blend), 3);
        panel.getView().findViewById(R.id.iv_complete).performClick();
        ShadowLooper.idleMainLooper();
        // Clears earlier toasts so only the undos' toasts are checked.
        ShadowToast.reset();

        activity.undo();
        // The undo and its toast are done once a task queued after it on the same executor has run.
        AtomicBoolean undone = new AtomicBoolean();
        EditorManager.getEditManager().runAsync(null, () -> undone.set(true));
        waitFor(undone::get);
        ShadowLooper.idleMainLooper();
        // The first undo takes back only the blend pick: the mode is 0 again and no "Trim" toast
        // showed.
        assertEquals(0, EditorManager.getEditManager().getClipById(mid).getBlendMode());
        assertFalse(ShadowToast.showedToast("Trim"));

        // The second undo takes back the trim: it names it and restores the length taken before
        // the trim.
        activity.undo();
        waitFor(() -> ShadowToast.showedToast("Trim"));
        assertEquals("Trim", ShadowToast.getTextOfLatestToast());
        assertEquals(length, EditorManager.getEditManager().getClipById(mid).getTrimLength());
    }

    /** A clip long-pressed and dropped where it was moves nothing and names no step: the undo after a trim says "Trim". */
    @Test
    public void dropInPlaceNamesNoStep() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("undoDropTrimmed", Color.CYAN),
                EditorTestSupport.photo("undoDropOther", Color.YELLOW));
        int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();
        TimelineClipEditTest.trimEnd(activity.timeLineView, 20);
        waitFor(() -> !ClipDataUtil.isIsInOneTrimLifecycle());
        // Drags the just-trimmed clip to position 0, the place it already holds, so the drop moves
        // nothing.
        ClipDragRulesTest.drag(activity.timeLineView, mid, 0);
        ShadowToast.reset();

        activity.undo();
        // Waits for any toast, then requires it to name the trim, not the drop.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Trim", ShadowToast.getTextOfLatestToast());
    }

    private static float speed(int mid) {
        // Throws ClassCastException if the clip with this id is not a MediaClip.
        return ((MediaClip) EditorManager.getEditManager().getClipById(mid)).getSpeedFloat();
    }

    private static int angle(Clip clip) {
        // The engine's angle is truncated to an int, so the comparisons with 90 and 180 are exact.
        return (int) EditorManager.getEditManager().getClipById(clip.getMid()).getTransformAngle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
