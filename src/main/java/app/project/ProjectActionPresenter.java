/*
 * Abstract presenter base typed to ProjectActionView, with no own members.
 */
package app.project;

import mvp.BasePresenter;

public abstract class ProjectActionPresenter extends BasePresenter<ProjectActionView> {
}
