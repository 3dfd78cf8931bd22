/*
 * Receives the outcome of the token adoption request that ReferralActivationFragment sends. On
 * success it clears the fragment's WebView cache, history and form data and drops the fragment's
 * reference to it. On error it hides progress, allows a new request, and shows a non-cancelable
 * dialog. The dialog's yes button restarts sign-up through ConfirmClickListener, and its cancel
 * button goes to DismissClickListener.
 */
package app.core;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

final class TokenAdoptionCallback implements ResponseCallback
{
    // region Fields
    private ReferralActivationFragment fragment;
    // endregion

    // region Construction
    TokenAdoptionCallback(ReferralActivationFragment fragment)
    {
        this.fragment = fragment;
    }
    // endregion

    // region ResponseCallback implementation
    @Override
    public void onSuccess(Object result)
    {
        // After the first success webView is null, so a later call does nothing.
        if(fragment.webView != null)
        {
            fragment.webView.clearCache(true);
            fragment.webView.clearHistory();
            fragment.webView.clearFormData();
            fragment.webView = null;
        }
    }

    @Override
    public void onError(String errorCode)
    {
        fragment.progressBar.setVisibility(View.GONE);
        // Cleared so that the next loopback redirect can send a new request.
        fragment.tokenInProgress = false;
        // errorCode must be non-null. Code "2" shows the error_adoption message, and any other
        // code shows error_adoption_fatal; apart from the message, both branches build the same
        // dialog.
        if(!errorCode.equalsIgnoreCase("2"))
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(fragment.getActivity());
            LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
            // The fragment's view supplies layout parameters only; the dialog view is not attached
            // to it.
            View dialogView = inflater.inflate(R.layout.dialog_alert_template, (ViewGroup) fragment.getView(), false);
            dialog.setView(dialogView);
            final AlertDialog alertDialog = dialog.create();

            TextView message = dialogView.findViewById(R.id.dialog_message);
            message.setText(fragment.getActivity().getResources().getString(R.string.error_adoption_fatal));
            Button yesButton = dialogView.findViewById(R.id.leftButton);
            yesButton.setText(R.string.confirm_yes);
            yesButton.setOnClickListener(new ConfirmClickListener(fragment, alertDialog));
            Button noButton = dialogView.findViewById(R.id.rightButton);
            noButton.setText(R.string.confirm_cancel);
            noButton.setVisibility(View.VISIBLE);
            noButton.setOnClickListener(new DismissClickListener(fragment, alertDialog));
            // Non-cancelable, so back or an outside touch does not close it; only the two buttons
            // do.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
        else
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(fragment.getActivity());
            LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_alert_template, (ViewGroup) fragment.getView(), false);
            dialog.setView(dialogView);
            final AlertDialog alertDialog = dialog.create();

            TextView message = dialogView.findViewById(R.id.dialog_message);
            message.setText(fragment.getActivity().getResources().getString(R.string.error_adoption));
            Button yesButton = dialogView.findViewById(R.id.leftButton);
            yesButton.setText(R.string.confirm_yes);
            yesButton.setOnClickListener(new ConfirmClickListener(fragment, alertDialog));
            Button noButton = dialogView.findViewById(R.id.rightButton);
            noButton.setText(R.string.confirm_cancel);
            noButton.setVisibility(View.VISIBLE);
            noButton.setOnClickListener(new DismissClickListener(fragment, alertDialog));
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }
    // endregion
}
