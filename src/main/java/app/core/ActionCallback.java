/*
 * Handles the result of checking the current master password and drives the next step on the
 * change-password screen. A failure shows an error and clears the current-password field. A
 * success either starts storing the new password at once, or asks the user to confirm a weaker one
 * in a dialog whose buttons are DismissListener and ConfirmListener. It reads the screen's
 * package-private fields directly.
 */
package app.core;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

final class ActionCallback implements ResponseCallback {

    private ChangeMasterPasswordActivity activity;

    ActionCallback(ChangeMasterPasswordActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onError(String error) {
        // The error text passed in is not shown; every failure is reported to the user as a wrong
        // current password, for 3000 ms.
        this.activity.showErrorSnackbar(this.activity.findViewById(R.id.change_password_root), this.activity.getResources().getString(R.string.wrong_current_password), 3000);
        // Clearing the field makes the user retype the current password before the next save
        // attempt.
        this.activity.currentPasswordField.getText().clear();
    }

    @Override
    public final void onSuccess(Object output) {
        // Only a STRONG rating skips the confirmation dialog; any other state, such as MODERATE,
        // goes to the weak-password prompt.
        if(this.activity.newPasswordField.state == PasswordStrength.Strength.STRONG) {
            AppSession session = AppSession.getInstance();
            String mp = this.activity.newPasswordField.editText.getText().toString();
            CryptoService.run(new StoreTask(session, mp));
            // The progress dialog does more than show progress: the screen's event handlers act
            // only while it is showing.
            this.activity.showProgressDialog(0, this.activity.getString(R.string.saving_master_password), 0);
        }
        else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity);
            LayoutInflater inflater = this.activity.getLayoutInflater();
            View baseView = inflater.inflate(R.layout.dialog_weak_password, (ViewGroup) this.activity.findViewById(R.id.change_password_root), false);
            alertDialogBuilder.setView(baseView);
            final AlertDialog dialog = alertDialogBuilder.create();
            // Cancel sends focus back to the new password, while confirm stores it exactly as the
            // STRONG branch above does.
            baseView.findViewById(R.id.weak_password_cancel).setOnClickListener(new DismissListener(this.activity, dialog));
            baseView.findViewById(R.id.weak_password_confirm).setOnClickListener(new ConfirmListener(this.activity, dialog));
            alertDialogBuilder.setView(baseView);
            dialog.show();
        }
    }
}
