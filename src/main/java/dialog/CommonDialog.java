/*
 * Wraps the platform AlertDialog.Builder so callers chain a title, a message, buttons and
 * cancelability, then get an AlertDialog from create or build. Each setter forwards to the wrapped
 * builder and returns this. Nothing is shown until the caller shows the returned dialog.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** The app's confirm dialog: a title, a message and up to two buttons. */
public final class CommonDialog {

    private CommonDialog() {
    }

    public static class Builder {

        public final AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(int resId) {
            builder.setTitle(resId);
            return this;
        }

        public Builder setMessage(int resId) {
            builder.setMessage(resId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(resId, listener);
            return this;
        }

        public Builder setNegativeButton(int resId) {
            // Adds a button with no click listener. Pressing it only dismisses the dialog, as
            // AlertDialog buttons do.
            return setNegativeButton(resId, null);
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(resId, listener);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public AlertDialog create() {
            return builder.create();
        }

        public AlertDialog build() {
            // Another name for create. Each call builds a new dialog from the current settings.
            return create();
        }
    }
}
