package app.project;

import app.ui.base2.BasePresenter;

/**
 * Presenter bound to an ActivityView.
 */
public abstract class ActivityPresenter extends BasePresenter<ActivityView> {
}
