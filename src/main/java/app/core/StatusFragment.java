/*
 * Builds a single TextView from the current session state each time its view is created, and keeps
 * nothing between calls.
 */
package app.core;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The main screen's "Status" tab: the active entry count, whether a licence allows sync and how
 * the last sync went. The main screen rebuilds its view after each sync result.
 */
public class StatusFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        String sync = getString(TicketStore.findBestTicket() != null ? R.string.tab_status_on : R.string.tab_status_off);
        String status = AppSession.getInstance().syncStatus;
        if (TicketStore.findBestTicket() != null && !status.isEmpty()) {
            // Added only when there is a ticket and a non-empty status: "syncnoerror" in any case
            // reads as synced, and any other value, such as "syncupdateerror", reads as failed.
            sync += "\n" + getString(status.equalsIgnoreCase("syncnoerror") ? R.string.tab_status_synced : R.string.tab_status_sync_failed);
        }
        // The active entry count and the sync text fill the two format arguments of
        // tab_status_text.
        text.setText(getString(R.string.tab_status_text, AppSession.getInstance().countActiveEntries(), sync));
        return text;
    }
}
