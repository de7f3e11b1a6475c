/*
 * Static, mutable scroll timing values. pixelSpeed sets PagerSmoothScroller's per-pixel speed.
 */
package app.ui.scroll;

public class ScrollConfig {
    //滑动效果的时间 毫秒
    public static int scrollTime=1000;
    //滑动速度:表示滑动一个像素的时间 毫秒
    public static float pixelSpeed=60f;

    public static int getScrollTime() {
        return scrollTime;
    }

    public static float getPixelSpeed() {
        return pixelSpeed;
    }
}
