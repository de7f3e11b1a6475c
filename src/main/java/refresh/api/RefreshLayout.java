/*
 * Controls a refresh layout: its animator, header height and state, and finishing a refresh or a
 * load-more after a delay.
 */
package refresh.api;

import android.animation.ValueAnimator;

import com.scwang.smart.refresh.layout.constant.RefreshState;

public interface RefreshLayout {

    ValueAnimator createAnimator(int end);

    RefreshLayout setHeaderHeight(RefreshComponent header, int currentMaxHeaderDragHeight);

    RefreshLayout setState(RefreshState state);

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore(int delayInMillis, boolean success);

    RefreshKernel getKernel();

}
