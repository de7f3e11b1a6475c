/*
 * Unit tests on a bare NonLinearEditingDataSource with MediaClips from clip(), whose content and
 * trim ranges both cover frames 0 to length-1. The first test checks that the level 50 track stays
 * without gaps when a clip is inserted, moved to the end and deleted along with its transition.
 * The second checks which level searchCanAddTrackLevel offers for each clip type and position.
 */
package com.cydalin.mid.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.transition.ClipTransition;

import org.junit.Test;

public class NonLinearEditingDataSourceTest {
    private static MediaClip clip(int mid, long length) {
        MediaClip c = new MediaClip(mid, "clip" + mid + ".mp4");
        c.setType(1);
        // Ranges are inclusive at both ends, so a length of 30 gives 0..29.
        c.setContentRange(new TimeRange(0, length - 1));
        c.setTrimRange(new TimeRange(0, length - 1));
        return c;
    }

    @Test
    public void mainTrackStaysWithoutGapsOnInsertMoveAndDelete() {
        NonLinearEditingDataSource ds = new NonLinearEditingDataSource();
        MediaClip a = clip(1, 30);
        MediaClip b = clip(2, 20);
        MediaClip c = clip(3, 10);
        ds.addClip(a, new ClipLayoutParam(50, 0, 0));
        ds.addClip(b, new ClipLayoutParam(50, 30, 0));
        // inserted at the start of b: b moves behind it
        ds.addClip(c, new ClipLayoutParam(50, 30, 0));
        // The 10-frame c lands at 30 and pushes b from 30 to 40; the total is 30 + 10 + 20 = 60.
        assertEquals(30, c.getPosition());
        assertEquals(40, b.getPosition());
        assertEquals(60, ds.getSourceFrameCount());

        // move: c to the end
        ds.removeClip(c, false);
        // Removing c with false still closes the gap, so b moves back to 30.
        assertEquals(30, b.getPosition());
        // Adding at getSourceFrameCount, here 50, appends c, so frame 55 falls inside c's 50..59.
        ds.addClip(c, new ClipLayoutParam(50, ds.getSourceFrameCount(), 0));
        assertEquals(50, c.getPosition());
        assertSame(c, ds.getClipForPositionOnMainTrack(55));

        ClipTransition t = new ClipTransition(1);
        t.setLeftClipId(a.getMid());
        t.setRightClipId(b.getMid());
        ds.getOriginalTransitions().add(t);
        // Deleting b with true shifts c back to 30 and leaves no transition found for a.
        ds.removeClip(b, true);
        assertEquals(30, c.getPosition());
        assertNull(ds.getTransitionByClipId(a.getMid(), true));
    }

    @Test
    public void mediaGoesToTheMainTrackAndOverlaysToTheFirstFreeLevel() {
        NonLinearEditingDataSource ds = new NonLinearEditingDataSource();
        ds.addClip(clip(1, 100), new ClipLayoutParam(50, 0, 0));
        // A type 1 clip is offered level 50 even though that track already holds a clip.
        assertEquals(50, ds.searchCanAddTrackLevel(clip(5, 10)));
        MediaClip pip = clip(2, 40);
        pip.setType(16);
        pip.setPosition(10);
        // Level 51 is empty, so the type 16 clip covering 10..49 gets it.
        assertEquals(51, ds.searchCanAddTrackLevel(pip));
        ds.addClip(pip, new ClipLayoutParam(51, 10, 0));
        MediaClip overlapping = clip(3, 40);
        overlapping.setType(16);
        overlapping.setPosition(30);
        // Frames 30..69 overlap the first overlay's 10..49 on level 51, so 52 is offered.
        assertEquals(52, ds.searchCanAddTrackLevel(overlapping));
        MediaClip after = clip(4, 10);
        after.setType(9);
        after.setPosition(50);
        // Starting at 50, this clip begins after the overlay's last frame 49, so level 51 is free
        // for it.
        assertEquals(51, ds.searchCanAddTrackLevel(after));
    }
}
