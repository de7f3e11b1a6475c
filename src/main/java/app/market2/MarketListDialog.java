/*
 * Shows a full-screen dialog listing featured market items passed in through its arguments.
 * showDialog stores the items under a bundle key and shows the dialog. onViewCreated reads them
 * back, hosts a MarketListFragment in the child container, and routes promotion clicks to the
 * parent fragment while logging a click event. The window animation is cleared in onStop and set
 * again half a second after onResume through the main-thread handler, whose pending callbacks are
 * dropped in onDestroy.
 */
package app.market2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.soldaza.R;
import com.soldaza.phone.business.promotion.bean.PromotionConfig;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.ui.market.featured.MarketFeaturedDataItem;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.market3.BaseMarketDialog;
import app.market6.MarketListFragment;

import util.ScreenUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class MarketListDialog extends BaseMarketDialog {

    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The items travel in the fragment arguments, so onViewCreated can read them back under the
     * same key after the fragment is recreated.
     */
    public static MarketListDialog showDialog(FragmentManager fragmentManager, ArrayList<MarketFeaturedDataItem> items) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("key_data_items", items);
        MarketListDialog featuredDialog = new MarketListDialog();
        featuredDialog.setArguments(args);
        // A null tag is passed, so the dialog cannot later be found by tag through the
        // FragmentManager.
        featuredDialog.show(fragmentManager, null);
        return featuredDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog is built, for the untitled full-screen style to
        // take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFullScreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog is null when the fragment is not shown as a dialog, so the animation is set
        // only when a dialog exists.
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.animate_dialog);
        }
        View view = inflater.inflate(R.layout.activity_market_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        attachView(this);
        TextView tvTitle = view.findViewById(R.id.tv_market_list_title);
        tvTitle.setText(R.string.featured);
        view.findViewById(R.id.btn_market_list_close).setOnClickListener(this::dismissDialog);
        // Requires the arguments bundle that showDialog sets, since getArguments() is read without
        // a check.
        MarketListFragment listFragment = MarketListFragment.newInstanceForItems(getArguments().getParcelableArrayList("key_data_items"));
        listFragment.setPromotionListener(new MarketListFragment.PromotionListener() {
            @Override
            public void onPromotionClick(PromotionConfig bean) {
                // The promotion is shown only when the parent fragment is a PromotionPresenter
                // with a non-null mPresenter; the tracking event below is sent either way.
                if (getParentFragment() instanceof PromotionPresenter) {
                    if (((PromotionPresenter) getParentFragment()).mPresenter != null) {
                        ((PromotionPresenter) getParentFragment()).showPromotion(getActivity(), bean);
                    }

                }
                // Records the click with the banner id and a fixed "material" scene; any failure
                // while building or sending the event is only printed.
                try {
                    JSONObject itemObject = new JSONObject();
                    itemObject.put("banner_id", bean.getId());
                    itemObject.put("banner_scene", "material");
                    TrackEventUtils.trackJsonObject("promotion_banner_click", itemObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // commitAllowingStateLoss lets the child fragment be added even after state was saved,
        // though that addition may then be lost on restore.
        FragmentTransaction beginTransaction = getChildFragmentManager().beginTransaction();
        beginTransaction.add(R.id.fl_market_list_close_content, listFragment);
        beginTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the dialog exists, so its window can be switched to full screen.
        if (getDialog() != null) {
            ScreenUtils.setFullScreen(getDialog().getWindow());
        }
    }

    /**
     * Close-button handler: it dismisses first and then reports the click to the analytics helper.
     */
    @SensorsDataInstrumented
    private void dismissDialog(View view) {
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onNetworkRestored() {

    }


    @Override
    public void onDestroy() {
        // Drops the delayed animation runnable posted in onResume so it cannot run after
        // destruction.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Until this runs, the window keeps the zero animation set in onStop, so coming back to
        // the dialog is not animated.
        mainHandler.postDelayed(()-> setDialogAnimation(), 500);
    }

    private void setDialogAnimation() {
        // Both checks are needed because the delayed call can run after the dialog or its window
        // is gone.
        if (getDialog() != null && getDialog().getWindow() !=null) {
            getDialog().getWindow().setWindowAnimations(R.style.animate_dialog);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the window animation so later window transitions run without it until onResume
        // restores it.
        if(getDialog()!=null&& getDialog().getWindow()!=null){
            getDialog().getWindow().setWindowAnimations(0);
        }
    }
}
