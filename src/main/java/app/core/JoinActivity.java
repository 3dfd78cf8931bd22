/*
 * Base screen for joining another device's vault with an access code; subclasses supply the view
 * used as anchor for error messages. setupViews binds the code field and submit button, and a
 * submit sends a join request through the backend API. The outcome returns as bus events handled
 * by the @Subscribe methods. onDevicesConnected sets connectPending, which gates the two sync
 * handlers, so a success message and RESULT_OK come only after a device connection has been
 * reported. A decryption failure resets the session and cancels, and a master-password request
 * shows a dialog that feeds the password back into AppSession.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telteno.key.internal.http.HttpClient;
import com.telteno.key.internal.http.JoinStrictGetRequest;

import java.util.ArrayList;

abstract class JoinActivity extends AutoLockActivity {
    Button submitButton;
    EditText tokenInput;
    /**
     * Stays false until onDevicesConnected; while false, onSyncComplete and onSyncResult return at
     * once.
     */
    private boolean connectPending;
    /**
     * Read from the recoverycreated extra in setupViews; together with connectPending it picks the
     * longer recovery message.
     */
    private boolean recoveryCreated;

    JoinActivity() {
        this.recoveryCreated = false;
        this.connectPending = false;
    }

    /**
     * Picks the message and how long it stays: join_success for 2000 ms, or join_success_recovery
     * for 8000 ms when both flags are true. Showing it sets RESULT_OK and dismissing it finishes
     * the activity, so on this path the screen closes only after the message is gone.
     */
    private void showSnackbar() {
        String message = getString(R.string.join_success);
        int duration = 2000;
        if ((this.connectPending) && (this.recoveryCreated)) {
            message = getResources().getString(R.string.join_success_recovery, new Object[]{"Password Protection"});
            duration = 8000;
        }
        // The duration given here is replaced through mDuration below, before show.
        Snackbar bar = Snackbar.make(findViewById(R.id.join_snack_root), message, 0);

        TextView textView = ((TextView) bar.getView().findViewById(R.id.snackbar_text));
        textView.setTextColor(ColorResolver.getColor(this, R.color.snack_success_text));
        // Allows up to six lines, which leaves room for the longer recovery text.
        textView.setMaxLines(6);

        bar.mDuration = duration;
        bar.show();

        Snackbar.SnackbarListener callback = new Snackbar.SnackbarListener() {
            @Override
            public final void onDismissed() {
                // The activity closes with RESULT_OK once the message has shown for its duration.
                JoinActivity.this.setResult(RESULT_OK);
                JoinActivity.this.finish();
            }

            @Override
            public final void onShown() {
                // Setting the result as soon as the message shows keeps it RESULT_OK even if the
                // activity is finished some other way before dismissal.
                JoinActivity.this.setResult(RESULT_OK);
            }
        };
        // The callback list may still be null here, so it is created before the first add.
        if (bar.mCallbacks == null) {
            bar.mCallbacks = new ArrayList<>();
        }
        bar.mCallbacks.add(callback);
    }

    /**
     * Returns the view passed as anchor to showErrorSnackbar, here and in JoinCallback.
     */
    protected abstract View createContentView();

    @Subscribe
    public void onDevicesConnected(DeviceJoinedEvent event) {
        this.connectPending = true;
        Analytics.logEvent("connect-devices", null);
    }

    @Subscribe
    public void onDecryptFailed(BusEvents.DecryptFailedEvent event) {
        // Only this reason, compared without case, triggers the reset; any other reason is
        // ignored.
        if ((!event.reason.isEmpty()) && (event.reason.equalsIgnoreCase("FAIL_DECRIPT"))) {
            Toast.makeText(getApplicationContext(), getString(R.string.decrypt_failed_reset, new Object[]{"Password Protection"}), Toast.LENGTH_LONG).show();

            // Clears the local records and master password, resets the three sync-state flags and
            // sets the limit to 3, then closes with RESULT_CANCELED.
            AppSession session = AppSession.getInstance();
            session.localRecords = new RecordSet();
            session.masterPassword = null;
            LockState state = session.syncState;
            state.flags[0] = false;
            state.flags[1] = false;
            state.flags[2] = false;
            state.limit = 3;

            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Subscribe
    @Override
    public void onMasterPasswordRequired(MasterPasswordRequiredEvent event) {
        if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.dialog_join_password, (ViewGroup) findViewById(R.id.join_root), false);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();

        final EditText passwordInput = (EditText) dialogView.findViewById(R.id.join_password_input);
        dialogView.findViewById(R.id.join_password_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The entered password is applied to the blob and records carried by the event.
                // The progress dialog then stays open until a later sync event or another password
                // request closes it.
                AppSession.getInstance().applyBlob(passwordInput.getText().toString(), event.blob, event.records, true);

                dialog.dismiss();

                JoinActivity.this.showProgressDialog(R.string.connecting_title, JoinActivity.this.getString(R.string.please_wait), R.style.ProgressDialogStyle);
            }
        });
        dialog.show();

        // Logged every time this prompt is shown, as a user error with code WRONGMP.
        Analytics.logEvent("connect-devices", new AuthError("error-connect-devices", "WRONGMP", AuthError.ErrorType.USER, "Incorrect master password."));
    }

    @Subscribe
    public void onSyncComplete(VaultUpdatedEvent event) {
        if (!this.connectPending) {
            return;
        }

        if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

        // From API 16 the snackbar path finishes the activity on dismissal; below that a toast is
        // shown and the activity finishes at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            showSnackbar();
        } else {
            Toast.makeText(this, getString(R.string.join_success), Toast.LENGTH_LONG).show();

            setResult(RESULT_OK);
            finish();
        }
    }

    @Subscribe
    public void onSyncResult(SyncStatusEvent event) {
        if (!this.connectPending) {
            return;
        }

        // An empty status counts as success and is handled as in onSyncComplete. syncupdateerror
        // acts only while the progress dialog is showing, and other statuses are ignored.
        if (event.status.isEmpty()) {
            if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                showSnackbar();
            } else {
                Toast.makeText(this, getString(R.string.join_success), Toast.LENGTH_LONG).show();

                setResult(RESULT_OK);
                finish();
            }
        } else if (event.status.equalsIgnoreCase("syncupdateerror") && (this.progressDialog != null) && (this.progressDialog.isShowing())) {
            // An error while the joined vault is fetched or sent ends the wait, so the code can be
            // sent again.
            this.progressDialog.dismiss();
            this.progressDialog = null;
            this.submitButton.setEnabled(true);
            showErrorSnackbar(createContentView(), getString(R.string.join_error), 6000);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_context_help, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_context_help:
                Intent helpActivityIntent = new Intent(this, HelpActivity.class);
                helpActivityIntent.putExtra("topic", R.id.help_topic_join);
                startActivity(helpActivityIntent);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setupViews() {
        Intent intent = getIntent();
        if (intent != null) {
            this.recoveryCreated = intent.getBooleanExtra("recoverycreated", false);
        }

        TextView errorTextView = ((TextView) findViewById(R.id.join_error_text));
        this.tokenInput = ((EditText) findViewById(R.id.join_token_input));
        this.submitButton = ((Button) findViewById(R.id.join_submit));

        // The corrupt-vault text is shown only when the records are corrupt and a referral is
        // stored.
        if (AppSession.getInstance().isRecordsCorrupt()) {
            String referralStored = PreferenceStore.getString("referral_stored");
            if ((referralStored != null) && (!referralStored.isEmpty())) {
                errorTextView.setText(getResources().getString(R.string.join_vault_corrupt));
            }
        }

        final JoinActivity activity = this;
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The button stays disabled until a later step re-enables it, such as the
                // empty-code branch below or JoinCallback.onError, so one tap sends one request.
                activity.submitButton.setEnabled(false);

                AppSession session;
                // With no device name, the account name is fetched first and DeviceNameJoinCallback repeats
                // the request steps below, so both paths must change together.
                if (DeviceInfo.getDeviceName().isEmpty()) {
                    CryptoService.fetchAccountName(new DeviceNameJoinCallback(activity));
                    return;
                } else {
                    // The progress dialog opens before the code is checked. An empty code
                    // therefore closes it again at once and re-enables the button, with no request
                    // and no message.
                    activity.showProgressDialog(R.string.connecting_title, activity.getString(R.string.please_wait), R.style.ProgressDialogStyle);

                    String accessCode = activity.tokenInput.getText().toString();
                    if (accessCode.isEmpty()) {
                        if ((activity.progressDialog != null) && (activity.progressDialog.isShowing())) {
                            activity.progressDialog.dismiss();
                            activity.progressDialog = null;
                        }
                        activity.submitButton.setEnabled(true);
                        return;
                    }

                    session = AppSession.getInstance();
                    final JoinCallback callback = new JoinCallback(activity);
                    JoinStrictGetRequest request = new JoinStrictGetRequest();
                    request.setToken(accessCode);
                    // The constraint id comes from the referral_psb_license preference; user and
                    // device are added only when they are non-empty.
                    request.setConstraintId(PreferenceStore.getString("referral_psb_license"));
                    if (!DeviceInfo.getSessionToken().isEmpty()) {
                        request.setUser(DeviceInfo.getSessionToken());
                    }
                    if (!DeviceInfo.getDeviceName().isEmpty()) {
                        request.setDev(DeviceInfo.getDeviceName());
                    }
                    // The answer goes through AppSession.JoinResultCallback to the JoinCallback
                    // built above. Its onError closes the progress dialog, re-enables the button
                    // and shows the error, with codes 1 and 2 mapped to the invalid-code and
                    // expired-code texts.
                    HttpClient.getBackendApi().joinStrictGet(request, new AppSession.JoinResultCallback(session, callback));
                }
            }
        });
    }
}
