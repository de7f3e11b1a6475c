/*
 * Copies the bundled "nle" and "logo" asset folders into app storage on a background executor and
 * answers whether they are ready. isReady is the entry point: startCopyIfNeeded reads a status
 * value and a stored byte total from preferences, compares the total with the folder sizes on
 * disk, and either marks the copy done or queues copyAssets. copyAssets walks the asset tree
 * through copyAssetPath, stores the status and byte total on success, and broadcasts the result
 * locally. The static copyDone, copying and copiedBytes fields are the state shared between these
 * calls.
 */
package app.asset;

import app.log.LogDispatcher;

import android.content.Context;
import android.content.Intent;

import util.IoUtils;
import utils.PreferenceUtils;
import config.DebugConfig;

import app.ui.base2.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import app.config.AppConfig;
import app.config.StoragePaths;

import broadcast.LocalBroadcastHelper;

import app.core.FileUtils;

public class AssetCopier {

    /**
     * Null until startCopyIfNeeded first runs, which puts a new false flag here on every call; it
     * turns true only after a successful copy or a passing size check.
     */
    public static AtomicBoolean copyDone;

    /**
     * True while copyAssets runs, so isReady returns false instead of queueing a second copy on
     * the executor.
     */
    public static volatile boolean copying = false;
    /**
     * Running byte total that copyAssetPath adds to as it writes; startCopyIfNeeded also loads the
     * stored total into it for the size check.
     */
    public static long copiedBytes = 0;

    /**
     * 返回资源是否可用(是否无需拷贝)，需要拷贝时在后台开始拷贝
     */
    public static boolean isReady() {
        if (copyDone == null) {
            return startCopyIfNeeded();
        }
        if (copyDone.get()) {
            return true;
        }
        // Not done and not copying means an earlier copy failed, so the check and copy start
        // again; a copy already running just gives false.
        return copying ? false : startCopyIfNeeded();
    }


    public static void copyAssets() {
        copying = true;
        copiedBytes = 0;
        Context context = AppContext.getInstance().getApplicationContext();
        try {
            String assetsPath = getAssetsDir(context);
            // Earlier copies are deleted first so files no longer in the assets do not remain and
            // the byte total covers only this run.
            FileUtils.deleteFile(new File(assetsPath));
            FileUtils.deletePath(context.getFilesDir() + File.separator + "logo");
            FileUtils.deletePath(context.getFilesDir() + File.separator + "nle");
            // A file that could not be written fails the copy: no status is stored, and the next
            // isReady copies again.
            if (!copyAssetPath(context, "nle", AppContext.getInstance().getNlePath())
                    || !copyAssetPath(context, "logo", AppContext.getInstance().getLogoPath())) {
                throw new IOException("asset copy incomplete");
            }
            // This total is what startCopyIfNeeded later compares with the sizes on disk.
            PreferenceUtils.putLong("nle_copy_size", copiedBytes);
            copiedBytes = 0;
            // 1491 = 745 << 1 | 1，最低位表示已拷贝
            PreferenceUtils.putInt("nle_copy_status", 1491);
            // In debug builds needsCopy compares this stored QA name with the current one and
            // forces a new copy when they differ.
            PreferenceUtils.putString("qa_name", AppConfig.getQaName(0));
            copyDone.getAndSet(true);
            copying = false;
            sendCopyResult(true);
        } catch (Exception e) {
            LogDispatcher.debug("copyFilesFassets1", "copyFilesFassets: " + e.getMessage());
            e.printStackTrace();
            copying = false;
            // copyDone stays false here, so the next isReady call, with copying now false, starts
            // another attempt.
            sendCopyResult(false);
        }
    }

