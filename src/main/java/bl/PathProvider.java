package bl;

import android.content.Context;

import java.io.File;

/**
 * Where the static-template export writes its working files.
 */
public final class PathProvider {

    private PathProvider() {
    }

    /** A new file path for a video thumbnail under the app's cache. */
    public static String getVideoThumbPath(Context context) {
        File dir = new File(context.getCacheDir(), "video_thumb");
        dir.mkdirs();
        return new File(dir, "thumb_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }
}
