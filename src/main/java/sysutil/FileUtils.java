/*
 * Reads text or opens input streams from either an absolute filesystem path, recognised by a
 * leading slash, or an asset path, plus helpers that check for, size and delete files. readText
 * and readAssetText both go through openInputStream, which can optionally pull the whole content
 * into memory. Read errors are printed and become a null result rather than being thrown.
 */
package sysutil;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.common.utils.StreamUtils;

import app.log2.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 文件操作工具类
 * 支持 assets 和文件系统的统一访问
 *
 * 功能说明：
 * - 文本读取：读取 assets 或文件系统的文本文件
 * - 流操作：打开输入流，支持缓冲
 * - 文件删除：删除文件或文件夹
 * - 文件检查：检查文件是否存在
 */
public class FileUtils {

    /**
     * 读取 assets 文件为文本
     */
    public static String readAssetText(Context context, String assetPath) {
        // Goes through readText, so a path starting with / is still read from the filesystem.
        return readText(context, assetPath, false);
    }

    /**
     * 读取文件为文本
     * 支持 assets 和文件系统
     *
     * @param context 上下文
     * @param path 文件路径（以 / 开头为文件系统，否则为 assets）
     * @param needBuffer 是否需要缓冲
     * @return 文件文本内容
     */
    public static String readText(Context context, String path, boolean needBuffer) {
        InputStream inputStream = null;
        try {
            inputStream = openInputStream(context, path, needBuffer);
            if (inputStream == null) {
                return null;
            }

            // 逐块读取并拼接字符串
            StringBuilder stringBuilder = new StringBuilder();
            // No charset is given, so the platform default decodes the bytes.
            InputStreamReader reader = new InputStreamReader(inputStream);
            char[] buffer = new char[512];
            int readLength = 0;
            // read returns -1 at the end of the stream; an empty source yields an empty string,
            // not null.
            while ((readLength = reader.read(buffer)) > 0) {
                stringBuilder.append(buffer, 0, readLength);
            }
            return stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the underlying stream here releases the file or asset that the reader wraps.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 打开输入流
     * 支持 assets 和文件系统
     *
     * @param context 上下文
     * @param path 文件路径
     * @param needBuffer 是否需要缓冲
     * @return 输入流
     */
    public static InputStream openInputStream(Context context, String path, boolean needBuffer) {
        // A null or empty path gives null.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        InputStream inputStream = null;
        try {
            // 判断是文件系统还是 assets
            if (path.startsWith("/")) {
                File file = new File(path);
                if (!file.exists()) {
                    return null;
                }
                inputStream = new FileInputStream(path);
            } else {
                // A missing asset throws IOException, which is caught below, so null is returned.
                inputStream = context.getAssets().open(path);
            }

            // 如果需要缓冲，读取到内存
            if (needBuffer) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                StreamUtils.copy(inputStream, byteArrayOutputStream);
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
                InputStream originalStream = inputStream;
                inputStream = byteArrayInputStream;
                originalStream.close();
                byteArrayOutputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.d("FileUtil", e);
        }
        return inputStream;
    }

    /**
     * 删除文件并返回文件大小
     * @param path 文件路径
     * @return 文件大小（字节）
     */
    public static long deleteFileAndGetSize(String path) {
        long size = 0L;
        File file = new File(path);
        if (file.exists()) {
            // The size is taken before deleting and is returned whatever delete reports; a missing
            // file gives 0.
            size = file.length();
            file.delete();
        }
        return size;
    }

    /**
     * 检查文件是否存在
     * @param path 文件路径
     * @return 是否存在
     */
    public static boolean fileExists(String path) {
        try {
            File file = new File(path);
            // new File(null) throws NullPointerException, which the catch turns into false.
            return file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 递归删除文件或文件夹
     * @param file 文件或文件夹
     */
    public static void deleteRecursively(File file) {
        if (!file.exists()) {
            return;
        }

        // Children go first because File.delete fails on a non-empty directory.
        if (file.isDirectory()) {
            File[] fileArray = file.listFiles();
            // listFiles 在无法读取目录时返回 null
            if (fileArray != null) {
                for (int i = 0; i < fileArray.length; ++i) {
                    deleteRecursively(fileArray[i]);
                }
            }
            file.delete();
        } else {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Same result as fileExists.
     */
    public static boolean exists(String path) {
        return fileExists(path);
    }
}
