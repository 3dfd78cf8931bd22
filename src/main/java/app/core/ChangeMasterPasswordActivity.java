/*
 * Screen for replacing the master password. Text watchers on the new and confirm fields rate the
 * new password, mark whether the two match, and show the save button only for a matching password
 * rated above TOO_WEAK. Saving first checks the current password by deriving a key from it with
 * the salt of the stored "records" blob. ActionCallback then stores the new password or asks about
 * a weak one. While saving, a progress dialog is shown and serves as a flag: the vault-updated and
 * sync-status handlers ignore events unless it is showing, then dismiss it, report the result and
 * close the screen.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telteno.key.internal.pojo.Blob;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ChangeMasterPasswordActivity extends AutoLockActivity {

    /**
     * Package-private, like newPasswordField, so ActionCallback, ConfirmListener and
     * DismissListener can read it.
     */
    EditText currentPasswordField;

    PasswordStrength newPasswordField;

    private PasswordStrength confirmPasswordField;

    private TextView matchLabel;

    private Button saveButton;

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_change_master_password;
    }

    @Override
    protected final String getTitleText() {
        return null;
    }

    @Override
    protected final void setupViews() {
        // Captured so the anonymous listeners below can reach the activity.
        final ChangeMasterPasswordActivity activity = this;
        // FLAG_SECURE: keep the password screen out of screenshots and recents
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        this.matchLabel = (TextView) this.findViewById(R.id.password_match_label);
        this.saveButton = (Button) this.findViewById(R.id.change_password_save);
        // Save flow: reject a new password equal to the current one, then derive a key from the
        // current password. KeyDerivedDecryptor passes the outcome to ActionCallback.
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                String oldMaster = activity.currentPasswordField.getText().toString();
                String newMaster = activity.newPasswordField.editText.getText().toString();
                // The equality test runs before the emptiness test, so two empty fields also get
                // the "same password" error.
                if(oldMaster.equals(newMaster)) {
                    activity.showErrorSnackbar(activity.findViewById(R.id.change_password_root), activity.getResources().getString(R.string.same_master_password), 3000);
                    return;
                }
                // An empty current password makes the click do nothing, with no message.
                if(!oldMaster.isEmpty()) {
                    try {
                        AppSession session = AppSession.getInstance();
                        ActionCallback callback = new ActionCallback(activity);
                        // The stored vault JSON is parsed into a Blob, which supplies the salt for
                        // key derivation and the data the decryptor works on.
                        String vault = PreferenceStore.getString("records");
                        Blob data = new Gson().fromJson(vault, Blob.class);
                        CryptoService.deriveKey(oldMaster, data.getSalt(), new AppSession.KeyDerivedDecryptor(session, data.getInfo(), callback));
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        // These lookups can follow the save listener's setup because the listener reads the fields
        // only when clicked.
        this.currentPasswordField = (EditText) this.findViewById(R.id.current_password_field);
        this.newPasswordField = (PasswordStrength) this.findViewById(R.id.new_password_field);
        PasswordStrength strengthField = this.newPasswordField;
        // Each field gets its own watcher. Editing either one re-evaluates both strength and
        // match.
        PasswordStrength.SimpleTextWatcher watcher = new StrengthWatcher();
        strengthField.editText.addTextChangedListener(watcher);
        this.confirmPasswordField = (PasswordStrength) this.findViewById(R.id.confirm_password_field);
        strengthField = this.confirmPasswordField;
        watcher = new StrengthWatcher();
        strengthField.editText.addTextChangedListener(watcher);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_context_help, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch(item.getItemId()) {
            // Home closes the screen and consumes the event; the help item falls through to the
            // superclass after starting HelpActivity.
            case android.R.id.home:  {
                this.finish();
                return true;
            }
            case R.id.action_context_help:  {
                intent = new Intent(this, HelpActivity.class);
                // The "topic" extra carries a resource id that names the help topic to open.
                intent.putExtra("topic", R.id.help_topic_change_password);
                this.startActivity(intent);
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onChangePasswordEvent(VaultUpdatedEvent event) {
        View baseView;
        // Events that arrive when no save started here, i.e. no progress dialog is showing, are
        // ignored.
        if(this.progressDialog == null || !this.progressDialog.isShowing()) {
            return;
        }

        Analytics.logEvent("change-master-password", null);
        if((this.progressDialog != null) && (this.progressDialog.isShowing())) {
            // Nulling the dialog makes the guard above reject any later duplicate event.
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

        // The flag is cleared so the recovery prompt appears once per change. The prompt's two
        // buttons both close this screen.
        if(AppSession.getInstance().hasRecoveryInfo) {
            this.showInfoSnackbar(this.findViewById(R.id.change_password_root), this.getResources().getString(R.string.master_password_changed), 3000);
            AppSession.getInstance().hasRecoveryInfo = false;
            ChangeMasterPasswordActivity activity = this;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            baseView = this.getLayoutInflater().inflate(R.layout.dialog_recovery_prompt, (ViewGroup) this.findViewById(R.id.change_password_root), false);
            alertDialogBuilder.setView(baseView);
            final AlertDialog dialog = alertDialogBuilder.create();
            baseView.findViewById(R.id.recovery_prompt_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    dialog.dismiss();
                    activity.finish();
                }
            });

            baseView.findViewById(R.id.recovery_prompt_create).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Starts DetailsActivity with "mpchanged" set before closing this screen.
                    Intent intent = new Intent(activity, DetailsActivity.class);
                    intent.putExtra("mpchanged", true);
                    activity.startActivity(intent);
                    dialog.dismiss();
                    activity.finish();
                }
            });

            alertDialogBuilder.setView(baseView);
            dialog.show();
            return;
        }

        // showSnackbar also closes this screen once the message has shown.
        this.showSnackbar(this.getString(R.string.master_password_changed), 2000, R.color.snack_success_text);
    }

    /**
     * Handles sync status events, but only during a save started here, as in
     * onChangePasswordEvent.
     */
    @Subscribe
    public void onSyncErrorEvent(SyncStatusEvent event) {
        if(this.progressDialog == null || !this.progressDialog.isShowing()) {
            return;
        }

        // Only the "syncupdateerror" status is handled, in any letter case; other statuses leave
        // the progress dialog showing.
        if(event.status.equalsIgnoreCase("syncupdateerror")) {
            if((this.progressDialog != null) && (this.progressDialog.isShowing())) {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }

            // Like the success message, this closes the screen once the bar is dismissed.
            this.showSnackbar(this.getString(R.string.master_password_change_failed), 3000, R.color.snack_error_text);
        }

    }

    /**
     * Shows a coloured message, then closes the activity once the bar is dismissed.
     */
    private void showSnackbar(String message, int duration, int color) {
        // A duration of 0 is passed here and then replaced through mDuration with the caller's
        // value, in milliseconds.
        Snackbar mSnackbar = Snackbar.make(this.findViewById(R.id.change_password_root), message, 0);
        TextView textView = (TextView) mSnackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(ColorResolver.getColor(this, color));
        // Allows up to six lines so long messages are not cut off.
        textView.setMaxLines(6);
        mSnackbar.mDuration = duration;
        mSnackbar.show();
        final ChangeMasterPasswordActivity activity = this;
        Snackbar.SnackbarListener callback = new Snackbar.SnackbarListener() {
            @Override
            public final void onDismissed() {
                activity.finish();
            }
        };
        // The callback list is created on first use, before the dismiss listener that finishes the
        // activity is added.
        if(mSnackbar.mCallbacks == null) {
            mSnackbar.mCallbacks = new ArrayList<>();
        }
        mSnackbar.mCallbacks.add(callback);
    }

    /**
     * Recomputes the strength rating, the match state and the visibility of the save button and
     * match label after each edit of either field.
     */
    final class StrengthWatcher extends PasswordStrength.SimpleTextWatcher {
        private ChangeMasterPasswordActivity activity;

        private StrengthWatcher() {
            super();
            this.activity = ChangeMasterPasswordActivity.this;
        }

        @Override  // android.text.TextWatcher
        public final void afterTextChanged(Editable editable) {
            boolean showSaveButton = false;
            String newPass = this.activity.newPasswordField.editText.getText().toString();
            String confirmPass = this.activity.confirmPasswordField.editText.getText().toString();
            // Only the new password is rated; the confirm field shows just match or no match.
            PasswordStrength.Strength strength = PasswordStrengthChecker.check(newPass);
            // The checker's result is copied into the new field's state; ActionCallback later
            // reads that state to decide whether to prompt.
            switch(strength) {
                case EMPTY                   : {
                    this.activity.newPasswordField.setState(PasswordStrength.Strength.EMPTY);
                    break;
                }
                case TOO_WEAK: {
                    this.activity.newPasswordField.setState(PasswordStrength.Strength.TOO_WEAK);
                    break;
                }
                case MODERATE: {
                    this.activity.newPasswordField.setState(PasswordStrength.Strength.MODERATE);
                    break;
                }
                case STRONG: {
                    this.activity.newPasswordField.setState(PasswordStrength.Strength.STRONG);
                    break;
                }
            }

            // Mismatch, or empty confirmation: for example new "abc" with confirm "ab" gives
            // NO_MATCH, and an empty confirm gives EMPTY. Either way the match label is hidden.
            if(!newPass.equals(confirmPass) || confirmPass.length() == 0) {
                if(confirmPass.length() > 0) {
                    this.activity.confirmPasswordField.setState(PasswordStrength.Strength.NO_MATCH);
                }
                else {
                    this.activity.confirmPasswordField.setState(PasswordStrength.Strength.EMPTY);
                }

                if(this.activity.matchLabel.getVisibility() == View.VISIBLE) {
                    this.activity.matchLabel.setVisibility(View.GONE);
                }
            }
            else {
                this.activity.confirmPasswordField.setState(PasswordStrength.Strength.MATCH);
                // A match rated MODERATE or STRONG enables saving; a match rated EMPTY or TOO_WEAK
                // shows the match label instead.
                if(strength != PasswordStrength.Strength.EMPTY && strength != PasswordStrength.Strength.TOO_WEAK) {
                    showSaveButton = true;
                }
                else {
                    this.activity.matchLabel.setVisibility(View.VISIBLE);
                }

                if(showSaveButton) {
                    // The soft keyboard is hidden so the save button that appears is not covered.
                    InputMethodManager imm = (InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(this.activity.newPasswordField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    this.activity.saveButton.setVisibility(View.VISIBLE);
                    // Returning here skips the hide step below, which covers every case that does
                    // not enable saving.
                    return;
                }
            }

            if(this.activity.saveButton.getVisibility() == View.VISIBLE) {
                this.activity.saveButton.setVisibility(View.GONE);
            }
        }
    }

}
