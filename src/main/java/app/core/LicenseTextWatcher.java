/*
 * After each edit, rewrites the whole text in upper case when it is not already upper case.
 */
package app.core;

import android.text.Editable;
import android.widget.EditText;

/**
 * Keeps the licence code being typed in upper case, as it is sent.
 */
final class LicenseTextWatcher extends PasswordStrength.SimpleTextWatcher {
    private final EditText input;

    LicenseTextWatcher(EditText input) {
        this.input = input;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String upper = s.toString().toUpperCase();
        if (!upper.equals(s.toString())) {
            // The replacement comes back here once, already upper case.
            s.replace(0, s.length(), upper);
            // Puts the cursor after the last character, even when the edit was made in the middle
            // of the text.
            input.setSelection(s.length());
        }
    }
}
