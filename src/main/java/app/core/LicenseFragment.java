package app.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The main screen's "License" tab: the best ticket's product and end date, or a note that there
 * is no licence.
 */
public class LicenseFragment extends PageFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        if (TicketStore.findBestTicket() == null) {
            text.setText(R.string.tab_license_none);
        } else {
            text.setText(getString(R.string.tab_license_active, TicketStore.getProductName(), TicketStore.getEndDateString()));
        }
        return text;
    }
}
