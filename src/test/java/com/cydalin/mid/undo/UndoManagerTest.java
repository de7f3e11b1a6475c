/*
 * Walks UndoManager through edits on a bare data source: each syn2Nle call compares the source
 * with the last sync and records a step only when something changed. undo and redo then apply
 * those steps to the same source, and the callback given to the constructor counts how often it
 * runs. A new edit synced after an undo empties the redo side.
 */
package com.cydalin.mid.undo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydalin.mid.base.ClipLayoutParam;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.media.MediaClip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UndoManagerTest {
    private static MediaClip clip(int mid, long length) {
        MediaClip c = new MediaClip(mid, "clip" + mid + ".mp4");
        c.setType(1);
        c.setContentRange(new TimeRange(0, length - 1));
        c.setTrimRange(new TimeRange(0, length - 1));
        return c;
    }

    @Test
    public void undoAndRedoWalkTheRecordedEdits() {
        NonLinearEditingDataSource ds = new NonLinearEditingDataSource();
        int[] modified = {0};
        UndoManager undo = new UndoManager((source, record, undoRedo) -> modified[0]++);
        undo.init(1080, 1920);
        ds.addClip(clip(1, 30), new ClipLayoutParam(50, 0, 0));
        undo.syn2Nle(ds, false, false, false, false);
        // The first sync only sets the baseline, so there is nothing to undo yet.
        assertFalse(undo.canUndo());

        ds.addClip(clip(2, 20), new ClipLayoutParam(50, 30, 0));
        undo.syn2Nle(ds, false, false, false, false);
        ds.getClipBy(1).getTrimRange().setEnd(9);
        undo.syn2Nle(ds, false, false, false, false);
        // a sync without a change records nothing
        undo.syn2Nle(ds, false, false, false, false);
        // Two steps are recorded: adding clip 2 and trimming clip 1 to end at frame 9.
        assertEquals(2, undo.getUndoSize());

        undo.undo(ds);
        // The first undo reverts the trim, so clip 1 ends at 29 again.
        assertEquals(29, ds.getClipBy(1).getEnd());
        undo.undo(ds);
        assertEquals(1, ds.getClips().size());
        assertFalse(undo.canUndo());
        // By the end of the two undos the constructor's callback has run twice.
        assertEquals(2, modified[0]);

        undo.redo(ds);
        assertEquals(2, ds.getClips().size());
        // Redo reapplies the add, putting clip 2 at 30 behind clip 1's 30 frames, and the trim
        // step can still be redone.
        assertEquals(30, ds.getClipBy(2).getPosition());
        assertTrue(undo.canRedo());

        // a new edit drops what could be redone
        ds.removeClip(ds.getClipBy(2), true);
        undo.syn2Nle(ds, false, false, false, false);
        assertFalse(undo.canRedo());
    }
}
