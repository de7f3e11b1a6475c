package app.base;

import android.content.Context;

import app.ui.base2.AppContext;

/**
 * The application context for code that has no Context at hand.
 */
public final class ContextHolder {
    private ContextHolder() {
    }

    public static Context getContext() {
        return AppContext.getAppContext();
    }
}
