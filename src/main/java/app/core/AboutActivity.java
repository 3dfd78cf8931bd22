package app.core;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The About screen of the side drawer.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.screen_about_title);
        TextView text = new TextView(this);
        text.setText(R.string.screen_about_text);
        setContentView(text);
    }
}
