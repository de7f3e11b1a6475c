/*
 * Implements SheetHost with a plain Dialog: showing sets the given view as its content and shows
 * the dialog at once, and dismissing closes it.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

public class ContentDialog extends Dialog implements SheetHost {

    public ContentDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void dismissSheet() {
        dismiss();
    }

    @Override
    public void showContent(View v) {
        setContentView(v);
        show();
    }
}
