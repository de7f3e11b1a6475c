/*
 * Shares mp4 files to the app's launcher activity, the way another app would, with their metadata
 * and tracks registered in Robolectric's retriever and extractor shadows for each file's path.
 * shareToLauncher waits until the home starts the editor or shows the unsupported toast. The tests
 * then read MediaImporter's resource list, and in the first test the editor is also started from
 * the returned intent to check the imported video clip. One test shares one file more than
 * DeviceLimits.getPreviewFrameCount() and checks that the surplus is dropped without the
 * unsupported toast.
 */
package app.project3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.media.MediaClip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.media3.DeviceLimits;
import app.media3.EditorManager;
import app.media4.MediaImporter;

/**
 * A video shared to the app (ACTION_SEND to the launcher) is probed for its media info
 * (mime type, size, duration, a video track) and becomes the media of a new project, opened in
 * the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportPresenterTest {

    /** A file of the app's storage as the sharing app hands it over. */
    private static File sharedFile(String name) throws Exception {
        // The file holds 256 zero bytes; the media facts the app sees come only from the shadows
        // registered for its path.
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[256]);
        }
        return file;
    }

    /** Shares the file to the launcher (storage granted); gives the editor's intent it starts, or null. */
    @SuppressWarnings("unchecked")
    private static Intent shareToLauncher(File file) throws Exception {
        // Storage permissions are granted before the launch, so the home goes on to probe the
        // share instead of asking for access.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Intent share = new Intent(Intent.ACTION_SEND).setComponent(launch.getComponent())
                .setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // The launch activity class comes from the package manager and is created by name; setup()
        // runs it through create, start and resume.
        Robolectric.buildActivity((Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), share).setup();
        // Each round idles the main looper, looks for the editor's intent, and then checks the
        // toast, sleeping 20 ms between rounds.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
            // The unsupported toast ends the wait early, so a refused file returns null at once
            // instead of after all 200 rounds.
            if (unsupported().equals(ShadowToast.getTextOfLatestToast())) {
                return null;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * The text is read from resources so that it matches whatever the app's string is.
     */
    private static String unsupported() {
        return RuntimeEnvironment.getApplication().getString(R.string.unsupported_format);
    }

    @Test
    public void sharedVideoIsProbedAndOpensAProject() throws Exception {
        File video = sharedFile("shared-walk.mp4");
        // The metadata gives the file a video mime type, a 1280 by 720 size, 4200 ms and 2 Mbit/s.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4200");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_BITRATE, "2000000");
        MediaFormat track = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        // The track's duration is in microseconds, so 4200 ms is registered as 4,200,000.
        track.setLong(MediaFormat.KEY_DURATION, 4_200_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), track, new byte[64]);

        Intent editor = shareToLauncher(video);
        assertNotNull("the editor was not opened on the shared video", editor);
        // getIntExtra gives 0 when the extra is missing, so an editor intent without a source type
        // fails this check.
        assertEquals("shared to the app", 12, editor.getIntExtra(MainActivity.EXTRA_FROM_TYPE, 0));
        List<MediaResourceInfo> media = MediaImporter.getDefault().getResources();
        assertEquals(video.getPath(), media.get(0).path);
        assertEquals("a video", 2, media.get(0).type);
        assertEquals(4200L, media.get(0).duration);

        // The editor imports it as the project's video clip of that length: 126 frames at 30 fps.
        Robolectric.buildActivity(MainActivity.class, editor).setup();
        // Idling lets work posted during the editor's setup reach the data source before the clips
        // are read.
        ShadowLooper.idleMainLooper();
        // Clips of type 1 are the project's video clips; exactly one is expected for one shared
        // video.
        List<Clip> clips = EditorManager.getEditManager().currentDataSource().getClipsByType(1);
        assertEquals(1, clips.size());
        assertEquals(video.getPath(), ((MediaClip) clips.get(0)).getPath());
        // The content range end is the index of the last frame: 126 frames are numbered 0 to 125.
        assertEquals(125L, ((MediaClip) clips.get(0)).getContentRange().getEnd());
    }

    /** A shared sound file (no video size, no video track) is refused: the home says so and opens nothing. */
    @Test
    public void sharedFileWithoutAVideoTrackIsRefused() throws Exception {
        File sound = sharedFile("shared-voice.mp4");
        // The file has an audio mime type and duration, but no video size and only an audio track.
        ShadowMediaMetadataRetriever.addMetadata(sound.getPath(), MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/mp4");
        ShadowMediaMetadataRetriever.addMetadata(sound.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(sound.getPath()), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[64]);

        // Here shareToLauncher returns through its toast check instead of its editor check.
        assertNull("an editor was opened", shareToLauncher(sound));
        assertEquals(unsupported(), ShadowToast.getTextOfLatestToast());
    }

    /** More shared videos than the device previews: the first ones open a project and no file is called unsupported. */
    @Test
    public void videosBeyondThePreviewLimitAreNotCalledUnsupported() throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        // The bound is inclusive, so the loop shares one video more than the preview limit: with a
        // limit of n, n + 1 files go in.
        for (int i = 0; i <= DeviceLimits.getPreviewFrameCount(); i++) {
            File video = sharedFile("shared-clip" + i + ".mp4");
            ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
            // Each video is a small 640 by 360 clip of 2000 ms, so no limit other than the file
            // count comes into play.
            ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
            ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
            ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
            MediaFormat track = MediaFormat.createVideoFormat("video/avc", 640, 360);
            track.setLong(MediaFormat.KEY_DURATION, 2_000_000L);
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), track, new byte[64]);
            uris.add(Uri.fromFile(video));
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setComponent(launch.getComponent())
                .setType("video/mp4").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // The share is started directly rather than through shareToLauncher, whose toast check
        // would hide the case this test asserts against.
        Robolectric.buildActivity((Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), share).setup();
        Intent editor = null;
        // The loop stops on the editor's intent alone and sleeps only in rounds where the editor
        // has not started yet.
        for (int i = 0; i < 200 && editor == null; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                editor = next;
            } else {
                Thread.sleep(20);
            }
        }

        assertNotNull("the editor was not opened on the shared videos", editor);
        // Exactly the limit is kept: of the n + 1 shared files, the last one is dropped.
        assertEquals(DeviceLimits.getPreviewFrameCount(), MediaImporter.getDefault().getResources().size());
        // The surplus file is dropped without the unsupported toast that a refused file triggers.
        assertNotEquals(unsupported(), ShadowToast.getTextOfLatestToast());
    }
}
