package app.core;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The screen shown after a completed purchase or licence activation.
 */
public class RenewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.screen_activated_title);
        TextView text = new TextView(this);
        text.setText(R.string.screen_activated_text);
        setContentView(text);
    }
}
