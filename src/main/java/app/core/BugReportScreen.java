package app.core;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The screen opened from the action of the main screen's "no recovery" message.
 */
public class BugReportScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.screen_bug_report_title);
        TextView text = new TextView(this);
        text.setText(R.string.screen_bug_report_text);
        setContentView(text);
    }
}
