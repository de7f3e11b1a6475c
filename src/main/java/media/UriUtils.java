package media;

import android.content.Context;
import android.net.Uri;

import app.core.ChromaKeyUtils;
import app.util2.FileUriUtils;

/**
 * Resolves a media Uri (picker, document or file Uri) to a path on the file system.
 */
public class UriUtils {

    /**
     * The path behind the Uri, or null when it has none. Uris of the app's own FileProvider map
     * onto external storage; the others go through the document/content/file rules.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        return ChromaKeyUtils.getPath3(context, uri, FileUriUtils.AUTHORITY);
    }
}
