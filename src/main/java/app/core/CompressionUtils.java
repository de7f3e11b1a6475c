/*
 * Extracts a zip archive, read from a file or from any stream, into a folder and reports the
 * outcome as a boolean instead of throwing. decompress opens the file and hands it to
 * decompressStream. decompressStream walks the entries in order, creating folders through
 * FileUtils.createDirectory and writing file contents through FileUtils.writeStreamToFile. The
 * first failing entry stops the walk, and entries already written stay on disk.
 */
package app.core;

import android.util.Log;

import app.log.LogDispatcher;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CompressionUtils {

    /**
     * The file stream is closed inside decompressStream, because closing the zip stream also
     * closes the stream it wraps.
     */
    public static boolean decompress(File source, File destinationFolder, int coverType) {
        boolean succeeded;
        try {
            InputStream inputStream = new FileInputStream(source);
            succeeded = decompressStream(inputStream, destinationFolder, coverType);
        } catch (Exception e) {
            LogDispatcher.error("CompressionUtils", "decompress: e == " + Log.getStackTraceString(e));
            succeeded = false;
        }
        return succeeded;
    }

    /**
     * coverMode decides what happens when a file entry's target already exists: 1 keeps the
     * existing file and skips the entry, 2 fails the whole extraction, and any other value
     * overwrites the file.
     */
    public static boolean decompressStream(InputStream inputStream, File destinationFolder, int coverMode) {
        boolean failed = false;
        ZipInputStream zipInputStream;
        try {
            // 创建压缩流输入流
            zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
        } catch (Exception e) {
            return false;
        }

        try {
            ZipEntry entry;
            try {

                while ((entry = zipInputStream.getNextEntry()) != null) {
                    // 创建存放 zip 文件的指定路径
                    File entryDestination = new File(destinationFolder, entry.getName());
                    // 拒绝解压到目标目录之外的条目
                    if (destinationFolder != null) {
                        // Both paths are canonical, so ".." segments are resolved. With
                        // destination /data/x, the entry "../y" resolves to /data/y, which neither
                        // equals /data/x nor starts with /data/x/, so extraction stops.
                        String destinationPath = destinationFolder.getCanonicalPath();
                        String entryPath = entryDestination.getCanonicalPath();
                        if (!entryPath.equals(destinationPath) && !entryPath.startsWith(destinationPath + File.separator)) {
                            failed = true;
                            break;
                        }
                    }
                    // 如果路径不存在进行创建
                    if (!FileUtils.createDirectory(entryDestination.getParentFile(), false)) {
                        failed = true;
                        break;
                    }
                    if (entry.isDirectory()) {
                        if (!FileUtils.createDirectory(entryDestination, false)) {
                            failed = true;
                            break;
                        }
                    } else {
                        if (entryDestination.exists()) {
                            if (coverMode == 1) {
                                continue;
                            } else if (coverMode == 2) {
                                failed = true;
                                break;
                            }
                        }
                        // 读取和写入 zip 压缩包里的文件
                        if (!FileUtils.writeStreamToFile(zipInputStream, entryDestination)) {
                            failed = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                LogDispatcher.error("CompressionUtils", "decompress: e == " + Log.getStackTraceString(e));
                failed = true;
            }
        } finally {
            try {
                // Runs on every path out of the loop, success or failure.
                zipInputStream.close();
            } catch (Exception ignored) {
            }
        }
        return !failed;
    }
}
