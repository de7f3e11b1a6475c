package com.soldaza.phone.ui.operation;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.subscribe.SubscribeDialog;

import com.soldaza.R;
import com.soldaza.phone.ui.subscribe.bean.SubJumpBean;

/**
 * The home screen's buy guide: a panel over the home that offers the subscription; the host
 * shows it (startShowAnim/startEnterAnimation) and hides it when the close listener runs.
 */
public class BuyGuideDialog extends Fragment {
    public interface OnCloseListener {
        void onClose();
    }

    public OnCloseListener onCloseListener;
    /** "01" from the home, "02" from a push message. */
    public String source = "01";
    public boolean closed;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.argb(0xcc, 0, 0, 0));
        root.setClickable(true);
        TextView tips = new TextView(inflater.getContext());
        tips.setText(R.string.upgrade_tips);
        tips.setTextColor(Color.WHITE);
        tips.setGravity(Gravity.CENTER);
        root.addView(tips);
        TextView subscribe = new TextView(inflater.getContext());
        subscribe.setText(R.string.try_it_now);
        subscribe.setTextColor(Color.WHITE);
        subscribe.setGravity(Gravity.CENTER);
        subscribe.setOnClickListener(v -> openSubscribe());
        root.addView(subscribe);
        TextView close = new TextView(inflater.getContext());
        close.setText(android.R.string.cancel);
        close.setTextColor(Color.WHITE);
        close.setGravity(Gravity.CENTER);
        close.setOnClickListener(v -> close());
        root.addView(close);
        return root;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setShowType(String showType) {
        setSource(showType);
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.onCloseListener = listener;
    }

    public void resetState() {
        closed = false;
        if (getView() != null) {
            getView().setAlpha(1f);
        }
    }

    public void startShowAnim() {
        resetState();
        View view = getView();
        if (view != null) {
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(300).start();
        }
    }

    public void startEnterAnimation() {
        startShowAnim();
    }

    public void onBackPressed() {
        close();
    }

    public void handleBackPressed() {
        close();
    }

    public void openSubscribe() {
        SubJumpBean bean = new SubJumpBean();
        bean.setTrackEventType("buy_guide_" + source);
        SubscribeDialog.newInstance(bean).show(getParentFragmentManager(), null);
        close();
    }

    /**
     * Closes once; the host plays the exit animation and hides the guide.
     */
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
    }
}
