/*
 * Reports whether a context is, or directly wraps, an Android Service.
 */
package util.context;

import android.app.Service;
import android.content.Context;
import android.view.ContextThemeWrapper;

public final class ContextHelper {
    public static final ContextHelper instance = new ContextHelper();

    public final boolean isService(Context context) {
        Context baseContext = context;
        // Only one layer of ContextThemeWrapper is unwrapped; any other wrapper is tested as it
        // is.
        if (context instanceof ContextThemeWrapper) {
            baseContext = ((ContextThemeWrapper) context).getBaseContext();
        }
        return Service.class.isInstance(baseContext);

    }
}
