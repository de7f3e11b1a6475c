package app.global;

import android.content.Context;

import app.ui.base2.AppContext;

/**
 * App-wide values that code outside an Activity reads: the application context.
 */
public final class GlobalVar {
    private GlobalVar() {
    }

    public static Context getContext() {
        return AppContext.getContext();
    }
}
