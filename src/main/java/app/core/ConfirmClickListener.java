/*
 * Click handler for the confirm button of the token adoption error dialog. It closes that dialog
 * and then starts a new sign-up flow, with the fragment it was built with serving as both fragment
 * and host.
 */
package app.core;

import android.app.AlertDialog;
import android.view.View;

final class ConfirmClickListener implements View.OnClickListener
{
    // region Fields
    private ReferralActivationFragment fragment;
    private AlertDialog dialog;
    // endregion

    // region Construction
    ConfirmClickListener(ReferralActivationFragment fragment, AlertDialog dialog)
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
        fragment.getFlowController().newFlow().setFragment(fragment).setHost(fragment).start();
    }
    // endregion
}
