/*
 * Abstract presenter base typed to ProjectManageView, with no own members.
 */
package app.project;

import mvp.BasePresenter;

public abstract class ProjectManagePresenter extends BasePresenter<ProjectManageView> {
}
