/*
 * View contract letting a presenter ask its host to launch or share intents.
 */
package app.project;

import android.content.Intent;

import app.ui.base2.BaseView;

public interface ActivityView extends BaseView {

    void startActivity(Intent intent);

    void startShareIntent(Intent intent);
}
