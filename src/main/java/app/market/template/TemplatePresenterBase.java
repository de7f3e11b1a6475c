package app.market.template;

import app.base.BasePresenter;

/**
 * Base presenter type bound to TemplateView.
 */
public abstract class TemplatePresenterBase extends BasePresenter<TemplateView> {
}
