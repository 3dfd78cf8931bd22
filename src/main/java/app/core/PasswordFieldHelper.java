/*
 * A holder only: State pairs the field's EditText with the typeface flag, and both fields stay
 * public and changeable after construction.
 */
package app.core;

import android.widget.EditText;

/**
 * State of a masked field widget: its inner EditText and whether it carries its own typeface.
 */
public final class PasswordFieldHelper {
    public static final class State {
        public EditText editText;
        public boolean customTypeface;

        public State(EditText editText, boolean customTypeface) {
            this.editText = editText;
            this.customTypeface = customTypeface;
        }
    }
}
