/*
 * Static helpers for text, binary, image, audio and zip files, built on java.io and a few Android
 * media and bitmap classes. Most of them report failure as false, null, 0 or -1 instead of
 * throwing. The exception is the deleteFileOrDirectory, deleteDirectory and deleteContents chain,
 * which throws IOException. Many public names are thin aliases that forward to one underlying
 * method, such as writeText, readText, copyFile, writeStreamToFile, delete or getFileName. No
 * state is kept between calls.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FileUtils {

    /**
     * 保存文本
     *
     * @param file    文件
     * @param content 文本内容
     * @return true|false
     */
    public static boolean writeText(File file, String content) {
        return writeTextOrAppend(file, false, content);
    }

    /**
     * 保存文本
     *
     * @param file      文件
     * @param append    追加
     * @param content   文本内容
     * @return true|false
     */
    public static boolean writeTextOrAppend(File file, boolean append, String content) {
        // A null content deletes the file instead of writing, so writeText(file, null) returns
        // whether that delete succeeded.
        if (content == null) {
            return file.delete();
        }
        OutputStreamWriter writer;
        try {
            // With append true the text goes at the end of an existing file; with false the file
            // is truncated first. The text is always encoded as UTF-8.
            writer = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file, append)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return false;
        }
        BufferedWriter out = new BufferedWriter(writer);

        try {
            // A write error returns false, but the finally block still closes both writers.
            // Closing the BufferedWriter flushes its buffer, so most text reaches the file only at
            // close.
            out.write(content);
        } catch (Exception e) {
            return false;
        } finally {
            try {
                out.close();
            } catch (Exception ignored) {
            }
            try {
                writer.close();
            } catch (Exception ignored) {
            }
        }
        return true;
    }

    /**
     * 查询文本
     *
     * @param file 文件
     * @return 字符串
     */
    public static String readText(File file) {
        InputStreamReader reader;
        try {
            reader = new InputStreamReader(new BufferedInputStream(new FileInputStream(file)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
        BufferedReader buffer = new BufferedReader(reader);

        try {
            String line; //用来保存每行读取的内容
            StringBuilder sb = new StringBuilder();
            // Every line gets a trailing "\n" whatever the file used. For example, "a\r\nb" reads
            // back as "a\nb\n", and an empty file gives an empty string. A missing file or a read
            // error gives null.
            while ((line = buffer.readLine()) != null) {
                sb.append(line); //将读取的字符串添加换行符后累加存放在缓存中
                sb.append("\n");
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                buffer.close();
            } catch (Exception ignored) {
            }
            try {
                reader.close();
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * 关闭流
     *
     * @param closeable 流
     */
    public static void closeQuietly(final Closeable closeable) {
        // Accepts null and swallows any IOException from close; saveJpeg and copyStream rely on
        // this in their cleanup.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (final IOException ioe) {
            // ignore
        }
    }

    /**
     * 判断文件路径是否存在
     *
     * @param filepath 文件路径
     */
    public static boolean exists2(String filepath) {
        // A null or empty path gives false without touching the file system.
        if (TextUtils.isEmpty(filepath)) {
            return false;
        }
        return new File(filepath).exists();
    }

    /**
     * 获取音频时长 毫秒，根据文件路径获取
     *
     * @param filepath 文件路径
     * @return 播放长度，大于0有效果
     */
    public static long getAudioDurationMs(String filepath) {
        // The value -1 stays the result only when the extractor throws and the MediaPlayer
        // fallback also fails.
        long durationMs = -1;
        MediaExtractor extractor = null;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(filepath); // 设置音频文件路径
            int trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);

                // 检查是否为音轨
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    // 获取音频时长
                    durationMs = format.getLong(MediaFormat.KEY_DURATION);
                    break;
                }
            }
            extractor.release();
            // Converts microseconds to milliseconds: 3,456,700 becomes 3457. With no audio track
            // the -1 rounds to 0, so this path returns 0, not -1.
            return Math.round(durationMs * 0.001f);
        } catch (Exception e1) {
            // Any failure in the extractor path falls back to MediaPlayer, whose getDuration is
            // already in milliseconds.
            if (extractor != null) {
                extractor.release();
            }
            try {
                MediaPlayer player = new MediaPlayer();
                player.setDataSource(filepath);//文件路径
                player.prepare();
                durationMs = player.getDuration();
                player.release();
            }catch (Exception ignored){
            }
        } finally {
            if (extractor != null) {
                extractor.release();
            }
        }
        return durationMs;
    }

    /**
     * 判断是否为图片文件
     *
     * @param file 文件
     */
    public static boolean isImageFile(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header into outWidth and allocates no pixels. An
        // unreadable or non-image file leaves outWidth not above 0.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth > 0) {
            return true;
        }
        return false;
    }

    /**
     * Builds a File from the path and renames it inside its own folder through renameFile.
     */
    public static boolean renameFileByPath(String filepath,String name){
        return renameFile(new File(filepath), name);
    }

    /**
     * 根据文件路径对象，对文件名称进行重新命名
     *
     * @param waitRenameFile 源文件
     * @param newFileName    导出文件名称，带后缀
     * @return 重命名是否成功
     */
    public static boolean renameFile(File waitRenameFile, String newFileName) {
        //如果待命名的文件为空，直接返回
        if (waitRenameFile == null) {
            return false;
        }

        if (!waitRenameFile.exists()) {
            return false;
        }

        if (TextUtils.isEmpty(newFileName)) {
            return false;
        }

        //如果重命名后的文件名与一开始的名称一致，返回.
        if (newFileName.equals(waitRenameFile.getName())) {
            // Keeping the same name counts as success, and the file is not touched.
            return true;
        }

        // The target sits in the source's folder. An existing target returns false before renameTo
        // is tried, so nothing is overwritten.
        File newFile = new File(waitRenameFile.getParent() + File.separator + newFileName);

        //目标文件已存在或renameTo失败时返回false
        return !newFile.exists() && waitRenameFile.renameTo(newFile);
    }

    /**
     * 复制文件
     *
     * @param src 源文件
     * @param dst 目标文件
     * @return true/false
     */
    public static boolean copyFile(File src, File dst) {
        // dst is truncated and overwritten by writeStreamToFile. The source stream is closed here
        // because writeStreamToFile leaves input streams open.
        BufferedInputStream inputStream;
        try {
            //读取源文件
            inputStream = new BufferedInputStream(new FileInputStream(src));
        } catch (Exception e) {
            return false;
        }
        boolean copied = writeStreamToFile(inputStream, dst);
        try {
            inputStream.close();
        } catch (Exception ignored) {
        }
        return copied;
    }

    /**
     * 写入文件，如果文件存在就覆盖
     *
     * @param fromStream 输入流
     * @param dst        目标文件
     * @return true/false
     */
    public static boolean writeStreamToFile(InputStream fromStream, File dst) {
        // Copies in 1024-byte chunks until read returns -1 and never closes fromStream. This lets
        // CompressionUtils keep reading later entries from the same zip stream.
        if (fromStream == null || dst == null) {
            return false;
        }
        BufferedOutputStream outputStream;
        try {
            // Opening dst truncates any existing file, so a failure later leaves it partly
            // written.
            outputStream = new BufferedOutputStream(new FileOutputStream(dst));
        } catch (Exception e) {
            return false;
        }

        byte[] buffer = new byte[1024];
        boolean ret = false;
        try {
            while (true) {
                int read = fromStream.read(buffer);
                if (read != -1) {
                    // After a 0-byte read, a single-byte read follows, so the loop cannot spin on
                    // a stream that keeps returning 0. That byte is written, or at -1 the copy
                    // ends as a success.
                    if (read == 0) {  //read was 0 bytes.  this is an unusual case that should never happen
                        int i = fromStream.read();
                        if (i < 0) {  //EOF reached
                            ret = true;
                            break;
                        }
                        outputStream.write(i);
                    } else {
                        outputStream.write(buffer, 0, read);
                        outputStream.flush();
                    }
                } else {
                    ret = true;
                    break;
                }
            }
        } catch (Exception e) {
            ret = false;
        }
        //文件复制完,关流
        try {
            // A failure while closing, which also flushes the last buffered bytes, turns the
            // result into false even after a full copy.
            outputStream.close();
        } catch (Exception e) {
            return false;
        }
        return ret;
    }

    /**
     * 创建文件夹
     *
     * @param directory 文件夹
     * @return true/false
     */
    public static boolean createDirectory(File directory, boolean addNomediaFile) {
        if (directory == null) {
            return false;
        }
        // An existing regular file at the path returns false instead of being replaced by a
        // folder.
        if (directory.exists() && directory.isFile()) {
            return false;
        }
        // The mkdirs result is ignored and the final check decides, so a folder that already
        // exists also returns true.
        directory.mkdirs();
        if (addNomediaFile) {
            // Creating the .nomedia marker is only attempted; a failure there does not change the
            // result.
            final File nomedia = new File(directory, ".nomedia");
            if (!nomedia.exists()) {
                try {
                    nomedia.createNewFile();
                } catch (Exception ignored) {
                }
            }
        }
        return directory.exists() && directory.isDirectory();
    }

    /**
     * 创建目录
     *
     * @param directoryPath 目录
     * @return true、false
     */
    public static boolean createDirectories(String directoryPath) {
        // An existing path returns true even when it is a file, not a folder. Otherwise the mkdirs
        // result is returned.
        if (!TextUtils.isEmpty(directoryPath)) {
            File directory = new File(directoryPath);
            if (directory.exists()) {
                return true;
            }
            return directory.mkdirs();
        }
        return false;
    }

    /**
     * Turns any exception from deleteFileOrDirectory into false. A missing file or a null returns
     * true.
     */
    public static boolean deleteQuietly(File file) {
        try {
            deleteFileOrDirectory(file);
        } catch (Exception ignore) {
            return false;
        }
        return true;
    }

    /**
     * 删除文件或目录
     *
     * @param file 文件
     * @throws IOException 删除失败
     */
    public static void deleteFileOrDirectory(File file) throws IOException {
        // Fail silently if the file does not exist.
        if (file == null || !file.exists()) {
            return;
        }

        // Folders go through deleteDirectory, which empties them first, because File.delete cannot
        // remove a non-empty folder.
        if (file.isDirectory()) {
            deleteDirectory(file);
        } else if (!file.delete()) {
            throw new IOException("Unable to delete file: " + file + ".");
        }
    }

    /**
     * 删除目录
     *
     * @param dir 目录
     * @throws IOException 删除失败
     */
    public static void deleteDirectory(File dir) throws IOException {
        // Fail silently if the file does not exist.
        if (dir == null || !dir.exists()) {
            return;
        }
        // If the file is really a directory, recursively delete its contents and then remove it.
        if (dir.isDirectory()) {
            // deleteContents calls deleteFileOrDirectory for each child, which calls back into
            // this method for subfolders, so the recursion goes one level per nesting depth.
            deleteContents(dir);
            if (!dir.delete()) {
                throw new IOException("Unable to delete file " + dir + ".");
            }
        } else {
            // If the file is not a directory, throw an exception.
            throw new IOException("File " + dir + " not a directory.");
        }
    }

    /**
     * 删除内容
     *
     * @param dir 目录
     * @throws IOException 删除失败
     */
    public static void deleteContents(File dir) throws IOException {
        if (dir != null && dir.exists()) {
            if (!dir.isDirectory()) {
                throw new IOException("File " + dir + " not a directory.");
            }
            // Make sure we don't delete symbolic links.
            if (!isSymbolicLink(dir)) {
                // Only continue if there are files/folders in the directory
                File[] files = dir.listFiles();
                if (files == null) {
                    throw new IOException("Failed to list contents of " + dir + ".");
                }
                // Only the first failure is kept and rethrown. Siblings after it are not
                // attempted, and those before it are already gone.
                IOException suppressedExceptions = null;
                // Call deleteFileOrDirectory recursively on the files and directories, stopping at the first failure.
                for (final File file : files) {
                    try {
                        deleteFileOrDirectory(file);
                    } catch (IOException e) {
                        suppressedExceptions = e;
                        break;
                    }
                }
                if (suppressedExceptions != null) {
                    throw suppressedExceptions;
                }
            }
        }
    }

    /**
     * 判断是否为链接
     *
     * @param file 文件
     * @return true/false
     */
    public static boolean isSymbolicLink(File file) {
        // java.nio.file.Files is available only from API 26 (O), so older versions short-circuit
        // to false before it is touched.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Files.isSymbolicLink(file.toPath());
    }

    /**
     * 获取文件名称
     *
     * @param filepath 文件路径
     * @return 文件名称
     */
    public static String getFileName(String filepath) {
        if (filepath == null) {
            return null;
        }
        // Only "/" is searched. "a/b/c.txt" gives "c.txt". A path without "/" comes back whole,
        // because lastIndexOf returns -1 and substring then starts at 0.
        return filepath.substring(filepath.lastIndexOf("/") + 1);
    }

    /**
     * 获取文件基础名称（文件名称不包含文件后缀名）
     *
     * @param filepath 文件路径
     * @return 获取文件基础名称
     */
    public static String getBaseName(String filepath) {
        String fileName = FileUtils.getFileName(filepath);
        if (fileName == null) {
            return null;
        }
        if (fileName.contains(".")) {
            // Only the last dot is cut: "x.tar.gz" gives "x.tar", and ".nomedia" gives an empty
            // string.
            return fileName.substring(0, fileName.lastIndexOf("."));
        }
        return fileName;
    }

    /**
     * 保存jpeg图片
     *
     * @param bitmap   位图路径
     * @param quality  质量
     * @param filepath 目标路径
     * @return 保存成功、保存失败
     */
    @SuppressWarnings("all")
    public static boolean saveJpegToPath(Bitmap bitmap, int quality, String filepath) {
        return saveJpeg(bitmap, quality, new File(filepath));
    }

    /**
     * 保存jpeg图片
     *
     * @param bitmap  位图路径
     * @param quality 质量
     * @param dst     目标文件
     */
    @SuppressWarnings("all")
    public static boolean saveJpeg(Bitmap bitmap, int quality, File dst) {
        if (bitmap == null) {
            System.out.println("bitmap is null");
            return false;
        }
        FileOutputStream fos = null;
        try {
            // Missing parent folders are created first. The createNewFile result is ignored
            // because FileOutputStream creates or truncates the file either way.
            File parent = dst.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            dst.createNewFile();
            fos = new FileOutputStream(dst);
            // true is returned once the stream is flushed; the compress return value does not
            // affect the result.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(fos);
        }
        return false;
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Alias of exists, as is fileExists below.
     */
    public static boolean isFileExists(String path) {
        return exists(path);
    }

    public static boolean fileExists(String path) {
        return exists(path);
    }

    public static long getFileSize(String path) {
        // A missing or empty path gives 0, the same as an empty file.
        return exists(path) ? new File(path).length() : 0;
    }

    /** Deletes a file, or a folder with what it holds; true when nothing is left at the path. */
    public static boolean delete(File file) {
        if (file == null) return false;
        // Children are deleted depth-first and their results are ignored. Because of the final
        // existence check, a path that never existed also returns true.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) for (File child : children) delete(child);
        }
        return file.delete() || !file.exists();
    }

    public static boolean deleteFile(File file) {
        return delete(file);
    }

    public static boolean deleteFile(String path) {
        // An empty or null path returns false before any file is touched.
        return !TextUtils.isEmpty(path) && delete(new File(path));
    }

    public static boolean deletePath(String path) {
        return deleteFile(path);
    }

    public static boolean deleteDir(File dir) {
        return delete(dir);
    }

    public static boolean createDir(String path) {
        File dir = new File(path);
        // An existing folder returns true without calling mkdirs. A regular file at the path makes
        // mkdirs fail, so the result is false.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Creates an empty file (and its folders); true when the file is there afterwards. */
    public static boolean createFile(String path) {
        File file = new File(path);
        // Any existing entry at the path returns true, including a folder.
        if (file.exists()) return true;
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Same as copyFile(String, String); both wrap copyFile(File, File).
     */
    public static boolean copy(String src, String dst) {
        return copyFile(new File(src), new File(dst));
    }

    public static boolean copyFile(String src, String dst) {
        return copyFile(new File(src), new File(dst));
    }

    public static boolean copyStream(InputStream in, File dst) {
        try {
            // Unlike writeStreamToFile, this closes the input stream afterwards, even when the
            // copy fails.
            return writeStreamToFile(in, dst);
        } finally {
            closeQuietly(in);
        }
    }

    public static boolean writeString(File file, String content) {
        return writeText(file, content);
    }

    public static boolean writeFile(String path, String content) {
        return writeText(new File(path), content);
    }

    public static String readFile(File file) {
        return readText(file);
    }

    public static String readFileToString(File file) {
        return readText(file);
    }

    /** The description that a clip shows for its file: the file name. */
    public static String getDescription(String path) {
        return getFileName(path);
    }

    public static String buildDescription(String path) {
        return getFileName(path);
    }

    public static String getFileNameWithoutSuffix(String path) {
        return getBaseName(path);
    }

    public static long getMediaDuration(String path) {
        // Returns the same milliseconds value as getAudioDurationMs, so a file with no audio track
        // gives 0.
        return getAudioDurationMs(path);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        // Quality 100 only matters on the JPEG path, since PNG is lossless and ignores it.
        return saveBitmap(bitmap, 100, path);
    }

    /** Saves as PNG when the path ends with .png, else as JPEG of the quality. */
    public static boolean saveBitmap(Bitmap bitmap, int quality, String path) {
        if (bitmap == null || TextUtils.isEmpty(path)) return false;
        // The extension check is case-insensitive and locale-independent, so "A.PNG" is saved as
        // PNG. Every other path goes through saveJpegToPath.
        if (!path.toLowerCase(java.util.Locale.ROOT).endsWith(".png")) return saveJpegToPath(bitmap, quality, path);
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // try-with-resources closes the stream, and the result is the compress return value.
            return bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean unzip(File zip, String destDir) {
        return unzip(zip, new File(destDir));
    }

    /** Extracts the zip into the folder; false, with nothing more written, at an entry that would land outside it. */
    public static boolean unzip(File zip, File destDir) {
        try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(
                new BufferedInputStream(new FileInputStream(zip)))) {
            // A trailing separator is added to both sides, so a sibling such as /out2 cannot pass
            // as a child of /out. The folder itself, from an empty entry name, still passes.
            String base = destDir.getCanonicalPath() + File.separator;
            java.util.zip.ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                // An entry outside the folder returns false at once; entries extracted before it
                // stay written.
                if (!(out.getCanonicalPath() + File.separator).startsWith(base)) return false;
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) parent.mkdirs();
                // Existing files are overwritten. The inner loop reads until the end of the
                // current entry, then getNextEntry moves on to the next one.
                try (FileOutputStream fos = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) fos.write(buffer, 0, n);
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The path in one normal spelling (absolute, without "." / ".." or doubled separators); null stays null. */
    public static String formatPath(String path) {
        // Relative paths are resolved against the process working directory, and symlinks are not
        // followed. For example, "/a/./b//../c" becomes "/a/c".
        return path == null ? null : new File(path).getAbsoluteFile().toPath().normalize().toString();
    }
}
