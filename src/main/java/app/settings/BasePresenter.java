package app.settings;

public abstract class BasePresenter extends app.mvp.BasePresenter<SettingsView> {
}
