/*
 * Static helpers that read device and app facts from Android system services and turn some of them
 * into labels or coarse levels. Several methods take no Context and instead reach the application
 * context through the AppContext singleton, so that singleton must be set up before they are
 * called. The two media counts query the external media store, check each row's file path on disk,
 * and always close their cursor. getDeviceLevel combines total memory and processor count into a
 * class from 1 to 3, and getPerformanceLevel returns the same value.
 */
package app.util2;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;

import app.ui.base2.AppContext;
import app.core.FileUtils;
import app.log.LogDispatcher;

import java.text.DecimalFormat;

/**
 * 设备信息工具类
 */
public class DeviceInfo {

    /**
     * Log tag used by the two media-count methods when a query throws.
     */
    public static final String TAG = "h0";

    /**
     * 判断是否是第一次安装（安装后未更新过）
     */
    public static boolean isFreshInstall() {
        try {
            Context context = AppContext.getInstance().getContext();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            long firstInstallTime = packageInfo.firstInstallTime;
            long lastUpdateTime = packageInfo.lastUpdateTime;
            LogDispatcher.e("InstallInfo","first install time : "+firstInstallTime +" last update time :"+lastUpdateTime);
            // Returns true unless the first install time is earlier than the last update time. For
            // example, equal times mean no update has happened since install, which gives true.
            return firstInstallTime < lastUpdateTime ? false : true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A failed package lookup is also reported as a fresh install.
        return true;
    }


    /**
     * 获取手机厂商
     *
     * @return 厂商
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 字节数格式化为GB，示例:3.00G,0.92G
     */
    public static String formatSizeGb(long size) {
        StringBuffer names = new StringBuffer();
        double result = (double) size;
        // The threshold is 1 GiB (1073741824 bytes). The "###.00" pattern would print no leading
        // zero below 1, so the else branch uses "0.00". For example, 3221225472 bytes gives
        // "3.00G" and 987842478 bytes gives "0.92G".
        if (result >= (1024 * 1024 * 1024)) {
            names.append(new DecimalFormat("###.00").format(result / (1024 * 1024 * 1024)));
            names.append("G");
        } else {
            //保证0.97G这种格式
            names.append(new DecimalFormat("0.00").format(result / (1024 * 1024 * 1024)));
            names.append("G");
        }
        return names.toString();
    }

    /**
     * 获取设备总内存, 结果是Byte的总内存
     */
    public static long getTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        // The value is in bytes, as filled in by getMemoryInfo.
        return memoryInfo.totalMem;
    }

    /**
     * 是否是32位进程
     */
    public static boolean is32Bit() {
        // Reports the running process's ABI, so a 32-bit app on a 64-bit device still returns
        // true.
        return !android.os.Process.is64Bit();
    }

    /***
     * 获取设备名
     * @return 示例：TCL M2U、OPPO R11、HUAWEI Mate20
     */
    public static String getModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取系统版本号
     *
     * @return 系统版本号
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }


    /**
     * 获取媒体库图片总数
     *
     * @return mediaCount
     */
    public static int getImagesCount(Context context) {
        if (context == null) {
            return 0;
        }
        int mediaCount = 0;
        ContentResolver resolver = context.getContentResolver();
        String bucket = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
        Cursor cursor = null;
        try {
            // A null projection returns every column. Sorting by bucket name has no effect on the
            // count.
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, bucket);
            // Any exception in the loop, including one from a null cursor, drops to the catch
            // block, and the count reached so far is returned.
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                // Rows whose file no longer exists on disk are not counted.
                if (FileUtils.isFileExists(name)) {
                    mediaCount++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogDispatcher.e(TAG, "getImagesCount: " + e.toString());
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return mediaCount;
    }

    /**
     * 获取媒体库视频总数
     *
     * @return mediaCount
     */
    public static int getVideosCount(Context context) {
        if (context == null) {
            return 0;
        }
        int mediaCount = 0;
        ContentResolver resolver = context.getContentResolver();
        String bucket = MediaStore.Video.Media.TITLE;
        Cursor cursor = null;
        try {
            // Same flow as getImagesCount, over the video table sorted by title.
            cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, bucket);
            while (cursor.moveToNext()) {
                // The Images DATA constant names the same path column that video rows carry.
                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                if (FileUtils.isFileExists(name)) {
                    mediaCount++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogDispatcher.e(TAG, "getVideosCount: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mediaCount;
    }

    /**
     * 获取应用的 PackageInfo
     */
    public static PackageInfo getPackageInfo2() {
        try {
            Context context = AppContext.getInstance().getContext();
            PackageManager packageManager = context.getPackageManager();
            return packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Null when the lookup fails, so callers must check the result.
        return null;
    }

    /**
     * dp转化为px
     */
    public static int dpToPx(int dp) {
        // applyDimension multiplies by the display density, and the cast truncates the result. For
        // example, 10 dp at density 2.75 gives 27.5, which becomes 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, AppContext.getInstance().getAppContext().getResources().getDisplayMetrics());
    }

    /**
     * 获取当前屏幕宽度等级[0:低，1:中，2:高]
     */
    public static int getScreenWidthLevel() {
        double screenWidth = getScreenWidth();
        // Only a width of exactly 720 px gives level 1. For example, 1080 gives 2 and 480 gives 0.
        if (screenWidth > 720) {
            return 2;
        } else if (screenWidth < 720) {
            return 0;
        }
        return 1;
    }

    /**
     * 获取当前屏幕宽度
     */
    public static double getScreenWidth() {
        WindowManager mWindowManager = (WindowManager) AppContext.getInstance().getAppContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // 获取屏幕尺寸
        mWindowManager.getDefaultDisplay().getMetrics(outMetrics);
        // widthPixels follows the current orientation, so the same device can give a higher level
        // in landscape.
        return outMetrics.widthPixels;
    }

    /**
     * 通知权限是否开启，Android8.0及以上根据通知重要性判断
     */
    public static boolean areNotificationsEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 on, IMPORTANCE_NONE means the user has blocked notifications.
            return NotificationManagerCompat.from(context).getImportance() != NotificationManagerCompat.IMPORTANCE_NONE;
        } else {
            // 8.0之前
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
    }

    /** The device the GX template cloud is asked for: the model name. */
    public static String getDeviceParam() {
        return getModel();
    }

    /**
     * Declared as a long so that products like 6 * GB (6442450944) do not overflow int arithmetic.
     */
    public static final long GB = 1024L * 1024L * 1024L;

    /**
     * Static-only class; it cannot be instantiated.
     */
    private DeviceInfo() {
    }

    /**
     * The device's class for the editor's limits (caches, preview frames, bit rates): 1 low, 2 middle,
     * 3 high, from its memory and processor count.
     */
    public static int getDeviceLevel(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // If the service is missing, totalMem stays 0, so the result falls to level 1.
        if (am != null) am.getMemoryInfo(info);
        int cores = Runtime.getRuntime().availableProcessors();
        // Both the memory and core-count thresholds must hold. For example, 8 GB with 8 cores
        // gives 3, 8 GB with 6 cores gives 2, and 4 GB with 8 cores gives 2.
        if (info.totalMem >= 6 * GB && cores >= 8) return 3;
        if (info.totalMem >= 3 * GB && cores >= 4) return 2;
        return 1;
    }

    /**
     * Alias that returns getDeviceLevel unchanged.
     */
    public static int getPerformanceLevel(Context context) {
        return getDeviceLevel(context);
    }
}
