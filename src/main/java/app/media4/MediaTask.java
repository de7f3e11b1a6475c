package app.media4;

import app.ui.base2.BasePresenter;

/**
 * Shared base for the album loaders in this package.
 */
public abstract class MediaTask extends BasePresenter<Object> {

    public MediaTask() {
    }
}
