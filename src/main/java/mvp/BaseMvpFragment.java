package mvp;

import base.BaseFragment;

/**
 * A titled page fragment with a presenter: the layout, presenter and init hooks of BaseFragment,
 * plus the title of the tab that shows it.
 */
public abstract class BaseMvpFragment<P> extends BaseFragment<P> {
    public String tabName;

    public String getTabName() {
        return tabName;
    }
}
