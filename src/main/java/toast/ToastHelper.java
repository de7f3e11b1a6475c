/*
 * Builds a toast for the message and duration, sets its gravity with zero x and y offsets, then
 * shows it.
 */
package toast;

import android.content.Context;
import android.widget.Toast;

/** Shows a text toast at a gravity. */
public final class ToastHelper {

    private ToastHelper() {
    }

    public static void show(Context context, CharSequence message, int duration, int gravity) {
        Toast toast = Toast.makeText(context, message, duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
