/*
 * Builds its text and a Renew button in code. The text is the renewal message, which may be
 * preceded by a warning line. Renew starts DeviceSyncer and finishes this screen, so Back does not
 * return here.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The subscription renewal screen, started from the expiry warning with the extras
 * "updatesubscription" and "leftdays" (the days the subscription has left). Renew opens the
 * purchase screen, where subscriptions are bought.
 */
public class SuccessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.screen_renew_subscription_title);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16dp in pixels, truncated, e.g. 40 at density 2.5.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(this);
        String renew = getString(R.string.screen_renew_subscription_text);
        // Without the flag only the renewal message shows; with it, a missing leftdays extra
        // formats the warning with 0.
        if (getIntent().getBooleanExtra("updatesubscription", false)) {
            renew = getString(R.string.removal_warning_msg, getIntent().getIntExtra("leftdays", 0)) + "\n" + renew;
        }
        text.setText(renew);
        root.addView(text);
        Button button = new Button(this);
        button.setId(R.id.renew_subscription_button);
        button.setText(R.string.renew_subscription_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SuccessActivity.this, DeviceSyncer.class));
                finish();
            }
        });
        root.addView(button);
        setContentView(root);
    }
}
