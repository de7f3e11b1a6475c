package app.project;

import app.mvp.BasePresenter;

/**
 * Presenter bound to a MediaListView.
 */
public abstract class MediaListPresenter extends BasePresenter<MediaListView> {
}
