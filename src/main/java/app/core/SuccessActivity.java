package app.core;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The subscription renewal screen, started from the expiry warning with the
 * extras "updatesubscription" and "leftdays".
 */
public class SuccessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.screen_renew_subscription_title);
        TextView text = new TextView(this);
        text.setText(R.string.screen_renew_subscription_text);
        setContentView(text);
    }
}
