package app.core;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The icon picker of the entry edit screen. Leaving it without a choice
 * returns RESULT_CANCELED.
 */
public class IconPickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.screen_icon_picker_title);
        TextView text = new TextView(this);
        text.setText(R.string.screen_icon_picker_text);
        setContentView(text);
    }
}
