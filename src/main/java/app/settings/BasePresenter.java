/*
 * Fixes the settings presenters' base class to drive a SettingsView.
 */
package app.settings;

public abstract class BasePresenter extends mvp.BasePresenter<SettingsView> {
}
