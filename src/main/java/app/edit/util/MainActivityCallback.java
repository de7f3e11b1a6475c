/*
 * Pro-feature dialog listener whose constructor ignores the given MainActivity; nothing is
 * overridden.
 */
package app.edit.util;

import com.soldaza.phone.ui.edit.MainActivity;

import app.profeature.ProFeatureDialog;

public final class MainActivityCallback implements ProFeatureDialog.FeatureListener {

    public MainActivityCallback(MainActivity activity) {
    }
}
