/*
 * Reacts to reward-ad events for one selected material, opening the add-resource screen with flags
 * that depend on the outcome, then clearing the presenter's dialogs and closing the detail view.
 */
package app.market3;

import androidx.fragment.app.FragmentActivity;

import com.soldaza.R;
import com.soldaza.phone.business.market.bean.MarketSelectedBean;
import com.soldaza.phone.lite.ad.AdManager;
import com.soldaza.phone.lite.track.LiteTrackManager;
import com.soldaza.phone.ui.resource.AddResourceActivity;

import ads.DefaultAdListener;
import app.ad.dialog.RewardAdTipDialog;
import app.util6.ToastUtils;

public class MaterialAdListener extends DefaultAdListener {
    public final MarketDetailPresenter2 presenter;
    public final FragmentActivity activity;
    public final MarketSelectedBean bean;
    public final MarketDetailView view;

    public MaterialAdListener(MarketDetailPresenter2 presenter, FragmentActivity activity, MarketSelectedBean bean,MarketDetailView view) {
        this.presenter = presenter;
        this.activity = activity;
        this.bean = bean;
        this.view = view;
    }

    @Override
    public void onAdFailed() {
        // A failed ad falls back to a plain use with both flags false.
        AddResourceActivity.start(activity, bean, false,false);
        presenter.clearDialogs();
        view.close();
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        // Only a stop in playback acts; a start does nothing.
        if (!playing) {
            AddResourceActivity.start(activity, bean,false, false);
            presenter.clearDialogs();
            view.close();
        }
    }

    @Override
    public void onMuteChanged(boolean muted) {
        if (muted) {//unlock pro resource
            ToastUtils.show(activity.getApplicationContext(), R.string.unlock_all_resource);
            // Both flags are true here, against false and true on the other branch.
            AddResourceActivity.start(activity, bean,true, true);
            LiteTrackManager.getInstance().trackRewardResult("click_material_detail_use", true);
        } else {
            LiteTrackManager.getInstance().trackRewardResult("click_material_detail_use", false);
            // With the reward tip enabled, the tip dialog opens and the method returns before
            // clearDialogs and close, so the view stays open and this listener can serve another
            // watch.
            if (AdManager.getInstance().isRewardTipEnabled()) {
                RewardAdTipDialog dialog = new RewardAdTipDialog(activity);
                dialog.setSource("cyjlad");
                dialog.setListener(new SubscribeDialogListener(this));
                dialog.show();
                return;
            }
            AddResourceActivity.start(activity, bean,false, true);
        }
        presenter.clearDialogs();
        view.close();
    }
    @Override
    public void onAdComplete() {
        AddResourceActivity.start(activity, bean,false, false);
        presenter.clearDialogs();
        view.close();
    }

    @Override
    public void onAdShow() {
        LiteTrackManager.getInstance().trackAdShow("click_material_detail_use");
    }
}
