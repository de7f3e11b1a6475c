/*
 * Builds a project in memory with a video, a picture, a text overlay and one transition, writes it
 * with ProjectSerializationUtil, reads it back and compares chosen fields. It then writes the read
 * project again and requires both files to match, so a field the writer emits but the reader
 * drops, or one written in an unstable order, fails the test. The id counters are reset first so
 * the mids start from a known value.
 */
package com.cydalin.mid.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cydalin.mid.ClipFactory;
import com.cydalin.mid.ClipIdHelper;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.ClipLayoutParam;
import com.cydalin.mid.base.KeyFrameInfo;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.Rational;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.transition.ClipTransition;

import java.io.File;
import java.nio.file.Files;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProjectSerializationUtilTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Creates a clip through the factory with ranges of length frames from 0 and fails the test at
     * once if addClip refuses the placement.
     */
    private static Clip add(NonLinearEditingDataSource ds, ClipFactory f, String path, int type, int level, long pos, long length) {
        Clip c = f.createClip(path, type);
        c.setContentRange(new TimeRange(0, length - 1));
        c.setTrimRange(new TimeRange(0, length - 1));
        assertTrue(ds.addClip(c, new ClipLayoutParam(level, pos, 0)));
        return c;
    }

    @Test
    public void savedProjectReadsBackEqual() throws Exception {
        // ClipIdHelper is reached through getInstance, so both counters are reset to make every
        // run hand out the same mids.
        ClipIdHelper.getInstance().initMid(ClipIdHelper.TYPE_CLIP_MID, 0);
        ClipIdHelper.getInstance().initMid(ClipIdHelper.TYPE_TRANSITION_MID, 0);
        ClipFactory factory = new ClipFactory(ClipIdHelper.getInstance());
        NonLinearEditingDataSource ds = new NonLinearEditingDataSource();
        String video = dir.newFile("a.mp4").getPath();
        MediaClip first = (MediaClip) add(ds, factory, video, 1, 50, 0, 90);
        // The picture follows the 90-frame video on level 50 at position 90, so that track covers
        // 0..149.
        MediaClip second = (MediaClip) add(ds, factory, dir.newFile("b.jpg").getPath(), 7, 50, 90, 60);
        second.setOrgPath(second.getPath());
        ds.setCoverPath("");
        ds.setProgressThumbImg("");
        // The text sits on level 51 from frame 30 for 45 frames, giving the second track that
        // getTrackCount counts.
        TextClip text = (TextClip) add(ds, factory, "text", 5, 51, 30, 45);
        text.setText("Hello");
        // Speed 200/100 must read back as 2f; the curve maps 0.0 to 1.0 and 0.5 to 2.0.
        first.setSpeed(new Rational(200, 100));
        TreeMap<Double, Double> curve = new TreeMap<>();
        curve.put(0.0, 1.0);
        curve.put(0.5, 2.0);
        first.setSpeedList(curve);
        // Of this key frame only the rotation, 45, is checked after reading.
        first.getKeyFrameInfoList().add(new KeyFrameInfo(0.5, 0.2, 0.3, 1.5, 1.5, 45, 10));
        first.setVolume(0.5);
        ClipTransition transition = factory.createTransition();
        transition.setLeftClipId(first.getMid());
        transition.setRightClipId(second.getMid());
        // The transition links the two clips by mid, so the lookups after reading need those mids
        // to survive the round trip.
        transition.setRange(20);
        transition.setSourcePath(dir.newFile("fade.zip").getPath());
        ds.getOriginalTransitions().add(transition);

        File saved = new File(dir.getRoot(), "p.project");
        ProjectSerializationUtil.writeTo(saved.getPath(), ds);
        NonLinearEditingDataSource read = ProjectSerializationUtil.readFrom(saved.getPath());

        assertNotNull(read);
        assertEquals(3, read.getClips().size());
        MediaClip readFirst = (MediaClip) read.getClipBy(first.getMid());
        // A length of 90 gives the inclusive trim range 0..89.
        assertEquals(new TimeRange(0, 89), readFirst.getTrimRange());
        assertEquals(2f, readFirst.getSpeedFloat(), 0f);
        assertEquals(curve, readFirst.getSpeedList());
        assertEquals(1, readFirst.getKeyFrameInfoList().size());
        assertEquals(45, readFirst.getKeyFrameInfoList().get(0).getRotate(), 0);
        assertEquals(0.5, readFirst.getVolume(), 0);
        assertEquals(90, read.getClipBy(second.getMid()).getPosition());
        assertEquals("Hello", ((TextClip) read.getClipBy(text.getMid())).getText());
        assertEquals(51, read.getClipBy(text.getMid()).getLevel());
        assertEquals(1, read.getTransitions().size());
        // Two tracks: level 50 with the video and picture, level 51 with the text.
        assertEquals(2, read.getTrackCount());

        File again = new File(dir.getRoot(), "q.project");
        ProjectSerializationUtil.writeTo(again.getPath(), read);
        // Compares the two saved files as strings, so any difference in their bytes fails here.
        assertEquals(new String(Files.readAllBytes(saved.toPath())), new String(Files.readAllBytes(again.toPath())));
    }
}
