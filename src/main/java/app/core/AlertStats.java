/*
 * Shows the static unreadCount as a single padded text view, then zeroes the counter so that the
 * next visit reports only alerts found since this one.
 */
package app.core;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** The security alerts screen; opening it marks the new alerts read. */
public class AlertStats extends Activity {
    /** Alerts found by the last feed check and not yet seen. */
    public static int unreadCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText(unreadCount + " new security alerts about services you use.");
        setContentView(text);
        // The reset comes after the text is built, so the screen shows the count from before it
        // was cleared.
        unreadCount = 0;
    }
}
