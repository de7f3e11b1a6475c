package base;

import android.content.Context;

import app.ui.base2.AppContext;

/**
 * Hands the application context to code that has none of its own (e.g. the GIPHY setup).
 */
public class ContextProvider {
    private static final ContextProvider INSTANCE = new ContextProvider();

    public static ContextProvider getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return AppContext.getContext();
    }
}
