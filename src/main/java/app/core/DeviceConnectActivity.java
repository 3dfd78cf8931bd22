package app.core;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The upgrade / activate product screen of the main screen's snackbars.
 */
public class DeviceConnectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.screen_activate_product_title);
        TextView text = new TextView(this);
        text.setText(R.string.screen_activate_product_text);
        setContentView(text);
    }
}
