package beauty;

import java.io.File;

/**
 * The picture files that the beauty and sky-replace panels keep for a clip.
 */
public class BeautyRepository {

    /** True when the path names no picture that can be used: null, empty or no such file. */
    public static boolean isInvalidPath(String path) {
        return path == null || path.isEmpty() || !new File(path).isFile();
    }
}
