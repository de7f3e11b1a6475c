/*
 * Lets the user type a new name and passes it, trimmed, to the listener once OK is pressed.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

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
        setContentView(R.layout.dialog_rename_project);
        nameEdit = findViewById(R.id.et_rename_project);
        findViewById(R.id.btn_rename_project_ok).setOnClickListener(v -> confirm());
        findViewById(R.id.btn_rename_project_cancel).setOnClickListener(v -> dismiss());
    }

    public void setNameText(String name) {
        nameEdit.setText(name);
        // Puts the cursor at the end of the preset text.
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
        // If the name is blank or only spaces, or no listener is set, the dialog just stays open.
        if (TextUtils.isEmpty(name) || listener == null)
            return;
        // The dialog is not dismissed here; the listener has to close it.
        listener.onRename(name);
    }
}
