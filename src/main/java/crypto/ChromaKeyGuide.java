package crypto;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A store of files under one root folder: a path is read from the root on disk, or, when it is not
 * there, from the app's assets under the same root.
 */
public class ChromaKeyGuide {

    public final Context context;
    public final String rootDir;

    public ChromaKeyGuide(Context context, String rootDir) {
        this.context = context;
        this.rootDir = rootDir;
    }

    /** The file's data, or null when it is neither on disk nor in the assets. */
    public InputStream openFileInputStream(String filePath) {
        File file = new File(filePath);
        if (!file.isAbsolute()) file = new File(rootDir, filePath);
        try {
            if (file.isFile()) return new FileInputStream(file);
            String asset = rootDir == null || rootDir.isEmpty() ? filePath : rootDir + "/" + filePath;
            return context.getAssets().open(asset);
        } catch (IOException e) {
            return null;
        }
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing to do with a stream that cannot close
        }
    }
}
