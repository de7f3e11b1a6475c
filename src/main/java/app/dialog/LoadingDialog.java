/*
 * Loading dialog showing the common_loading_light layout; its data and listener hooks are empty.
 */
package app.dialog;

import android.content.Context;

import com.soldaza.R;

public class LoadingDialog extends AbstractDialog {

    public boolean cancelable = false;

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, boolean cancelable) {
        super(context);
        this.cancelable = cancelable;
    }

    @Override
    public boolean isDimmed() {
        // isDimmed returns cancelable, which is true only when the two-argument constructor
        // receives true.
        return cancelable ;
    }

    @Override
    public void initView() {
        setContentView(R.layout.common_loading_light);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {

    }
}
