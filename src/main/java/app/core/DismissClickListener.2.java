package app.core;

import android.app.AlertDialog;
import android.view.View;

/**
 * Closes the adoption error dialog and cancels the current flow of the fragment's flow controller.
 */
final class DismissClickListener implements View.OnClickListener
{
    // region Fields
    private ReferralActivationFragment fragment;
    private AlertDialog dialog;
    // endregion

    // region Construction
    DismissClickListener(ReferralActivationFragment fragment, AlertDialog dialog)
    {
        this.fragment = fragment;
        this.dialog = dialog;
    }
    // endregion

    // region View.OnClickListener implementation
    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
        fragment.getFlowController().cancel();
    }
    // endregion
}
