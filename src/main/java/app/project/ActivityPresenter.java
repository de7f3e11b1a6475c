/*
 * Abstract presenter base bound to ActivityView, adding no members.
 */
package app.project;

import mvp.BasePresenter;

public abstract class ActivityPresenter extends BasePresenter<ActivityView> {
}
