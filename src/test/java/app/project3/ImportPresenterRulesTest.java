/*
 * Shares files to the app's launcher activity, the way another app would, and checks the media
 * list that MediaImporter holds afterwards. Each shared file is a small file in the app's external
 * files directory. Its type, size, duration and tracks come only from facts registered for its
 * path with Robolectric's metadata retriever and media extractor shadows. shareToLauncher starts
 * the launcher with the share intent. awaitEditor then repeatedly idles the main looper and takes
 * started intents until the editor's intent appears. In the storage test, free space is faked with
 * ShadowStatFs and a dialog is awaited instead.
 */
package app.project3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

import com.soldaza.R;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.media4.MediaImporter;

/**
 * Rules of the media info taken from media shared to the app (ImportPresenter.importUris /
 * probeMediaInfo), driven by sharing to the launcher as another app does.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportPresenterRulesTest {

    /**
     * Writes 256 zero bytes, which is not real media. Anything the app learns about the file comes
     * from the shadows, keyed by this path.
     */
    private static File sharedFile(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[256]);
        }
        return file;
    }

    /**
     * Registers the same size and length twice, once as retriever metadata and once as an
     * extractor track. The retriever takes the duration in milliseconds and
     * MediaFormat.KEY_DURATION takes microseconds, so 5200 ms becomes 5,200,000.
     */
    private static File sharedVideo(String name, int width, int height, long durationMs, int bitrate) throws Exception {
        File video = sharedFile(name);
        String path = video.getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, String.valueOf(bitrate));
        MediaFormat track = MediaFormat.createVideoFormat("video/avc", width, height);
        track.setLong(MediaFormat.KEY_DURATION, durationMs * 1000L);
        // The track comes with 64 bytes of sample data, so the extractor has a non-empty track to
        // read.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), track, new byte[64]);
        return video;
    }

    /** Shares to the launcher (storage granted) and lets the home probe what was shared. */
    @SuppressWarnings("unchecked")
    private static void shareToLauncher(Intent share) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted first, so the home goes on to probe the shared
        // media instead of asking for access.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Setting the launcher's component makes the share intent go to the launch activity
        // itself.
        share.setComponent(launch.getComponent());
        // The launch activity is created from its class name taken from the package manager;
        // setup() takes it through create, start and resume.
        Robolectric.buildActivity((Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), share).setup();
    }

    /** The editor's intent the home starts next, or null when none is started in time. */
    private static Intent awaitEditor() throws InterruptedException {
        // Makes at most 200 rounds and sleeps 20 ms after each one, so a missing editor fails
        // after at least four seconds.
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            // getNextStartedActivity removes each intent it returns, so intents for other
            // activities are dropped while waiting.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * Several shared files: a photo gets the still's 3 s, a video its own length, and a file that is
     * no video is dropped with the "unsupported" toast while the rest still open a project.
     */
    @Test
    public void sharedPhotoAndVideoOpenAProjectWithoutTheUnsupportedFile() throws Exception {
        File photo = sharedFile("shared-beach.png");
        // The zero bytes are replaced by a real 64 by 48 PNG, because a photo gets no shadowed
        // metadata and must decode as an image.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File video = sharedVideo("shared-ride.mp4", 1280, 720, 5200, 2000000);
        File sound = sharedFile("shared-memo.mp4");
        // The sound has an audio mime type and only an audio track, with no video width or height.
        ShadowMediaMetadataRetriever.addMetadata(sound.getPath(), MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/mp4");
        ShadowMediaMetadataRetriever.addMetadata(sound.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(sound.getPath()), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[64]);

        // The share order is photo, sound, video. The expected list keeps that order with the
        // sound removed, so the photo is at index 0 and the video at index 1.
        shareToLauncher(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                new ArrayList<>(Arrays.asList(Uri.fromFile(photo), Uri.fromFile(sound), Uri.fromFile(video)))));
        Intent editor = awaitEditor();

        assertNotNull("the editor was not opened on the shared media", editor);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unsupported_format), ShadowToast.getTextOfLatestToast());
        List<MediaResourceInfo> media = MediaImporter.getDefault().getResources();
        assertEquals(2, media.size());
        assertEquals(photo.getPath(), media.get(0).path);
        assertEquals("a photo", 1, media.get(0).type);
        // A photo has no duration of its own; it is given 3000 ms, the length of a still.
        assertEquals(3000L, media.get(0).duration);
        assertEquals(video.getPath(), media.get(1).path);
        assertEquals("a video", 2, media.get(1).type);
        assertEquals(5200L, media.get(1).duration);
    }

    /**
     * A shared video that must be transcoded (larger than the import limit on both sides) needs room
     * for the copy, estimated from its bit rate and length: with less free, the home says so instead
     * of opening the editor, and its "continue" opens the editor anyway.
     */
    @Test
    public void sharedVideoWithoutRoomForItsTranscodeAsksBeforeOpening() throws Exception {
        // 40 Mbit/s for 10 s: a 50 MB copy; 100 blocks of 4 KB are free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100, 100);
        // Both sides exceed the import limit: the height is maxSide + 360 and the width is 640
        // more than that.
        int side = MediaImporter.maxSide + 360;
        File video = sharedVideo("shared-4k-flight.mp4", side + 640, side, 10000, 40000000);

        shareToLauncher(new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video)));
        AlertDialog ask = null;
        // The loop stops as soon as a dialog exists, or after 200 rounds of idling and sleeping.
        for (int i = 0; i < 200 && ask == null; i++) {
            ShadowLooper.idleMainLooper();
            ask = ShadowAlertDialog.getLatestAlertDialog();
            Thread.sleep(20);
        }

        assertNotNull("the home did not say that room is missing", ask);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_available_storage_tips),
                shadowOf(ask).getMessage().toString());
        // Drains every intent started so far and fails if any of them is the editor, which proves
        // that the dialog came instead of the editor.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals("the editor was opened", MainActivity.class.getName(),
                    started.getComponent() == null ? null : started.getComponent().getClassName());
        }
        // The negative button is pressed to go on despite the low space.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The drain above removed every earlier intent, so only an intent started after the button
        // press can match here.
        Intent editor = awaitEditor();
        assertNotNull("continue did not open the editor", editor);
        assertEquals(video.getPath(), MediaImporter.getDefault().getResources().get(0).path);
    }
}
