package app.core;

import android.app.AlertDialog;
import android.view.View;

/**
 * Click listener that dismisses the dialog it was built with. Built for the adoption error dialog
 * of a ReferralActivationFragment, it also cancels the current flow of the fragment's flow
 * controller.
 */
final class DismissClickListener implements View.OnClickListener {
    private ReferralActivity owner;
    // region Fields
    private ReferralActivationFragment fragment;
    private AlertDialog dialog;
    // endregion

    DismissClickListener(ReferralActivity owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    // region Construction
    DismissClickListener(ReferralActivationFragment fragment, AlertDialog dialog)
    {
        this.fragment = fragment;
        this.dialog = dialog;
    }
    // endregion

    public final void onClick(View v) {
        dialog.dismiss();
        if (fragment != null) {
            fragment.getFlowController().cancel();
        }
    }
}
