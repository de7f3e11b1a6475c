/*
 * Handles the reward tip dialog's three choices for a MaterialAdListener, reusing its activity,
 * bean and view: open a subscription dialog, watch the ad again through the presenter, or open the
 * add-resource screen.
 */
package app.market3;

import app.subscribe.SubscribeDialog;

import com.soldaza.phone.ui.resource.AddResourceActivity;
import com.soldaza.phone.ui.subscribe.bean.SubJumpBean;

import app.ad.dialog.RewardAdTipDialog;

public class SubscribeDialogListener implements RewardAdTipDialog.RewardAdTipListener {
    public final MaterialAdListener outer;

    public SubscribeDialogListener(MaterialAdListener outer) {
        this.outer = outer;
    }

    @Override
    public void onGoPro() {
        SubJumpBean subJumpBean = new SubJumpBean();
        subJumpBean.setTrackEventType("click_jlad_closepop_subscribe");
        SubscribeDialog.newInstance(subJumpBean).show(outer.activity.getSupportFragmentManager(), null);
    }

    @Override
    public void onWatch() {
        outer.presenter.showAd(outer.view,outer.activity,outer.bean);
    }

    /**
     * Opens the add-resource screen with flags false and true, as the no-tip branch of
     * onMuteChanged does, but leaves the detail view open.
     */
    @Override
    public void onDismiss() {
        AddResourceActivity.start(outer.activity, outer.bean,false, true);
    }
}
