/*
 * A bottom-anchored, full-width dialog that edits one line of text with the soft keyboard and
 * reports the result through EditInputListener. The commit image and any editor action both
 * confirm: they send the current text to onTextConfirmed, hide the keyboard and dismiss, and each
 * dismiss then calls onDismiss. The keyboard opens shortly after the window gains focus, and the
 * dialog closes itself when it loses focus. Callers set the listener and any starting text before
 * show, which focuses the field first.
 */
package app.textedit;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaza.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class EditInputDialog extends Dialog implements TextView.OnEditorActionListener,View.OnKeyListener{
    public EditText editText;
    public ImageView commitButton;
    public InputMethodManager inputMethodManager;
    /**
     * May be null; every callback checks it before use.
     */
    public EditInputListener listener;
    public View anchorView;

    public interface EditInputListener {
        void onTextConfirmed(String content);
        void onDismiss();
    }

    public EditInputDialog(Context context, View view) {
        super(context, R.style.TimeSelectorDialogStyle);
        setContentView(R.layout.dialog_edit_input);

        // 初始化视图
        editText = findViewById(R.id.editText1);
        commitButton = findViewById(R.id.image_commit);
        anchorView = view;

        // 配置窗口
        configureWindow();

        // Because the later setCanceledOnTouchOutside call passes true, both the back key and a
        // touch outside cancel the dialog.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        setCanceledOnTouchOutside(true);

        // 初始化输入法管理器
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // 设置点击监听
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The text is reported before dismiss, so listeners get onTextConfirmed ahead of
                // onDismiss.
                if (listener != null) {
                    listener.onTextConfirmed(editText.getText().toString());
                }
                hideKeyboard(editText);
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // 设置编辑器监听
        editText.setOnKeyListener(this);
        editText.setOnEditorActionListener(this);
    }

    /**
     * Every close path in this class funnels through here, so onDismiss fires after each dismiss
     * call.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (listener != null) {
            listener.onDismiss();
        }
    }

    private void showKeyboard() {
        showSoftInput(editText);
    }

    public final void hideKeyboard(EditText editText) {
        if (editText != null) {
            // HIDE_NOT_ALWAYS leaves a keyboard that was opened with SHOW_FORCED, and clearing
            // focus afterwards leaves the field unfocused.
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            editText.clearFocus();
        }
    }

    public void setInputText(String text) {
        if (editText != null) {
            editText.setText(text);
            // Places the cursor after the last character.
            editText.setSelection(editText.getText().length());
        }
    }

    public void setSelectAllOnFocus(boolean selectAllOnFocus) {
        if (editText != null) {
            editText.setSelectAllOnFocus(selectAllOnFocus);
        }
    }

    public void setListener(EditInputListener listener) {
        this.listener = listener;
    }

    public final void showSoftInput(EditText editText) {
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Pins the dialog to the bottom edge at full width, and does nothing when the dialog has no
     * window.
     */
    public final void configureWindow() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    /**
     * Treats any editor action, not only Done, as confirmation; returning false lets the framework
     * handle the action as well.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (listener != null) {
            listener.onTextConfirmed(editText.getText().toString());
        }
        hideKeyboard(editText);
        dismiss();
        return false;
    }

    /**
     * Consumes the back key so the dialog closes here; all other keys pass through unhandled.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            hideKeyboard(editText);
            return true;
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && getWindow() != null) {
            // 延迟 100 毫秒显示键盘
            getWindow().getDecorView().postDelayed(() -> showKeyboard(), 100);
        } else {
            // Losing window focus counts as leaving the editor, so the keyboard is hidden and the
            // dialog dismissed.
            hideKeyboard(editText);
            dismiss();
        }
    }

    @Override
    public void show() {
        // Focus is requested before the window shows, so the field is already focused when
        // onWindowFocusChanged opens the keyboard.
        editText.requestFocus();
        super.show();
    }
}
