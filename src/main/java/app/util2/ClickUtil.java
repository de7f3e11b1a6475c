/*
 * Three separate click debouncers that keep their state in static fields. The per-id check
 * remembers an accepted time for each id, and the two global checks use windows of 500 ms and 1000
 * ms. The return values run opposite ways: isQuickClickForId returns true for a click to accept,
 * while the other two return true for a click to reject.
 */
package app.util2;

import android.os.SystemClock;
import android.util.SparseArray;

public class ClickUtil {

    public static final SparseArray<Long> clickTimesById = new SparseArray<>();
    public static int lastClickId = -1;

    /**
     * 按 id 检测快速点击
     *
     * @param id 点击对象的 id
     * @return true 正常点击，false:快速点击
     */
    public static boolean isQuickClickForId(int id) {
        // A missing or zero entry counts as never clicked. The time is compared only when the same
        // id was also clicked last, so switching ids always accepts the click. Example: id 7
        // accepted at 1000 ms; a click at 1500 gives a gap of 500, which is not over 800, so it
        // returns false and keeps 1000; a click at 1900 gives 900 and returns true.
        Long lastClickTIme = clickTimesById.get(id) == null ? 0 : clickTimesById.get(id);
        if (lastClickTIme != 0 && lastClickId == id) {
            final long currentTime = SystemClock.elapsedRealtime();
            long clickTimeMS = currentTime - lastClickTIme;
            if (clickTimeMS > 800L) {
                // 更新本次刚刚点击的view的最后一次被点击的时间
                clickTimesById.put(id, currentTime);
                return true;
            }
            return false;
        } else {
            clickTimesById.put(id, SystemClock.elapsedRealtime());
            lastClickId = id;
            return true;
        }
    }


    public static long lastFastClick;

    /**
     * 是否是快速点击事件
     *
     * @return {@code true}: 是<br>{@code false}: 否
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // The timestamp is updated on rejected calls too, so taps every 400 ms keep being
        // rejected. The check uses wall-clock time, so changing the system clock shifts the
        // window.
        if (time - lastFastClick < 500) {
            lastFastClick = time;
            return true;
        }
        lastFastClick = time;
        return false;
    }


    public static long lastSlowClick;


    /**
     * 是否是快速双击事件
     *
     * @return {@code true}: 是<br>{@code false}: 否
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // Same scheme with a 1000 ms window, and likewise the timestamp moves on every call.
        if (time - lastSlowClick < 1000) {
            lastSlowClick = time;
            return true;
        }
        lastSlowClick = time;
        return false;
    }

}
