package app.core;

import android.app.AlertDialog;
import android.view.View;

/**
 * Click listener that only dismisses the dialog it was built with.
 */
final class DismissClickListener implements View.OnClickListener {
    private ReferralActivity owner;
    private AlertDialog dialog;

    DismissClickListener(ReferralActivity owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    public final void onClick(View v) {
        dialog.dismiss();
    }
}
