package app.project;

import app.ui.base2.BasePresenter;

/**
 * Presenter bound to a MediaListView.
 */
public abstract class MediaListPresenter extends BasePresenter<MediaListView> {
}
