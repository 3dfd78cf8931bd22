/*
 * Screen for entering a license code. The typed code is upper-cased, trimmed, saved to preferences
 * and checked with the backend, and a code saved earlier is checked again as soon as the views are
 * set up. While a check runs, the progress bar shows and both the button and the text watcher are
 * off. Success marks the device registered, opens ActivityMain and finishes this screen; failure
 * restores input and shows a dialog.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telteno.key.internal.http.HttpClient;
import com.telteno.key.mainscreens.ActivityMain;

public class ReferralActivity extends BaseActivity {
    private ProgressBar progressBar;
    private Button submitButton;
    private EditText licenseInput;
    private TextWatcher inputWatcher;

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_referral;
    }

    @Override
    public final void setupViews() {
        final ReferralActivity activity = this;

        progressBar = (ProgressBar) findViewById(R.id.referral_progress);
        submitButton = (Button) findViewById(R.id.referral_submit);
        licenseInput = (EditText) findViewById(R.id.referral_license_input);

        // Kept in a field so validatePsbLicense can remove the same instance and onError can add
        // it back.
        inputWatcher = new LicenseTextWatcher(licenseInput);
        licenseInput.addTextChangedListener(inputWatcher);

        submitButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                String input = activity.licenseInput.getText().toString();
                // For example, " abc12 " becomes "ABC12"; input made only of spaces is ignored.
                String normalized = input.toUpperCase().trim();
                if (!normalized.isEmpty()) {
                    // Saved before the check, so the code is checked again on the next setup even
                    // if this request fails.
                    PreferenceStore.putString("referral_psb_license", normalized);
                    activity.validatePsbLicense(normalized);
                }
            }
        });

        String savedLicense = PreferenceStore.getString("referral_psb_license");
        // An empty or missing saved code skips the automatic check.
        if (savedLicense != null && !savedLicense.isEmpty()) {
            validatePsbLicense(savedLicense);
        }
    }

    @Override
    public final String getTitleText() {
        // No title text for this screen.
        return null;
    }

    private void validatePsbLicense(String license) {
        final ReferralActivity activity = this;

        progressBar.setVisibility(View.VISIBLE);
        // Removed before setText so that writing the text from code does not pass through
        // LicenseTextWatcher. onError adds it back.
        licenseInput.removeTextChangedListener(inputWatcher);
        licenseInput.setText(license);
        // Stays disabled while the request runs. Only onError enables it again, because on
        // success the activity finishes.
        submitButton.setClickable(false);

        AppSession session = AppSession.getInstance();

        ResponseCallback callback = new ResponseCallback() {
            @Override public final void onSuccess(Object result) {
                activity.progressBar.setVisibility(View.GONE);
                PreferenceStore.putBoolean("psb_device_registered", true);
                Intent intent = new Intent(activity, ActivityMain.class);
                activity.startActivity(intent);
                activity.finish();
            }

            @Override public final void onError(String errorCode) {
                activity.progressBar.setVisibility(View.GONE);
                activity.licenseInput.addTextChangedListener(activity.inputWatcher);
                activity.submitButton.setClickable(true);

                // Error code "2", compared ignoring case, shows the code-already-used message; any
                // other code gets the generic one. Both dialogs use the same layout.
                if (errorCode.equalsIgnoreCase("2")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    // The root view is passed only so that layout params resolve; with attach set
                    // to false, the builder's setView adds the view.
                    View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_alert_ok,
                            (ViewGroup) activity.findViewById(R.id.referral_root), false);
                    builder.setView(dialogView);
                    final AlertDialog dialog = builder.create();
                    ((TextView) dialogView.findViewById(R.id.alert_dialog_message))
                            .setText(activity.getResources().getString(R.string.referral_error_code_used));
                    ((Button) dialogView.findViewById(R.id.alert_dialog_ok))
                            .setOnClickListener(new DismissClickListener(activity, dialog));
                    dialog.show();
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_alert_ok,
                        (ViewGroup) activity.findViewById(R.id.referral_root), false);
                builder.setView(dialogView);
                final AlertDialog dialog = builder.create();
                ((TextView) dialogView.findViewById(R.id.alert_dialog_message))
                        .setText(activity.getResources().getString(R.string.referral_error_generic));
                ((Button) dialogView.findViewById(R.id.alert_dialog_ok))
                        .setOnClickListener(new DismissClickListener(activity, dialog));
                dialog.show();
            }
        };

        // The license, the session and the callback go to LicenseDomainCallback; onSuccess and
        // onError above are the only places here that hide the progress bar.
        HttpClient.getBackendApi().getPsbLicenseDomain(license,
                new LicenseDomainCallback(session, callback, license));
    }
}
