package app.project;

import app.mvp.BasePresenter;

/**
 * Presenter bound to a ProjectManageView.
 */
public abstract class ProjectManagePresenter extends BasePresenter<ProjectManageView> {
}
