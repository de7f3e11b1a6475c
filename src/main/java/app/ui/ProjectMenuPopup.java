/*
 * Shows a small drop-down menu of three actions for one list item and passes the chosen action,
 * together with the item's position, to the listener. Clicking an item does not close the popup;
 * the listener decides what happens next. showDimmed opens the popup and then dims the window
 * behind it.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldaza.R;

/**
 * The item menu of a project or extracted audio: rename (action 1), delete (action 2) and
 * duplicate (action 3). The listener gets the action and the item position given at creation.
 */
public class ProjectMenuPopup extends PopupWindow {
    public static final int ACTION_RENAME = 1;
    public static final int ACTION_DELETE = 2;
    public static final int ACTION_DUPLICATE = 3;

    public interface OnMenuActionListener {
        void onMenuAction(int action, int position);
    }

    private final Context context;
    /**
     * Fixed when the popup is created, so every action refers to that one item.
     */
    private final int position;
    private final TextView duplicateView;
    /**
     * Until a listener is set, clicks do nothing.
     */
    private OnMenuActionListener listener;

    public ProjectMenuPopup(Context context, int position) {
        super(context);
        this.context = context;
        this.position = position;
        View layout = LayoutInflater.from(context).inflate(R.layout.pop_project_menu, null);
        item(layout.findViewById(R.id.tv_project_menu_rename), ACTION_RENAME);
        // Kept so that hideDuplicateOption can remove this row later.
        duplicateView = item(layout.findViewById(R.id.tv_project_menu_duplicate), ACTION_DUPLICATE);
        item(layout.findViewById(R.id.tv_project_menu_delete), ACTION_DELETE);
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and touchable outside lets a tap outside the popup or the back key close
        // it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private TextView item(TextView view, int action) {
        // Each click sends this row's own action constant together with the stored position.
        view.setOnClickListener(v -> {
            if (listener != null)
                listener.onMenuAction(action, position);
        });
        return view;
    }

    public void hideDuplicateOption() {
        duplicateView.setVisibility(View.GONE);
    }

    public void setOnMenuActionListener(OnMenuActionListener listener) {
        this.listener = listener;
    }

    /** Shows the menu under the anchor, shifted by xOffset, and dims the window behind it. */
    public void showDimmed(View anchor, int xOffset) {
        // Showing has to come first, because the popup's root view gets its window layout
        // parameters only once it is attached. END gravity lines the popup up with the anchor's
        // end edge before xOffset is applied.
        showAsDropDown(anchor, xOffset, 0, Gravity.END);
        View root = getContentView().getRootView();
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        if (lp instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams wlp = (WindowManager.LayoutParams) lp;
            // Dims everything behind the popup window to 40 percent.
            wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            wlp.dimAmount = 0.4f;
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // The changed flags take effect only once the window's layout is updated.
            if (wm != null)
                wm.updateViewLayout(root, wlp);
        }
    }
}
