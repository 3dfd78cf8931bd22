package app.core;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The profile screen of the side drawer's "pro" button.
 */
public class ProfileActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.screen_profile_title);
        TextView text = new TextView(this);
        text.setText(R.string.screen_profile_text);
        setContentView(text);
    }
}
