package app.ui.base2;

import androidx.annotation.LayoutRes;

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

    public abstract void updateData(Object o);
}
