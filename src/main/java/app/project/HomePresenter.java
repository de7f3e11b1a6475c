package app.project;

import app.ui.base2.BasePresenter;

/**
 * Home presenter bound to a HomeView.
 */
public abstract class HomePresenter extends BasePresenter<HomeView> {
}
