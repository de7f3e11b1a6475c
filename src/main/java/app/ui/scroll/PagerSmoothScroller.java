/*
 * Smooth scroller for a PagerGridLayoutManager. When the target view is found, it scrolls by the
 * manager's snap offset for that view, with a decelerating animation timed from the larger of the
 * two offsets. The per-pixel speed comes from ScrollConfig divided by the screen density. With any
 * other layout manager, onTargetFound adds no action.
 */
package app.ui.scroll;

import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.phone.ui.edit.audio.music.helper.PagerGridLayoutManager;

/**
 * 滑动效果
 */
public class PagerSmoothScroller extends LinearSmoothScroller {
    public RecyclerView recyclerView;

    public PagerSmoothScroller(RecyclerView recyclerView) {
        super(recyclerView.getContext());
        this.recyclerView = recyclerView;
    }

    /**
     * 滑动速度:表示滑动一个像素的时间 毫秒
     */
    @Override
    public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // For example, 60 at 480 dpi gives 0.125 ms per pixel. Denser screens get a shorter time
        // per pixel.
        return ScrollConfig.getPixelSpeed() / displayMetrics.densityDpi;
    }

    /**
     *  重写LinearSmoothScroller的onTargetFound方法-具体滑动效果
     */
    @Override
    public void onTargetFound(View targetView, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        if (layoutManager instanceof PagerGridLayoutManager) {
            PagerGridLayoutManager manager = (PagerGridLayoutManager)layoutManager;
            int[] result = manager.getSnapOffset(recyclerView.getChildAdapterPosition(targetView));
            int scrollX = result[0];
            int scrollY = result[1];
            // 设置动画时间 使用减速插值器
            int dx = Math.max(Math.abs(scrollX), Math.abs(scrollY));
            int time = calculateTimeForScrolling(dx);
            // A zero time means there is no distance, so the action is left unchanged.
            if (time > 0) {
                action.update(scrollX, scrollY, time, mDecelerateInterpolator);
            }
        }
    }
}
