package app.core;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Registration of this device with an existing account.
 */
public class RegisterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.register_title);
        TextView text = new TextView(this);
        text.setText(R.string.register_text);
        setContentView(text);
    }
}
