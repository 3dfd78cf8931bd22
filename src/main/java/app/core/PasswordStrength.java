package app.core;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Password strength: the ratings, and the text watcher the strength meters use.
 */
public class PasswordStrength {
    public enum Strength { EMPTY, TOO_WEAK, MODERATE, STRONG, NO_MATCH, MATCH }

    /** A TextWatcher whose subclasses only override afterTextChanged. */
    public abstract static class SimpleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
