package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import app.ui.base2.AppContext;

/**
 * The share screen's channels hand the exported video to the system share: a chooser over
 * ACTION_SEND with the file as a content URI of the app's FileProvider, bound to the channel's
 * app when one is named.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareUtilTest {

    @Test
    public void exportIsSharedAsContentUriThroughTheChooser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        File export = new File(app.getCacheDir(), "export.mp4");
        export.createNewFile();

        Intent chooser = ShareUtil.createVideoShareIntent(export.getPath(), "com.google.android.youtube", "Share to");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals("com.google.android.youtube", send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.cydalin.filmoragolite.phone.fileProvider", stream.getAuthority());

        // "more": no app named, the system chooser picks
        Intent more = ShareUtil.createShareIntent(export.getPath(), "", "Share to", false);
        Intent moreSend = more.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", moreSend.getType());
        assertNull(moreSend.getPackage());
    }
}
