/*
 * A Fragment with a subscribe button and a close button, both of which end in close. close runs
 * the host's OnCloseListener at most once, until resetState clears the closed flag again.
 * startShowAnim clears that flag and fades the root view in from fully transparent over 300 ms.
 * Subscribing opens a SubscribeDialog in the parent fragment manager, tagged with the current
 * source, and then closes the guide.
 */
package com.soldaza.phone.ui.operation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
    /**
     * Stops close from running its listener twice during one showing; resetState clears it.
     */
    public boolean closed;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_buy_guide, container, false);
        root.findViewById(R.id.tv_buy_guide_subscribe).setOnClickListener(v -> openSubscribe());
        root.findViewById(R.id.tv_buy_guide_close).setOnClickListener(v -> close());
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
            // Brings the root view back to full opacity. Before onCreateView, or after the view is
            // destroyed, there is no view, and only the flag is cleared.
            getView().setAlpha(1f);
        }
    }

    public void startShowAnim() {
        resetState();
        View view = getView();
        if (view != null) {
            // Set to 0 right after resetState set it to 1, so the fade starts from fully
            // transparent.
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
        // With the default source this gives "buy_guide_01".
        bean.setTrackEventType("buy_guide_" + source);
        // The dialog is shown before close runs, so it opens even though the guide then asks its
        // host to close.
        SubscribeDialog.newInstance(bean).show(getParentFragmentManager(), null);
        close();
    }

    /**
     * Closes once; the host plays the exit animation and hides the guide.
     */
    public void close() {
        // A second call, such as a back press after the close button, is ignored until resetState
        // runs.
        if (closed) {
            return;
        }
        closed = true;
        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
    }
}
