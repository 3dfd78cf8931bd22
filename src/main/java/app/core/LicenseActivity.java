/*
 * Shows the text of the raw gpl resource in a TextView, read line by line with a newline after
 * each line. A read error is swallowed, so whatever was read before it still appears. A failed
 * close is ignored as well.
 */
package app.core;

import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LicenseActivity extends LayoutActivityBase {

    @Override
    protected final void setupViews() {

        // The action bar is shown explicitly for this screen.
        getSupportActionBar().show();
        InputStream inputStream = getResources().openRawResource(R.raw.gpl);
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));

        StringBuilder builder = new StringBuilder();
        try {
            String s = in.readLine();
            while (s != null) {
                builder.append(s).append('\n');
                s = in.readLine();
            }
        } catch (Exception ex) {
        } finally {
            // Closing the reader also closes the raw resource stream under it.
            try {
                in.close();
            } catch (Exception ex) {
            }
        }

        TextView licenseView = findViewById(R.id.license);
        licenseView.setText(builder.toString());
    }

    @Override
    protected final String getTitleText() {
        return "License View";
    }
}
