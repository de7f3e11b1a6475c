/*
 * Opens, converts, writes, reads and closes byte streams. openStream reads a disk file for paths
 * that start with "/" and an asset otherwise. Like bytesToStream, it can invert every byte by XOR
 * with 0xFF, which buffers the whole content in memory. writeToFile and readString take ownership
 * of the stream they are given and close it when done. Close errors are logged, not thrown.
 */
package app.util4;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * stream 工具类
 */
public class StreamUtil {

    /**
     * 保证Closeable类型对象的close方法会被调用,避免资源泄漏(比如stream必须显示关闭)
     */
    public static void closeQuietly(Closeable closeable) {
        // A null argument is ignored, so callers can close in finally blocks without checking
        // first.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 关闭InputStream stream
     */
    public static void closeStream(InputStream inputStream) {
        closeQuietly(inputStream);
    }

    /**
     * 把inputStream写入到filePath的磁盘文件上
     */
    public static boolean writeToFile(InputStream inputStream, String filePath) {
        boolean ret = false;
        FileOutputStream fos = null;
        try {
            // Creates or truncates the file. A missing parent directory makes this throw, which is
            // caught and reported as false.
            fos = new FileOutputStream(filePath);
            byte[] buff = new byte[1024];
            int len = -1;
            while ((len = inputStream.read(buff)) != -1) {
                fos.write(buff, 0, len);
            }
            fos.flush();
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // The input stream is closed here as well, so the caller must not use it after this
            // call.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ee) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ee) {
                }
            }
        }

        return ret;
    }


    /**
     * 根据文件路径获取InputStream
     * @param context  上下文
     * @param path         文件路径(assets文件或磁盘文件)
     * @param xor           是否异或 0-普通方式 1-异或方式
     * @return 输入流, 失败时可能为null
     */
    public static InputStream openStream(Context context, String path, int xor) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        InputStream is = null;
        try {
            // 绝对路径(用户文件), 否则是相对路径(assets文件)
            if (path.startsWith("/")) {

                File file = new File(path);
                // A missing disk file gives null without raising an exception.
                if (!file.exists()) {
                    return null;
                }

                is = new FileInputStream(path);
            } else {
                is = context.getAssets().open(path);
            }

            // 如果需要, 先将输入流异或
            if (xor == 1) {
                // The whole stream is read into memory, each byte is flipped, and a new in-memory
                // stream is returned. For example, 0x3C becomes 0xC3. Any xor value other than 1
                // leaves the stream as it was read.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                int len = -1;
                while ((len = is.read(b)) != -1) {
                    for (int i = 0; i < len; ++i) {
                        b[i] = (byte) (0xff ^ b[i]);
                    }
                    bos.write(b, 0, len);
                }
                // The source stream is closed before it is replaced, because only the buffered
                // copy is returned.
                closeStream(is);
                is = new ByteArrayInputStream(bos.toByteArray());
                bos.close();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            // On any failure, including a Throwable, the partly used stream is closed and null is
            // returned.
            closeStream(is);
            is = null;
        }


        return is;
    }

    /**
     * byte数组 --> InputStream
     *
     * @param data byte数组数据
     * @param xor  是否异或 0-普通方式 1-异或方式
     * @return 输入流, 数据为空时返回null
     */
    public static InputStream bytesToStream(byte[] data, int xor) {
        if (data == null || data.length == 0) {
            return null;
        }

        InputStream is = null;
        try {
            is = new ByteArrayInputStream(data);

            // 如果需要, 先将输入流异或
            if (xor == 1) {
                // Applies the same byte inversion as openStream to a copy, so the caller's array
                // is left unchanged.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                int len = -1;
                while ((len = is.read(b)) != -1) {
                    for (int i = 0; i < len; ++i) {
                        b[i] = (byte) (0xff ^ b[i]);
                    }
                    bos.write(b, 0, len);
                }
                is = new ByteArrayInputStream(bos.toByteArray());
                bos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return is;
    }

    /**
     * 读取文本文件内容
     */
    public static String readString(InputStream is) {
        if (is == null) {
            return null;
        }

        InputStreamReader in = null;
        String result = null;
        try {
            StringBuilder str = new StringBuilder();
            in = new InputStreamReader(is);
            char[] temp = new char[1024];
            int count = -1;
            while ((count = in.read(temp)) > 0) {
                str.append(temp, 0, count);
            }
            result = str.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            // The given stream is closed even when reading fails, in which case null is returned.
            closeStream(is);
        }

        return result;
    }


}
