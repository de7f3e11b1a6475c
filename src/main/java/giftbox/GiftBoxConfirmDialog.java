/*
 * Shows a full-screen gift box dialog that offers a free item. Tapping close does not close it; it
 * reveals a confirmation group inside the same layout. onCreateView inflates the layout, and
 * bindViews wires the views, hides the confirmation group and calls updateViews. updateViews
 * chooses between looping Lottie animations and static drawables according to
 * isEligibleForFreeGift. Compositions load asynchronously, and their callbacks check the view
 * fields that releaseAnimations nulls on dismiss. Each click is tracked and then handed to the
 * GiftBoxConfirmListener, or dismisses the dialog when no listener is set.
 */
package giftbox;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.airbnb.lottie.FontAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.airbnb.lottie.TextDelegate;
import com.soldaza.R;
import com.soldaza.phone.lite.track.LiteTrackManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.ui.base2.SubscribeDialog;
import app.sticker3.ResourceUtils;
import app.ui.base2.AppContext;
import app.util2.DeviceInfo;

/**
 * @Description 礼盒弹窗，关闭时提示是否放弃领取
 */
public class GiftBoxConfirmDialog extends SubscribeDialog implements OnClickListener {

    /**
     * releaseAnimations nulls both animation views, so any code that touches them afterwards must
     * null-check them, as the composition callbacks do.
     */
    public LottieAnimationView boxAnimationView;
    public LottieAnimationView buttonAnimationView;
    public ConstraintLayout giftArea;
    public TextView lockText;
    public TextView unlockText;
    public View closeView;
    public TextView getButtonView;
    public ConstraintLayout getLayout;
    /**
     * Holds the continue and discard choices; it is hidden in bindViews and made visible only by
     * showConfirmDialog.
     */
    public Group confirmGroup;

    @Override
    public void dismiss() {
        // Animations are cancelled and the listener dropped before the base dismiss runs. A
        // composition that finishes loading later then finds null views and plays nothing.
        releaseAnimations();
        super.dismiss();
    }

    /**
     * When null, every choice except close just dismisses the dialog.
     */
    public GiftBoxConfirmListener listener;

    public interface GiftBoxConfirmListener{
        /**
         * fromGiftButton is true for the main get layout and false for the continue button in the
         * confirmation group.
         */
        void onFreeWatch(GiftBoxConfirmDialog dialog, boolean fromGiftButton);
        void onDiscard(GiftBoxConfirmDialog dialog);
    }

    public void setListener(GiftBoxConfirmListener listener){
        this.listener = listener;
    }

