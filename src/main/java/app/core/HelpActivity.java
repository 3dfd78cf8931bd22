package app.core;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The help screen. Callers may pass the int extra "topic" (a help topic id);
 * without it the whole help is meant.
 */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.screen_help_title);
        TextView text = new TextView(this);
        text.setText(R.string.screen_help_text);
        setContentView(text);
    }
}
