/*
 * Abstract presenter base typed to MediaListView, with no members of its own.
 */
package app.project;

import mvp.BasePresenter;

public abstract class MediaListPresenter extends BasePresenter<MediaListView> {
}