    public final void releaseAnimations() {
        if (boxAnimationView != null){
            boxAnimationView.cancelAnimation();
        }
        if (buttonAnimationView != null){
            buttonAnimationView.cancelAnimation();
        }
        buttonAnimationView = null;
        boxAnimationView = null;
        listener = null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // A transparent, match-parent window lets the inflated layout fill the whole screen with
        // no window background of its own.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
        // Back presses and outside taps do not close the dialog, so the only exits are the onClick
        // paths.
        dialog.setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_gift_box, container, false);
        bindViews(view);
        return view;
    }

    public final void bindViews(View view) {

        confirmGroup = view.findViewById(R.id.view_gift_confirm_dialog);
        // Starts hidden until the close view is tapped.
        confirmGroup.setVisibility(View.GONE);

        boxAnimationView = view.findViewById(R.id.gift_box_lottie_view);
        giftArea = view.findViewById(R.id.gift_area_layout);
        lockText = view.findViewById(R.id.gift_box_lock_text);
        unlockText = view.findViewById(R.id.gift_box_unlock_text);

        closeView = view.findViewById(R.id.gift_box_close_view);

        getButtonView = view.findViewById(R.id.gift_box_get_view);
        String text = ResourceUtils.getString(R.string.lite_gift_box_get_free);
        // The label is shown uppercased whatever the case of the string resource.
        getButtonView.setText(text.toUpperCase());
        ImageView iconView = view.findViewById(R.id.gift_box_video_view);

        getLayout = view.findViewById(R.id.gift_box_get_layout);

        buttonAnimationView = view.findViewById(R.id.gift_box_button);

        view.findViewById(R.id.view_continue_continue).setOnClickListener(this);
        view.findViewById(R.id.tv_gift_confirm_discard).setOnClickListener(this);
        getLayout.setOnClickListener(this);
        closeView.setOnClickListener(this);

        // Runs on every view creation, so the show event is tracked each time the view is rebuilt.
        updateViews();
    }

    public final void updateViews() {
        LiteTrackManager.getInstance().trackEvent("giftbox_dialog_show");
        if (getLayout != null) {
            getLayout.setVisibility(View.VISIBLE);
        }
        if (closeView != null) {
            closeView.setVisibility(View.VISIBLE);
        }
        if (boxAnimationView != null && giftArea != null) {
            // Eligible devices get the looping box animation. Others get a static drawable, with
            // the lock text shown and the unlock text hidden.
            if (isEligibleForFreeGift()) {
                boxAnimationView.loop(true);
                boxAnimationView.setImageAssetsFolder("gift_start_animation/images/");
                TextDelegate textDelegate = new TextDelegate(boxAnimationView);
                // Replaces the animation's built-in English text with the localized string. The
                // match is on the exact text in the animation data, including its carriage return.
                textDelegate.setText("Unlock one VIP template\r for free", ResourceUtils.getString(R.string.lite_gift_box_unlock));
                boxAnimationView.setTextDelegate(textDelegate);
                boxAnimationView.setFontAssetDelegate(new FontAssetDelegate() {
                    @Override
                    public Typeface fetchFont(String fontFamily) {
                        return Typeface.createFromAsset(giftArea.getContext().getAssets(), "gift_start_animation/fonts/Roboto-Bold.ttf");
                    }
                });
                // Loading is asynchronous, and the callback can arrive after dismiss;
                // playBoxComposition tolerates that.
                LottieComposition.Factory.fromAssetFileName(AppContext.getInstance().getContext(), "gift_start_animation/data.json", new OnCompositionLoadedListener() {
                    @Override
                    public void onCompositionLoaded(@Nullable LottieComposition composition) {
                        playBoxComposition(composition);
                    }
                });
            } else {
                if (boxAnimationView != null) {
                    boxAnimationView.setBackgroundResource(R.drawable.pic_gift_box);
                }
                if (lockText != null) {
                    lockText.setVisibility(View.VISIBLE);
                }
                if (unlockText != null) {
                    unlockText.setVisibility(View.GONE);
                }
            }
        }

        if (buttonAnimationView != null) {
            if (isEligibleForFreeGift()) {
                buttonAnimationView.loop(true);
                buttonAnimationView.setImageAssetsFolder("gift_button_animation/images/");
                LottieComposition.Factory.fromAssetFileName(AppContext.getInstance().getContext(), "gift_button_animation/data.json", new OnCompositionLoadedListener() {
                    @Override
                    public void onCompositionLoaded(@Nullable LottieComposition composition) {
                        playButtonComposition(composition);
                    }
                });
            } else {
                // Without the animation, the get layout keeps a static selector background. With
                // it, playButtonComposition clears the background so that only the animation
                // shows.
                if (getLayout != null) {
                    getLayout.setBackgroundResource(R.drawable.gift_box_button_bg_selector);
                }
            }
        }
    }

    /**
     * Plays only if the view still exists. A composition that arrives after releaseAnimations has
     * run is simply dropped.
     */
    private void playBoxComposition(LottieComposition composition) {
        if (boxAnimationView != null){
            boxAnimationView.setComposition(composition);
            boxAnimationView.playAnimation();
        }
    }

    private void playButtonComposition(LottieComposition composition) {
        if (buttonAnimationView != null){
            buttonAnimationView.setComposition(composition);
            buttonAnimationView.playAnimation();
        }
        if (getLayout != null){
            // Resource id 0 removes the background, so the button animation takes its place.
            getLayout.setBackgroundResource(0);
        }
    }


    /**
     * Requires a DeviceInfo performance level of at least 2; for example, level 1 takes the
     * static-image branches in updateViews. It is evaluated twice per updateViews, once for the
     * box and once for the button.
     */
    public final boolean isEligibleForFreeGift(){
        return DeviceInfo.getPerformanceLevel(AppContext.getInstance().getContext()) >= 2;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Each matched branch tracks its own event first. The trailing trackViewOnClick runs for
        // every clicked view, including ids not listed here.
        switch (v.getId()) {
            case R.id.tv_gift_confirm_discard:
                LiteTrackManager.getInstance().trackGiftBoxConfirmClick("discard");
                if (listener != null){
                    listener.onDiscard(this);
                }else{
                    dismiss();
                }
                break;

            case R.id.view_continue_continue:
                LiteTrackManager.getInstance().trackGiftBoxConfirmClick("free_watch");
                if (listener != null){
                    listener.onFreeWatch(this, false);
                }else{
                    dismiss();
                }
                break;

            case R.id.gift_box_get_layout:
                LiteTrackManager.getInstance().trackGiftBoxClick("free_watch");
                if (listener != null){
                    listener.onFreeWatch(this, true);
                }else{
                    dismiss();
                }
                break;

            case R.id.gift_box_close_view:
                LiteTrackManager.getInstance().trackGiftBoxClick("close");
                // Close never dismisses directly; it only reveals the confirmation, so the user
                // must then choose continue or discard.
                showConfirmDialog();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public final void showConfirmDialog() {

        // isShown also requires visible ancestors. Returning early keeps repeated close taps from
        // logging the show event again.
        if (confirmGroup.isShown()){
            return;
        }

        LiteTrackManager.getInstance().trackEvent("giftbox_confirm_dialog_show");

        confirmGroup.setVisibility(View.VISIBLE);
    }

    /**
     * The arguments bundle is empty and nothing in this class reads it, so all setup comes from
     * the views and the listener.
     */
    public static GiftBoxConfirmDialog newInstance() {
        Bundle bundle = new Bundle();
        GiftBoxConfirmDialog fragment = new GiftBoxConfirmDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

}
