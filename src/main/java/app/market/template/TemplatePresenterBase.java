package app.market.template;

import app.ui.base2.BasePresenter;
import app.ui.base2.BasePresenterHolder;

/**
 * Base presenter type bound to TemplateView.
 */
public abstract class TemplatePresenterBase extends BasePresenter<TemplateView, BasePresenterHolder> {

    /** The bound view (bindLiveData), or null once it is gone. */
    public TemplateView getView() {
        return getLiveDataValue();
    }
}
