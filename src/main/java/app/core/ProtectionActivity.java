/*
 * Sign-up screen that reads two password fields and hands the password to the session only when it
 * is non-empty and both fields agree. The layout, title and create button come through
 * BaseActivity's hooks, and create() is the only path to a result.
 */
package app.core;

import android.view.View;
import android.widget.EditText;

/**
 * Sign-up: sets the master password and creates the empty vault with it. RESULT_OK tells
 * HomeActivity to open the vault list.
 */
public class ProtectionActivity extends BaseActivity {
    private EditText passwordField;
    private EditText confirmField;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_protection;
    }

    @Override
    protected String getTitleText() {
        return "Protection View";
    }

    @Override
    protected void setupViews() {
        passwordField = (EditText) findViewById(R.id.protection_password);
        confirmField = (EditText) findViewById(R.id.protection_confirm);
        findViewById(R.id.protection_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                create();
            }
        });
    }

    /** An empty password or a confirmation that differs is refused on its field. */
    void create() {
        // Compared exactly as typed, with no trimming, so "abc " and "abc" count as a mismatch.
        String password = passwordField.getText().toString();
        if (password.isEmpty()) {
            passwordField.setError(getString(R.string.protection_empty));
        } else if (!password.equals(confirmField.getText().toString())) {
            confirmField.setError(getString(R.string.protection_mismatch));
        } else {
            // The result is set before finish so the caller receives RESULT_OK; a refused attempt
            // leaves the screen open with no result set.
            AppSession.getInstance().createVault(password);
            setResult(RESULT_OK);
            finish();
        }
    }
}
