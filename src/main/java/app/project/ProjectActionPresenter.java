package app.project;

import app.ui.base2.BasePresenter;

/**
 * Presenter bound to a ProjectActionView.
 */
public abstract class ProjectActionPresenter extends BasePresenter<ProjectActionView> {
}
