package app.log;

import java.io.File;
import java.io.IOException;

/** File steps of the log set-up: the config file and the log folder. */
public final class LayerParam {

    private LayerParam() {
    }

    /** Creates the empty file and its folders; true when it exists afterwards. */
    public static boolean createFile(File file) {
        if (file.exists()) return true;
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean createDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
