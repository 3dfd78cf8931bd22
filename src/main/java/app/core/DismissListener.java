/*
 * Cancel button of the weak-password dialog: it closes the dialog and returns focus to the
 * new-password field so the user can choose a stronger one.
 */
package app.core;

import android.app.AlertDialog;
import android.view.View;

final class DismissListener implements View.OnClickListener {

    private ChangeMasterPasswordActivity activity;
    private AlertDialog dialog;

    DismissListener(ChangeMasterPasswordActivity activity, AlertDialog dialog) {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.activity.newPasswordField.editText.requestFocus();
        this.dialog.dismiss();
    }
}
