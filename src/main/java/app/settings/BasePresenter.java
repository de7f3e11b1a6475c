package app.settings;

public abstract class BasePresenter extends app.ui.base2.BasePresenter<SettingsView> {
}
