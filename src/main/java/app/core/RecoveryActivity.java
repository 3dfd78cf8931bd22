package app.core;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The recovery screen of the side drawer; the extra "recoverycreated" tells
 * whether recovery info exists.
 */
public class RecoveryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.screen_recovery_title);
        TextView text = new TextView(this);
        text.setText(R.string.screen_recovery_text);
        setContentView(text);
    }
}
