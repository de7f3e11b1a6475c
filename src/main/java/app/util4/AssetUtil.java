/*
 * Makes files packaged in the app's assets readable by an ordinary file path. copyAsset streams
 * one asset into a disk file. getAssetPath uses isRelativePath to decide whether a path names an
 * asset, copies that asset once into the app's files directory, and returns the copy's path.
 */
package app.util4;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.log2.Logger;

/**
 * asset工具类
 */
public class AssetUtil {

    /**
     * 拷贝assets目录下的文件
     *
     * @param assetName       asset文件名
     * @param targetPath      目标文件路径
     * @return 是否拷贝成功
     */
	public static boolean copyAsset(final Context context, final String assetName, final String targetPath) {
		if (TextUtils.isEmpty(assetName) || TextUtils.isEmpty(targetPath)) {
			return false;
		}

		InputStream is = null;
		BufferedOutputStream bos = null;
		boolean result = false;

		try {
			is = context.getAssets().open(assetName);
			File targetFile = new File(targetPath);
			File parent = new File(targetFile.getParent());
			// Missing parent directories are created so the output file can be opened.
			if (!parent.exists()) {
				parent.mkdirs();
			}

			// An existing target is deleted and recreated, so its old content is replaced rather
			// than appended to.
			if (targetFile.exists()) {
				targetFile.delete();
			}

			targetFile.createNewFile();

			bos = new BufferedOutputStream(new FileOutputStream(targetFile));
			byte[] b = new byte[4096];
			int len = -1;
			while ((len = is.read(b)) != -1) {
				bos.write(b, 0, len);
			}
			bos.flush();
			// This is set only after the whole copy and the flush succeed, so any exception leaves
			// it false.
			result = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

    /**
     * 获取asset文件路径
     *
     * @param path 文件路径
     * @return 可直接访问的文件路径
     */
    public static String getAssetPath(Context context, String path) {

        // 相对路径，则asset文件拷贝到files目录
        if (isRelativePath(path)) {
            String file = context.getFilesDir() + "/AssetResCopy/" + path;
            // The copy happens only when the cached file is missing, so later calls reuse it. The
            // copied path is returned even if the copy failed. For example, "a/b.png" becomes
            // filesDir + "/AssetResCopy/a/b.png".
            if (!new File(file).exists()) {
                Logger.info("FileUtil", "copy asset file [" + path + "] to cache dir:[" + file + "]");
                copyAsset(context, path, file);
            }
            path = file;
        }

        return path;
    }

    /**
     * 文件路径是否为相对路径
     */
    public static boolean isRelativePath(String path) {
        return !path.startsWith("/");
    }

}
