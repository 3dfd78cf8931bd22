package app.core;

import android.app.AlertDialog;
import android.view.View;

/**
 * Listener to close the current dialog.
 */
final class CancelListener implements View.OnClickListener {
    private AlertDialog dialog;
    private CardActivity activity;

    /**
     * Create a listener for the cancel button.
     */
    CancelListener(CardActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * Only closes the delete prompt; the entry and the screen stay unchanged.
     */
    @Override
    public void onClick(View view) {

        // Close the dialog
        this.dialog.dismiss();
    }
}
