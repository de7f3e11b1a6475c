package app.purchase;

import com.soldaza.phone.ui.subscribe.bean.SubJumpBean;

import app.subscribe.SubscribeDialog;

/**
 * Makes the subscribe dialog that a market detail dialog opens for a pro item.
 */
public final class SubscribeDialogFactory {
    private SubscribeDialogFactory() {
    }

    public static SubscribeDialog create(SubJumpBean bean) {
        return SubscribeDialog.newInstance(bean);
    }
}
