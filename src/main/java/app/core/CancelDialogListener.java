/*
 * Click handler for a dialog's cancel button. It only dismisses the AlertDialog it was given and
 * leaves the entry and its password history untouched.
 */
package app.core;

import android.app.AlertDialog;
import android.view.View;

final class CancelDialogListener implements View.OnClickListener {
    private EditEntryActivity activity;
    private AlertDialog dialog;

    CancelDialogListener(EditEntryActivity editEntryActivity, AlertDialog alertDialog) {
        this.activity = editEntryActivity;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
