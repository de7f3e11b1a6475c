/*
 * Base dialog fragment that inflates a layout and then sizes, positions, dims, animates and sets
 * the cancelability of its window from a set of configuration fields. The calls run in order:
 * onCreate restores the configuration, onCreateView inflates and stores the root view,
 * onViewCreated runs the subclass's initViews, and onStart applies the window settings. The size,
 * margin, dim, bottom, cancel, animation and layout fields go into the instance state bundle, so a
 * recreated dialog keeps its look. The effect renderer, progress callback, area and dialog type
 * are only held here for subclasses to use.
 */
package app.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.soldaza.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.callback.ProgressCallback;
import app.effect2.EffectRenderer;
import util.ScreenUtils;

import androidx.fragment.app.DialogFragment;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.Pair;

public abstract class CameraBaseDialogFragment extends DialogFragment {
    static {
        new Companion(null);
    }

    /**
     * Called from onDismiss after the base class has handled the dismissal; when it is null
     * nothing is notified.
     */
    public DismissListener dismissListener;
    public EffectRenderer effectManager;
    public ProgressCallback effectHandler;
    public int height;
    public int dialogType;
    /**
     * Copied into the window's dimAmount on every start; it stays 0 unless it is set or restored
     * from saved state.
     */
    public float dimAmount;
    public int animStyle;
    public View rootView;
    public RectF area = new RectF();
    public int layoutId;
    public int margin;
    /**
     * Both flags default to true, but a recreated fragment overwrites them with the values from
     * the saved bundle.
     */
    public boolean outCancel = true;
    public boolean showBottom = true;
    public int width;

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public interface DismissListener {
        void onDismiss();
    }

    public final RectF getArea() {
        return this.area;
    }

    public final EffectRenderer getEffectManager() {
        return this.effectManager;
    }

    public final ProgressCallback getEffectHandler() {
        return this.effectHandler;
    }

    public final void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Throws an uninitialized-property exception when read before onCreateView has stored the
     * view, so it must not be used from onCreate; the null return after the throw is never
     * reached.
     */
    public final View getRootView() {
        View view = this.rootView;
        if (view != null) {
            return view;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mRootView");
        return null;
    }

    public final void setRootView(View view) {
        Intrinsics.checkNotNullParameter(view, "<set-?>");
        this.rootView = view;
    }

    /**
     * Has no behavior beyond the non-null check; subclasses override it to react when the effect
     * changes.
     */
    public void onEffectInfoChanged(Pair<Integer, String> effectInfo) {
        Intrinsics.checkNotNullParameter(effectInfo, "effectInfo");
    }

    public void setDialogType(int type) {
        this.dialogType = type;
    }

    /**
     * The parameter check rejects null, so area is never null once the object is built.
     */
    public void setArea(RectF area) {
        Intrinsics.checkNotNullParameter(area, "area");
        this.area = area;
    }

    public void setEffectManager(EffectRenderer effectManager) {
        this.effectManager = effectManager;
    }

    public void setEffectHandler(ProgressCallback effectHandler) {
        this.effectHandler = effectHandler;
    }

    public final int getDialogType() {
        return this.dialogType;
    }

    /**
     * Reads the fields when it is called, so changes made before onStart take effect, and a later
     * call applies them again. If there is no dialog or window, no layout value changes, but
     * cancelability is still set.
     */
    public final void applyWindowAttributes() {
        Window window;
        Dialog dialog = getDialog();
        if (dialog == null) {
            window = null;
        } else {
            window = dialog.getWindow();
        }
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.dimAmount = this.dimAmount;
            // Bottom gravity is applied only when showBottom is set; otherwise the window keeps
            // its existing gravity and animStyle is used as it stands, even 0.
            if (this.showBottom) {
                // The bottom animation is used only when no other style was set.
                attributes.gravity = Gravity.BOTTOM;
                // Writing the field rather than a local means the chosen bottom style is also
                // saved to the instance state later.
                if (this.animStyle == 0) {
                    this.animStyle = R.style.BottomDialogAnimation;
                }
            }
            // A width of 0 means screen width minus the margin on both sides; margin, width and
            // height are in dp and converted through ScreenUtils.dp2px.
            if (this.width == 0) {
                Context context = getContext();
                if (context != null) {
                    // Example: for a 1080 px wide screen, if dp2px turns a 16 dp margin into 48
                    // px, the width is 1080 - 96 = 984 px. With no context the window's width is
                    // left unchanged.
                    attributes.width = ScreenUtils.getScreenWidth(getActivity()) - (ScreenUtils.dp2px(context, this.margin) * 2);
                }
            } else {
                Context context = getContext();
                if (context != null) {
                    attributes.width = ScreenUtils.dp2px(context, this.width);
                }
            }
            if (this.height == 0) {
                // WRAP_CONTENT is used when no height is set.
                attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            } else {
                Context context = getContext();
                if (context != null) {
                    attributes.height = ScreenUtils.dp2px(context, this.height);
                }
            }
            window.setWindowAnimations(this.animStyle);
            window.setAttributes(attributes);
        }
        // Runs whether or not a window was found; false stops the dialog from being cancelled by
        // the back key or by a touch outside it.
        setCancelable(this.outCancel);
    }

    public abstract void initViews();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets a no-title style in onCreate, before the dialog is built, so the new dialog uses
        // it.
        setStyle(STYLE_NO_TITLE, R.style.CameraBaseDialog);
        // The keys must match those written in onSaveInstanceState; a missing key reads as 0 or
        // false, so renaming a key on only one side silently resets that setting.
        if (savedInstanceState != null) {
            this.margin = savedInstanceState.getInt("margin");
            this.width = savedInstanceState.getInt("width");
            this.height = savedInstanceState.getInt("height");
            this.dimAmount = savedInstanceState.getFloat("dim_amount");
            this.showBottom = savedInstanceState.getBoolean("show_bottom");
            this.outCancel = savedInstanceState.getBoolean("out_cancel");
            this.animStyle = savedInstanceState.getInt("anim_style");
            this.layoutId = savedInstanceState.getInt("layout_id");
        }
    }

    public int getLayoutId() {
        return R.layout.camera_bottom_dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // layoutId is reassigned from getLayoutId each time the view is inflated, so any restored
        // value is replaced; subclasses pick their layout by overriding getLayoutId.
        this.layoutId = getLayoutId();
        View inflate = inflater.inflate(this.layoutId, container, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(mLayoutId, container, false)");
        // Stored before returning, so getRootView works in onViewCreated and in initViews.
        setRootView(inflate);
        return getRootView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        super.onDismiss(dialog);
        // Copied to a local so the field is read only once for both the null check and the call.
        DismissListener dismissListener = this.dismissListener;
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        // Each tracked lifecycle callback calls super first and then reports the event to the
        // analytics helper.
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        super.onSaveInstanceState(outState);
        outState.putInt("margin", this.margin);
        outState.putInt("width", this.width);
        outState.putInt("height", this.height);
        outState.putFloat("dim_amount", this.dimAmount);
        outState.putBoolean("show_bottom", this.showBottom);
        outState.putBoolean("out_cancel", this.outCancel);
        outState.putInt("anim_style", this.animStyle);
        outState.putInt("layout_id", this.layoutId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so settings changed while the fragment was stopped are applied
        // again.
        applyWindowAttributes();
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // initViews runs after the root view is stored and before the view creation is reported to
        // analytics.
        initViews();
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
