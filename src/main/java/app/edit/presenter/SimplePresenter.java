/*
 * Presenter base bound to an untyped Object view, which DenoisePresenter extends.
 */
package app.edit.presenter;

public abstract class SimplePresenter extends mvp.BasePresenter<Object> {
}
