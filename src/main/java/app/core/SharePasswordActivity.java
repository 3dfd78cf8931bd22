package app.core;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The share password screen of an entry, given by the extra "uuid".
 */
public class SharePasswordActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.screen_share_password_title);
        TextView text = new TextView(this);
        text.setText(R.string.screen_share_password_text);
        setContentView(text);
    }
}
