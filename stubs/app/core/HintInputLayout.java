// Stand-in for the design library's TextInputLayout: a vertical layout whose hint goes to the
// EditText inside it.
package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

public class HintInputLayout extends LinearLayout {

    public HintInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * This hints every EditText child, whereas TextInputLayout allows only one EditText and throws
     * on a second.
     */
    public void setHint(CharSequence hint) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EditText) {
                ((EditText) getChildAt(i)).setHint(hint);
            }
        }
    }
}
