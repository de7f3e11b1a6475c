package sysutil;

import android.text.TextUtils;

import java.io.File;

public final class FileCheckUtils {

    private FileCheckUtils() {
    }

    /**
     * True when the path names an existing file or directory; an empty path is false.
     */
    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