    /** False when an asset that was opened could not be written in full. */
    public static boolean copyAssetPath(Context context, String fromAssetPath, String toPath) {
        InputStream in = null;
        FileOutputStream out = null;
        boolean copied = true;
        try {
            // AssetManager.list gives the children of a folder; an empty array is taken as a file
            // and opened as one below.
            String[] files = context.getAssets().list(fromAssetPath);
            if (files.length > 0) {
                File dir = new File(toPath);
                dir.mkdirs();
                for (String file : files) {
                    // The &= keeps copying the other children after one fails while still
                    // reporting the failure to the caller.
                    copied &= copyAssetPath(context, fromAssetPath + "/" + file, toPath + "/" + file);
                }
            } else {
                in = context.getAssets().open(fromAssetPath);
                out = new FileOutputStream(new File(toPath));
                byte[] buffer = new byte[1024 * 32];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();
                // Adds the length of the written file as measured on disk, the same measure
                // getDirSize later sums.
                copiedBytes += new File(toPath).length();
            }
        } catch (Exception e) {
            // An asset that does not open (an empty or missing asset folder) has nothing to copy;
            // one that was opened but not written is reported to the caller.
            e.printStackTrace();
            copied = in == null;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
        return copied;
    }

    public static String getAssetsDir(Context context) {
        return context.getExternalFilesDir("") + File.separator + "assets";
    }

    /**
     * Sums file lengths recursively; for a missing directory listFiles gives null, the loop
     * throws, the exception is caught and that level counts as 0.
     */
    public static long getDirSize(File dir) {
        long size = 0;
        try {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                size += files[i].isDirectory() ? getDirSize(files[i]) : files[i].length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static boolean needsCopy() {
        // A value of 0 means no status was ever stored.
        int bit = PreferenceUtils.getInt("nle_copy_status", 0);
        if (bit == 0) {
            PreferenceUtils.putBoolean("join_function_need_pro", true);
        }
        // 最低位为已拷贝标记，其余位须为745
        boolean copied = (bit & 1) == 1 && (bit >> 1) == 745;
        if (!DebugConfig.isDebug()) {
            return !copied;
        } else {
            // In debug builds a missing or different stored QA name forces a copy even when the
            // status says copied.
            String qaName = PreferenceUtils.getString("qa_name", null);
            return AppConfig.getQaName(0).equals(qaName) ? !copied : true;
        }
    }

    public static boolean startCopyIfNeeded() {
        copyDone = new AtomicBoolean(false);
        if (!needsCopy()) {
            // Example: a stored 5,000,000 bytes against folders totalling 4,900,000 on disk fails
            // the check below and queues a copy.
            copiedBytes = PreferenceUtils.getLong("nle_copy_size", 0);
            long folderSize = getDirSize(new File(AppContext.getInstance().getNlePath())) + getDirSize(new File(AppContext.getInstance().getLogoPath()));
            // Not ready if on-disk sizes fall short of the stored total, even when the status says
            // copied. In that case a new copy is started in the background and false is returned.
            // More bytes are fine: the text engine's dtype.inf is also written into the nle folder.
            if (copiedBytes <= folderSize) {
                copyDone.getAndSet(true);
                return true;
            }
            AppContext.getInstance().getExecutor().execute(() -> copyAssets());
            return false;
        } else {
            AppContext.getInstance().getExecutor().execute(() -> copyAssets());
            return false;
        }
    }

    /**
     * 拷贝资源包里的project文件夹
     */
    public static void copyPresetProject() {
        int version = PreferenceUtils.getInt("PRESET_PROJECT_VERSION", 0);
        // Runs on the caller's thread; once version 5 is stored this copy never runs again.
        if (version < 5) {
            //存在需要拷贝的情况(忽略失败情况，所以拷贝失败也会保存版本号)
            copyAssetPath(AppContext.getInstance().getApplicationContext(), "project", StoragePaths.getProjectPath());
            PreferenceUtils.putInt("PRESET_PROJECT_VERSION", 5);
        }
    }

    public static void sendCopyResult(boolean isSuccess) {
        Intent intent = new Intent();
        // Receivers read the success flag from an extra keyed by the same string as the action.
        intent.putExtra("com.cydalin.soldaza.ASSETS_COPY_SUC", isSuccess);
        intent.setAction("com.cydalin.soldaza.ASSETS_COPY_SUC");
        LocalBroadcastHelper.getInstance(AppContext.getInstance().getApplication()).sendBroadcast(intent);
    }
}
