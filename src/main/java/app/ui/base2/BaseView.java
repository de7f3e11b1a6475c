package app.ui.base2;

/**
 * The view side of a presenter: the Fragments/dialogs (RxLifecycleFragment, BaseDialogFragment ...)
 * and the screen interfaces that the presenters talk to. A presenter holds its view through the
 * LiveData that the view publishes (BasePresenter.bindLiveData).
 */
public interface BaseView {
}
