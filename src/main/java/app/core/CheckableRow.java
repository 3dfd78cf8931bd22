/*
 * Layout row that wraps one CheckBox built in code from the row's XML attributes. The box itself
 * ignores touches, so the row receives all clicks and the row's listener decides the new state
 * through setCheckStatus.
 */
package app.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

/**
 * A row holding one check box labelled with the row's android:text and starting
 * from its android:checked. Clicks go to the row's listener, which sets the box.
 */
public class CheckableRow extends LinearLayout {
    public final CheckBox checkBox;

    public CheckableRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The indices below follow this array's order: 0 is android:checked, defaulting to false,
        // and 1 is android:text.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.checked, android.R.attr.text});
        checkBox = new CheckBox(context);
        checkBox.setChecked(a.getBoolean(0, false));
        checkBox.setText(a.getText(1));
        // The TypedArray is recycled only after both reads.
        a.recycle();
        // With the box neither clickable nor focusable, taps fall through to the row instead of
        // toggling the box directly.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        setClickable(true);
        addView(checkBox);
    }

    public void setCheckStatus(boolean checked) {
        checkBox.setChecked(checked);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Keeps the box's enabled look in step with the row.
        checkBox.setEnabled(enabled);
    }
}
