package com.soldaza.phone.ui.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.Button;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * A portrait export (most phone videos) handed to the system share through the "more"
 * channel goes out as a video, not as a picture (ShareChannelPresenter passed the clip's
 * landscape flag as ShareUtil's isVideo).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SharePortraitVideoTest {

    @Test
    public void portraitExportIsSharedAsVideo() throws Exception {
        // There is no @Before here, so the static FileProvider root cache is emptied inline;
        // otherwise roots from an earlier test's application directories could be used to build
        // the shared Uri.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        File export = new File(app.getExternalFilesDir(null), "portrait_1.mp4");
        assertTrue(export.createNewFile());
        // The shadow retriever matches metadata by this data source, so it applies only when the
        // activity opens exactly the same path string as export.getPath().
        DataSource source = DataSource.toDataSource(export.getPath());
        // 720 wide by 1280 high: width below height, a portrait frame.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");

        ShareActivity.launch(app, null, null, export.getPath());
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        // "more" is always the last channel.
        ((Button) activity.channelBar.getChildAt(activity.channels.size() - 1)).performClick();

        // Only the wrapped intent's action and type are checked, not its target package or stream.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
    }
}
