/*
 * Checks how UriPathResolver.getPath turns incoming media URIs into readable file paths. A file
 * URI gives its own path, and content from another app's provider is copied into the cache
 * directory under its last path segment. An http URI or a null URI gives null.
 */
package app.media2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Shared and opened media (ACTION_SEND/VIEW) become file paths the importer can read. */
@RunWith(RobolectricTestRunner.class)
public class UriPathResolverTest {
    /**
     * Authority passed to getPath as the app's own file provider; the content URI below has a
     * different authority and is resolved as another app's content.
     */
    private static final String OWN = "com.cydalin.filmoragolite.phone.fileProvider";

    @Test
    public void fileUriGivesItsPathAndOtherAppsContentIsCopied() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("/sdcard/DCIM/a.mp4", UriPathResolver.getPath(app, Uri.parse("file:///sdcard/DCIM/a.mp4"), OWN));

        Uri shared = Uri.parse("content://com.other.gallery/media/clip.mp4");
        // Robolectric's content resolver serves no bytes for a URI until a stream is registered,
        // so without this there would be nothing to copy.
        Shadows.shadowOf(app.getContentResolver()).registerInputStream(shared,
                new ByteArrayInputStream("video-bytes".getBytes(StandardCharsets.UTF_8)));
        String path = UriPathResolver.getPath(app, shared, OWN);
        File copy = new File(path);
        // The copy lands under the cache directory, keeps the name clip.mp4 and holds the exact
        // bytes that were served.
        assertTrue(copy.getAbsolutePath().startsWith(app.getCacheDir().getAbsolutePath()));
        assertEquals("clip.mp4", copy.getName());
        assertEquals("video-bytes", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void unreadableOrUnknownSchemesGiveNull() {
        Application app = RuntimeEnvironment.getApplication();
        // Neither an unknown scheme nor a null URI throws; each gives null.
        assertNull(UriPathResolver.getPath(app, Uri.parse("http://example.com/a.mp4"), OWN));
        assertNull(UriPathResolver.getPath(app, null, OWN));
    }
}
