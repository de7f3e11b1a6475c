package app.project;

import app.ui.base2.BasePresenter;

/**
 * Presenter bound to a ProjectManageView.
 */
public abstract class ProjectManagePresenter extends BasePresenter<ProjectManageView> {
}
