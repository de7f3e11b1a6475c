package app.project;

import app.mvp.BasePresenter;

/**
 * Presenter bound to an ActivityView.
 */
public abstract class ActivityPresenter extends BasePresenter<ActivityView> {
}
