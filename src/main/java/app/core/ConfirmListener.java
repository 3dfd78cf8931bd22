/*
 * Confirm button of the weak-password dialog: it stores the new password as typed, despite its
 * rating, closes the dialog and shows the saving progress dialog, which the screen's event
 * handlers later dismiss.
 */
package app.core;

import android.app.AlertDialog;
import android.view.View;

final class ConfirmListener implements View.OnClickListener {

    private ChangeMasterPasswordActivity activity;
    private AlertDialog dialog;

    ConfirmListener(ChangeMasterPasswordActivity activity, AlertDialog dialog) {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        AppSession session = AppSession.getInstance();
        String mp = this.activity.newPasswordField.editText.getText().toString();
        CryptoService.run(new StoreTask(session, mp));
        this.dialog.dismiss();
        // Shown after the store task is queued, as in ActionCallback, so the screen's event
        // handlers will accept the result.
        this.activity.showProgressDialog(0, this.activity.getString(R.string.saving_master_password), 0);
    }
}
