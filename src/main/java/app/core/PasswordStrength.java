/*
 * Builds its field and bar in code and shows the EMPTY state at once. setState is the only method
 * that changes the bar. It records the state and sets the text and colour together: weak and
 * no-match share the weak colour, and strong and match share the strong colour. SimpleTextWatcher
 * gives empty bodies for all three TextWatcher methods.
 */
package app.core;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A password field with its strength meter: the field, and under it a bar that names and colours
 * the rating (or whether the confirmation matches).
 */
public class PasswordStrength extends LinearLayout {
    public enum Strength { EMPTY, TOO_WEAK, MODERATE, STRONG, NO_MATCH, MATCH }

    public final EditText editText;
    private final TextView bar;
    /**
     * Public, but written here only by setState, so it holds the last state shown.
     */
    public Strength state;

    public PasswordStrength(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        addView(editText);
        bar = new TextView(context);
        addView(bar);
        setState(Strength.EMPTY);
    }

    public void setState(Strength state) {
        this.state = state;
        // 0 means no text; EMPTY matches no case, so it keeps no text and the empty colour.
        int text = 0;
        int color = R.color.background_passwordbar_empty;
        switch (state) {
            case TOO_WEAK:
            case NO_MATCH:
                // The shared case picks its string by state; for example NO_MATCH gives
                // pwd_no_match with the weak colour.
                text = state == Strength.TOO_WEAK ? R.string.pwd_strength_tooweak : R.string.pwd_no_match;
                color = R.color.background_passwordbar_weak;
                break;
            case MODERATE:
                text = R.string.pwd_strength_moderate;
                color = R.color.background_passwordbar_moderate;
                break;
            case STRONG:
            case MATCH:
                text = state == Strength.STRONG ? R.string.pwd_strength_strong : R.string.pwd_match;
                color = R.color.background_passwordbar_strong;
                break;
        }
        // An id of 0 is never passed to getString, which throws Resources.NotFoundException for
        // it.
        bar.setText(text == 0 ? "" : getContext().getString(text));
        // Context.getColor needs API level 23 or later.
        bar.setBackgroundColor(getContext().getColor(color));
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
