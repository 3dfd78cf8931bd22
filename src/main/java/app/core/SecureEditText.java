/*
 * Wraps an EditText in a FrameLayout and forwards text, text-watcher and click calls to it. The
 * State object pairs the inner field with a flag that is set when the XML names a font.
 */
package app.core;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * A frame around one EditText (built from the same XML attributes) whose input type
 * the screens switch between masked and visible; text calls go to the EditText.
 */
public class SecureEditText extends FrameLayout {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    /** The inner EditText and whether the XML gave it its own typeface. */
    public final PasswordFieldHelper.State state;

    public SecureEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The frame reads the same attributes, so its own background and padding are cleared to
        // leave only the EditText's.
        setBackground(null);
        setPadding(0, 0, 0, 0);
        EditText editText = new EditText(context, attrs);
        // Only the frame keeps the XML id, so the two views never share one.
        editText.setId(NO_ID);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        state = new PasswordFieldHelper.State(editText, attrs.getAttributeValue(ANDROID, "typeface") != null
                || attrs.getAttributeValue(ANDROID, "fontFamily") != null);
    }

    public void setText(CharSequence text) {
        state.editText.setText(text);
    }

    public Editable getText() {
        return state.editText.getText();
    }

    public void addTextChangedListener(TextWatcher watcher) {
        state.editText.addTextChangedListener(watcher);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        state.editText.setOnClickListener(listener);
    }
}
