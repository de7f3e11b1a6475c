package app.global;

import android.content.Context;

import app.ui.base2.AppContext;

/**
 * The application context, for code that has none at hand.
 */
public class GlobalContext {
    public static Context getContext() {
        return AppContext.getAppContext();
    }
}
