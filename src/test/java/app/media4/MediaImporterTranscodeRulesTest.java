package app.media4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.media.MediaFormat;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.media.MediaClip;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import app.config.StoragePaths;
import app.media3.EditorManager;
import app.util3.HashUtils;

/**
 * Rules of the transcode at import (MediaImporter.transcodeIfNeeded and the transcode's
 * callbacks), driven as the editor imports the picked media of a new project.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MediaImporterTranscodeRulesTest {

    /** A picked video whose only video track has this size. */
    private static MediaResourceInfo pickedVideo(String name, int width, int height) throws Exception {
        MediaResourceInfo picked = EditorTestSupport.video(name);
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setLong(MediaFormat.KEY_DURATION, 3000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(picked.path), format, new byte[4096]);
        return picked;
    }

    /** The clip of the current project made from the picked file (played as is or transcoded), or null. */
    private static MediaClip clipOf(String pickedPath) {
        for (Clip c : EditorManager.getEditManager().currentDataSource().getClips()) {
            if (c instanceof MediaClip && (pickedPath.equals(c.getPath()) || pickedPath.equals(((MediaClip) c).getOrgPath()))) {
                return (MediaClip) c;
            }
        }
        return null;
    }

    private static MediaClip awaitClipOf(String pickedPath) throws InterruptedException {
        MediaClip clip = null;
        for (int i = 0; i < 1500 && clip == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            clip = clipOf(pickedPath);
        }
        return clip;
    }

    /** Only a video larger than the limit on both sides is transcoded: a wide but low one is played as picked. */
    @Test
    public void videoLargeOnOneSideOnlyIsNotTranscoded() throws Exception {
        MediaResourceInfo picked = pickedVideo("panorama_strip", MediaImporter.maxSide * 2, MediaImporter.maxSide);
        String pickedPath = picked.path;

        EditorTestSupport.openOn(picked);
        MediaClip clip = awaitClipOf(pickedPath);

        assertNotNull("the picked video is not on the timeline", clip);
        assertEquals(pickedPath, clip.getPath());
        assertFalse(new File(StoragePaths.getTranscodeFilePath(HashUtils.hash(pickedPath))).exists());
    }

    /** A large video transcoded by an earlier import plays that copy: it is not transcoded again. */
    @Test
    public void earlierTranscodedCopyIsReused() throws Exception {
        MediaResourceInfo picked = pickedVideo("drone_again", MediaImporter.maxSide + 640, MediaImporter.maxSide + 360);
        String pickedPath = picked.path;
        File earlier = new File(StoragePaths.getTranscodeFilePath(HashUtils.hash(pickedPath)));
        byte[] earlierBytes = "transcoded by the earlier import".getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream out = new FileOutputStream(earlier)) {
            out.write(earlierBytes);
        }

        EditorTestSupport.openOn(picked);
        MediaClip clip = awaitClipOf(pickedPath);

        assertNotNull("the picked video is not on the timeline", clip);
        assertEquals(earlier.getPath(), clip.getPath());
        assertEquals(pickedPath, clip.getOrgPath());
        assertArrayEquals(earlierBytes, Files.readAllBytes(earlier.toPath()));
    }

    /**
     * A large video whose transcode fails (its output can't be written) is left out of the project;
     * the other picked media still go onto the timeline.
     */
    @Test
    public void videoWhoseTranscodeFailsIsLeftOut() throws Exception {
        MediaResourceInfo photo = EditorTestSupport.photo("failed_batch_photo", Color.BLUE);
        MediaResourceInfo video = pickedVideo("failed_batch_drone", MediaImporter.maxSide + 640, MediaImporter.maxSide + 360);
        String videoPath = video.path;
        // the transcode's temporary output is taken by a folder: the transcoder can't write it
        File blocked = new File(StoragePaths.getTranscodeFilePath("temp_" + "cache" + HashUtils.hash(videoPath)));
        assertFalse(blocked.exists());
        blocked.mkdirs();

        EditorTestSupport.openOn(photo, video);
        MediaClip photoClip = awaitClipOf(photo.path);

        assertNotNull("the picked photo is not on the timeline", photoClip);
        assertNull("the video that failed to transcode is on the timeline", clipOf(videoPath));
        assertFalse(new File(StoragePaths.getTranscodeFilePath(HashUtils.hash(videoPath))).exists());
    }

    /**
     * The transcoded copy's size (the video format handed to the transcoder): the short side at the
     * limit (1088 on a 64-bit device), the long side in proportion rounded down to even, the
     * rotation kept.
     */
    @Test
    public void transcodedCopyHasTheShortSideAtTheLimitAndEvenSides() {
        MediaFormat portrait = MediaImporter.getDefault().buildVideoFormat(2160, 4096, 90);
        assertEquals(1088, portrait.getInteger(MediaFormat.KEY_WIDTH));
        // 4096 * 1088 / 2160 = 2063
        assertEquals(2062, portrait.getInteger(MediaFormat.KEY_HEIGHT));
        assertEquals(90, portrait.getInteger("rotation-degrees"));

        MediaFormat landscape = MediaImporter.getDefault().buildVideoFormat(4096, 2160, 0);
        assertEquals(2062, landscape.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(1088, landscape.getInteger(MediaFormat.KEY_HEIGHT));
    }
}
