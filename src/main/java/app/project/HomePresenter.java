/*
 * Abstract presenter base typed to HomeView, with no members of its own.
 */
package app.project;

import mvp.BasePresenter;

public abstract class HomePresenter extends BasePresenter<HomeView> {
}
