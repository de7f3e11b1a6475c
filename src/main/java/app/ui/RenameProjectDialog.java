package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.soldaza.R;

/**
 * Asks for a new name. OK hands a non-empty, trimmed name to the listener, which closes the dialog
 * when it is done; Cancel closes it.
 */
public class RenameProjectDialog extends Dialog {

    public interface OnRenameListener {
        void onRename(String newName);
    }

    private final EditText nameEdit;
    private OnRenameListener listener;

    public RenameProjectDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        nameEdit = new EditText(context);
        nameEdit.setSingleLine(true);
        layout.addView(nameEdit);
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> confirm());
        Button cancel = new Button(context);
        cancel.setText(R.string.common_cancel);
        cancel.setOnClickListener(v -> dismiss());
        layout.addView(ok);
        layout.addView(cancel);
        setContentView(layout);
    }

    public void setNameText(String name) {
        nameEdit.setText(name);
        if (name != null)
            nameEdit.setSelection(name.length());
    }

    public void setNameHint(String hint) {
        nameEdit.setHint(hint);
    }

    public void setOnRenameListener(OnRenameListener listener) {
        this.listener = listener;
    }

    public String getNameText() {
        return nameEdit.getText().toString().trim();
    }

    public void confirm() {
        String name = getNameText();
        if (TextUtils.isEmpty(name) || listener == null)
            return;
        listener.onRename(name);
    }
}
