/*
 * Builds a plain alert dialog with the "Password" argument as its message and an OK button with no
 * listener, which dismisses the dialog.
 */
package app.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Shows an entry's password, given as the argument "Password", in a dialog.
 */
public class PasswordDialogFragment extends DialogFragment {

    /** What the dialog shows; 1 is a revealed password. */
    int type;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString("Password"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
