package app.core;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A password field with a line under it that shows its strength or whether it matches.
 */
public class PasswordStrength extends LinearLayout {
    public enum Strength { EMPTY, TOO_WEAK, MODERATE, STRONG, NO_MATCH, MATCH }

    public EditText editText;
    public Strength state = Strength.EMPTY;
    private TextView label;

    public PasswordStrength(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        label = new TextView(context);
        addView(editText);
        addView(label);
    }

    public void setState(Strength state) {
        this.state = state;
        int[] colors = {Color.TRANSPARENT, Color.RED, 0xFFFF8800, 0xFF00AA00, Color.RED, 0xFF00AA00};
        String[] texts = {"", "Too weak", "Moderate", "Strong", "Passwords do not match", "Passwords match"};
        label.setText(texts[state.ordinal()]);
        label.setTextColor(colors[state.ordinal()]);
    }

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
