/*
 * Shows a one-button alert with the restore-success message, and tapping OK dismisses the
 * fragment. newInstance takes no arguments, so the dialog keeps no state.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.soldaza.R;

/**
 * Tells the user that the Pro purchase went through.
 */
public class ProPurchasedDialog extends DialogFragment {
    public static ProPurchasedDialog newInstance() {
        return new ProPurchasedDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // requireContext throws if the fragment is not attached, so this must run through the
        // fragment lifecycle.
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.market_restore_success)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dismiss())
                .create();
    }
}
