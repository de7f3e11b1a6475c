package app.ui.base2;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.jeremyliao.liveeventbus.LiveEventBus;

/**
 * 封装Fragment，提供更新接口
 */
public abstract class FragmentHolder extends RxLifecycleFragment {
    /**
     * Page fragment that accepts fresh data through updateData, which refreshCurrentFragment calls
     * on the current page.
     */
    public FragmentHolder(@LayoutRes int contentLayoutId) {
        super(contentLayoutId);
    }

    public void updateData(Object o) {
        if (refreshListener != null) {
            refreshListener.onRefresh(o);
        }
    }

    /** Receives the data handed to updateData once a page set itself as refresh listener. */
    public void onRefresh(Object o) {
    }

    private FragmentHolder refreshListener;

    public void setRefreshListener(FragmentHolder listener) {
        this.refreshListener = listener;
    }

    public View findView(@IdRes int id) {
        return getView() == null ? null : getView().findViewById(id);
    }

    /** Events posted on the subscriber's class name reach onEventReceived while this page lives. */
    public void registerEventBus(Object subscriber) {
        LiveEventBus.get(subscriber.getClass().getName(), Object.class).observe(this, this::onEventReceived);
    }

    public void onEventReceived(Object event) {
    }
}
