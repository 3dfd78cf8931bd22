package app.core;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The recovery code scanner. There is no camera here, so no code is scanned
 * and it returns RESULT_CANCELED.
 */
public class QrScannerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.screen_qr_scanner_title);
        TextView text = new TextView(this);
        text.setText(R.string.screen_qr_scanner_text);
        setContentView(text);
    }
}
