/*
 * Handles the confirm button of the delete dialog opened from CardActivity. It dismisses the
 * dialog, then either closes the screen when no entry is loaded or marks the stored record as
 * deleted, clears its content and saves it; in that second case this listener does not finish the
 * screen itself.
 */
package app.core;

import android.app.AlertDialog;
import android.view.View;

import com.telteno.key.internal.pojo.Entry;

/**
 * Listener to delete the current entry.
 */
final class DeleteConfirmListener implements View.OnClickListener {
    private AlertDialog dialog;
    private CardActivity activity;

    /**
     * Create a listener for positive button pressed.
     */
    DeleteConfirmListener(CardActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Close the dialog
        this.dialog.dismiss();
        // With no entry loaded there is nothing to delete, so the screen closes.
        if (this.activity.entry == null) {
            //Close this activity
            ActivityNavigator.finishAfterTransition(this.activity);
            return;
        } else if (this.activity.entry.getId() != null) {
            Favorites.remove(this.activity.entry.getId());
            AppSession session = AppSession.getInstance();
            String id = this.activity.entry.getId();
            RecordSet records = session.localRecords;
            Entry entry = records.findEntryById(id);
            // Mark the entry as deleted and clear its content
            entry.setDel(String.valueOf(System.currentTimeMillis() / 1000L));
            entry.setColor(null);
            entry.setUrl(null);
            entry.setPassword(null);
            entry.setNotes(null);
            entry.setService(null);
            entry.setUsername(null);
            if (entry.getCardType() == 2) {
                entry.setCreditExpiry(null);
                entry.setCreditCvv(null);
                entry.setCreditNumber(null);
            }
            entry.setFavorite(0L);
            records.saveEntry(entry, true, true);
            return;
        }
    }
}
