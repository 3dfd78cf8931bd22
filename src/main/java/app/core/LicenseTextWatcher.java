package app.core;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps the licence code being typed in upper case, as it is sent.
 */
final class LicenseTextWatcher implements TextWatcher {
    private final EditText input;

    LicenseTextWatcher(EditText input) {
        this.input = input;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String upper = s.toString().toUpperCase();
        if (!upper.equals(s.toString())) {
            // The replacement comes back here once, already upper case.
            s.replace(0, s.length(), upper);
            input.setSelection(s.length());
        }
    }
}
