/*
 * Click handler for the confirm button of the clear-history dialog. It closes the dialog, empties
 * the password list of the activity's entry, and then saves that entry through the session's local
 * records.
 */
package app.core;

import android.app.AlertDialog;
import android.view.View;

import com.telteno.key.internal.pojo.Entry;

final class ClearHistoryDialogListener implements View.OnClickListener {
    private EditEntryActivity activity;
    private AlertDialog dialog;

    ClearHistoryDialogListener(EditEntryActivity editEntryActivity, AlertDialog alertDialog) {
        this.activity = editEntryActivity;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        this.activity.entry.getPasswordList().clear();
        AppSession session = AppSession.getInstance();
        Entry entry = this.activity.entry;
        session.localRecords.saveEntry(entry, true, false);
    }
}
