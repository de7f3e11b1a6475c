/*
 * Binds BasePresenter to TemplateView as the view type for template presenters.
 */
package app.market.template;

import mvp.BasePresenter;

public abstract class TemplatePresenterBase extends BasePresenter<TemplateView> {
}
