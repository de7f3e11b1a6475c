package en;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Moves a file or a directory tree to a target path, replacing what is there: a rename where the
 * file system allows it, else a copy followed by removal of the source.
 */
public final class FileTransfer {

    private FileTransfer() {
    }

    /** Returns whether the target now holds the source; mode is unused. */
    public static boolean transfer(File source, File target, int mode) {
        if (source == null || !source.exists() || target == null) return false;
        delete(target);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) return false;
        if (source.renameTo(target)) return true;
        try {
            copy(source, target);
        } catch (IOException e) {
            delete(target);
            return false;
        }
        delete(source);
        return true;
    }

    private static void copy(File source, File target) throws IOException {
        if (source.isDirectory()) {
            if (!target.mkdirs() && !target.isDirectory()) throw new IOException("Can not create " + target);
            File[] children = source.listFiles();
            if (children == null) return;
            for (File child : children) copy(child, new File(target, child.getName()));
        } else {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void delete(File file) {
        if (!file.exists()) return;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        file.delete();
    }
}
