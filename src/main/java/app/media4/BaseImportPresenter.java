package app.media4;

import mvp.BasePresenter;

/**
 * 媒体导入接口Presenter
 */
public abstract class BaseImportPresenter extends BasePresenter<ImportView> {
}
