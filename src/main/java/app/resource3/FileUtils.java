/*
 * Copies files and directory trees, and uses that copy to rewrite files in place.
 * rewriteFilesBySuffix copies each matching file to a temp name with copyRecursively, checks the
 * copy, then deletes the original and renames the copy to the original's name. copyRecursively
 * reports no failure to its caller, so that length check decides whether an original is replaced.
 */
package app.resource3;

import android.text.TextUtils;

import util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

public class FileUtils {

    /**
     * 将文件或目录 拷贝到 另一个文件后目录
     */
    public static void copyRecursively(File src, File dest) {
        if (src.isDirectory()) {
            File[] files = src.listFiles();
            // Each child keeps its own name under dest, so src/a/b.txt ends up at dest/a/b.txt.
            for (File file : files) {
                copyRecursively(file, new File(dest, file.getName()));
            }
        } else {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                // Parent directories are made first so a new destination tree can be written;
                // createNewFile does nothing when dest already exists, and FileOutputStream then
                // truncates it.
                dest.getParentFile().mkdirs();
                dest.createNewFile();
                fis = new FileInputStream(src);
                fos = new FileOutputStream(dest);
                IoUtils.copy(fis, fos);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(fos);
                IoUtils.closeQuietly(fis);
            }
        }
    }

    /**
     * Only direct children of catalogDir whose names end with suffix are matched; each is replaced
     * by a fresh copy under its own name.
     */
    public static void rewriteFilesBySuffix(String catalogDir, String suffix) {
        File baseDirectory = new File(catalogDir);
        if (baseDirectory.exists()) {
            File[] files = baseDirectory.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(suffix);
                }
            });
            if (files != null && files.length > 0) {
                for (File f : files) {
                    String originalName = f.getName();
                    if (!TextUtils.isEmpty(originalName)) {
                        // The name is cut at the first occurrence of suffix: with suffix ".json",
                        // "a.json" gives "a" and the copy is "temp_a.json" in the same directory.
                        String newName = originalName.substring(0, originalName.indexOf(suffix));
                        newName = "temp_" + newName + suffix;
                        File dest = new File(baseDirectory, newName);
                        copyRecursively(f, dest);
                        // A copy that is missing or differs in byte length is removed and the
                        // original is left untouched.
                        if (!dest.isFile() || dest.length() != f.length()) {
                            dest.delete();
                            continue;
                        }
                        // The original is deleted before the rename so the copy can take its name.
                        app.core.FileUtils.delete(f);
                        dest.renameTo(f);
                    }
                }
            }
        }
    }
}
