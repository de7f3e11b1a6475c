/*
 * Lets the settings presenter push the purchased flag to its screen.
 */
package app.settings;

import app.ui.base2.BaseView;

public interface SettingsView extends BaseView {
    void setPurchased(boolean isPurchased);
}
