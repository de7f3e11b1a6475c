package app.media4;

import app.ui.base2.BasePresenter;

/**
 * 媒体导入接口Presenter
 */
public abstract class BaseImportPresenter extends BasePresenter<ImportView> {
}
