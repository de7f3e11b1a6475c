/*
 * Base dialog that, during onCreate, makes its window background transparent, drops the dim behind
 * it unless isDimmed is overridden to return true, applies isOutsideCancelable to outside touches,
 * then runs the subclass hooks.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

public abstract class AbstractDialog extends Dialog {

    public AbstractDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        if (!isDimmed()) {
            window.setDimAmount(0);
        }
        setCanceledOnTouchOutside(isOutsideCancelable());
        // The order is fixed: subclasses can count on initView having run before initData and
        // initListeners.
        initView();
        initData();
        initListeners();
    }

    public abstract void initData();

    public abstract void initListeners();

    public abstract void initView();

    public boolean isDimmed() {
        return false;
    }

    /** Whether a touch outside the window cancels the dialog; off unless a subclass says so. */
    public boolean isOutsideCancelable() {
        return false;
    }
}
