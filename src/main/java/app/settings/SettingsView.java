package app.settings;

import app.mvp.BaseView;

public interface SettingsView extends BaseView {
    void setPurchased(boolean isPurchased);
}
