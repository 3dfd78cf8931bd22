/*
 * Shows a recovered master password passed in the MASTER_PASSWORD extra. When the OK button is
 * pressed, it returns the same password to the caller as an OK result and then finishes.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MasterPasswordRecoveredActivity extends BaseActivity {

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_master_password_recovered;
    }

    @Override
    protected final void setupViews() {
        // The launching intent must carry extras holding MASTER_PASSWORD.
        final String password = getIntent().getExtras().getString("MASTER_PASSWORD");
        final TextView passwordTextView = (TextView) findViewById(R.id.buttonShowPassword);
        final TextView titleTextView = (TextView) findViewById(R.id.closeDialog);
        passwordTextView.setText(password);
        titleTextView.setTextColor(0xFF006699);
        passwordTextView.setBackgroundColor(0xFFECECEC);

        final Button button = (Button) findViewById(R.id.buttonOk);
        // The button is only made visible here when the session has no current user; otherwise it
        // keeps the layout's visibility.
        if (AppSession.getInstance().currentUser == null) {
            button.setVisibility(View.VISIBLE);
        }
        final MasterPasswordRecoveredActivity activity = this;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                final Intent intent = new Intent();
                // Echoes the password back so the caller receives it in onActivityResult.
                intent.putExtra("MASTER_PASSWORD", password);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Margins on the root layout are reapplied after a configuration change such as rotation.
        setMargins(findViewById(R.id.rootLayout));
    }

    @Override
    protected final String getTitleText() {
        return "Master Password Recovered View";
    }
}
