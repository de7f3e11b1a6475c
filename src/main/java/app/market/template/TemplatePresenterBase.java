package app.market.template;

import app.ui.base2.BasePresenter;

/**
 * Base presenter type bound to TemplateView.
 */
public abstract class TemplatePresenterBase extends BasePresenter<TemplateView> {
}
