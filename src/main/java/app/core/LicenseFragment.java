/*
 * Uses a bare TextView as its whole view and writes the ticket state into it on each resume,
 * reaching it again through getView.
 */
package app.core;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The main screen's "License" tab: the best ticket's product and end date, or a note that there
 * is no licence. Filled each time the page is shown, so a ticket that came meanwhile shows.
 */
public class LicenseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new TextView(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        TextView text = (TextView) getView();
        if (TicketStore.findBestTicket() == null) {
            text.setText(R.string.tab_license_none);
        } else {
            // The product name and end date fill the format string's two placeholders, in that
            // order.
            text.setText(getString(R.string.tab_license_active, TicketStore.getProductName(), TicketStore.getEndDateString()));
        }
    }
}
